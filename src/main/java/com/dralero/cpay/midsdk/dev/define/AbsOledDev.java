package com.dralero.cpay.midsdk.dev.define;

/**
 * IOled接口的抽象类
 *
 */
public abstract class AbsOledDev implements IOledDev {
}

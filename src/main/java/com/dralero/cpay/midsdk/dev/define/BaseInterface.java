/*
 * Gives every device interface a shared default logger and a TAG that sub-interfaces may
 * redeclare.
 */
package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;

/**
 * 基础接口类
 *
 */
public interface BaseInterface {

    PrivateLogger logger = PrivateLogger.getDefaultInstance();

    String TAG = BaseInterface.class.getSimpleName();

}

package com.dralero.cpay.midsdk.dev.define.printer.template;

/**
 * 模板类
 */
public class PrintTemplate {
}

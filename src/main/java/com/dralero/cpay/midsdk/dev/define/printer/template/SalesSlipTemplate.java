package com.dralero.cpay.midsdk.dev.define.printer.template;

/**
 * (假定的销售单据模板）
 */
public class SalesSlipTemplate extends PrintTemplate{
}

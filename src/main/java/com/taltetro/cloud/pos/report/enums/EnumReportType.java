/*
 * Lists the four report kinds, each with a Chinese display label; getEnum maps a label back to its
 * constant, ignoring case, and throws for null or unknown labels.
 */
package com.taltetro.cloud.pos.report.enums;

public enum EnumReportType {
	SALEROOM("销售流水"),
	PAYMENT("付款流水"),
	DAYREPORT("日汇总表"),
	STOCKREMAINS("商品库存");
	private String value;
	
	private EnumReportType(String arg){
		this.value = arg;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static EnumReportType getEnum(String arg) {
		if (arg == null) throw new IllegalArgumentException();
		for (EnumReportType item : EnumReportType.values()) {
			if (arg.equalsIgnoreCase(item.getValue())) {
				return item;
			}
		}
		throw new IllegalArgumentException();
	}

}

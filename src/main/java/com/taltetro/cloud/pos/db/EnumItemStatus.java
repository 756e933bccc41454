/*
 * Maps the item status codes "0" to "3" to constants that each carry a display description.
 */
package com.taltetro.cloud.pos.db;

import java.security.InvalidParameterException;

public enum EnumItemStatus {
	NORMAL("正常", "0"),
	STOPPURCHASE("停购", "1"),
	STOPSALE("停售", "2"),
	ELIMINATED("淘汰", "3");
	
	EnumItemStatus(String des, String value) {
		this.des = des;
		this.value = value;
	}

	private String value;

	public String getValue() {
		return value;
	}

	private String des;

	public String getDescription() {
		return des;
	}
	
	/**
	 * Linear scan over values(). An unknown code such as "9" throws InvalidParameterException, and
	 * a null argument throws NullPointerException at value.equals.
	 */
	public static EnumItemStatus getEnum(String value){
		for(EnumItemStatus v : values()) {
			if(value.equals(v.value)) {
				return v;
			}
		}
		throw new InvalidParameterException(value);
	}
}

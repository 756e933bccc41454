/*
 * Shop clerk record with id, code and name, defaulting to 0 and empty strings.
 */
package com.taltetro.cloud.pos.db;

/**
 * 店员
 */
public class Salesman {
	public long Id=0;
	public String Code="";
	public String Name="";
}

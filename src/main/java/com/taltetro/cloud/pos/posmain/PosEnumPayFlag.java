/*
 * Kinds of payment line with int codes 0 to 2. getEnum throws IllegalArgumentException for any
 * other code.
 */
package com.taltetro.cloud.pos.posmain;

public enum PosEnumPayFlag {
	Pay(0),      //付款
	Odd(1),        //找零
	SmallChange(2);   //抹零
	
	private int value ;
	private PosEnumPayFlag(int value) {
		this.value=value ;
	}
	public int getValue() {
		return  value ;
	}
	public static PosEnumPayFlag getEnum(int value){
		for (PosEnumPayFlag e: PosEnumPayFlag.values()) {
			if (value == e.getValue())
				return e ;
		}
		throw new  IllegalArgumentException();
	}
}

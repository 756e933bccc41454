/*
 * Plain holder pairing a DataModel with a string payload, both as public fields.
 */
package com.taltetro.cloud.doublescreen.data;

import com.taltetro.cloud.doublescreen.DataModel;

public class Data {// 数据
	public DataModel dataModel;
	public String data;

	public Data() {
		super();
	}

}

/*
 * Carries scanner settings as a public map of setting names to values.
 */
package com.pax.api.scanner;

import java.util.Map;

public class BarcodeParam {
	public Map<String,Object> paramMap;
}

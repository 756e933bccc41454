/*
 * Links one extra barcode to an item by ItemId, within a tenant.
 */
package com.taltetro.cloud.pos.db;

public class ItemMultcode {
	public long Id;
	public long TenantId;
	public long ItemId;
	public String Code;				//条码
}

/*
 * Links an item to a supplier at one branch, with its contract price.
 */
package com.taltetro.cloud.pos.db;

public class ItemVendor {
	public long Id;
	public long BranchId;
	public long ItemId;
	public long VendorId; 		//供货商
	public double ContractPrice; //合同价格
}

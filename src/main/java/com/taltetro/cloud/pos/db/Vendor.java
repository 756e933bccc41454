/*
 * Supplier record for a tenant, with code, contacts, phone, address, status and memo text.
 */
package com.taltetro.cloud.pos.db;

public class Vendor {
	public long Id=0;
	public long TenantId=0;
	public String Code;
	public String Name;
	public String Type;
	public String Mnemonic;
	public String Phone;
	public String Address;
	public String Contacts;
	public String Status;
	public String Memo;
}

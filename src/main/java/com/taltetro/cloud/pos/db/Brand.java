/*
 * Plain record of a brand, keyed by Id within a tenant.
 */
package com.taltetro.cloud.pos.db;

/**
 * 品牌类
 */
public class Brand {
    public long Id = 0;
    public long TenantId = 0;
    public String Name;
    public String Code;
}

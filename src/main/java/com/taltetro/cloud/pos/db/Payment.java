/*
 * Describes one payment method with its currency, exchange rate and sort position.
 */
package com.taltetro.cloud.pos.db;

public class Payment {
    public long Id = 0;
    public long TenantId = 0;
    public String Code;
    public String Name;
    public long CurrencyId = 0;
    public String CurrencyCode;
    public String CurrencyName;
    public double CurrencyRate = 1;
    public int SortNo;
    public int imgId = 0;
    public String meno = "";//特权金额 备注

    @Override
    public String toString() {
        // Covers only the identity and currency fields. SortNo, imgId and meno are left out.
        String result = "Id: " + Id + ",TenantId: " + TenantId + ",Code: " + Code +
                ",Name: " + Name + ",CurrencyId: " + CurrencyId + ",CurrencyCode: " +
                CurrencyCode + ",CurrencyName: " + CurrencyName + ",CurrencyRate: " +
                CurrencyRate;
        return result;
    }
}

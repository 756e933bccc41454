/*
 * Holds the header of one sale bill (number, sale way, total, member, source bill, operator and
 * salesman) and can make a field-by-field copy of itself.
 */
package com.taltetro.cloud.pos.db;

import com.taltetro.cloud.pos.posmain.PosEnumSellWay;

public class BillInfo implements Cloneable {
    public long Id = 0;
    public String BillNo = "";
    public PosEnumSellWay SaleWay = PosEnumSellWay.SALE;
    public double SaleMoney = 0;
    public Member MemberInfo = new Member();
    public long SourceBillId = 0;
    public String SourceBillNo = "";
    public long OperId = 0;
    public String OperatorCode = null;
    public String OperDate = null;
    public String SalemanName = "";
    public String SalemanCode = "";

    @Override
    public BillInfo clone() {
        BillInfo cloned = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares this bill's Member object,
            // and a change to MemberInfo's fields shows on both bills.
            cloned = (BillInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }
}

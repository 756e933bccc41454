/*
 * Holds one order: member, deal type, payment and order status as code-plus-name pairs, the
 * amounts, contact details and its lines.
 */
package com.taltetro.cloud.pos.db;

import java.util.ArrayList;

public class WOrder {

    public long MemberId;
    public String MemberCode;
    public String MemberName;
    public int DealType;
    public String DealTypeName;
    public int PayType;
    public String PayTypeName;
    public int PayStatus;
    public String PayStatusName;
    public double RealAmount;
    public double Amount;
    public double DavAmount;
    public double ExpressAmount;
    public int Status;
    public String StatusName;
    public String OperDate;
    public String DealTime;
    public String BillNo;
    public String Address;
    public String Phone;
    public String Contacts;
    public String Memo;
    /**
     * Order lines are Item objects, and the list is null until assigned.
     */
    public ArrayList<Item> WechatSaleFlows;
}

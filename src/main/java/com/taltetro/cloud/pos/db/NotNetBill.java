/*
 * Holds a bill stored on the device, with its amount, member and source bill kept as strings, plus
 * Done and Status flags.
 */
package com.taltetro.cloud.pos.db;

public class NotNetBill {
    public String billNo = "";
    public String ClientCode = "";
    /**
     * 0 销售
     * 1 返回
     * 2 挂单
     * 3 存酒
     * 4 寄存取出
     * 5 寄存寄存
     */
    public int SaleWay = 0;
    public String SaleMoney = "";
    public String HexMemberId = "";
    public String SourceHexId = "";
    public String SourceBillNo = "";
    public String CardNo = "";
    public int IsTakeAway = 0;
    public String Done = "N";
    public String Date = "";
    public String BranchId;
    public int Status = 0;
}

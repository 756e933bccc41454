package com.taltetro.cloud.pos.db;

/**
 * 操作员
 */
public class Operator {
    public long Id = 0;
    public long EmployeeId = 0;
    public String Code = null;  //编号
    public String Name = null;  //操作员名称
    public String Status = "Y"; //Y/N
    public String pwd = "";
    public String IsCashier = "Y";  //是否收银员  Y/N   Y:是收银员  N:非收银员
    public int PosGrant = 0; //是否有权限
    public short DiscountLimit = 0;         //折扣权限
    public double DiscountAmount = 0;       //折扣金额权限
}

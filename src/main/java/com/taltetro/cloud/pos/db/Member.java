package com.taltetro.cloud.pos.db;

public class Member {
    public long MemberId = 0;
    public String MemberCode = null; //会员卡号
    public String MemberName = null; //会员姓名
    public String Sex;
    public String phone; //会员电话
    public String Birthday = ""; //生日
    public int AccountScore = 0; //当前积分
    public long MemberCategoryId = 0; //会员类别
    public String CategoryCode = null; //会员类别编码
    public String CategoryName = null; //会员类别名称
    public String Scheme = "N"; //会员方案
    public short DiscountRate = 0; //会员折率
    public String IsCountScore = "N";//会员积分计算方式
    // 表示会员的状态 有正常的状态和挂失的状态
    public String Status;
    public Boolean hasPwd = false;
    public String isSaving = "";
    //剩余余额
    public String remainValue;
    //积分有效点数
    public int remainScore;
    public int cardNum = 0;


}

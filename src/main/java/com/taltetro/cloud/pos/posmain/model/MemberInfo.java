package com.taltetro.cloud.pos.posmain.model;

import com.taltetro.cloud.pos.db.MemberCategory;

/**
 * 会员资料（会员查询/修改接口 client/clientmember/memberget 返回的 Member 与 MemberCategory）
 */
public class MemberInfo {
    public long Id = 0;
    public long backId = 0; //上次显示的会员Id
    public String Code = ""; //会员卡号
    public String Name = ""; //会员姓名
    public String Sex = "";
    public String Birthday = ""; //生日
    public String Phone = ""; //会员电话
    public String Email = "";
    // 会员状态 0:正常 其它:挂失等
    public String Status = "";
    public int AccountScore = 0; //当前积分
    public int RemainScore = 0; //积分有效点数
    //储值卡余额
    public String RemainAmt = "0";
    //是否储值会员 Y/N
    public String isSaving = "";
    public Boolean hasPwd = false;
    //次卡数量
    public int cardNum = 0;
    //会员类别
    public MemberCategory category = new MemberCategory();
}

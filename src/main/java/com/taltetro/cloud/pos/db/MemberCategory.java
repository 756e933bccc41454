package com.taltetro.cloud.pos.db;

/**
 * 会员类别
 */
public class MemberCategory {
	public long Id=0;		
	public String Code=null;		
	public String Name=null;		
	public String Scheme ="N";		//优惠方案  Y/N   Y:打折  N:折扣率
	public short DiscountRate =100;	// 打折率
	public String IsCountScore="N";	//积分规则 Y/N   Y:按积分规则换算  N:每1元积1分
}

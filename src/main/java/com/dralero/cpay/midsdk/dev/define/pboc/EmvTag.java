/*
 * Encodes tag numbers as 4-byte arrays, with the tag bytes reversed and zero padded by `combine`.
 * It exposes them three ways: named constants, the `Tag` enum pairing each array with its hex
 * spelling, and methods that concatenate fixed tag lists. Every list method writes its tags back
 * to back, so its result is a multiple of 4 bytes with one slot per tag, in the order written.
 * Arrays are handed out directly, never copied, so callers must not write into them.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import java.io.ByteArrayOutputStream;

/**
 * @Title: EmvTag
 * 用户读取IC卡BER-TLV具体参数表keytag
 */
public class EmvTag {

	/*******************常用tag******************/
	/** 主账号 */
	public static final byte[] EMVTAG_APP_PAN = combine(0x5a);
	/** 主账号序列号 */
	public static final byte[] EMVTAG_APP_PAN_SN = combine(0x5f, 0x34);
	/** 卡片有效性 */
	public static final byte[] EMVTAG_APP_INVALID_DATE = combine(0x5f, 0x24);
	/**二磁道等效数据*/
	public static final byte[] EMVTAG_TRACK2 = combine(0x57);
	/*********************************************/


	/*****************终端pboc********************/
	/** 应用密文 */
	public static final byte[] EMVTAG_AC = combine(0x9f, 0x26);
	/** 密文信息数据 */
	public static final byte[] EMVTAG_CID = combine(0x9f, 0x27);
	/** 发卡行应用数据 */
	public static final byte[] EMVTAG_IAD = combine(0x9f, 0x10);
	/** 不可预知数 */
	public static final byte[] EMVTAG_RND_NUM = combine(0x9f, 0x37);
	/** 应用交易计数器 */
	public static final byte[] EMVTAG_ATC = combine(0x9f, 0x36);
	/*终端验证结果*/
	public static final byte[] EMVTAG_TVR = combine(0x95);
	/*交易日期*/
	public static final byte[] EMVTAG_TXN_DATE = combine(0x9A);
	/*交易类型*/
	public static final byte[] EMVTAG_TXN_TYPE = combine(0x9C);
	/*交易金额*/
	public static final byte[] EMVTAG_AMOUNT = combine(0x9f, 0x02);
	/*交易货币代码*/
	public static final byte[] EMVTAG_CURRENCY = combine(0x5f, 0x2a); 
	/*应用交互特征*/
	public static final byte[] EMVTAG_AIP = combine(0x82); 
	/*终端国家代码*/
	public static final byte[] EMVTAG_COUNTRY_CODE = combine(0x9f, 0x1a); 
	/*其它金额*/
	public static final byte[] EMVTAG_OTHER_AMOUNT = combine(0x9f, 0x03); 
	/*终端性能*/
	public static final byte[] EMVTAG_TERM_CAP = combine(0x9f, 0x33); 
	/*持卡人验证方法*/
	public static final byte[] EMVTAG_CVM = combine(0x9f, 0x34); 
	/*终端类型*/
	public static final byte[] EMVTAG_TERM_TYPE = combine(0x9f, 0x35); 
	/*接口设备序列号*/
	public static final byte[] EMVTAG_IFD = combine(0x9f, 0x1e); 
	/*卡片选择的文件名(DF名)*/
	public static final byte[] EMVTAG_DF = combine(0x84); 
	/*应用版本号*/
	public static final byte[] EMVTAG_APP_VER = combine(0x9f, 0x09); 
	/*产品交易序列号*/
	public static final byte[] EMVTAG_TXN_SN = combine(0x9f, 0x41);
	/*卡产品标识信息*/
	public static final byte[] EMVTAG_CARD_ID = combine(0x9f, 0x63);
	/*应用标识AID*/
	public static final byte[] EMVTAG_AID = combine(0x4f);
	/*脚本处理结果*/
	public static final byte[] EMVTAG_SCRIPT_RESULT = combine(0xdf, 0x31);
	/*IC卡授权响应码，由POS上送，ARQC时用到该域*/
	public static final byte[] EMVTAG_ARC = combine(0x8a);
	/*发卡行国家代码*/
	public static final byte[] EMVTAG_ISS_COUNTRY_CODE = combine(0x5F, 0x28);//发行人国家代码 地区
	/*电子现金认证代码*/
	public static final byte[] EMVTAG_EC_AUTH_CODE=combine(0x9f, 0x74);
	/*电子现金余额*/
	public static final byte[] EMVTAG_EC_BALANCE = combine(0x9f, 0x79);
	/*交易状态信息*/
	public static final byte[] EMVTAG_TSI = combine(0x9b);
	/*读卡只使用,应用标签*/
	public static final byte[] EMVTAG_APP_LABEL=combine(0x50);
	/*读卡只使用,应用名称*/
	public static final byte[] EMVTAG_APP_NAME=combine(0x9f,0x12);
	/*读卡只使用,联系方式*/
	public static final byte[] EMVTAG_CONTACT_NAME=combine(0x9f,0x4e);
	/*读卡只使用,电子现金可用余额*/
	public static final byte[] EMVTAG_LIMIT_BALANCE = combine(0x9f,0x7b);
	/*读卡只使用,电子现金余额上限*/
	public static final byte[] EMVTAG_UP_LIMIT_BALANCE = combine(0x9f,0x77);
	//授权公钥
	public static final byte[] EMVTAG_CAPK=combine(0x8f);
	/**
	 * 将给定的int数值逆序存入byte[4]数组中，不足4字节补0
	 * 例如：EmvTag.combine(0x5f, 0x34)，返回值为： {0x34,0x5f,0x00,0x00}
	 */
	public static byte[] combine(int... tagArray) {
		// Example: `combine(0x9f, 0x26)` writes 0x26 then 0x9f, then two zero bytes, giving {0x26,
		// 0x9F, 0x00, 0x00}; `combine(0x95)` gives {0x95, 0x00, 0x00, 0x00}.
		ByteArrayOutputStream out = new ByteArrayOutputStream(4);
		for (int i = 0; i < tagArray.length; i++) {
			// Reads the arguments from last to first. `write(int)` keeps only the low 8 bits of
			// each value, so 0x9f is stored as the byte 0x9F.
			out.write(tagArray[tagArray.length - i - 1]);
		}
		// Pads with zeros up to 4 bytes. With more than 4 arguments the bound is negative, no
		// padding is added and the returned array is longer than 4 bytes.
		for (int i = 0; i < 4 - tagArray.length; i++) {
			out.write(0);
		}
		return out.toByteArray();
	}
	/**
	 * 读卡时使用
	 */
	public static byte[] getReadCardInfoTag() throws Exception {
		// Builds 16 bytes for the four tags 5A, 57, 5F34 and 5F24, in that order. The `throws`
		// clause is there because the `write(byte[])` overload inherited from `OutputStream`
		// declares `IOException`.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(combine(0x5a));
		out.write(combine(0x57));
		out.write(combine(0x5f, 0x34));
		out.write(combine(0x5f, 0x24));
		return out.toByteArray();
	}
	/**
	 * 获取tag集合
	 */
	public static byte[] getF55Tags1() {
		ByteArrayOutputStream out;
		// The same `IOException` declaration forces this `try`. On any exception the method
		// returns null rather than a partial list, so callers must check for null.
		try {
			out = new ByteArrayOutputStream();
			// Writes 24 tags, so a complete result is 96 bytes; position matters because each
			// tag's slot is its index times 4.
			out.write(combine(0x9f, 0x26));
			out.write(combine(0x9f, 0x27));
			out.write(combine(0x9f, 0x10));
			out.write(combine(0x9f, 0x37));
			out.write(combine(0x9f, 0x36));
			out.write(combine(0x95));
			out.write(combine(0x9a));
			out.write(combine(0x9c));
			out.write(combine(0x9f, 0x02));
			out.write(combine(0x5f, 0x2a));
			out.write(combine(0x82));
			out.write(combine(0x9f, 0x1a));
			out.write(combine(0x9f, 0x03));
			out.write(combine(0x9f, 0x33));
			out.write(combine(0x9f, 0x34));
			out.write(combine(0x9f, 0x35));
			out.write(combine(0x9f, 0x1e));
			out.write(combine(0x84));
			out.write(combine(0x9f, 0x09));
			out.write(combine(0x9f, 0x41));
			out.write(combine(0x9f, 0x63));
			// DF32, DF33 and DF34 have no named constant or `Tag` entry in this class.
			// `getF55Tags2` and `getF55Tags3` end with the same three tags.
			out.write(combine(0xdf, 0x32));
			out.write(combine(0xdf, 0x33));
			out.write(combine(0xdf, 0x34));
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 *  以下作为84指令中的请求TAG
	 */
	public static byte[] getF55Tags2() {
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();
			// Eight tags, 32 bytes: the result tag DF31 first, then DF32 to DF34.
			out.write(combine(0x95));//终端验证结果（TVR）
			out.write(combine(0x9f, 0x1e));//接口设备(IFD)序列号
			out.write(combine(0x9f, 0x10));//发卡行应用数据
			out.write(combine(0x9f, 0x36));//应用交易计数器(ATC)
			out.write(combine(0xdf, 0x31));//脚本处理结果（最后一条脚本）
			out.write(combine(0xdf, 0x32));
			out.write(combine(0xdf, 0x33));
			out.write(combine(0xdf, 0x34));
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 以下作为84指令中的请求TAG
	 */
	public static byte[] getF55Tags3(){
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();
			// Only the three script-result tags DF32 to DF34, 12 bytes, in the same order as the
			// tail of `getF55Tags2`.
			out.write(combine(0xdf, 0x32));//脚本处理结果(倒数第二条)
			out.write(combine(0xdf, 0x33));//脚本处理结果(倒数第三条)
			out.write(combine(0xdf, 0x34));//脚本处理结果(倒数第四条)
			return out.toByteArray();
		} catch (Exception e) {
			// Unlike the two methods above, this one prints the stack trace before returning null.
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 以下作为小票打印tag集合
	 */
	public static byte[] getTagsForPrint(){
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();
			// Thirteen tags, 52 bytes, in receipt order. 9F82 here has no named constant or `Tag`
			// entry.
			out.write(combine(0x9F, 0x37));//不可预知数
			out.write(combine(0x9F, 0x82));
			out.write(combine(0x9F, 0x63));//卡产品标识信息
			out.write(combine(0x8F));//认证中心公钥索引
			out.write(combine(0x95));//终端验证结果
			out.write(combine(0x9B));//交易状态信息
			out.write(combine(0x4F));//应用标识(AID)
			out.write(combine(0x9F, 0x36));//应用交易计数器
			out.write(combine(0x9F, 0x10));//发卡行应用数据
			out.write(combine(0x50));//应用标签
			out.write(combine(0x9F, 0x12));//应用首选名称
			out.write(combine(0x9F, 0x26));//应用密文
			// `Tag._5F20` is also built by `combine`, so it fills the same 4-byte slot as the
			// others. Touching the enum here runs `Tag`'s initializer, which reads this class's
			// static fields.
			out.write(Tag._5F20.getByteValue());
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Pairs each tag's `combine` form with its hex spelling in normal reading order. For example,
	 * `_9F26` holds {0x26, 0x9F, 0x00, 0x00} and "9F26". The string is a separate literal, not
	 * derived from the bytes, so the two must be edited together.
	 */
	public enum Tag {
		_4F(EmvTag.combine(0x4F),"4F"),//应用标识（AID）
		_50(EmvTag.combine(0x50),"50"),//应用标签
		_57(EmvTag.combine(0x57),"57"),//二磁道数据
		_5A(EmvTag.combine(0x5A),"5A"),//主账号
		_5F20(EmvTag.combine(0x5F,0x20),"5F20"),
		_5F24(EmvTag.combine(0x5F, 0x24),"5F24"),//卡片有效性
		_5F25(EmvTag.combine(0x5F, 0x25),"5F25"),
		_5F28(EmvTag.combine(0x5F, 0x28),"5F28"),//发卡行国家代码
		_5F2A(EmvTag.combine(0x5F,0x2A),"5F2A"),//交易货币代码
		_5F30(EmvTag.combine(0x5F,0x30),"5F30"),//服务码
		_5F34(EmvTag.combine(0x5f, 0x34),"5F34"),//主账号序列号
		_95(EmvTag.combine(0x95),"95"),//终端验证结果
		/**
		 * From here on, entries reuse the public `EmvTag` arrays instead of calling `combine`. The
		 * enum constant and the field share one array instance, so a write through either is seen
		 * through both.
		 */
		_9F26(EmvTag.EMVTAG_AC,"9F26"),//应用密文
		_9F27(EmvTag.EMVTAG_CID,"9F27"),//密文信息数据
		_9F10(EmvTag.EMVTAG_IAD,"9F10"),//发卡行应用数据
		_9F37(EmvTag.EMVTAG_RND_NUM,"9F37"),//不可预知数
		_9F36(EmvTag.EMVTAG_ATC,"9F36"),//应用交易计数器
		_9A(EmvTag.EMVTAG_TXN_DATE,"9A"),//交易日期
		_9C(EmvTag.EMVTAG_TXN_TYPE,"9C"),//交易类型
		_9F02(EmvTag.EMVTAG_AMOUNT,"9F02"),//交易金额
		_82(EmvTag.EMVTAG_AIP,"82"),//应用交互特征
		_9F1A(EmvTag.EMVTAG_COUNTRY_CODE,"9F1A"),//终端国家代码
		_9F03(EmvTag.EMVTAG_OTHER_AMOUNT,"9F03"),//其它金额
		_9F33(EmvTag.EMVTAG_TERM_CAP,"9F33"),//终端性能
		_9F34(EmvTag.EMVTAG_CVM,"9F34"),//持卡人验证方法
		_9F35(EmvTag.EMVTAG_TERM_TYPE,"9F35"),//终端类型
		_9F1E(EmvTag.EMVTAG_IFD,"9F1E"),//接口设备(IFD)序列号
		_84(EmvTag.EMVTAG_DF,"84"),//DF名称
		_9F09(EmvTag.EMVTAG_APP_VER,"9F09"),//应用版本号
		_9F41(EmvTag.EMVTAG_TXN_SN,"9F41"),//产品交易序列号
		_9F63(EmvTag.EMVTAG_CARD_ID,"9F63"),//卡产品标识信息
		_DF31(EmvTag.EMVTAG_SCRIPT_RESULT,"DF31"),//脚本处理结果
		_8A(EmvTag.EMVTAG_ARC,"8A"),//授权响应代码
		_9F74(EmvTag.EMVTAG_EC_AUTH_CODE,"9F74"), //电子现金认证代码
		_9F79(EmvTag.EMVTAG_EC_BALANCE,"9F79"),//电子现金余额
		_9B(EmvTag.EMVTAG_TSI,"9B"),//交易状态信息
		_9F12(EmvTag.EMVTAG_APP_NAME,"9F12"),//应用首选名称
		_9F4E(EmvTag.EMVTAG_CONTACT_NAME,"9F4E"),//联系方式
		_9F7B(EmvTag.EMVTAG_LIMIT_BALANCE,"9F7B"),//电子现金可用余额
		_9F77(EmvTag.EMVTAG_UP_LIMIT_BALANCE,"9F77"),//电子现金余额上限
		_8F(EmvTag.EMVTAG_CAPK,"8F")//公钥
		;
		
		/**
		 * The reversed, zero-padded 4-byte form, as produced by `combine`.
		 */
		private byte[] byteValue;
		/**
		 * The tag written as uppercase hex in reading order, such as "5F20".
		 */
		private String stringValue;
		
		Tag(byte[] byteValue,String stringValue){
			this.byteValue = byteValue;
			this.stringValue = stringValue;
		}

		/**
		 * Returns the stored array itself. Callers must treat it as read-only, since it may also
		 * be one of the public constants above.
		 */
		public byte[] getByteValue() {
			return byteValue;
		}

		public String getStringValue() {
			return stringValue;
		}
	}
}

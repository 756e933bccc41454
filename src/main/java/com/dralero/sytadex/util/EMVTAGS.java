/*
 * Builds lists of EMV tags as byte arrays. Each tag constant comes from combine, which stores the
 * tag's bytes in reverse order, padded with zeros to four bytes. Each getter writes a fixed,
 * ordered selection of those four-byte records into a ByteArrayOutputStream and returns the
 * concatenation. The constants are built once when the class initialises and are read by every
 * list method. The list methods share no other state and can be called in any order. All getters
 * but getReadCardInfoTag catch the IOException that OutputStream.write(byte[]) declares and return
 * null.
 */
package com.dralero.sytadex.util;

import java.io.ByteArrayOutputStream;

public class EMVTAGS {
	/**
	 * Each constant holds one four-byte record from combine, for example 0x5A becomes {0x5A, 0x00,
	 * 0x00, 0x00}.
	 */
	public static final byte[] EMVTAG_APP_PAN =combine(0x5A);
	/**
	 * Two-byte tags swap their bytes, so 0x5F, 0x34 becomes {0x34, 0x5F, 0x00, 0x00}.
	 */
	public static final byte[] EMVTAG_APP_PAN_SN = combine(0x5F, 0x34);
	public static final byte[] EMVTAG_APP_INVALID_DATE = combine(0x5F, 0x24);
	/**
	 * <p>
	 * 磁道 2 等效数据：
	 * <pre>
	 * 语法：'57'
	 * 源：IC 卡
	 * </pre>
	 * </p>
	 */
	public static final byte[] EMVTAG_TRACK2 = combine(0x57);
	public static final byte[] EMVTAG_AC = combine(0x9F, 0x26);
	public static final byte[] EMVTAG_CID = combine(0x9F, 0x27);
	public static final byte[] EMVTAG_IAD = combine(0x9F, 0x10);
	public static final byte[] EMVTAG_RND_NUM = combine(0x9F, 0x37);
	public static final byte[] EMVTAG_ATC = combine(0x9F, 0x36);
	public static final byte[] EMVTAG_TVR= combine(0x95);
	public static final byte[] EMVTAG_TXN_DATE = combine(0x9A);
	public static final byte[] EMVTAG_TXN_TYPE = combine(0x9C);
	public static final byte[] EMVTAG_AMOUNT = combine(0x9F, 0x02);
	public static final byte[] EMVTAG_CURRENCY = combine(0x5F, 0x2A);
	/**
	 * 应用交互特征（AIP）
	 * 语法：
	 * '82'
	 */
	public static final byte[] EMVTAG_AIP= combine(0x82);
	public static final byte[] EMVTAG_COUNTRY_CODE = combine(0x9F, 0x1A);
	public static final byte[] EMVTAG_OTHER_AMOUNT = combine(0x9F, 0x03);
	public static final byte[] EMVTAG_TERM_CAP = combine(0x9F, 0x33);
	public static final byte[] EMVTAG_CVM = combine(0x9F, 0x34);
	public static final byte[] EMVTAG_TERM_TYPE = combine(0x9F, 0x35);
	public static final byte[] EMVTAG_IFD = combine(0x9F, 0x1E);
	public static final byte[]EMVTAG_DF= combine(0x84);
	public static final byte[] EMVTAG_APP_VER = combine(0x9F, 0x09);
	public static final byte[] EMVTAG_TXN_SN = combine(0x9F, 0x41);
	public static final byte[] EMVTAG_CARD_ID = combine(0x9F, 0x63);
	/**
	 * <p>
	 * 应用标识符（AID）：
	 * <prE>
	 * 语法：'4F'
	 * 格式：b 5..16
	 * 模板：无
	 * <p>
	 * 值：识别卡上一个应用的名称
	 * <p>
	 * 源：IC 卡
	 * </prE>
	 * </p>
	 */
	public static final byte[] EMVTAG_AID = combine(0x4F);
	public static final byte[] EMVTAG_SCRIPT_RESULT = combine(0xDF, 0x31);
	/**
	 * <p>
	 * 应用响应码（ARC）
	 * <pre>
	 * 语法：'8A'
	 * 格式：an2
	 * 模板：无
	 * <p>
	 * 值：存放执行联机交易后由主机传回的响应码信息
	 * 源：主机
	 * </pre>
	 * </p>
	 * <p>
	 * 8A返回交易结果响应码.
	 * </p>
	 */
	public static final byte[] EMVTAG_ARC = combine(0x8A);
	public static final byte[] EMVTAG_ISS_COUNTRY_CODE = combine(0x5F, 0x28);
	public static final byte[] EMVTAG_EC_AUTH_CODE = combine(0x9F, 0x74);
	public static final byte[] EMVTAG_EC_BALANCE = combine(0x9F, 0x79);
	public static final byte[] EMVTAG_TSI = combine(0x9B);
	public static final byte[] EMVTAG_APP_LABEL = combine(0x50);
	public static final byte[] EMVTAG_APP_NAME = combine(0x9F, 0x12);
	public static final byte[] EMVTAG_CONTACT_NAME= combine(0x9F, 0x4E);
	public static final byte[] EMVTAG_LIMIT_BALANCE = combine(0x9F, 0x7B);
	public static final byte[] EMVTAG_UP_LIMIT_BALANCE = combine(0x9F, 0x77);
	public static final byte[] EMVTAG_CAPK = combine(0x8F);
	public static final byte[] EMVTAG_SINGLE_TRANSACTION_LIMIT = combine(0x9F, 0x78);

	// Tag bytes in reverse order, zero-padded to 4 bytes
	public static byte[] combine(int... v) {
		// The initial capacity of four matches the padded record, and the stream grows if more
		// than four values are passed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
		for (int i = 0; i < v.length; i++) {
			// Writes the last argument first, so the record equals a 32-bit little-endian int of
			// the tag value: combine(0x9F, 0x26) gives 26 9F 00 00, the bytes of 0x00009F26 low
			// byte first. write(int) keeps only the low 8 bits of each value.
			baos.write(v[v.length - i - 1]);
		}
		// Pads every record of one to four tag bytes to the same width, so a list of n tags is 4n
		// bytes long. With more than four arguments the bound is negative, nothing is padded and
		// the record is longer than four bytes.
		for(int i=0;i<4-v.length;i++) {
			baos.write(0x00);
		}
		return baos.toByteArray();
	}

	/**
	 * Returns four records (16 bytes) in the order 5A, 57, 5F34, 5F24. It declares Exception, so a
	 * write failure reaches the caller instead of becoming null.
	 */
	public static byte[] getReadCardInfoTag() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(EMVTAGS.EMVTAG_APP_PAN);
		baos.write(EMVTAGS.EMVTAG_TRACK2);
		baos.write(EMVTAGS.EMVTAG_APP_PAN_SN);
		baos.write(EMVTAGS.EMVTAG_APP_INVALID_DATE);
		return baos.toByteArray();
	}

	/**
	 * Returns 24 records (96 bytes): the 21 tags 9F26 through 9F63, in the same order as
	 * getF55UseModeThreeTags and getF55Taglist, followed by DF32, DF33 and DF34, which are built
	 * inline with combine.
	 */
	public static byte[] getF55UseModeOneTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAGS.EMVTAG_AC);
			baos.write(EMVTAGS.EMVTAG_CID);
			baos.write(EMVTAGS.EMVTAG_IAD);
			baos.write(EMVTAGS.EMVTAG_RND_NUM);
			baos.write(EMVTAGS.EMVTAG_ATC);
			baos.write(EMVTAGS.EMVTAG_TVR);
			baos.write(EMVTAGS.EMVTAG_TXN_DATE);
			baos.write(EMVTAGS.EMVTAG_TXN_TYPE);
			baos.write(EMVTAGS.EMVTAG_AMOUNT);
			baos.write(EMVTAGS.EMVTAG_CURRENCY);
			baos.write(EMVTAGS.EMVTAG_AIP);
			baos.write(EMVTAGS.EMVTAG_COUNTRY_CODE);
			baos.write(EMVTAGS.EMVTAG_OTHER_AMOUNT);
			baos.write(EMVTAGS.EMVTAG_TERM_CAP);
			baos.write(EMVTAGS.EMVTAG_CVM);
			baos.write(EMVTAGS.EMVTAG_TERM_TYPE);
			baos.write(EMVTAGS.EMVTAG_IFD);
			baos.write(EMVTAGS.EMVTAG_DF);
			baos.write(EMVTAGS.EMVTAG_APP_VER);
			baos.write(EMVTAGS.EMVTAG_TXN_SN);
			baos.write(EMVTAGS.EMVTAG_CARD_ID);
			baos.write(combine(0xDF, 0x32));
			baos.write(combine(0xDF, 0x33));
			baos.write(combine(0xDF, 0x34));
			return baos.toByteArray();
		} catch (Exception e) {
			// Any exception yields null rather than a partial list, so callers of each list method
			// must check for null before reading the array.
			return null;
		}
	}

	/**
	 * Returns eight records (32 bytes): 95, 9F1E, 9F10, 9F36, DF31, then DF32 to DF34.
	 * getF55UseModeFiveTags returns this list without the last three.
	 */
	public static byte[] getF55UseModeTwoTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_TVR);
			baos.write(EMVTAG_IFD);
			baos.write(EMVTAG_IAD);
			baos.write(EMVTAG_ATC);
			baos.write(EMVTAG_SCRIPT_RESULT);
			baos.write(combine(0xDF, 0x32));
			baos.write(combine(0xDF, 0x33));
			baos.write(combine(0xDF, 0x34));
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first 21 records of getF55UseModeOneTags, without DF32 to DF34, which gives 84
	 * bytes.
	 */
	public static byte[] getF55UseModeThreeTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_AC);
			baos.write(EMVTAG_CID);
			baos.write(EMVTAG_IAD);
			baos.write(EMVTAG_RND_NUM);
			baos.write(EMVTAG_ATC);
			baos.write(EMVTAG_TVR);
			baos.write(EMVTAG_TXN_DATE);
			baos.write(EMVTAG_TXN_TYPE);
			baos.write(EMVTAG_AMOUNT);
			baos.write(EMVTAG_CURRENCY);
			baos.write(EMVTAG_AIP);
			baos.write(EMVTAG_COUNTRY_CODE);
			baos.write(EMVTAG_OTHER_AMOUNT);
			baos.write(EMVTAG_TERM_CAP);
			baos.write(EMVTAG_CVM);
			baos.write(EMVTAG_TERM_TYPE);
			baos.write(EMVTAG_IFD);
			baos.write(EMVTAG_DF);
			baos.write(EMVTAG_APP_VER);
			baos.write(EMVTAG_TXN_SN);
			baos.write(EMVTAG_CARD_ID);
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns 11 records (44 bytes) in an order of its own. It starts with 9F33 rather than 9F26,
	 * and it is the only mode list that contains DF31 but not 9F27.
	 */
	public static byte[] getF55UseModeFourTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_TERM_CAP);// 9F33
			baos.write(EMVTAG_TVR);// 95
			baos.write(EMVTAG_RND_NUM);// 9F37
			baos.write(EMVTAG_IFD);// 9F1E
			baos.write(EMVTAG_IAD);// 9F10
			baos.write(EMVTAG_AC);// 9F26
			baos.write(EMVTAG_ATC);// 9F36
			baos.write(EMVTAG_AIP);// 82
			baos.write(EMVTAG_SCRIPT_RESULT);// DF31
			baos.write(EMVTAG_COUNTRY_CODE);// 9F1A
			baos.write(EMVTAG_TXN_DATE);// 9A
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns five records (20 bytes), the first five of getF55UseModeTwoTags in the same order.
	 */
	public static byte[] getF55UseModeFiveTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_TVR);
			baos.write(EMVTAG_IFD);
			baos.write(EMVTAG_IAD);
			baos.write(EMVTAG_ATC);
			baos.write(EMVTAG_SCRIPT_RESULT);
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns 24 records (96 bytes): the ten tags 9F1A through 9F63, then the single-byte tags 91,
	 * 71 and 72, then 9F26 through 82. Where it overlaps getF55UseModeOneTags, the order still
	 * differs.
	 */
	public static byte[] getF55UseModeSixTags() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_COUNTRY_CODE);// 9F1A
			baos.write(EMVTAG_OTHER_AMOUNT);// 9F03
			baos.write(EMVTAG_TERM_CAP);
			baos.write(EMVTAG_CVM);
			baos.write(EMVTAG_TERM_TYPE);//9F35
			baos.write(EMVTAG_IFD);
			baos.write(EMVTAG_DF);// 84
			baos.write(EMVTAG_APP_VER);
			baos.write(EMVTAG_TXN_SN);
			baos.write(EMVTAG_CARD_ID);
			// Each single-byte tag built inline is stored as its value followed by three zero
			// bytes.
			baos.write(combine(0x91));
			baos.write(combine(0x71));
			baos.write(combine(0x72));
			baos.write(EMVTAG_AC);
			baos.write(EMVTAG_CID);
			baos.write(EMVTAG_IAD);
			baos.write(EMVTAG_RND_NUM);
			baos.write(EMVTAG_ATC);
			baos.write(EMVTAG_TVR);
			baos.write(EMVTAG_TXN_DATE);
			baos.write(EMVTAG_TXN_TYPE);
			baos.write(EMVTAG_AMOUNT);
			baos.write(EMVTAG_CURRENCY);
			baos.write(EMVTAG_AIP);
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * Returns 42 records (168 bytes), the longest list. It holds the 24 records of
	 * getF55UseModeOneTags in the same order, twelve more tags from 4F to 8F, then 5A, 5F34, 57,
	 * and finally 91, 71 and 72.
	 */
	public static byte[] getF55Taglist() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(EMVTAG_AC); //9F26
			baos.write(EMVTAG_CID);//9F27
			baos.write(EMVTAG_IAD);//9F10
			baos.write(EMVTAG_RND_NUM);//9F37
			baos.write(EMVTAG_ATC);//9F36
			baos.write(EMVTAG_TVR);//95
			baos.write(EMVTAG_TXN_DATE);//9A
			baos.write(EMVTAG_TXN_TYPE);//9C
			baos.write(EMVTAG_AMOUNT);//9F02
			baos.write(EMVTAG_CURRENCY);//5F2A
			baos.write(EMVTAG_AIP);//82
			baos.write(EMVTAG_COUNTRY_CODE);//9F1A
			baos.write(EMVTAG_OTHER_AMOUNT);//9F03
			baos.write(EMVTAG_TERM_CAP);//9F33
			baos.write(EMVTAG_CVM);//9F34
			baos.write(EMVTAG_TERM_TYPE);//9F35
			baos.write(EMVTAG_IFD);//9F1E
			baos.write(EMVTAG_DF);//84
			baos.write(EMVTAG_APP_VER);//9F09
			baos.write(EMVTAG_TXN_SN);//9F41
			baos.write(EMVTAG_CARD_ID);//9F63

			baos.write(combine(0xDF, 0x32));
			baos.write(combine(0xDF, 0x33));
			baos.write(combine(0xDF, 0x34));
			baos.write(EMVTAG_AID);//4F
			baos.write(EMVTAG_SCRIPT_RESULT);//DF31
			baos.write(EMVTAG_ARC);//8A
			baos.write(EMVTAG_ISS_COUNTRY_CODE);//5F28
			baos.write(EMVTAG_EC_AUTH_CODE);//9F74
			baos.write(EMVTAG_TSI);//9B
			baos.write(EMVTAG_APP_LABEL);//50
			baos.write(EMVTAG_APP_NAME);//9F12
			baos.write(EMVTAG_CONTACT_NAME);//9F4E
			baos.write(EMVTAG_LIMIT_BALANCE);//9F7B
			baos.write(EMVTAG_UP_LIMIT_BALANCE);//9F77
			baos.write(EMVTAG_CAPK);//8F

			// Unlike getReadCardInfoTag, this list puts 5A and 5F34 before 57 and leaves out 5F24.
			baos.write(EMVTAG_APP_PAN);// 5A
			baos.write(EMVTAG_APP_PAN_SN);// 5F34

			baos.write(EMVTAG_TRACK2); // 57
			baos.write(combine(0x91));
			baos.write(combine(0x71));
			baos.write(combine(0x72));
			return baos.toByteArray();
		} catch (Exception e) {
			// As in the mode getters, any exception here returns null instead of the partly
			// written list.
			return null;
		}
	}
}

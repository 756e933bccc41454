/*
 * Builds one text record for an item from fixed marker letters, a key padded to 4 digits, the
 * caller's identification string, the item code, a price in cents padded to 6 digits, zero padding
 * and the item name as digit groups. getSendData assembles the segments in order and calls the
 * private padding and name-encoding helpers. Those helpers turn digits and ASCII letters into
 * offset codes and other characters into one value per GB2312 byte.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.util.Log;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class BarCodeUtil {

	private String[] num = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	private String l_letter = "abcdefghijklmnopqrstuvwxyz";
	private String b_letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * A key above 4 digits or a price above 6 digits adds an empty segment instead of a padded
	 * one.
	 */
	public String getSendData(ItemDisplay sale, int key,
			String idetification,Context context) {
		Log.e("WifiPrinter", "进入getSendData!");
		StringBuffer dataBuffer = new StringBuffer();

		dataBuffer.append("!");
		dataBuffer.append("0V");
		// key
		dataBuffer.append(getKey(key));// size to 4
		// idetification
		dataBuffer.append("A");// fix
		dataBuffer.append(idetification);

		dataBuffer.append(sale.ItemCode);
		// price
		dataBuffer.append(getPrice(sale));// size to 6
		Log.e("code", getPrice(sale) + "...." + getPrice(sale).length());
		dataBuffer.append("0000000000");
		dataBuffer.append(idetification);
		dataBuffer
				.append("00000000000000000000000000000000000000000000000000");
		Log.e("code", 48 + "ccc");

		dataBuffer.append("B");// fix
		// With nameType at its default "0", the short name is used when present; any other value
		// always sends the full name.
		String nameType = DbSQLite.GetSysParm("nameType", "0");
		if ("0".equals(nameType)) {
			if (sale.ShortName == null || "".equals(sale.ShortName)) {
				dataBuffer.append(getName(sale));// 商品名称
			} else {
				dataBuffer.append(getShortName(sale));// 商品短称
			}
		} else {
			dataBuffer.append(getName(sale));// 商品名称
		}

		dataBuffer.append("CDE");

		Log.e("WifiPrinter", "出来getSendData!");
		// The sendOK flag is written only after the record is complete; a failure to store it is
		// printed and the record is still returned.
		try {
			DbSQLite.SetSysParm("sendOK", "OK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("code", 60 + "");
		return dataBuffer.toString();

	}

	/**
	 * Each digit or ASCII letter becomes a four-character group, for example "B7" gives 333+1 =
	 * 334 → "0334" and then 316+7 = 323 → "0323", so "03340323". If GB2312 is unsupported, the
	 * exception is printed and the characters encoded so far are returned.
	 */
	private String getName(ItemDisplay sale) {
		String name = "";
		try {
			for (int i = 0; i < sale.ItemName.length(); i++) {
				String str = sale.ItemName.substring(i, i + 1);
				if (isNumeric(str)) { // 数字：序号加316，前补0
					for (int y = 0; y < num.length; y++) {
						if (str.equals(num[y])) {
							String temp = 316 + y + "";
							temp = "0" + temp;
							name += temp;
							break;
						}
					}
					// 字母：小写加365，大写加333，前补0
				} else if (isLetter(str)) {

					for (int j = 0; j < l_letter.length(); j++) {

						if (str.equals(l_letter.substring(j, j + 1))) {// 小写
							String temp = 365 + j + "";
							temp = "0" + temp;
							name += temp;
							break;
						} else if (str.equals(b_letter.substring(j, j + 1))) {// 大写
							String temp = 333 + j + "";
							temp = "0" + temp;
							name += temp;
							break;
						}
					}
					// 其他字符：按GB2312编码，每字节减0xA0，补齐为偶数位
				} else {
					byte[] bt = str.getBytes("GB2312");
					for (int k = 0; k < bt.length; k++) {
						// The hex round trip gives the unsigned byte value, and 0xA0 is subtracted
						// from it. Byte 0xB0 gives 176-160 = 16 and is kept as "16", while 0xA1
						// gives 1 and is padded to "01".
						String hex8 = Integer.parseInt(bytes2HexString(bt[k]),
								16)
								- 0x80 - 0x20 + "";
						if (hex8.length() % 2 == 0) {
							name += hex8;
						} else {
							name += "0" + hex8;
						}

					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Same encoding as getName, applied to ShortName; getSendData calls it only when ShortName is
	 * non-empty.
	 */
	private String getShortName(ItemDisplay sale) {
		String shortname = "";
		try {
			for (int i = 0; i < sale.ShortName.length(); i++) {
				String str = sale.ShortName.substring(i, i + 1);
				if (isNumeric(str)) { // 数字：序号加316，前补0
					for (int y = 0; y < num.length; y++) {
						if (str.equals(num[y])) {
							String temp = 316 + y + "";
							temp = "0" + temp;
							shortname += temp;
							break;
						}
					}
					// 字母：小写加365，大写加333，前补0
				} else if (isLetter(str)) {

					for (int j = 0; j < l_letter.length(); j++) {

						if (str.equals(l_letter.substring(j, j + 1))) {// 小写
							String temp = 365 + j + "";
							temp = "0" + temp;
							shortname += temp;
							break;
						} else if (str.equals(b_letter.substring(j, j + 1))) {// 大写
							String temp = 333 + j + "";
							temp = "0" + temp;
							shortname += temp;
							break;
						}
					}
					// 其他字符：按GB2312编码，每字节减0xA0，补齐为偶数位
				} else {

					byte[] bt = str.getBytes("GB2312");
					for (int k = 0; k < bt.length; k++) {
						String hex8 = Integer.parseInt(bytes2HexString(bt[k]),
								16)
								- 0x80 - 0x20 + "";
						if (hex8.length() % 2 == 0) {
							shortname += hex8;
						} else {
							shortname += "0" + hex8;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return shortname;
	}

	/**
	 * Rounds to whole cents and then left-pads to 6 characters, so 12.5 → 1250 → "001250". A price
	 * of 10000.00 or more yields an empty string.
	 */
	private String getPrice(ItemDisplay sale) {
		String price = String.valueOf(Math.round(sale.SalePrice * 100.0));
		while (price.length() < 6) {
			price = "0" + price;
		}
		if (price.length() > 6) {
			price = "";
			return price;
		} else {
			return price;
		}

	}

	/**
	 * Left-pads to 4 digits, so 7 → "0007"; a key of 10000 or more returns an empty string.
	 */
	private String getKey(int k) {
		String key = k + "";
		while (key.length() < 4) {
			key = "0" + key;
		}
		if (key.length() > 4) {
			key = "";
			return key;
		} else {
			return key;
		}

	}

	public static String bytes2HexString(byte b) {
		byte[] buffer = new byte[1];
		buffer[0] = b;
		return bytes2HexString(buffer);
	}

	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF treats the byte as unsigned, so -1 gives "FF" rather than a
			// sign-extended value; a single hex digit gets a leading zero.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	public boolean isNumeric(CharSequence str) {
		// The pattern also matches an empty sequence; the callers here always pass exactly one
		// character.
		if (!Pattern.compile("[0-9]*").matcher(str).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Only ASCII letters match, so non-ASCII letters go to the GB2312 byte branch.
	 */
	public static boolean isLetter(String string) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		return pattern.matcher(string).matches();
	}

}

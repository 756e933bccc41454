/*
 * Reads the account number, expiry date and chip flag from track text split at '=' or, failing
 * that, 'D', and formats card numbers for display. The three parsers give null or false for null
 * input or a missing separator.
 */
package com.taltetro.cloud.mifare;

public class CardUtils {
	
	
	/**
	 * @param track 
	 * @return 卡号
	 */
	public static String getPan(String track) {
		
		if(track == null) {
			return null;
		}
		int index = track.indexOf('=');
		if(index < 0) {
			index = track.indexOf('D');
			if(index < 0) {
				return null;
			}
		}

		return track.substring(0, index);
	}
	/**
	 * @param track
	 * @return 是否IC卡
	 */
	public static boolean isIcCard(String track) {

		if(track == null) {
			return false;
		}
		int start = track.indexOf('=');
		if(start < 0) {
			start = track.indexOf('D');
			if(start < 0) {
				return false;
			}
		}
		// The separator is followed by four expiry digits and then the service code's first digit,
		// where 2 or 6 marks a chip card; for "4111111111111111=2512201" that digit at index 21 is
		// '2', giving true.
		int end = start + 6;
		if(end > track.length()) {
			return false;
		}
		String serviceCode = track.substring(start + 5, end);
		
		return "2".equals(serviceCode) || "6".equals(serviceCode);
		
	}
	
	/**
	 * @param track
	 * @return 失效时间
	 */
	public static String getExpDate(String track) {
		if(track == null) {
			return null;
		}
		int start = track.indexOf('=');
		if(start < 0) {
			start = track.indexOf('D');
			if(start < 0) {
				return null;
			}
		}
		int end = start + 5;
		if(end > track.length()) {
			return null;
		}
		
		// The four digits after the separator, "2512" for the track above.
		return track.substring(start + 1, end);
	}
	
	public static String getServiceCode(String track) {
		return null;
	}

	/**
	 * @param cardNo
	 * @return 四位一空
	 */
	public static String separateCardNoWithSpace(String cardNo) {
		if(cardNo == null) {
			return null;
		}
		String result = "";
		int count = cardNo.length() / 4;
		for(int i = 0; i < count; ++i) {
			int start = i * 4;
			result += cardNo.substring(start, start + 4);
			if(i != count - 1) {
				result += " ";
			}
		}
		
		// Leftover digits form a final short group, so "1234567890123" becomes "1234 5678 9012 3".
		if(count * 4 < cardNo.length()) {
			result += " ";
			result += cardNo.substring(count * 4, cardNo.length());
		}
		
		return result;
	}

    /**
     * @param cardNo
     * @return 保留前6后4, 其余*
     */
    public static String maskedCardNo(String cardNo) {
        char[] chars = cardNo.toCharArray();
        int len = chars.length;

        if (len < 13) return null;

        for (int i = 0; i < len; i++) {
            // Keeps the first six and last four characters, so a 16-digit number becomes
            // "411111******1111".
            if (i + 1 <= 6 || i >= len - 4) {
                continue;
            }
            chars[i] = '*';
        }
        return new String(chars);
    }
}

/*
 * Builds a PAN from a card number: the twelve digits before the final check digit, prefixed with
 * four zeros; null, empty or short input is logged and returned unchanged.
 */
package com.dralero.cpay.midsdk.dev.common.utils;

import android.text.TextUtils;

/**
 * 数据格式化工具。
 */
public class DataFormatter
{
    private static final String TAG = DataFormatter.class.getSimpleName();
    private static final PrivateLogger logger = PrivateLogger.getDefaultInstance();

    /**
     * 从银行卡号中提取PAN（去掉校验位后的最右12位，前补0000）
     *
     * @param cardNo
     *            银行卡号
     * @return PAN
     */
    public static String getPan(String cardNo)
    {

        if (TextUtils.isEmpty(cardNo) || cardNo.length() < 13)
        {
            logger.warn(TAG, "Get PAN failed, the cardNo is illegal");
            return cardNo;
        }

        // E.g. 1234567890123456 takes substring(3, 15) = 456789012345 and returns
        // 0000456789012345.
        return "0000" + cardNo.substring(cardNo.length() - 13, cardNo.length() - 1);
    }

}

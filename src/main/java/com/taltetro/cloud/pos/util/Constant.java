/*
 * Holds app-wide static values: fixed keys and labels, plus public non-final static fields that
 * any code can reassign at runtime and that then hold for the whole process.
 */
package com.taltetro.cloud.pos.util;

public class Constant {



    public static final String PrintTimesCard = "PrintTimesCard";//打印次卡明细
    public static Boolean isForFree = false;
    public static String discount = "21";
    public static String price = "20";
    public static int type = 0;
    /**
     * keyVaule, name and keyEvent each hold 31 entries and line up by index, so adding or removing
     * a shortcut means editing all three at the same position.
     */
    public static String[] keyVaule = new String[]{"+", "-", "*", "u", "o", "g", "h", "m", "t", "q", "/",
            "x", "z", "s", "l", "a", "b", "w", "e", "c", "k", "i", "r", "d", "\\","f","n","j","p","y","v"};

    public static String[] name = new String[]{"数量加", "数量减", "数量", "删除", "折扣", "改价",
    "挂单", "会员", "退货", "查交易", "结算", "开钱箱", "整单取消", "赠送", "营业员", "收银对账",
            "查商品","微信支付","支付宝","储值卡","银行卡","积分付款","现金付款","小票开关","参数设置","数据重传","数据下传","快捷键","标签打印","读会员卡"
            ,"思讯pay"};

    // Android key codes, one per entry of keyVaule / name
    public static int[] keyEvent = new int[]{70, 69, 106,
            29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48, 49, 50, 51, 52, 53, 54, 111, 158
    };


    public static final String SXPAY = "437";

    public  static String ACTION_landicrop1 = "com.landicrop.dualscreen.one.ACTION_1";

}

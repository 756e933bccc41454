/*
 * Field names used as keys for transaction request and response values, such as amount, voucher,
 * reference and operator fields, collected in one interface so callers share the same spellings.
 * The nested Result enum pairs each transaction or validation outcome with a string code kept at
 * construction; TRANS_IS_SUCC carries "00". Implementing or referencing the interface gives access
 * to the constants without qualification.
 */
package com.taltetro.cloud.pos.baifu;

/**
 * 交易常量
 *
 */
public interface TransConstant {
    String APP_ID = "appId";

    String APP_NAME = "appName";

    //授权码
    String AUTH_NO = "authNo";

    String BALANCE_AMOUNT = "balance";

    //批次号
    String BATCH_NO = "batchNo";

    /**收银软件中生成的订单号*/
    String OUT_TRADE_NO = "outTradeNo";

    /**商品描述*/
    String BODY = "body";

    /**商品详情*/
    String DETAIL = "detail";

    /**account number*/
    String CARD_NO = "cardNo";

    String CUROPERATOR = "curOperator";

    String DATE_TIME = "dateTime";

    //入卡模式
    String ENTER_CARD_MODE = "enterCardMode";

    String MANAGER_OPER_TYPE = "managerOperType";

    String MANAGER_PWD = "managerPwd";

    String MCH_NAME = "machantName";

    String OPER_ID = "operatorId";

    String OPER_PWD = "operatorPwd";

    String ORI_AUTH_NO = "";

    String ORI_DATE = "";

    String ORI_REFER_CODE = "ori_refer_code";

    String ORI_VOUCHER_NO = "";

    String PAY_ID = "payId";

    String PAY_MODE = "pay_mode";

    String REFER_CODE = "referNo";

    String RESP_CATEGORY = "respCategory";

    String RESP_CODE = "respCode";

    String RESP_DESC = "respDesc";

    String SHOWDIALOG = "showDialog";

    String TRANS_AMOUNT = "transAmount";

    String TRANS_TYPE = "transType";

    String VOUCHER_NO = "voucherNo";

    /**
     * getCode returns the string passed to the constructor, fixed for each constant; the
     * categories run from operator and amount checks to manager password, scanning, third-party
     * payment and final transaction results.
     */
    enum Result   {

            TRANS_IS_SUCC("00"),
            REQUEST_IS_NULL(""),
            APPID_IS_REQUIRE(""),
            OPERATOR_VERIFY_OK(""),
            OPERATOR_NOT_EXIST(""),
            OPERATOR_ID_IS_NULL(""),
            OPERATOR_ID_LENGTH_ERR(""),
            OPERATOR_PWD_IS_NULL(""),
        OPERATOR_PWD_ERR(""),
        POS_IS_NOT_LOGON(""),

        AMOUNT_INPUT_OK(""),
        AMOUNT_FORMAT_ERR(""),
        AMOUNT_IS_NULL(""),
        AMOUNT_IS_OUT_OF_RANGE(""),

            // 管理员校验
        MANAGER_PWD_IS_NULL(""),
        MANAGER_PWD_LENGTH_ERRO(""),
        MANAGER_PWD_ERRO(""),

            // 扫码
        UNINSTALLED_SCANCODE(""),

            // 第三方支付
        PAYID_IS_NULL(""),
        PAYID_LENGTH_ERRO(""),
        OUTTRANSNO_IS_NULL(""),
        OUTTRANSNO_LENGTH_ERRO(""),

        // 交易结果
        TRANS_IS_ERRO(""),
        TRANS_IS_CANCEL(""),

        END("");

        private String code;

        private Result(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }
}

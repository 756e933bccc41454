/*
 * Defines the broadcast action names and extra keys for the PBOC card-transaction event stream,
 * and builds one IntentFilter covering those actions. The ACTION_ strings are Intent actions a
 * receiver matches on, and the KEY_ strings are the names under which event values travel as
 * Intent extras. A receiver registered with getAllActions receives every event and must branch on
 * the Intent's action before reading extras by the KEY_ names. All members are static, so no
 * instance is needed.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.content.IntentFilter;

public class PbocEventAction {

    /**
     * Every action shares the prefix com.dralero.cpay.sdk.action.PBOC. and is matched as an exact
     * string, so changing a value here breaks any sender or receiver still using the old string. A
     * new action must also be added to getAllActions, or a filter built from it will not match
     * that action.
     */
    public final static String ACTION_REQUEST_AMOUNT = "com.dralero.cpay.sdk.action.PBOC.REQUEST_AMOUNT";
    public final static String ACTION_REQUEST_TIPS_CONFIRM = "com.dralero.cpay.sdk.action.PBOC.REQUEST_TIPS_CONFIRM";
    public final static String ACTION_REQUEST_AID_SELECT = "com.dralero.cpay.sdk.action.PBOC.REQUEST_AID_SELECT";
    public final static String ACTION_REQUEST_EC_TIPS_CONFIRM = "com.dralero.cpay.sdk.action.PBOC.REQUEST_EC_TIPS_CONFIRM";
    public final static String ACTION_REQUEST_CARD_INFO_CONFIRM = "com.dralero.cpay.sdk.action.PBOC.REQUEST_CARD_INFO_CONFIRM";
    public final static String ACTION_REQUEST_PIN = "com.dralero.cpay.sdk.action.PBOC.REQUEST_PIN";
    public final static String ACTION_REQUEST_USER_AUTH = "com.dralero.cpay.sdk.action.PBOC.REQUEST_USER_AUTH";
    public final static String ACTION_REQUEST_ONLINE = "com.dralero.cpay.sdk.action.PBOC.REQUEST_ONLINE";
    public final static String ACTION_RETURN_CARD_OFFLINE_BALANCE = "com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_OFFLINE_BALANCE";
    public final static String ACTION_RETURN_CARD_TRANS_LOG = "com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_TRANS_LOG";
    public final static String ACTION_RETURN_CARD_LOAD_LOG = "com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_LOAD_LOG";
    public final static String ACTION_TRADE_APPROVED = "com.dralero.cpay.sdk.action.PBOC.TRADE_APPROVED";
    public final static String ACTION_TRADE_REFUSED = "com.dralero.cpay.sdk.action.PBOC.TRADE_REFUSED";
    public final static String ACTION_TRADE_TERMINATED = "com.dralero.cpay.sdk.action.PBOC.TRADE_TERMINATED";
    public final static String ACTION_ERROR = "com.dralero.cpay.sdk.action.PBOC.ERROR";
    public final static String ACTION_NEED_CHANGE_READ_CARD_TYPE = "com.dralero.cpay.sdk.action.PBOC.NEED_CHANGE_READ_CARD_TYPE";


    /**
     * Each extra key is a plain string equal to its own constant name. An extra put under one key
     * and read under another finds nothing, and a key carries no type, so the reader must read the
     * same value type the sender stored.
     */
    public final static String KEY_ERROR_CODE = "KEY_ERROR_CODE";
    public final static String KEY_ERROR_INFO = "KEY_ERROR_INFO";
    public final static String KEY_AID_SELECT_TIMES = "KEY_AID_SELECT_TIMES";
    public final static String KEY_AIDS = "KEY_AIDS";
    public final static String KEY_AMOUNT = "KEY_AMOUNT";
    public final static String KEY_TIPS = "KEY_TIPS";
    public final static String KEY_CARD_INFO = "KEY_CARD_INFO";
    public final static String KEY_CHECK_CODE = "KEY_CHECK_CODE";
    public final static String KEY_PIN_TIMES = "KEY_PIN_TIMES";
    public final static String KEY_PIN_LAST_FLAG = "KEY_PIN_LAST_FLAG";
    public final static String KEY_PIN_TYPE = "KEY_PIN_TYPE";
    public final static String KEY_ACCOUNT_NO = "KEY_ACCOUNT_NO";
    public final static String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    public final static String KEY_FIRST_EC_CODE = "KEY_FIRST_EC_CODE";
    public final static String KEY_FIRST_EC_BALANCE = "KEY_FIRST_EC_BALANCE";
    public final static String KEY_SECOND_EC_CODE = "KEY_SECOND_EC_CODE";
    public final static String KEY_SECOND_EC_BALANCE = "KEY_SECOND_EC_BALANCE";
    public final static String KEY_LOAD_LOG = "KEY_LOAD_LOG";
    public final static String KEY_TRANS_LOG = "KEY_TRANS_LOG";
    public final static String KEY_AMT_TYPE = "KEY_AMT_TYPE";
    public final static String KEY_TRANS_RESULT = "KEY_TRANS_RESULT";
    public final static String KEY_ATC = "KEY_ATC";
    public final static String KEY_READ_CARD_TYPE = "KEY_CHECK_CODE";


    /**
     * Builds a new IntentFilter on each call and adds all sixteen actions declared above, one
     * addAction per constant, so a single registration receives every event. The order of the
     * addAction calls does not affect matching.
     */
    public static IntentFilter getAllActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REQUEST_AMOUNT);
        filter.addAction(ACTION_REQUEST_TIPS_CONFIRM);
        filter.addAction(ACTION_REQUEST_AID_SELECT);
        filter.addAction(ACTION_REQUEST_EC_TIPS_CONFIRM);
        filter.addAction(ACTION_REQUEST_CARD_INFO_CONFIRM);
        filter.addAction(ACTION_REQUEST_PIN);
        filter.addAction(ACTION_REQUEST_USER_AUTH);
        filter.addAction(ACTION_REQUEST_ONLINE);
        filter.addAction(ACTION_RETURN_CARD_OFFLINE_BALANCE);
        filter.addAction(ACTION_RETURN_CARD_TRANS_LOG);
        filter.addAction(ACTION_RETURN_CARD_LOAD_LOG);
        filter.addAction(ACTION_TRADE_APPROVED);
        filter.addAction(ACTION_TRADE_REFUSED);
        filter.addAction(ACTION_TRADE_TERMINATED);
        filter.addAction(ACTION_NEED_CHANGE_READ_CARD_TYPE);
        filter.addAction(ACTION_ERROR);
        return filter;
    }

}

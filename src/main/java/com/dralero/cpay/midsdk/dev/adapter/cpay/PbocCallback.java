/*
 * Receives the EMV kernel's PBOC callbacks and forwards each one as a named action through a
 * static PbocServiceImpl sender. Request data is packed into a Bundle under fixed keys.
 * Transaction and load logs are converted from the AIDL types into the SDK's own log types before
 * sending. The final transaction result clears the service's in-transaction flag and selects one
 * of several outcome actions. Kernel errors are described only in the log and are sent without a
 * bundle.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.Bundle;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransResult;
import com.dralero.sytadex.aidl.pboc.CardInfoData;
import com.dralero.sytadex.aidl.pboc.CardLoadLog;
import com.dralero.sytadex.aidl.pboc.CardTransLog;
import com.dralero.sytadex.aidl.pboc.PBOCListener;

import java.util.ArrayList;

/**
 * PBOC请求回调
 *
 */
final class PbocCallback extends PBOCListener.Stub {


    @Override
    public void requestImportAmount(int amtFlag) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求输入金额，金额类别" + Integer.toHexString(amtFlag));

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_AMT_TYPE", amtFlag);

        PbocServiceImpl.sendRequestAmount("com.dralero.cpay.sdk.action.PBOC.REQUEST_AMOUNT", bundle);
    }


    @Override
    public void requestTipsConfirm(String tips) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求提示信息确认，" + tips);

        Bundle bundle = new Bundle();
        bundle.putString("KEY_TIPS", tips);

        PbocServiceImpl.sendRequestTipsConfirm("com.dralero.cpay.sdk.action.PBOC.REQUEST_TIPS_CONFIRM", bundle);
    }


    @Override
    public void requestAidSelect(int appCount, String[] appNameList) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求多应用选择");
        // The names may be null; the loop is skipped and a null array is still stored in the
        // bundle.
        if (appNameList != null) {
            for (String name : appNameList) {
                BaseInterface.logger.verbose(IPbocService.TAG, name);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_AID_SELECT_TIMES", appCount);
        bundle.putStringArray("KEY_AIDS", appNameList);

        PbocServiceImpl.sendRequestAidSelect("com.dralero.cpay.sdk.action.PBOC.REQUEST_AID_SELECT", bundle);
    }


    @Override
    public void requestEcashTipsConfirm() throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求电子现金确认");
        PbocServiceImpl.sendRequestEcashTipsConfirm("com.dralero.cpay.sdk.action.PBOC.REQUEST_EC_TIPS_CONFIRM", null);
    }


    @Override
    public void onConfirmCardInfo(CardInfoData cardInfoData) throws RemoteException {
        // Stays null when the data or its card number is null, so the bundle then holds a null
        // "KEY_CARD_INFO".
        String cardNo = null;
        if (cardInfoData != null && cardInfoData.getCardno() != null) {
            // 去除补位字符F
            cardNo = cardInfoData.getCardno().replace("F", "");
        }
        BaseInterface.logger.info(IPbocService.TAG, "请求卡号信息确认");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CARD_INFO", cardNo);

        PbocServiceImpl.sendRequestCardInfoConfirm("com.dralero.cpay.sdk.action.PBOC.REQUEST_CARD_INFO_CONFIRM", bundle);
    }


    @Override
    public void requestImportPin(int flag, boolean b, String s) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求PIN输入");
        // Flag 3 sends false; any other flag, e.g. 1, sends true.
        boolean pinType = false;
        if (flag != 3) {
            pinType = true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_PIN_TYPE", pinType);
        bundle.putBoolean("KEY_PIN_LAST_FLAG", b);
        bundle.putString("KEY_AMOUNT", s);

        PbocServiceImpl.sendRequestPin("com.dralero.cpay.sdk.action.PBOC.REQUEST_PIN", bundle);
    }


    @Override
    public void requestUserAuth(int authType, String authData) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求持卡人身份认证");
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACCOUNT_TYPE", authType);
        bundle.putString("KEY_ACCOUNT_NO", authData);

        PbocServiceImpl.sendRequestUserAuth("com.dralero.cpay.sdk.action.PBOC.REQUEST_USER_AUTH", bundle);
    }


    @Override
    public void onRequestOnline() throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "请求联机交易");
        PbocServiceImpl.sendRequestOnline("com.dralero.cpay.sdk.action.PBOC.REQUEST_ONLINE", null);
    }


    @Override
    public void onReadCardOffLineBalance(String firstCurrencyCode, String firstBalance, String secondCurrencyCode, String secondBalance)
            throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "读取卡片脱机余额成功");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FIRST_EC_CODE", firstCurrencyCode);
        bundle.putString("KEY_FIRST_EC_BALANCE", firstBalance);
        bundle.putString("KEY_SECOND_EC_CODE", secondCurrencyCode);
        bundle.putString("KEY_SECOND_EC_BALANCE", secondBalance);

        PbocServiceImpl.sendOfflineBalance("com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_OFFLINE_BALANCE", bundle);
    }


    @Override
    public void onReadCardTransLog(CardTransLog[] logArray) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "读取卡片交易日志成功");
        Bundle bundle = new Bundle();

        // Each AIDL log is wrapped in the SDK's own CardTransLog. A null array gives an empty
        // list, which is still sent.
        ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog> transLogs = new ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog>();
        if (logArray != null) {
            for (int i = 0; i < logArray.length; i++) {
                transLogs.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog(logArray[i]));
            }
        }

        bundle.putParcelableArrayList("KEY_TRANS_LOG", transLogs);
        PbocServiceImpl.sendTransLog("com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_TRANS_LOG", bundle);
    }


    @Override
    public void onReadCardLoadLog(String logNo, String maxBalance, CardLoadLog[] logArray) throws RemoteException {
        BaseInterface.logger.info(IPbocService.TAG, "读取卡片圈存日志成功");
        Bundle bundle = new Bundle();

        ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog> loadLogs = new ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog>();
        if (logArray != null) {
            for (int i = 0; i < logArray.length; i++) {
                loadLogs.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog(logArray[i]));
            }
        }
        bundle.putParcelableArrayList("KEY_LOAD_LOG", loadLogs);
        PbocServiceImpl.sendLoadLog("com.dralero.cpay.sdk.action.PBOC.RETURN_CARD_LOAD_LOG", bundle);
    }


    @Override
    public void onTransResult(byte result) throws RemoteException {

        BaseInterface.logger.info(IPbocService.TAG, "交易结果返回，" + Integer.toHexString(result));
        // Cleared before the result is mapped, so the flag is reset for every result, including
        // ones that send no action.
        PbocServiceImpl.setInTransaction(false);
        EnumTransResult transResult = EnumTransResult.valueMapEnum(EnumSDKType.CPAY_SDK, result);

        Bundle bundle = new Bundle();
        // The bundle carrying the raw result is attached only to the change-read-card-type action;
        // the other outcomes send null.
        bundle.putInt("KEY_TRANS_RESULT", result);

        switch (transResult) {
            case TRANS_RESULT_APPROVE:
                PbocServiceImpl.sendTradeApproved("com.dralero.cpay.sdk.action.PBOC.TRADE_APPROVED", null);
                break;
            case TRANS_RESULT_REFUSE:
                PbocServiceImpl.sendTradeRefused("com.dralero.cpay.sdk.action.PBOC.TRADE_REFUSED", null);
                break;
            case TRANS_RESULT_FALLBACK:
            case TRANS_RESULT_OTHERINTERFACES:
                PbocServiceImpl.sendChangeReadCardType("com.dralero.cpay.sdk.action.PBOC.NEED_CHANGE_READ_CARD_TYPE", bundle);
                break;
            case TRANS_RESULT_OTHER:
            case TRANS_RESULT_ABORT:
                PbocServiceImpl.sendTradeTerminated("com.dralero.cpay.sdk.action.PBOC.TRADE_TERMINATED", null);
                break;
            // Results outside the listed cases send nothing, so listeners get no outcome action
            // even though the transaction flag is already cleared.
            default:
                break;
        }
    }


    /**
     * 解析错误码
     */
    private String parseError(int error) {
        // Codes 1 to 9 have fixed texts. Any other code keeps the default with the number
        // appended, e.g. 12 gives "未知错误，12".
        String errorMsg = "未知错误，" + error;
        switch (error) {
            case 1:
                errorMsg = "IC卡设备异常";
                break;
            case 2:
                errorMsg = "RF卡设备异常";
                break;
            case 3:
                errorMsg = "磁条卡设备异常";
                break;
            case 4:
                errorMsg = "EMV内核通讯出错";
                break;
            case 5:
                errorMsg = "EMV内核执行出错";
                break;
            case 6:
                errorMsg = "未知的EMV事件";
                break;
            case 7:
                errorMsg = "参数错误";
                break;
            case 8:
                errorMsg = "读取内核数据失败";
                break;
            case 9:
                errorMsg = "内核忙错误";
                break;
            default:
                break;
        }
        return errorMsg;
    }


    @Override
    public void onError(int error) throws RemoteException {
        BaseInterface.logger.warn(IPbocService.TAG, "PBOC错误：" + parseError(error));

        // The parsed message goes only to the log; the broadcast carries no error code.
        PbocServiceImpl.sendError("com.dralero.cpay.sdk.action.PBOC.ERROR", null);
    }

}

/*
 * Stand-in for the CPAY mid-SDK's PbocServiceImpl: the PBOC (EMV) flow over
 * the device service's EMV kernel (AidlEMVL2). startProcess() runs
 * ProcessPbocTask with PbocCallback as kernel listener; the kernel's requests
 * and results are re-broadcast locally through the static send methods
 * (AbsPbocService.sendBroadcast, actions of PbocEventAction). Without the
 * device service there is no kernel: startProcess() broadcasts the error
 * action, and the kernel data calls answer false / null.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.Bundle;

import com.dralero.cpay.midsdk.dev.define.AbsPbocService;
import com.dralero.cpay.midsdk.dev.define.pboc.EmvTag;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.sytadex.aidl.pboc.AidlEMVL2;
import com.dralero.sytadex.aidl.pboc.EmvTransData;
import com.dralero.sytadex.aidl.pboc.PBOCListener;

import java.util.List;
import java.util.Map;

class PbocServiceImpl extends AbsPbocService {

    private static PbocServiceImpl instance;

    private AidlEMVL2 emvService;
    private final PBOCListener listener = new PbocCallback();

    private PbocServiceImpl() {
        super();
    }

    static synchronized PbocServiceImpl getInstance(AidlEMVL2 emvService) {
        if (instance == null) {
            instance = new PbocServiceImpl();
        }
        instance.emvService = emvService;
        return instance;
    }

    static AidlEMVL2 getEmvService(PbocServiceImpl service) {
        return service.emvService;
    }

    static PBOCListener getListener() {
        return instance == null ? null : instance.listener;
    }

    static void setInTransaction(boolean inTransaction) {
        pbocRunning = inTransaction;
    }

    static void sendRequestAmount(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestTipsConfirm(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestAidSelect(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestEcashTipsConfirm(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestCardInfoConfirm(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestPin(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestUserAuth(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendRequestOnline(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendOfflineBalance(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendTransLog(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendLoadLog(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendTradeApproved(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendTradeRefused(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendChangeReadCardType(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendTradeTerminated(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    static void sendError(String action, Bundle data) {
        sendBroadcast(action, data);
    }

    @Override
    public void startProcess(EnumTransType transType, TransParams transParams) {
        if (emvService == null) {
            logger.warn(TAG, "no EMV kernel service, PBOC flow not started");
            sendError(PbocEventAction.ACTION_ERROR, null);
            return;
        }
        EmvTransData transData = new EmvTransData(transType.getCpay_Value(),
                transParams.getSlot().getCpay_Value(), transParams.getFlow().getCpayValue(),
                transParams.isForceOnline(), transParams.isSupportEc(), transParams.isSupportSm(),
                transParams.isRequestAmtAfterCardNo());
        setInTransaction(true);
        new Thread(new ProcessPbocTask(this, transType, transParams, transData)).start();
    }

    @Override
    public void abortProcess() {
        setInTransaction(false);
    }

    @Override
    public void stopProcess() {
        setInTransaction(false);
    }

    private void noKernel(String func) {
        logger.warn(TAG, func + ": no EMV kernel service");
    }

    @Override
    public String readTlvKernelData(byte[] tags) {
        noKernel("readTlvKernelData");
        return null;
    }

    @Override
    public boolean importResult(EnumPbocResultType resultType, boolean forceUseOtherIntf) {
        noKernel("importResult");
        return false;
    }

    @Override
    public boolean importAmount(String amount) {
        noKernel("importAmount");
        return false;
    }

    @Override
    public boolean importPIN(boolean hasPin, String onlinePinBlock) {
        noKernel("importPIN");
        return false;
    }

    @Override
    public boolean importOnlineResult(boolean backend, EnumOnlineResult onlineResult, String onlineRspTlvData) {
        noKernel("importOnlineResult");
        return false;
    }

    @Override
    public boolean importAidSelectResult(int selectResult) {
        noKernel("importAidSelectResult");
        return false;
    }

    @Override
    public boolean clearICTransLog() {
        noKernel("clearICTransLog");
        return false;
    }

    @Override
    public Map<String, String> readKernelData(List<EmvTag.Tag> tlvTags) {
        noKernel("readKernelData");
        return null;
    }

    @Override
    public Map<String, String> readKernelData(byte[] tags) {
        noKernel("readKernelData");
        return null;
    }

    @Override
    public boolean updateAID(EnumAidCapkOperation aidCapkOperation, String aids) {
        noKernel("updateAID");
        return false;
    }

    @Override
    public boolean updateCAPK(EnumAidCapkOperation aidCapkOperation, String capks) {
        noKernel("updateCAPK");
        return false;
    }
}

/*
 * Runs one PBOC transaction on the service's EMV binder, passing the prepared EMV data and the
 * shared callback that PbocServiceImpl holds. The transaction type and parameters are used only
 * for the start log. A failure to start is logged as a warning, and no result is sent to
 * listeners.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.sytadex.aidl.pboc.EmvTransData;

/**
 * 启动PBOC流程的任务
 */
class ProcessPbocTask implements Runnable {
	final PbocServiceImpl pbocService;
	final EnumTransType type;
	final TransParams transParams;
	final EmvTransData transData;

	ProcessPbocTask(PbocServiceImpl pbocService, EnumTransType type, TransParams transParams, EmvTransData transData) {
		this.pbocService = pbocService;
		this.type = type;
		this.transParams = transParams;
		this.transData = transData;
	}

	@Override
	public void run() {
		try {
			// The CPAY value of the type is cast to int so the log shows a number rather than a
			// char.
			BaseInterface.logger.info(IPbocService.TAG, "开始PBOC流程，交易类型" + (int) type.getCpay_Value() + "，" + transParams.toString());
			PbocServiceImpl.getEmvService(pbocService).processPBOC(transData, PbocServiceImpl.getListener());
		} catch (RemoteException e) {
			BaseInterface.logger.warn(IPbocService.TAG, "开始PBOC流程失败");
		}
	}

}

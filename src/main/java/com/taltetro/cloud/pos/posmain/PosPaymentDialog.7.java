package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.Printer;
import com.taltetro.cloud.pos.print.StPrinter;
import com.taltetro.cloud.pos.print.oS2XPrinter;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.LedJBInterface;

public class PosPaymentDialog extends Dialog {

	private PosMainActivity posMain;
	private ApplicationExt mAppctx;
	private Handler myMessageHandler;
	private double mTotalSaleAmt;
	public double mTotalNeedPay;

	private BillInfo mPrintBillInfo;
	private ArrayList<SaleFlow> mPrintSaleFlow;
	private ArrayList<PayFlow> mPrintPayFlow;
	String isPosin;

	private Printer mPrinter;

	private void commitToServer() throws Exception {
		try {
			posMain.mCurrentBillNo = posMain.getNewBillNo();
			posMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					posMain.showBillNo();
				}
			});
			SissLog.writeLog("会员单-开始上传" + posMain.mCurrentBillNo);
			JSONObject request = new JSONObject();
			JSONObject bill = new JSONObject();
			JSONArray saleflows = new JSONArray();
			JSONArray payflows = new JSONArray();
			bill.put("BillNo", posMain.mCurrentBillNo);
			bill.put("ClientCode", DbSQLite.GetSysParm("ClientCode", ""));
			bill.put("SaleWay", posMain.mBillInfo.SaleWay.getValue());
			if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
				bill.put("SaleMoney", mTotalSaleAmt * -1);
			}else {
				bill.put("SaleMoney", mTotalSaleAmt);
			}
			if (posMain.mBillInfo.MemberInfo.MemberId != 0) {
				bill.put("HexMemberId",
						Long.toHexString(posMain.mBillInfo.MemberInfo.MemberId));
			}
			if (posMain.mBillInfo.SourceBillId > 0) {
				bill.put("SourceHexId",
						Long.toHexString(posMain.mBillInfo.SourceBillId));
			}
			if (posMain.mBillInfo.SourceBillNo.length() > 0) {
				bill.put("SourceBillNo", posMain.mBillInfo.SourceBillNo);
			}

			if(!posMain.wOrderNo.equals("")){
				bill.put("WechatMallSheetNo", posMain.wOrderNo);
			}

			Iterator<SaleFlow> saleiter = posMain.mListSaleFlow.iterator();
			int i = 0;
			while (saleiter.hasNext()) {
				SaleFlow saleflow = saleiter.next();
				JSONObject item = new JSONObject();
				if (saleflow.DiscountType == PosEnumDiscountType.MemberCard) {
					item.put("MemberTimesCardId", saleflow.cardID);
				}
				item.put("RowNo", saleflow.RowNo + 1);
				item.put("HexItemId", Long.toHexString(saleflow.ItemId));
				item.put("ItemCode", saleflow.ItemCode);
				item.put("OriginalPrice", saleflow.OriginalPrice);
				item.put("Price", saleflow.SalePrice);
				item.put("Qty", saleflow.SaleQty);
				item.put("Amount", saleflow.SaleMoney);
				item.put("DiscountType", saleflow.DiscountType.ordinal());
				if(saleflow.SalesmanId != 0){
					item.put("SalesmanId",saleflow.SalesmanId);
				}
				saleflows.put(i, item);
				i++;
			}
			bill.put("SaleFlows", saleflows);
			SimpleDateFormat datesimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = datesimpleDateFormat.format(new Date());
			long millsec = datesimpleDateFormat.parse(dateString).getTime();
			String time = String.valueOf(millsec);
			bill.put("OperDate", dateString);
			for (PayFlow payflow : posMain.mListPayFlow) {
				payflow.num = posMain.mBillInfo.BillNo;
				payflow.time = time;
				payflow.saleWay = posMain.mBillInfo.SaleWay.getValue();
			}
			Payment paymentWx = DbSQLite.queryPaymentByCode("SXP_WX");// 自定义
			Payment paymentAli = DbSQLite.queryPaymentByCode("SXP_ALI");// 自定义
			String sxOrderDate = DbSQLite.GetSysParm("sxOrderDate", "");

			Iterator<PayFlow> payiter = posMain.mListPayFlow.iterator();
			i = 0;

			while (payiter.hasNext()) {
				PayFlow payflow = payiter.next();
				if (payflow.PaymentId == paymentWx.Id
						|| payflow.PaymentId == paymentAli.Id) {
					bill.put("OperDate", sxOrderDate);
				}
				JSONObject item = new JSONObject();
				item.put("RowNo", payflow.RowNo);
				item.put("PayFlag", payflow.PayFlag);
				item.put("PaymentId", payflow.PaymentId);
				item.put("CurrencyId", payflow.CurrencyId);
				if (payflow.PaymentId == 8) {// 积分支付额外数据
					item.put("PayScore", payflow.payScore);
					item.put("PayCardNo", payflow.PayCardNo);
				}
				if(payflow.PaymentId == 2){
					item.put("payOrderNo", payflow.payOrderNo);
				}
				item.put("CurrencyRate", payflow.CurrencyRate);
				if (payflow.PayCardNo.length() > 0) {
					item.put("PayCardNo", payflow.PayCardNo);
				}
				if (payflow.ChgAmount != 0) {
					item.put("PayAmt", payflow.PayAmt - payflow.ChgAmount);
				}
				else {
					item.put("PayAmt", payflow.PayAmt);
				}
				payflows.put(i, item);
				i++;
			}
			bill.put("PayFlows", payflows);
			request.put("AppName", posMain.mUtil.AppName());
			request.put("PKV", posMain.mUtil.PKV());
			request.put("TenantCode", posMain.mUtil.RequestTenantCode());
			request.put("SessionKey", posMain.mUtil.RequestSessionKey());
			request.put("Bill", bill);

			JSONObject response = HttpHelper.RequestWithReturn(getContext(),
					"client/clientbill/commit", request, myMessageHandler);
			if (response == null) {
				return;
			}
			NotNetDbSQLite.myBeginTransaction();
			saveSaleData(dateString, time);
			NotNetDbSQLite.myCommitTransaction();
			SissLog.writeLog("会员单上传成功,开始打印");
			billCommitSuc(response.getString("OperDate"));
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelPospay();
	}

	public void billCommitSuc(String OperDate) {
		Log.i("PosPaymentDialog","打印的date值:"+OperDate);
		mPrintBillInfo.OperDate = OperDate;
		mPrintBillInfo.SalemanCode = posMain.mSalesmanInfo.Code;
		mPrintBillInfo.SalemanName = posMain.mSalesmanInfo.Name;
		mPrintSaleFlow.clear();
		mPrintPayFlow.clear();
		mPrintBillInfo.BillNo = posMain.mCurrentBillNo;
		mPrintBillInfo.SaleWay = posMain.mBillInfo.SaleWay;
		mPrintBillInfo.SaleMoney = posMain.mBillInfo.SaleMoney;
		mPrintBillInfo.MemberInfo.MemberId = posMain.mBillInfo.MemberInfo.MemberId;
		mPrintBillInfo.MemberInfo.MemberCode = posMain.mBillInfo.MemberInfo.MemberCode;
		mPrintBillInfo.MemberInfo.MemberName = posMain.mBillInfo.MemberInfo.MemberName;
		mPrintBillInfo.MemberInfo.remainScore = posMain.mBillInfo.MemberInfo.remainScore;
		mPrintBillInfo.MemberInfo.remainValue = posMain.mBillInfo.MemberInfo.remainValue;
		mPrintBillInfo.MemberInfo.IsCountScore = posMain.mBillInfo.MemberInfo.IsCountScore;

		mPrintSaleFlow.addAll(posMain.mListSaleFlow);
		mPrintPayFlow.addAll(posMain.mListPayFlow);
		Message msg = new Message();
		msg.what = 1000;
		myMessageHandler.sendMessage(msg);
	}

	private void print() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			posMain.wPrinter.needAmount = mTotalNeedPay;
			posMain.wPrinter.PrintBill(mPrintBillInfo, mPrintSaleFlow,
					mPrintPayFlow);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 101;
			myMessageHandler.sendMessage(msg);
		}
		catch (Exception e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}

	public int CountTotalSaleScore() {
		if ("N".equals(posMain.mBillInfo.MemberInfo.IsCountScore)) {
			return 0;
		}
		String scoreType = DbSQLite.GetSysParm("ScoreType", "0");
		String scoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
		String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
		int totalScore = 0;
		if ("0".equals(scoreType)) {
			double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
			double scoreTotal = 0;
			int i;
			if ("0".equals(scoreRang)) {
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					scoreTotal += saleFlow.SaleMoney;
				}
				if (dScoreCardinal > 0) {
					totalScore = (int) (scoreTotal / dScoreCardinal);
				}
			}
			else {
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					if ("Y".equals((saleFlow.isScore))) {
						scoreTotal += saleFlow.SalePrice * saleFlow.SaleQty;
					}
				}
				if (dScoreCardinal > 0) {
					totalScore = (int) (scoreTotal / dScoreCardinal);
				}
			}
		}
		else {
			for (int i = 0; i < posMain.mListSaleFlow.size(); i++) {
				SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
				if ("Y".equals(saleFlow.isScore)) {
                    totalScore += saleFlow.ScoreValue * saleFlow.SaleQty;
				}
			}
		}
		
		if ("Y".equals(DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y"))) {
			if(mPrintPayFlow != null){
				for(PayFlow flow : mPrintPayFlow){
					if(flow.PaymentId == 8){
						double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
						totalScore -= dScoreCardinal > 0 ? (int)(flow.PayAmt / dScoreCardinal) : 0;
					}
				}
			}
		}
		return totalScore;
	}

	public void CountTotalReturnScore() {
		int totalReturnScore = 0;
		if ("N".equals(posMain.mBillInfo.MemberInfo.IsCountScore)) {
			totalReturnScore = 0;
		}
		else {			
			String scoreType = DbSQLite.GetSysParm("ScoreType", "0");
			String scoreRang = DbSQLite.GetSysParm("ScoreRang", "0");
			String scoreCardinal = DbSQLite.GetSysParm("ScoreCardinal", "0");
			if ("0".equals(scoreType)) {
				double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
				double ReturnScoreTotal = 0;
				int i;
				for (i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					if (saleFlow.SaleQty < 0) {
						saleFlow.CurrentReturnQty = -saleFlow.SaleQty;
					}
					if (saleFlow.CurrentReturnQty > 0) {
						if ("0".equals(scoreRang)) {
							ReturnScoreTotal += saleFlow.SalePrice * saleFlow.CurrentReturnQty;
						}
						else {
							if ("Y".equals(saleFlow.isScore)) {
								ReturnScoreTotal += saleFlow.SalePrice * saleFlow.CurrentReturnQty;
							}
						}
					}
				}
				
				if (dScoreCardinal > 0) {
					totalReturnScore = (int) (ReturnScoreTotal / dScoreCardinal);
				}
			}
			else {
				for (int i = 0; i < posMain.mListSaleFlow.size(); i++) {
					SaleFlow saleFlow = posMain.mListSaleFlow.get(i);
					if (saleFlow.SaleQty < 0) {
						saleFlow.CurrentReturnQty = -saleFlow.SaleQty;
					}
					if (saleFlow.CurrentReturnQty > 0) {
						if ("Y".equals(saleFlow.isScore)) {
							totalReturnScore += saleFlow.ScoreValue * saleFlow.CurrentReturnQty;
						}
					}
				}
			}
			
			if ("Y".equals(DbSQLite.GetSysParm("IsScorePayingNoScoring", "Y"))) {
				if(mPrintPayFlow != null){
					for(PayFlow flow : mPrintPayFlow){
						if(flow.PaymentId == 8){
							double dScoreCardinal = ExtFunc.parseDouble(scoreCardinal);
							totalReturnScore -= dScoreCardinal > 0 ? (int)(flow.PayAmt / dScoreCardinal) : 0;
						}
					}
				}
			}
		}
		try {
			DbSQLite.SetSysParm("ReturnMoneyScore", "" + totalReturnScore);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkPrinterAndPrint() {
		new Thread() {

			public void run() {

				String strIndex = posMain.getSharedPreferences("isPosin",
						Context.MODE_PRIVATE).getString("isPosin", "0");
				if (strIndex.equals("10")) {
					BaiFuPrint();
					return;
				}
				if (strIndex.equals("13")) {
					ShengtPrint();
					return;
				}
				if (strIndex.equals("14")) {
					LedJBInterface.closeLed();
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							JBPrint();
						}
					}).start();
					return;
				}
				if (isPosin.equals("25") | strIndex.equals("22") | strIndex.equals("17")) {
					print();
					return;
				}
				if (strIndex.equals("24")) {
					if (CommenPrint(ApplicationExt.landi_c7)) {
						return;
					}
				}else if(strIndex.equals("19") || strIndex.equals("21")){
					LklPrint();
					return;
				}else if(strIndex.equals("28")){
					oS2XPrint();
					return;
				}
				Message msg = myMessageHandler.obtainMessage();
				StringBuilder buffer = new StringBuilder();

				// printer type 2: bluetooth; wait up to 50 x 100 ms for state 3 (connected)
				if (mPrinter.getPrinterType() == 2) {
					if (posMain.mBluetoothPrinter == null
							|| posMain.mBluetoothPrinter.getState() == 0) {
						posMain.ConnectBluetoothPrinterHander();
					}
					int tryConnectNumber = 0;
					while (tryConnectNumber < 50) {
						tryConnectNumber++;
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (posMain.mBluetoothPrinter.getState() == 3) {
							break;
						}
					}
					if (posMain.mBluetoothPrinter.getState() != 3) {
						msg.what = 102;
						myMessageHandler.sendMessage(msg);
						return;
					}
				}

				mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
				boolean flag = mPrinter.PrintBill(getContext(),
						posMain.mBluetoothPrinter, mTotalNeedPay,
						mAppctx.FlagSavePayChange, false, mPrintBillInfo,
						mPrintSaleFlow, mPrintPayFlow, buffer);
				if (flag) {
					msg.what = 101;

				}
				else {
					msg.what = 102;
					msg.obj = buffer.toString();
				}
				myMessageHandler.sendMessage(msg);

			}

		}.start();
	}

	private void CountScore() {
		if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.SALE.getValue()) {
			try {
				DbSQLite.SetSysParm("totoalScore", "" + (double)CountTotalSaleScore());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue())
		{
			CountTotalReturnScore();
		}
	}

	private void oS2XPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			oS2XPrinter printer = new oS2XPrinter(posMain);
			printer.needAmount = mTotalNeedPay;
			printer.showPrintAgainText = false;
			boolean isSuccess = printer.connectDevice();
			if(isSuccess){
				printer.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
				
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			}else{
				Toast.makeText(posMain, "连接失败,请重试！", Toast.LENGTH_LONG).show();
				
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 102;
				myMessageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}
	
	private void LklPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		try {
			posMain.lklPrinter.needAmount = mTotalNeedPay;
			posMain.lklPrinter.showPrintAgainText = false;
			posMain.lklPrinter.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 101;
			myMessageHandler.sendMessage(msg);
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
		}
	}

	private void BaiFuPrint() {
		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;
		BaiFuPrinter printer = new BaiFuPrinter(mAppctx, mPrintBillInfo,
				mPrintSaleFlow, mPrintPayFlow);
		printer.needAmount = mTotalNeedPay;
		try {
			if (printer.print()) {
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			}
			printer.close();
		}
		catch (Exception e) {
			Message msg = myMessageHandler.obtainMessage();
			msg.what = 102;
			myMessageHandler.sendMessage(msg);
			return;
		}
	}

	private void ShengtPrint() {

		mPrintBillInfo.OperatorCode = mAppctx.OperatorCode;

		if (posMain.factory == null) {
			ShowAlertMessage.ShowAlertDialog(posMain, "设备初始化失败", 1);

		}
		else {
			StPrinter printer = new StPrinter(mAppctx, posMain.factory);
			printer.needAmount = mTotalNeedPay;
			printer.flagSaveChangeAmtData = mAppctx.FlagSavePayChange;
			printer.showPrintAgainText = false;// 只打印一次
			try {
				printer.PrintBill(mPrintBillInfo, mPrintSaleFlow, mPrintPayFlow);
				posMain.openStCashBox();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 101;
				myMessageHandler.sendMessage(msg);
			}
			catch (Exception e) {
				e.printStackTrace();
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 102;
				myMessageHandler.sendMessage(msg);
			}
		}

	}

}

/*
 * Builds barcode payment and refund requests for a payment server whose base address comes from
 * the local system parameter table, and turns its JSON replies into dialogs and callbacks. pay and
 * refund share the same pattern: they guard on the wait dialog, reject non-positive amounts, fill
 * the shared postParam from system parameters, the app version and operator data, then post it on
 * a background thread. The reply parsers run on that worker thread and only send Messages to
 * myMessageHandler, which does all dialog work and calls mSureListener on success. The query paths
 * resend whatever postParam was last built, so a query always concerns the most recent pay or
 * refund.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.alipay.AliPayWaitDialog;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.weixin.LibUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SxPayUtil {
	/**
	 * Acts as the busy flag: pay and refund return at once while it is non-null, and it is set
	 * back to null only by the handler branches that dismiss it.
	 */
	private AliPayWaitDialog mWaitDlg = null;
	/**
	 * Start and latest poll time for QueryStatusOfFive, which stops polling once they are more
	 * than 300000 ms apart.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	private ApplicationExt mAppcts;
	/**
	 * Private message codes; the handler also treats 1001 and 1002 as request errors, and the
	 * parsers send 1002 for server FAIL codes and parse errors.
	 */
	private static final int MessageSxPaySuccess = 123456;		//支付成功
	private static final int MessageSxPayINPROCESS = 123457;		//支付中ALIPAY_INPROCESS
	private static final int MessageSxPayFailed = 123458;			//支付失败
	private static final int MessageSxPayQuerying = 123459;		//正在查询
	/**
	 * Loop condition for the polling thread; success, failure and error handler branches set it so
	 * a running poll exits on its next check.
	 */
	public boolean isStop;
	/**
	 * Request body rebuilt by every pay or refund call and sent unchanged by the query methods, so
	 * a query must follow a pay or refund.
	 */
	JSONObject postParam;
	/**
	 * Called from the handler on success with payAmount and tradeNo.
	 */
	public OnSureListener mSureListener = null;
	private Thread queryThreadOfFive;
	/**
	 * For pay, the newly generated order number; for refund, the original order number passed in.
	 * Both are handed to mSureListener on success.
	 */
	private String tradeNo;

	private Activity mContext;
	/**
	 * Set only by pay; refund sends whatever value is left here as auth_code.
	 */
	private String cardNo;
	/**
	 * Amount of the current request, rounded to three decimals by ExtFunc.round and reported back
	 * through mSureListener.
	 */
	double payAmount;
	
	public interface OnSureListener {
		/**
		 * The second argument receives the trade number, not free text.
		 */
		void onSure(double amount,String memo);	
	}
	
	/**
	 * Must be an Activity because isValidContext casts the context to Activity before checking
	 * whether it is finishing.
	 */
	public SxPayUtil(Activity con){
		mContext = con;
	}
	
	/**
	 * Refunds crefundAmount against OldTradeNo; an order number starting with "1" (pay prefixes
	 * wallet orders with "10000000") is refunded as ALI, any other or any shorter than two
	 * characters as WX.
	 */
	public void refund(String OldTradeNo,String crefundAmount,List<SaleFlow> saleFlows,String orgTradeTime){
		// A refund or payment is already in flight, so this call is ignored.
		if (mWaitDlg != null)
			return;

		payAmount = ExtFunc.round(ExtFunc.parseDouble(crefundAmount),3);

		// Rejection happens before the dialog is created, so mWaitDlg stays null and the cashier
		// can simply retry.
		if(payAmount <= 0) {
			String msg = mContext.getString(R.string.pospay_Message1011);
			Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
			return;
		}
		mWaitDlg = new AliPayWaitDialog(mContext,R.style.MyProgressDialog);
		mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener () {
			@Override
			public void onCancel(){
			}
		};
		mWaitDlg.show();
		mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

		try {
			CloudUtil cloud = new CloudUtil(mContext);
			LibUtil libUtil = new LibUtil();
			postParam = new JSONObject();
			mAppcts = (ApplicationExt) mContext.getApplicationContext();
			String softdogid 			= DbSQLite.GetSysParm("TenantCode","");
			String branchName = DbSQLite.GetSysParm("BranchName", "");
			String branchNo = DbSQLite.GetSysParm("BranchCode", "");
			String tenantName = DbSQLite.GetSysParm("TenantName", "");
			String SissyPayCode = DbSQLite.GetSysParm("SissPayCode" , "");

			// str (14 digits, no separators) makes the refund request number unique per second;
			// myTradeTime is only a fallback for OrgTradeTime.
			SimpleDateFormat formatter	= new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate 					= new Date(System.currentTimeMillis());//获取当前时间
			String str = formatter.format(curDate);
			SimpleDateFormat formatter2 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate2 				= new Date(System.currentTimeMillis());//获取当前时间
			String myTradeTime			= formatter2.format(curDate2);

			tradeNo = OldTradeNo;
			try {
				if (OldTradeNo != null && OldTradeNo.length() >=2){
					String s = tradeNo.substring(0,1);
					if("1".equals(s)){//支付宝
						postParam.put("pay_way", "ALI");
						// Request number is the eight-character prefix, the tenant code and the
						// timestamp, e.g. "10000000" + "T01" + 14 digits.
						postParam.put("out_request_no", "10000000"+ softdogid + str);
						//退款时传入，本参数的值用于在一笔交易多次退款时，作为唯一标识使用，如果一次退款，可选填 退款请求号 = 10000000+租户code+年月日时分秒
					}else{//微信
						postParam.put("pay_way", "WX");
						postParam.put("out_request_no", "00000000"+ softdogid + str);
					}
				}else{//微信
					postParam.put("pay_way", "WX");
					postParam.put("out_request_no", "00000000"+ softdogid + str);
				}
				// A null or empty original trade time is replaced by the current time so
				// OrgTradeTime is never blank.
				if(orgTradeTime == null || "".equals(orgTradeTime)){
					orgTradeTime = myTradeTime;
				}
				// Fields are joined with "[sp]" with two fields left empty; for code "P1", order
				// "N1" and 5.0 the plain text is "P1[sp][sp]N1[sp][sp]5.0[sp]5.0", which LibUtil
				// then RSA-encrypts.
				String buff 		 	= SissyPayCode + "[sp][sp]" + OldTradeNo + "[sp][sp]" + payAmount  + "[sp]"+payAmount+"";//RSA加密参数
				String rsaEncrypt = libUtil.RsaAlipayEncrypt(buff);	//RSA加密密文
				postParam.put("siss_pay_id", SissyPayCode);//系统交易码，必填
				postParam.put("app_name","天店零售");//客户端名称，必填
				postParam.put("softdog_id", softdogid);//商户号
				postParam.put("branch_no", branchNo);
				postParam.put("app_ver", getAPPVersionName(mContext));//APP的版本号，必填
				postParam.put("auth_code", cardNo);//付款码
				postParam.put("branch_name", branchName);//门店名称，必填

				// String concatenation uses Double.toString, so an amount of 5 is sent as "5.0".
				postParam.put("total_amount", "" + payAmount);
				postParam.put("discountable_amount", "" + payAmount+"");//参与折扣的金额。
				postParam.put("undiscountable_amount", "0");//不参与折扣的金额。
				postParam.put("order_title", "条码支付-pos-" + tenantName + "-" + branchName);//订单标题
				postParam.put("version", cloud.AlipayVersion());//条码支付版本号，必填
				postParam.put("request_data", rsaEncrypt);// 请求业务数据，必填
				postParam.put("OrgTradeTime", orgTradeTime);//请求业务数据，用于正扫和条码退款

				// The POS number field carries the app version code, not a device identifier.
				postParam.put("siss_posid", getAPPVersionCode(mContext));//POS编号，必填
				postParam.put("siss_oper_id", mAppcts.OperatorCode);//收银员编号，必填
				postParam.put("siss_oper_name", mAppcts.Operator);//收银员名称，必填
				postParam.put("refund_amount", "" + payAmount);//退款金额，必填
				postParam.put("out_trade_no", OldTradeNo);//商户订单号
				// Goods are added with explicit indices 0, 1, 2… in the order saleFlows iterates.
				JSONArray goods_list = new JSONArray();
				int i=0;
				// A null saleFlows throws outside the JSONException catch and ends in the outer
				// catch, which only shows the exception message.
				for(SaleFlow f :saleFlows){
					JSONObject goods = new JSONObject();
					goods.put("goods_id",""+f.ItemCode);//商品的编号。
					goods.put("goods_name",f.ItemName);//商品名称。
					goods.put("price",""+f.SalePrice);//商品的单价，如果商户有优惠，本参数为优惠后的单价。
					goods.put("quantity",""+f.SaleQty);//商品购买数量。
					goods_list.put(i,goods);
					i++;
				}
				postParam.put("goods_detail",goods_list);
			} catch (JSONException e1) {
				e1.printStackTrace();
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext,"将参数转换成JSON对象失败",4);
				return;
			}

			// The network call must not run on the UI thread; the handler is passed in so
			// HttpHelper can report its own failures, and a null result means nothing further is
			// done here.
			Thread ll = new Thread(new Runnable() {
				@Override
				public void run() {
					// Server base is read from the SxPayServer parameter with a built-in default,
					// and the refund path is appended.
					String url = DbSQLite.GetSysParm("SxPayServer", "https://payapi.example:18111") + "/pay/traderefund";
					String strResult = HttpHelper.AliPayRequest(url, postParam.toString(), myMessageHandler);

					if(strResult != null){
						Log.e("sXresponse",strResult.toString());
						onSxPayForRefund(strResult);
					}
				}
			}) ;
			ll.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext,ex.getMessage(),4);
		}
		return;
	}

	/**
	 * Runs on the worker thread and only posts Messages: code SUCCESS maps to the success message,
	 * every other code to the failure message.
	 */
	private void onSxPayForRefund(String result){
		try {
			JSONObject responseJson = null;
			responseJson = new JSONObject(result);

			String code = responseJson.getString("code");//此接口返回码，SUCCESS代表成功，否则根据msg里的提示为准

			//判断交易是否成功
			if ("SUCCESS".equals(code)) { //退款成功
				Message toast = myMessageHandler.obtainMessage();
				toast.what = MessageSxPaySuccess;
				toast.obj = "交易成功";
				myMessageHandler.sendMessage(toast);
			} else { //退款失败
				Message toast = myMessageHandler.obtainMessage();
				toast.what = MessageSxPayFailed;
				// An empty msg is replaced with a default text; a missing msg or code key throws
				// and is reported through the catch below.
				if("".equals(responseJson.getString("msg"))){
					toast.obj = "交易失败!";
				}else{
					toast.obj = responseJson.getString("msg");
				}
				myMessageHandler.sendMessage(toast);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Message toast = myMessageHandler.obtainMessage();
			// Parse errors use HttpHelper's exception code, which the handler only acts on if it
			// matches 1001 or 1002.
			toast.what = HttpHelper.MSG_HTTPREQUEST_EXCEPTION;
			toast.obj = e.getMessage();
			myMessageHandler.sendMessage(toast);
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that constructs this object and all dialog work happens there.
	 */
	private Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case MessageSxPaySuccess://交易成功
					// Also stops a running QueryStatusOfFive loop.
					isStop = true;
					// Skips touching the dialog window when the Activity is destroyed or
					// finishing.
					if (mWaitDlg != null && isValidContext(mContext)) {
						mWaitDlg.dismiss();
						mWaitDlg = null;
					}
					ProgressBarUtil.dismissBar();
					if(null != mSureListener){
						mSureListener.onSure(payAmount,tradeNo);
					}
					break;
				// Buyer has not confirmed yet; isStop is left alone and the cashier decides
				// whether to query again.
				case MessageSxPayINPROCESS://等待支付
					if (mWaitDlg != null && isValidContext(mContext)) {
						mWaitDlg.dismiss();
						mWaitDlg = null;
					}
					ProgressBarUtil.dismissBar();
					// The first listener shows a progress bar and runs one more query; the second
					// closes the dialog without action.
					ShowAlertMessage.showAlertDialog(mContext,msg.obj.toString(),4,R.string.CANCEL,R.string.tryagain,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							ProgressBarUtil.showBar(mContext,"正在支付...");
							onSxPayQuery();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					},false);
					break;
				case MessageSxPayFailed://支付失败
					isStop = true;
					if (mWaitDlg != null && isValidContext(mContext)) {
						mWaitDlg.dismiss();
						mWaitDlg = null;
					}
					ProgressBarUtil.dismissBar();
					ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 4);
					break;
				// Dismisses the dialog and runs a single query.
				case MessageSxPayQuerying://正在查询
					if (mWaitDlg != null && isValidContext(mContext)) {
						mWaitDlg.dismiss();
						mWaitDlg = null;
					}
					ProgressBarUtil.dismissBar();
					onSxPayQuery();
					break;
				// Both request-error codes share this branch; msg.obj must be non-null or toString
				// throws.
				case 1001: //请求错误
				case 1002:
					isStop = true;
					String msgText="";

					msgText = msg.obj.toString();
					if (mWaitDlg != null && isValidContext(mContext)) {
						mWaitDlg.dismiss();
						mWaitDlg = null;
					}
					ProgressBarUtil.dismissBar();

					ShowAlertMessage.ShowAlertDialog(mContext, msgText, 4);
					break;
			}
		}
	};

	/**
	 * Charges the payment code inCardNo for TotalAmount; synchronized so two callers cannot both
	 * pass the mWaitDlg check. TotalAmount must be non-null, and an empty string becomes 0 and is
	 * rejected below.
	 */
	public synchronized void pay(String inCardNo,String TotalAmount,List<SaleFlow> saleFlows){
		if (mWaitDlg != null)return;

		cardNo = inCardNo;
		double settPayAmount = 0;			//结算支付金额:
		if (TotalAmount.length() == 0)
			settPayAmount = 0;
		else
			settPayAmount = ExtFunc.parseDouble(TotalAmount);
		payAmount = ExtFunc.round(settPayAmount,3);
		if(payAmount <=0) {
			String msg = mContext.getString(R.string.pospay_Message1011);
			Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
			return;
		}
		mWaitDlg = new AliPayWaitDialog(mContext, R.style.MyProgressDialog);
		mWaitDlg.mCancelListener = new AliPayWaitDialog.OnCancelListener() {
			@Override
			public void onCancel(){
			}
		};
		mWaitDlg.show();
		mWaitDlg.setMsg(mContext.getString(R.string.ProgressMessageWait));

		try {
			CloudUtil cloud = new CloudUtil(mContext);
			LibUtil libUtil = new LibUtil();
			postParam = new JSONObject();
			mAppcts = (ApplicationExt) mContext.getApplicationContext();
			String softdogid 			= DbSQLite.GetSysParm("TenantCode","");
			String branchName = DbSQLite.GetSysParm("BranchName", "");
			String branchNo = DbSQLite.GetSysParm("BranchCode", "");
			String tenantName = DbSQLite.GetSysParm("TenantName", "");
			String SissyPayCode = DbSQLite.GetSysParm("SissPayCode" , "");

			SimpleDateFormat formatter	= new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate 					= new Date(System.currentTimeMillis());//获取当前时间
			String str = formatter.format(curDate);
			SimpleDateFormat formatter2 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate2 				= new Date(System.currentTimeMillis());//获取当前时间
			String myTradeTime			= formatter2.format(curDate2);
			// Stores the order time so it can later be supplied as the original trade time of a
			// refund.
			DbSQLite.SetSysParm("sxOrderDate",myTradeTime);
			try {
				// Codes starting with "28" go to ALI with order prefix "10000000", matching
				// refund's first-digit "1" test; everything else is WX with prefix "00000000".
				if (inCardNo != null && inCardNo.length() >=2){
					String s = inCardNo.substring(0,2);
					if("28".equals(s)){
						postParam.put("pay_way", "ALI");
						tradeNo = "10000000"+softdogid+ str;
					}else{
						postParam.put("pay_way", "WX");
						tradeNo = "00000000"+softdogid + str;
					}
				}else{
					postParam.put("pay_way", "WX");
					tradeNo = "00000000"+softdogid + str;
				}

				// For code "P1", card "28AB", order "N1" and 5.0 the plain text is
				// "P1[sp]28AB[sp]N1[sp][sp]5.0[sp]0" before RSA encryption.
				String buff 		 	= SissyPayCode + "[sp]" + inCardNo + "[sp]" + tradeNo  + "[sp][sp]" + payAmount  + "[sp]0";//RSA加密参数
				String rsaEncrypt = libUtil.RsaAlipayEncrypt(buff);	//RSA加密密文
				postParam.put("siss_pay_id", SissyPayCode);//系统交易码，必填
				postParam.put("app_name","天店零售");//客户端名称，必填
				postParam.put("softdog_id", softdogid);//商户号
				postParam.put("branch_no", branchNo);
				postParam.put("app_ver", getAPPVersionName(mContext));//APP的版本号，必填
				postParam.put("auth_code", inCardNo);//付款码
				postParam.put("branch_name", branchName);//门店名称，必填

				postParam.put("total_amount", "" + payAmount);
				postParam.put("discountable_amount", "" + payAmount+"");//参与折扣的金额。
				postParam.put("undiscountable_amount", "0");//不参与折扣的金额。
				postParam.put("order_title", "条码支付-pos-" + tenantName + "-" + branchName);//订单标题
				postParam.put("version", cloud.AlipayVersion());//条码支付版本号，必填
				postParam.put("request_data", rsaEncrypt);// 请求业务数据，必填
				// Same timestamp as was just saved to sxOrderDate.
				postParam.put("OrgTradeTime", myTradeTime);//请求业务数据，用于正扫和条码退款

				postParam.put("siss_posid", getAPPVersionCode(mContext));//POS编号，必填
				postParam.put("siss_oper_id", mAppcts.OperatorCode);//收银员编号，必填
				postParam.put("siss_oper_name", mAppcts.Operator);//收银员名称，必填
				// Unlike refund, no refund_amount is sent and out_trade_no is the newly generated
				// order number.
				postParam.put("out_trade_no", tradeNo);//商户订单号
				JSONArray goods_list = new JSONArray();
				int i=0;
				for(SaleFlow f :saleFlows){
					JSONObject goods = new JSONObject();
					goods.put("goods_id",""+f.ItemCode);//商品的编号。
					goods.put("goods_name",f.ItemName);//商品名称。
					goods.put("price",""+f.SalePrice);//商品的单价，如果商户有优惠，本参数为优惠后的单价。
					goods.put("quantity",""+f.SaleQty);//商品购买数量。
					goods_list.put(i,goods);
					i++;
				}
				postParam.put("goods_detail",goods_list);
			} catch (JSONException e1) {
				e1.printStackTrace();
				ProgressBarUtil.dismissBar(mContext);
				ShowAlertMessage.ShowAlertDialog(mContext,"将参数转换成JSON对象失败",4);
				return;
			}


			Thread ll = new Thread(new Runnable() {
				@Override
				public void run() {
					// Payment path on the same configured server.
					String url = DbSQLite.GetSysParm("SxPayServer", "https://payapi.example:18111") + "/pay/tradepay";
					String strResult = HttpHelper.AliPayRequest(url, postParam.toString(), myMessageHandler);
					if(strResult != null){
						Log.e("sXresponse",strResult.toString());
						onSxPayForSale(strResult);
					}
				}
			}) ;
			ll.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext,ex.getMessage(),4);
		}
		return;
	}

	/**
	 * Maps SUCCESS to success, WAIT_BUYER_PAY to the in-process dialog, and FAIL or any other code
	 * to error code 1002 carrying the server msg.
	 */
	private void onSxPayForSale(String result){
		try {
			JSONObject responseJson = null;
			responseJson = new JSONObject(result);

			String code = responseJson.getString("code");//此接口返回码，SUCCESS代表成功，否则根据msg里的提示为准

			//判断交易是否成功
			if ("SUCCESS".equals(code)) {
				Message toast = myMessageHandler.obtainMessage();
				toast.what = MessageSxPaySuccess;
				toast.obj = "交易成功";
				myMessageHandler.sendMessage(toast);
			}else if("FAIL".equals(code)){
				Message toast = myMessageHandler.obtainMessage();
				toast.what = 1002;
				toast.obj = responseJson.getString("msg");
				myMessageHandler.sendMessage(toast);
			}else if("WAIT_BUYER_PAY".equals(code)){//等待支付
				Message toast = myMessageHandler.obtainMessage();
				toast.what = MessageSxPayINPROCESS;
				// Empty msg gets a default retry prompt so the in-process dialog never shows blank
				// text.
				if("".equals(responseJson.getString("msg"))){
					toast.obj ="支付失败,请重试!";
				}else{
					toast.obj =responseJson.getString("msg");
				}
				myMessageHandler.sendMessage(toast);
			}else{
				Message toast = myMessageHandler.obtainMessage();
				toast.what = 1002;
				toast.obj = responseJson.getString("msg");
				myMessageHandler.sendMessage(toast);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message toast = myMessageHandler.obtainMessage();
			// Malformed replies are shown as a request error using the exception text.
			toast.what = 1002;
			toast.obj = e.getMessage();
			myMessageHandler.sendMessage(toast);
		}
	}

	/**
	 * A Context that is not an Activity would throw ClassCastException; the constructor's Activity
	 * parameter keeps that from happening.
	 */
	private boolean isValidContext(Context c) {
		Activity a = (Activity) c;
		if (a.isDestroyed() || a.isFinishing()) {
			Log.i("PayUtil", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Polls the query endpoint every 5 seconds until a final status arrives, an error branch in
	 * the handler sets isStop, or 300000 ms pass.
	 */
	private void QueryStatusOfFive() {
		isStop = false;
		startTime = System.currentTimeMillis();
		// Any earlier poll thread is interrupted and dropped before a new one starts; its loop
		// still depends on isStop, which is reset to false above.
		if (queryThreadOfFive != null) {
			queryThreadOfFive.interrupt();
			queryThreadOfFive = null;
		}

		queryThreadOfFive = new Thread() {
			public void run() {
				while(!isStop){
					endTime = System.currentTimeMillis();
					// 300000 ms is five minutes; a poll starting 300001 ms after startTime stops
					// without sending any message.
					if(endTime - startTime > 300000){
						isStop = true;
						break;
					}
					Log.i("onAliPayQuery","Query thread working......");
					try {
						String url = DbSQLite.GetSysParm("SxPayServer", "https://payapi.example:18111") + "/pay/tradequery";
						String response = HttpHelper.AliPayRequest(url, postParam.toString(), myMessageHandler);
						// A null response sends nothing and the loop tries again after the sleep.
						if (response != null) {
							JSONObject responseJson = new JSONObject(response);
							String code = responseJson.getString("code");
							if (code.equals("SUCCESS")) {
							   String trade_status = responseJson.getString("trade_status");
							   if (trade_status.equals("TRADE_SUCCESS")) {
									isStop = true;
									Message toast = myMessageHandler.obtainMessage();
									toast.what = MessageSxPaySuccess;
								   	// The success message has no obj, which the success branch
								   	// does not read.
								   	myMessageHandler.sendMessage(toast);
							   } else if ("WAIT_BUYER_PAY".equals(responseJson.getString("trade_status"))) {//等待买家付款
								// Do nothing
							   }else {
								   isStop = true;
								   Message toast2 = myMessageHandler.obtainMessage();
								   toast2.what = MessageSxPayFailed;
								   if ("".equals(responseJson.getString("msg"))) {
									   toast2.obj = "交易失败!";
								   } else {
									   toast2.obj = responseJson.getString("msg");
								   }
								   myMessageHandler.sendMessage(toast2);
								}
						} else {
							   isStop = true;
							   Message toast = myMessageHandler.obtainMessage();
							   toast.what = MessageSxPayFailed;
								if("".equals(responseJson.getString("msg"))){
									toast.obj ="交易失败!";
								}else{
									toast.obj =responseJson.getString("msg");
								}
							   myMessageHandler.sendMessage(toast);
							}
						}
					}catch (Exception ex){
						ex.printStackTrace();
						Message toast = myMessageHandler.obtainMessage();
						toast.what = 1002;
						toast.obj = ex.getMessage();
						myMessageHandler.sendMessage(toast);
					}

					try {
						// Interval between polls; an interrupt here is only logged, and the loop
						// condition alone decides whether to continue.
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					} catch (Exception ex){
						ex.printStackTrace();
					}
				Log.i("onAliPayQuery","Trade status query thread exited.");
				}
			}
		};
		queryThreadOfFive.start();
	}

	/**
	 * Sends one status query for the current postParam on a new thread and hands a non-null reply
	 * to onSearchResult.
	 */
	public void onSxPayQuery() {
		Thread queryThread = new Thread() {
			public void run() {
				Log.i("onAliPayQuery","Query thread working......");
				try {
					String url = DbSQLite.GetSysParm("SxPayServer", "https://payapi.example:18111") + "/pay/tradequery";
					String strResult = HttpHelper.AliPayRequest(url, postParam.toString(), myMessageHandler);
					if (strResult != null) {
						onSearchResult(strResult);
					}
				}catch (Exception ex){
					ex.printStackTrace();
					Message toast = myMessageHandler.obtainMessage();
					toast.what = 1002;
					toast.obj = ex.getMessage();
					myMessageHandler.sendMessage(toast);
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				} catch (Exception ex){
					ex.printStackTrace();
				}
				Log.i("onAliPayQuery","Trade status query thread exited.");
			}
		};
		queryThread.start();
	}
	
	/**
	 * Same status mapping as the polling loop, except WAIT_BUYER_PAY reopens the in-process
	 * dialog, so further queries happen only when the cashier retries.
	 */
	private void onSearchResult(String response) {
		try {
			JSONObject responseJson = null;
			responseJson = new JSONObject(response);
			String code = responseJson.getString("code");//此接口返回码，SUCCESS代表成功，否则根据msg里的提示为准
			if (code.equals("SUCCESS")) {
				String trade_status = responseJson.getString("trade_status");
				if (trade_status.equals("TRADE_SUCCESS")) {
					Message toast = myMessageHandler.obtainMessage();
					toast.what = MessageSxPaySuccess;
					myMessageHandler.sendMessage(toast);
				} else if("WAIT_BUYER_PAY".equals(responseJson.getString("trade_status"))){//等待买家付款
					Message toast = myMessageHandler.obtainMessage();
					toast.what = MessageSxPayINPROCESS;
					if("".equals(responseJson.getString("msg"))){
						toast.obj ="支付失败,请重试!";
					}else{
						toast.obj = responseJson.getString("msg");
					}
					myMessageHandler.sendMessage(toast);
				}else{
					Message toast = myMessageHandler.obtainMessage();
					toast.what = MessageSxPayFailed;
					if("".equals(responseJson.getString("msg"))){
						toast.obj ="交易失败!";
					}else{
						toast.obj = responseJson.getString("msg");
					}
					myMessageHandler.sendMessage(toast);
				}
			}else{
				Message toast = myMessageHandler.obtainMessage();
				toast.what = MessageSxPayFailed;
				if("".equals(responseJson.getString("msg"))){
					toast.obj ="交易失败!";
				}else{
					toast.obj = responseJson.getString("msg");
				}
				myMessageHandler.sendMessage(toast);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message toast = myMessageHandler.obtainMessage();
			toast.what = 1002;
			toast.obj = ((Exception)e).getMessage();
			myMessageHandler.sendMessage(toast);
		}
	}

	/**
	 * Derives a number from inCardNo plus a two-digit sequence kept in the SxPayTradeNo parameter:
	 * stored "ABC07" with card "ABC" gives "ABC08", "ABC99" wraps to "ABC01", and a stored value
	 * with another prefix restarts at "ABC01".
	 */
	private String createSxPayTradeNo(String inCardNo) throws Exception {
		//根据客户定单号生成规则，序号两位，超过99后从1重新开始
		String prevNo = DbSQLite.GetSysParm("SxPayTradeNo","");
		if (!prevNo.startsWith(inCardNo)) {
			prevNo = inCardNo + "01";
		}
		else {
			// A non-numeric suffix throws NumberFormatException, which leaves the method through
			// its throws clause.
			int seq = Integer.parseInt(prevNo.substring(inCardNo.length()));
			// Padding then keeping two characters gives "09" for 9 ("09") and "10" for 10 ("010").
			String tmpStr = "0" + String.valueOf(seq < 99 ? seq + 1 : 1);
			prevNo = inCardNo + tmpStr.substring(tmpStr.length()-2);
		}
		DbSQLite.SetSysParm("SxPayTradeNo",prevNo);
		return prevNo;
	}

	/**
	 * 方法:  获取APP的版本号
	 */
	public static String getAPPVersionCode(Context ctx) {
		// Returns the versionCode as a string, or "0" when the package lookup fails.
		int verCode = 0;
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			String versionName = pinfo.versionName;
			verCode = pinfo.versionCode;
			System.out.println(verCode + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode+"";
	}

	/**
	 * 方法:  获取APP的版本名称
	 */
	public static String getAPPVersionName(Context ctx) {
		// Returns the versionName, or an empty string when the package lookup fails.
		int verCode = 0;
		String versionName = "";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pinfo.versionName;
			verCode = pinfo.versionCode;
			System.out.println(verCode + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}

/*
 * Runs a background loop that, while a network is up and a tenant code and session key exist, asks
 * the server which locally stored offline bills it already holds and uploads the rest.
 * checkSuccessBill sends the local bill numbers and fills two shared lists from the reply, then
 * posts message 1000. The handler for that message pauses the loop, marks the bills the server
 * holds in NotNetDbSQLite, and starts a worker that commits each missing bill through
 * commitToServer. The loop stays in wait() until onThreadResume runs, either directly when no
 * bills are missing or from the worker's 2001 message after its last upload.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCommitBillThread extends Thread {
	private  boolean isClose = false;
	public boolean isPause = false;
	private Context mContext;
	/**
	 * Passed to queryNotNetSuccessBillNo on each pass; the bill numbers it holds are sent to the
	 * server as UpBillNo.
	 */
	private  ArrayList<NotNetBill> updateSuccessList = new ArrayList<NotNetBill>();
	/**
	 * Bill numbers from the reply's BillNo array, which commitNotExistBill uploads again; read
	 * later by the handler thread and the upload worker.
	 */
	private ArrayList<String> notExistBillInfo = new ArrayList<String>();
	/**
	 * Bill numbers from the reply's UpBillNo array, which updateExistBillInfo sets to status 10 in
	 * the local table.
	 */
	private ArrayList<String> existBillInfo = new ArrayList<String>();
	private CloudUtil mUtil;
	private PosMainActivity posMain;
	
	public CheckCommitBillThread(Context context, PosMainActivity posMainActivity) {
		mContext = context;
		this.posMain = posMainActivity;
		mUtil = new CloudUtil(context);
	}

	public synchronized void onThreadPause() {
		isPause = true;
	}
		
	private void onThreadWait() {
		try {
				synchronized (this) {
					wait();
				}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	
	/**
	 * Clears isClose as well as isPause, so a resume after closeThread also undoes the close.
	 */
	public synchronized void onThreadResume() {
		isPause=false;
		isClose = false;
		notify();
	}

	public synchronized void closeThread() {
		try {
			// notify runs before the flag is set, but the woken loop cannot leave wait() until
			// this synchronized method releases the monitor, so it then sees isClose true and
			// exits.
			notify();
			setClose(true);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	public boolean isClose() {
		return isClose;
	}

	public void setClose(boolean isClose) {
		this.isClose = isClose;
	}
	
	
	@Override
	public  void run() {
		while (!isClose() &&( !isInterrupted())) {
			if(!isPause)
			{
				try {
					if(ExtFunc.checkNetwork(mContext))
					{
						// Read from this thread's own CloudUtil; if either value is empty the loop
						// waits 15 seconds and tries again.
						String tenantCode = mUtil.RequestTenantCode();
						 String sessionKey = mUtil.RequestSessionKey();
						if (!TextUtils.isEmpty(tenantCode) && !TextUtils.isEmpty(sessionKey)){
							DateUtil.getCurrentDay(DateUtil.getClientCalendar());
							// No check starts while NotNetDbSQLite reports an open transaction,
							// such as one from commitToServer; the loop retries after 20 seconds.
							if(NotNetDbSQLite.myTransactionStatus() == false)
							{
								NotNetDbSQLite.queryNotNetSuccessBillNo(updateSuccessList);
								if(updateSuccessList.size()>0)
								{
									checkSuccessBill();
									try {
										// If the 1000 handler has paused the loop in the meantime,
										// the next pass goes to onThreadWait instead of checking
										// again.
										sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								else
								{
									try {
										sleep(20000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							else
							{
								try {
									sleep(20000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						else
						{
							Log.v("CheckCommitBillThread", "等待UploadNotNetDataThread模拟登陆");
							try {
								sleep(15000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a non-string entry in the server reply, is printed
					// and the loop goes straight to its next pass without sleeping.
					continue;
				}
				
			}else {
				onThreadWait();
			}
			
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructed this object, not on this checking thread.
	 */
	private Handler checkBillHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1000:
				{
					// Pauses only when the reply named at least one bill; with both lists empty
					// the loop keeps running.
					if(existBillInfo.size()>0||notExistBillInfo.size()>0)
					{
						onThreadPause();
					}
					if(existBillInfo.size()>0)
					{
						updateExistBillInfo();
					}
					if(notExistBillInfo.size()>0)
					{
						commitNotExistBill();
					}
				}
				break;
				case 1001:
				case 1002:
				{
					try {
						// Thread.sleep is static, so this stalls the handler's own thread for 10
						// seconds, not the checking loop.
						sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	
	private void checkSuccessBill() {
		JSONObject jsonRequest = new JSONObject();
		try {
			
			JSONArray upBillNoArray = new JSONArray();
			for(NotNetBill updateBill:updateSuccessList)
			{
				upBillNoArray.put(updateBill.billNo);
			}
			jsonRequest.put("UpBillNo", upBillNoArray);
			
			jsonRequest.put("AppName",posMain.mUtil.AppName());
			jsonRequest.put("PKV",posMain.mUtil.PKV());			
			jsonRequest.put("TenantCode", posMain.mUtil.RequestTenantCode());
			jsonRequest.put("SessionKey", posMain.mUtil.RequestSessionKey());
			
			// The same handler is also passed to HttpHelper; a null reply is posted as 1002 and
			// leaves both lists unchanged.
			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/GetBillCheckUpLoadData", jsonRequest,
					checkBillHandler,true);
			if(null == jsonResponse)
			{
	        	Log.d("CheckSuccessBill", "jsonResponse = null");
				Message msg = checkBillHandler.obtainMessage();
				msg.what = 1002;
				checkBillHandler.sendMessage(msg);	
				return;
			}
			else
			{
				Log.d("CheckSuccessBill", "jsonResponse = "+jsonResponse.toString());
			}
			JSONArray upNoArray = jsonResponse.optJSONArray("UpBillNo");
			JSONArray notArray = jsonResponse.optJSONArray("BillNo");
			// Cleared only after a non-null reply, so a failed request keeps the lists from the
			// previous check.
			notExistBillInfo.clear();
			existBillInfo.clear();
			if(null!= upNoArray&&upNoArray.length()>0)
			{
				Log.d("CheckSuccessBill", "UpBillNoArray = "+upNoArray.toString());

				for(int i=0;i<upNoArray.length();i++)
				{
					existBillInfo.add((String) upNoArray.get(i));
				}
			}
			if(null!= notArray&&notArray.length()>0)
			{
				Log.d("CheckSuccessBill", "BillNoArray = "+notArray.toString());

				for(int i=0;i<notArray.length();i++)
				{
					notExistBillInfo.add((String) notArray.get(i));
				}
			}
			// Posted even when both lists are empty; the handler then does nothing.
			Message msg = checkBillHandler.obtainMessage();
			msg.what = 1000;
			checkBillHandler.sendMessage(msg);	
		} 
		catch (JSONException e1) {
			e1.printStackTrace();
			Message msg = checkBillHandler.obtainMessage();
			msg.what = 1002;
			msg.obj = e1.toString();
			checkBillHandler.sendMessage(msg);
		} 
	}

	private void updateExistBillInfo() {
		for(int i =0;i< existBillInfo.size();i++)
		{
			try {
					// Each update sits in its own try, so one failing bill does not stop the
					// updates for the rest.
					NotNetDbSQLite.updataNotNetBill("Y", 10, existBillInfo.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// When missing bills remain, the worker's 2001 message resumes the loop instead.
		if(notExistBillInfo.size()==0)
		{
			onThreadResume();
		}
	}

	private void commitNotExistBill() {
		// Each missing bill is looked up again by number, and commitToServer is skipped when
		// queryNotNetWrongBillNo returns null.
		Thread thread = new Thread(){
			@Override 
			public void run() {
				try {
					for(int j =0;j<notExistBillInfo.size();j++)
					{
						NotNetBill net = NotNetDbSQLite.queryNotNetWrongBillNo(notExistBillInfo.get(j));
						if(null != net)
						{
							commitToServer(net);
						}
					}
					// Reached only after every bill is handled; if an exception is thrown, no 2001
					// message is sent.
					Message msg2 = new Message();
					msg2.what = 2001;
					myHander.sendMessage(msg2);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		
	}

	private Handler myHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				onThreadResume();
				break;
			case 1001:
				System.err.println(msg.obj.toString());
				break;
			}
		}

	};
	private void commitToServer(NotNetBill net) {
		try
		{
			// The transaction covers reading the bill's flows and writing its new status, and the
			// checking loop skips its checks while it is open.
			NotNetDbSQLite.myBeginTransaction();
			JSONObject jsonRequest = new JSONObject();
			JSONArray jsonData = new JSONArray();
			JSONObject jsonBilldata;
			jsonBilldata = new JSONObject();
			JSONArray sfArr = new JSONArray();
			JSONArray pfArr = new JSONArray();

			ArrayList<PayFlow> payFlows = new ArrayList<PayFlow>();
			NotNetDbSQLite.queryNotNetPayFlows(payFlows,net.billNo);

			ArrayList<SaleFlow> saleFlows = new ArrayList<SaleFlow>();
			NotNetDbSQLite.queryNotNetSaleFlows(saleFlows,net.billNo);
			jsonBilldata.put("BranchId", net.BranchId);
			jsonBilldata.put("BillNo", net.billNo);
			jsonBilldata.put("ClientCode", net.ClientCode);
			jsonBilldata.put("SaleWay", net.SaleWay);
			jsonBilldata.put("OperDate", net.Date);
			jsonBilldata.put("SaleMoney", net.SaleMoney);
			if(!TextUtils.isEmpty(net.HexMemberId))
			{
				jsonBilldata.put("HexMemberId", net.HexMemberId);
			}
			if(!TextUtils.isEmpty(net.SourceHexId))
			{
				jsonBilldata.put("SourceHexId", net.SourceHexId);
			}
			if(!TextUtils.isEmpty(net.SourceBillNo))
			{
				jsonBilldata.put("SourceBillNo", net.SourceBillNo);
			}
			int i = 0;
			for (SaleFlow sf : saleFlows) {
				JSONObject sfdata = new JSONObject();
				// Sale rows are sent one higher than stored, so stored row 0 goes out as 1; pay
				// rows are sent as stored.
				sfdata.put("RowNo", sf.RowNo + 1);
				sfdata.put("HexItemId", Long.toHexString(sf.ItemId));
				sfdata.put("ItemCode", sf.ItemCode);
				sfdata.put("OriginalPrice", sf.OriginalPrice);
				sfdata.put("Price", sf.SalePrice);
				sfdata.put("Qty", sf.SaleQty);
				sfdata.put("Amount", sf.SaleMoney);
				sfdata.put("DiscountType", sf.DiscountType.ordinal());// 折扣迭加类型
				if (sf.SalesmanId != 0) {
					sfdata.put("SalesmanId", sf.SalesmanId);
				}
				sfArr.put(i, sfdata);
				i++;
			}
			jsonBilldata.put("SaleFlows", sfArr);

			Payment wxPayment = DbSQLite.queryPaymentByCode("SXP_WX");
			Payment aliPayment  = DbSQLite.queryPaymentByCode("SXP_ALI");
			String orderDate = DbSQLite.GetSysParm("sxOrderDate", "");
			i = 0;
			for (PayFlow pf : payFlows) {
				// If any pay flow uses the SXP_WX or SXP_ALI payment, the bill's OperDate is
				// replaced with the sxOrderDate system parameter.
				if((wxPayment != null && pf.PaymentId == wxPayment.Id)||(aliPayment != null && pf.PaymentId == aliPayment.Id)){

					jsonBilldata.put("OperDate", orderDate);
				}
				JSONObject pfdata = new JSONObject();
				pfdata.put("RowNo", pf.RowNo);
				pfdata.put("PayFlag", pf.PayFlag);
				pfdata.put("PaymentId", pf.PaymentId);
				pfdata.put("CurrencyId", pf.CurrencyId);
				if(pf.PaymentId==8)
				{
					pfdata.put("PayScore", pf.payScore);
					pfdata.put("PayCardNo",  pf.PayCardNo);
				}
				if(pf.PaymentId==2) {
					pfdata.put("payOrderNo",pf.payOrderNo);
				}
				pfdata.put("CurrencyRate", pf.CurrencyRate);
				
				// For PaymentId 8 this writes the same PayCardNo key again with the same value.
				if (pf.PayCardNo.length() > 0) {
					pfdata.put("PayCardNo", pf.PayCardNo);
				}
				
				// Change is taken off the amount sent: PayAmt 100 with ChgAmount 20 goes out as
				// 80.
				if(pf.ChgAmount!=0.0)
				{
					pfdata.put("PayAmt", pf.PayAmt - pf.ChgAmount); 
				}
				else
				{
					pfdata.put("PayAmt", pf.PayAmt); 
				}
				pfArr.put(i, pfdata);
				i++;
			}
			jsonBilldata.put("PayFlows", pfArr);
			
			jsonData.put(jsonBilldata);
			
			jsonRequest.put("AppName",mUtil.AppName());
			jsonRequest.put("PKV",mUtil.PKV());			
			jsonRequest.put("TenantCode", mUtil.RequestTenantCode());
			jsonRequest.put("SessionKey", mUtil.RequestSessionKey());
			jsonRequest.put("BillList", jsonData);
			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/billoffcommit",
						jsonRequest,
						myHander);
			// On a null reply or an empty SuccessBillNo, the bill's status is raised by one, for
			// example from 3 to 4; a non-empty SuccessBillNo sets it to 10.
			if(null==jsonResponse)
			{
				NotNetDbSQLite.updataNotNetBill("Y", net.Status+1, net.billNo);
			}
			else
			{
				String status = jsonResponse.optString("SuccessBillNo");
				if(TextUtils.isEmpty(status))
				{
					NotNetDbSQLite.updataNotNetBill("Y", net.Status+1, net.billNo);
				}
				else
				{
					NotNetDbSQLite.updataNotNetBill("Y", 10, net.billNo);
				}
			}  
			NotNetDbSQLite.myCommitTransaction();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			NotNetDbSQLite.myRollbackTransaction();
			e.printStackTrace();
		}
		finally{
			NotNetDbSQLite.myRelase();
		}
		
	}

}

/*
 * Lets a user look up bills that were saved locally without a network connection, compare them
 * with the server and upload them. A date-range search reads local bill numbers from
 * NotNetDbSQLite and passes them to compare on a worker thread. The server's list of missing bills
 * comes back through myMessageHandler and fills the bill list; a bill-number search fills that
 * list directly. Choosing a row sets SelectSendItem and shows that bill's sale flows with a totals
 * row. The upload button sends the selected bill, waits five seconds, then asks the server which
 * bills arrived, and checksuccessHandler updates their local status.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotNetAllDataSearchDialog extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	private EditText etBTime,etNTime,etSearch;
	private ListView lvFlow,lvOrderNum;
	private TextView tvTime;
	private ImageView ivSearch;
	private Button btnUpload;
	private ReturnByBillFlowAdapter adapter;
	private ReturnRecentAdapter billAdapter;
	/**
	 * Set by a row click, by the bill-number search and by the 2727 message; the upload and the
	 * later check both read it, so it must be set before uploading.
	 */
	public String SelectSendItem;//选中的单号
	
	/**
	 * Running totals reset at the start of each onQuery call, then summed over the loaded sale
	 * flows.
	 */
	private double no = 0f;//总计数量
	private double money = 0f;//总计金额
	/**
	 * Holds the "c"-prefixed bill number from a 2525 message, so the confirm button can resend
	 * under that number.
	 */
	private String currentNum = "";
	/**
	 * Backing data of billAdapter; it is cleared and refilled in place so the adapter sees every
	 * change after notifyDataSetChanged.
	 */
	private ArrayList<NotNetBill> list = new ArrayList<NotNetBill>();
	private ArrayList<NotNetBill> listS = new ArrayList<NotNetBill>();
	/**
	 * Bill numbers for the current search: local numbers from the date query, then replaced by the
	 * server's missing numbers in compare, or the matches of a bill-number search.
	 */
	private List<String> listNo = new ArrayList<>();
	/**
	 * Both lists are filled by checkSuccessBill on a worker thread and read by checksuccessHandler
	 * once the 1000 message arrives.
	 */
	private ArrayList<String> notExistBillInfo = new ArrayList<>();
	private ArrayList<String> existBillInfo = new ArrayList<>();
	/**
	 * cNet is the bill whose commit returned status "1", kept so the 2525 confirm dialog can send
	 * it again; info is the last clicked row.
	 */
	private	NotNetBill cNet,info;
	/**
	 * Receives the result of checkSuccessBill. The progress bar is dismissed before the switch, so
	 * every code, including unknown ones, closes it.
	 */
	private Handler checksuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
				case 1000:
					// Each update runs only when the server named at least one bill in that group.
					if (existBillInfo.size() > 0)
						updateExistBillInfo();
					if (notExistBillInfo.size() > 0)
						dealNotExistBill();
					break;
				case 1001:
					Toast.makeText(mContext,"网络错误，信息:"+msg.obj,Toast.LENGTH_LONG).show();
					break;
				case 1002:
					Toast.makeText(mContext,"网络异常，信息:"+msg.obj,Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Receives results from commitToServer, commitToServerAll and compare, and is also handed to
	 * HttpHelper.RequestWithReturn. The no-argument Handler is bound to the looper of the thread
	 * that constructs the dialog.
	 */
	private  Handler myMessageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			ProgressBarUtil.dismissBar(mContext);
			switch (msg.what) {
			case 1000:
				ShowAlertMessage.ShowAlertDialog(mContext, "上传成功", 1);
				// A single-bill upload succeeded, so the shown sale flows are cleared.
				mArraySaleFlow.clear();
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 1);
				break;	
			case 1002:
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 1);
				break;	
			// The server reported that the bill already exists. Confirming resends cNet on a new
			// thread with flagAgain true and currentNum as the bill number, so bill "A1" goes out
			// again as "cA1". Cancelling does nothing.
			case 2525:
				currentNum = msg.obj.toString();
				ShowAlertMessage.showAlertDialogTwoBtn(mContext,"后台已经存在这单，是否依然上传", 1,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										
										commitToServer(cNet,true,currentNum);
									}
								}).start();
							
							}
						}, "确定", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}, "取消", false);
				break;	

			case 2626:
				ShowAlertMessage.ShowAlertDialog(mContext, "上传成功"+msg.obj+"单", 1);
				list.clear();
				billAdapter.notifyDataSetChanged();
				mArraySaleFlow.clear();
				adapter.notifyDataSetChanged();
				break;
			// compare left only the missing numbers in listNo; each is looked up locally to
			// rebuild the list, and the first becomes the selection.
			case 2727:
					try{
						list.clear();
						
						for(String no:listNo){
							
							NotNetBill info = NotNetDbSQLite.queryNotNetBill(no);
							list.add(info);
						}
						SelectSendItem = listNo.get(0);
					billAdapter.notifyDataSetChanged();
					}catch(Exception e){
						
						e.printStackTrace();
					}
				break;
			// No missing bills were found, so the bill list is emptied after the message is shown.
			case 2828:
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 1);
				list.clear();
				billAdapter.notifyDataSetChanged();
				break;
			}
		
		};
		
	};
	public ArrayList<SaleFlow> mArraySaleFlow;
	private PosMainActivity posMain;

	Handler myhandler;
	/**
	 * The caller's handler gets a 10010 message when the user goes back.
	 */
	public NotNetAllDataSearchDialog(int themeResId,Context context,PosMainActivity posMain,Handler handler) {
		super(context,themeResId);
		mContext = context;
		mArraySaleFlow = new ArrayList<SaleFlow>();
		this.posMain = posMain;
		this.myhandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		setContentView(R.layout.activity_returnbybill3);
		
		// initView must run first, because initData attaches its adapter to lvOrderNum, which
		// initView looks up.
		initView();
		initData();
	}
	private void initData() {

		billAdapter = new ReturnRecentAdapter(mContext,list,1);
		lvOrderNum.setAdapter(billAdapter);
		
		
	}
	private void initView() {
		
		etBTime = (EditText)findViewById(R.id.etBTime);//开始时间
		etNTime = (EditText)findViewById(R.id.etNTime);//结束时间
		
		lvFlow = (ListView)findViewById(R.id.lvFlow);
		lvOrderNum = (ListView)findViewById(R.id.lvOrderNum);
		tvTime = (TextView)findViewById(R.id.tvTime);
		btnUpload = (Button)findViewById(R.id.btnUpload);
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		ivSearch = (ImageView)findViewById(R.id.ivSearch);
		findViewById(R.id.btnSaerch).setOnClickListener(this);
		// The adapter shares mArraySaleFlow, so clearing or refilling that list and notifying
		// redraws the flow list.
		adapter = new ReturnByBillFlowAdapter(mContext,mArraySaleFlow,0);
		lvFlow.setAdapter(adapter);
		
		lvOrderNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Rows with an empty bill number are ignored and change nothing.
				if(TextUtils.isEmpty(list.get(position).billNo)){
					return ;
				}
				SelectSendItem = list.get(position).billNo;
				// The row is redrawn only when the highlighted row actually changes.
				if(billAdapter.getCurrentRow()!=position){
					billAdapter.setCurrentRow(position);
					billAdapter.notifyDataSetChanged();
				}
			
				onQuery(list.get(position).billNo,position);
				info = list.get(position);

			}
		});
		ivSearch.setOnClickListener(this);
		
		//返回
		((TextView) findViewById(R.id.tvBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog, then tells the caller through its handler with code 10010.
				dismiss();
				Message message = Message.obtain();
				message.what = 10010;
				myhandler.sendMessage(message);
			}
		});
		
		//上传数据
		btnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Repeated taps are dropped, and nothing happens while the bill list is empty.
				if (ButtonUtil.isFastDoubleClick())
					return;
				if (list.size()<=0) {
					return;
				}
				ProgressBarUtil.showBar(mContext, "请稍等");
				// The bar shown here is dismissed by whichever handler message arrives next. The
				// upload and the check run in order on one thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (SelectSendItem == null) {
							Toast.makeText(mContext,"请选择一个上传",Toast.LENGTH_LONG).show();
						}
						commitToServerAll();
						// A fixed five-second wait comes between the upload and the status check.
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						checkSuccessBill();
					}
				}).start();
			}
		});
	}

	/**
	 * Asks the server about SelectSendItem alone, as a one-element UpBillNo array. Numbers in the
	 * response's UpBillNo go to existBillInfo and those in BillNo go to notExistBillInfo, after
	 * both lists are cleared. A null response or any exception, including a non-string array
	 * element failing the cast, sends 1002 instead of 1000.
	 */
	public void checkSuccessBill() {
		try {
			JSONObject json = HttpHelper.getPostJson();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(SelectSendItem);
			json.put("UpBillNo", jsonArray);
			JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/GetBillCheckUpLoadData", json, checksuccessHandler, true);
			if (jsonResponse == null) {
				Log.d("CheckSuccessBill", "jsonResponse = null");
				Message message = checksuccessHandler.obtainMessage();
				message.what = 1002;
				checksuccessHandler.sendMessage(message);
				return;
			}
			Log.d("CheckSuccessBill", "jsonResponse = " + jsonResponse.toString());
			notExistBillInfo.clear();
			existBillInfo.clear();
			JSONArray temarray = jsonResponse.optJSONArray("UpBillNo");
			JSONArray noexistarray = jsonResponse.optJSONArray("BillNo");
			if (temarray != null && temarray.length() > 0) {
				for (int i = 0; i < temarray.length(); i++) {
					existBillInfo.add((String) temarray.get(i));//存在于后台的单据
				}
			}
			if (noexistarray != null && noexistarray.length() > 0) {
				for (int i = 0; i < noexistarray.length(); i++) {
					notExistBillInfo.add((String) noexistarray.get(i));//不存在于后台的单据
				}
			}
			Message message = checksuccessHandler.obtainMessage();
			message.what = 1000;
			checksuccessHandler.sendMessage(message);
		}catch (Exception e) {
			e.printStackTrace();
			Message message = checksuccessHandler.obtainMessage();
			message.what = 1002;
			message.obj = e.toString();
			checksuccessHandler.sendMessage(message);
		}
	}

	/**
	 * Writes "Y" and 10 for every bill the server holds. A failure on one bill is logged and the
	 * loop goes on, so the rest are still marked. The alert then shows the count and the selected
	 * number, and both lists are emptied.
	 */
	private void updateExistBillInfo() {
		for (int i=0;i<existBillInfo.size();i++) {
			try {
				NotNetDbSQLite.updataNotNetBill("Y", 10, existBillInfo.get(i));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		ShowAlertMessage.ShowAlertDialog(mContext, "上传成功"+existBillInfo.size()+"单，"+"单号:"+SelectSendItem, 1);
		list.clear();
		billAdapter.notifyDataSetChanged();
		mArraySaleFlow.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * For each bill the server lacks, rereads the local row and, unless Done is "Y", keeps Done
	 * but raises Status by one, so a bill at 2 becomes 3 after each failed check. One exception
	 * ends the loop for the remaining bills.
	 */
	private void dealNotExistBill() {
		try {
			for (String billno:notExistBillInfo) {
				NotNetBill item = NotNetDbSQLite.queryNotNetWrongBillNo(billno);
				if (!"Y".equals(item.Done))
					NotNetDbSQLite.updataNotNetBill(item.Done, item.Status+1, item.billNo);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void upload(final NotNetBill net){

		ProgressBarUtil.showBar(mContext, "正在上传, 请稍等");

		new Thread(new Runnable() {
			@Override
			public void run() {
				commitToServer(net);
			}
		}).start();

	}
	
	//单据查询 设置list view  设置适配器
	private void onQuery(String billNo,int pos){

		try{
			mArraySaleFlow.clear();
			money = 0f;
			no = 0f;
			
			NotNetDbSQLite.queryNotNetWrongSaleFlows(mArraySaleFlow, billNo);
			
			for(SaleFlow salex:mArraySaleFlow){
				
				money += salex.SaleMoney;
				no += salex.SaleQty;
			}
			SaleFlow sale = new SaleFlow();
			sale.SaleMoney = ExtFunc.round(money,2);
			sale.SaleQty = no;
			
			mArraySaleFlow.add(sale);
			
			tvTime.setVisibility(View.VISIBLE);
			
			adapter.notifyDataSetChanged();
			// The height is set after notifying, so the measurement includes the new totals row.
			setListViewHeight(lvFlow);
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	//单据查询 设置list view  设置适配器
	private void onQueryNoFind(String billNo,int pos){

		try{
			mArraySaleFlow.clear();
			money = 0f;
			no = 0f;
			
			NotNetDbSQLite.queryNotNetWrongSaleFlows(mArraySaleFlow, billNo);
			
			for(SaleFlow salex:mArraySaleFlow){
				
				money += salex.SaleMoney;
				no += salex.SaleQty;
			}
			SaleFlow sale = new SaleFlow();
			sale.SaleMoney = ExtFunc.round(money,2);
			sale.SaleQty = no;
			
			mArraySaleFlow.add(sale);
			
			tvTime.setVisibility(View.VISIBLE);
			
			adapter.notifyDataSetChanged();
			setListViewHeight(lvFlow);
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	//按全部条目的高度设置列表高度
	 private void setListViewHeight(ListView listView) {   
	        // Measures each row without limits and sums the heights plus one divider between each
	        // pair. Three 40-pixel rows with 2-pixel dividers give 124. The list then shows every
	        // row without scrolling.
	        ListAdapter listAdapter = listView.getAdapter();   
	        if (listAdapter == null) {   
	            return;   
	        }   
	        int totalHeight = 0;   
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {   
	            View listItem = listAdapter.getView(i, null, listView);   
	            listItem.measure(0, 0);   
	            totalHeight += listItem.getMeasuredHeight();   
	        }   
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);   
	    } 

	//保存单据
		private void  commitToServer(NotNetBill noSelect)
		{
			// Sends the bill under its own number.
			commitToServer(noSelect,false,noSelect.billNo);
		}
		/**
		 * Commits one bill to client/clientbill/commit inside a local transaction.
		 * ReturnBillCommitStatus "1" stores the bill in cNet and sends 2525; any other value
		 * writes "W" and 1 locally and sends 1000. A null response commits with no message. A
		 * JSONException sends 1002 without a rollback; other exceptions roll back first. The
		 * release in finally runs on every path.
		 */
		private void  commitToServer(NotNetBill noSelect,Boolean flagAgain,String billNUm)
		{
	        try
	        {
				NotNetDbSQLite.myBeginTransaction();
	        	JSONObject object = new JSONObject();
	        	JSONArray arr = new JSONArray();
	
	        	JSONObject billObj = new JSONObject();
	        	JSONArray saleFlowArr = new JSONArray();
	        	JSONArray payFlowArr = new JSONArray();

	        	ArrayList<PayFlow> payflows = new ArrayList<PayFlow>();
				NotNetDbSQLite.queryNotNetPayFlows(payflows, noSelect.billNo);

				ArrayList<SaleFlow>  flows = new ArrayList<SaleFlow>();
				NotNetDbSQLite.queryNotNetSaleFlows(flows, noSelect.billNo);

				// When resending, only the BillNo sent changes; flows and payments are still read
				// by the bill's local number.
				if (flagAgain){
					billObj.put("BillNo",billNUm);
				}else {
					billObj.put("BillNo",noSelect.billNo);
				}
				billObj.put("ClientCode",noSelect.ClientCode);
				billObj.put("SaleWay",noSelect.SaleWay);
				billObj.put("OperDate",noSelect.Date);
				billObj.put("BillCommitStatus","3");
				billObj.put("SaleMoney",noSelect.SaleMoney);

				if ( !TextUtils.isEmpty(noSelect.HexMemberId)){
					billObj.put("HexMemberId",noSelect.HexMemberId);
				}

				if ( !TextUtils.isEmpty(noSelect.SourceHexId)){
					billObj.put("SourceHexId",noSelect.SourceHexId);
				}
				if ( !TextUtils.isEmpty(noSelect.SourceBillNo)){
					billObj.put("SourceBillNo",noSelect.SourceBillNo);
				}

				int FlowCount = 0;
				for(SaleFlow flow : flows)
	        	{
					JSONObject obj = new JSONObject();

					// Row numbers are sent one higher than stored, so local row 0 becomes 1.
					obj.put("RowNo",flow.RowNo+1);
					// The item id goes out as a lowercase hex string, for example 255 becomes
					// "ff".
					obj.put("HexItemId", Long.toHexString(flow.ItemId));
					obj.put("ItemCode",flow.ItemCode);
					obj.put("OriginalPrice",flow.OriginalPrice);
					obj.put("Price",flow.SalePrice);
					obj.put("Qty",flow.SaleQty);
					obj.put("Amount",flow.SaleMoney);
					obj.put("DiscountType",flow.DiscountType.ordinal());
					if(flow.SalesmanId!=0){
						obj.put("SalesmanId",flow.SalesmanId);
					}

					saleFlowArr.put(FlowCount++,obj);
	        	}

				billObj.put("SaleFlows", saleFlowArr);

	        	int payflowCount = 0;
				for(PayFlow flow: payflows)
				{
					JSONObject payFlow = new JSONObject();
					payFlow.put("RowNo", flow.RowNo);
					payFlow.put("PayFlag", flow.PayFlag);
					payFlow.put("PaymentId", flow.PaymentId);
					payFlow.put("CurrencyId", flow.CurrencyId);
					// Payment id 8 adds score and card number, and payment id 2 adds the order
					// number.
					if (flow.PaymentId == 8){
						payFlow.put("PayScore", flow.payScore);
						payFlow.put("PayCardNo", flow.PayCardNo);
					}
					if (flow.PaymentId == 2){
						payFlow.put("payOrderNo", flow.payOrderNo);
					}

					payFlow.put("CurrencyRate", flow.CurrencyRate);
					// A non-empty card number is always sent; for payment id 8 this rewrites the
					// same key with the same value.
					if (flow.PayCardNo.length() > 0)
					{
						payFlow.put("PayCardNo", flow.PayCardNo);
					}
					// Change is taken off the amount paid: PayAmt 100 with ChgAmount 12.5 sends
					// 87.5.
					if (flow.ChgAmount != 0)
					{
						payFlow.put("PayAmt", flow.PayAmt - flow.ChgAmount);
					}
					else
					{
						payFlow.put("PayAmt", flow.PayAmt);
					}

					payFlowArr.put(payflowCount++, payFlow);
				}
				billObj.put("PayFlows", payFlowArr);
				arr.put(billObj);
				object.put("AppName",posMain.mUtil.AppName());
				object.put("PKV",posMain.mUtil.PKV());
				object.put("TenantCode",posMain.mUtil.RequestTenantCode());
				object.put("SessionKey",posMain.mUtil.RequestSessionKey());
				object.put("Bill",billObj);
	
				JSONObject responjson = HttpHelper.RequestWithReturn(mContext,"client/clientbill/commit", object,myMessageHandler,true);
				if(responjson != null)
				{
					// getString throws when the key is absent, which falls into the JSONException
					// branch and sends 1002.
					String billCommitStatus = responjson.getString("ReturnBillCommitStatus");

					if(billCommitStatus.equals("1"))
					{
						cNet =  noSelect;
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 2525;

						if (flagAgain){
							msg.obj = "c"+billNUm;
						}else
							msg.obj = "c"+noSelect.billNo;
						myMessageHandler.sendMessage(msg);
					}else{
						NotNetDbSQLite.updataNotNetBill("W",1 ,noSelect.billNo);

						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1000;
						myMessageHandler.sendMessage(msg);

					}
					NotNetDbSQLite.myCommitTransaction();
				}
				else {
					NotNetDbSQLite.myCommitTransaction();
				}

	        }catch (org.json.JSONException e)
			{
	        	Message message = myMessageHandler.obtainMessage();
				message.what = 1002;
				message.obj = e.toString();
				myMessageHandler.sendMessage(message);
				return;
			}
			catch(Exception e)
	        {
				NotNetDbSQLite.myRollbackTransaction();
				Message message = myMessageHandler.obtainMessage();
				message.what = 1002;
				message.obj = e.toString();
				myMessageHandler.sendMessage(message);
				return;
	        }
			finally
			{
				NotNetDbSQLite.myRelase();
			}
	        
	        
	        
		}

	@Override
	public void onClick(View v) {
		
		if (ButtonUtil.isFastDoubleClick())
			return;
		switch (v.getId()) {
		// Both fields must hold six characters (yyMMdd). Each is widened with "20" and set to the
		// day's start or end before parsing.
		case R.id.btnSaerch:// 查询刷单时间段内的数据
			
			HideInputMethod();
			String bTime = etBTime.getText().toString();
			String nTime = etNTime.getText().toString();
			
			if(bTime.length()!=6||nTime.length()!=6){
				
				ShowAlertMessage.ShowAlertDialog(mContext, "格式错误!", 1);
				return;
			}
			String queryBTime = "20"+bTime+"000000";
			String queryNTime = "20"+nTime+"235959";
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				
				long beginTime = simpleDateFormat.parse(queryBTime).getTime();
				long endTime = simpleDateFormat.parse(queryNTime).getTime();
				// Spans over 604,800,000 ms (seven days) are rejected. A parse failure is only
				// logged, and the search goes on.
				if(endTime-beginTime>1000*60*60*24*7){
					
					Toast.makeText(mContext, "只允许查询一个星期数据！", Toast.LENGTH_LONG).show();
					return;
				}
				
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			listNo.clear();
			// Local bill numbers start with branch code plus client code. The search range runs
			// from that prefix with the start date and ten zeros to the prefix with the end date
			// and ten nines.
			String barcode = DbSQLite.GetSysParm("BranchCode","");
			String ClientCode = DbSQLite.GetSysParm("ClientCode","");
			barcode = barcode +  ClientCode;
			try {
				NotNetDbSQLite.queryTimeBillNo(listNo,barcode+bTime+"0000000000",barcode+nTime+"9999999999");
			} catch (Exception e) {

				e.printStackTrace();
			}

			if(listNo.size()==0){
				
				ShowAlertMessage.ShowAlertDialog(mContext, "当前时间段未找到数据", 1);
				return;
			}
			// The six-digit dates are reformatted as 20yy-MM-dd for the server query.
			String beTime = "20"+bTime.substring(0,2)+"-"+bTime.substring(2,4)+
					"-"+bTime.substring(4,6);
			String eeTime = "20"+nTime.substring(0,2)+"-"+nTime.substring(2,4)+"-"+nTime.substring(4,6);

			String[] arr = new String[listNo.size()];
			for (int i = 0; i < listNo.size(); i++) {
				arr[i] = listNo.get(i);
			}
			// compare runs on a worker thread and replaces listNo with the bills the server lacks.
			compare(arr,beTime,eeTime);
			break;
		case R.id.ivSearch://查询单据
			
			HideInputMethod();
			String content = etSearch.getText().toString().trim();
			if(TextUtils.isEmpty(content))	return;
			onQuery(content);
			
			break;
		}
	}

	/**
	 * Loads every local bill matching the typed text into list, mirrors their numbers into listNo,
	 * then highlights the first and shows its flows. No match shows an alert and leaves both lists
	 * empty.
	 */
	private void onQuery(String no){

		try{
			list.clear();
			listNo.clear();
			NotNetDbSQLite.queryAllNotNetWrongVBillNo(no,list);

			if(list.size()==0){

				ShowAlertMessage.ShowAlertDialog(mContext, "数据库没有这单 ,请确认是否输入正确", 0);
				return;
			}
			for (int i = 0; i < list.size(); i++) {

			 	listNo.add(list.get(i).billNo);
			}

			SelectSendItem = listNo.get(0);
			billAdapter.setCurrentRow(0);
			billAdapter.notifyDataSetChanged();
			onQuery(list.get(0).billNo,0);
		}catch(Exception e){

			e.printStackTrace();
		}
	}
	/**
	 * Sends only the selected bill, as a one-element BillList, to client/clientbill/billoffcommit.
	 * Unlike commitToServer it includes BranchId and no BillCommitStatus. Each number in the
	 * comma-separated SuccessBillNo reply gets "W" and 1 in a single transaction, so "A1,A2"
	 * updates two bills and gives len 2.
	 */
	private void commitToServerAll()
	{

		try
		{
			JSONObject object = new JSONObject();
			JSONArray arr = new JSONArray();
			NotNetBill bill = NotNetDbSQLite.queryNotNetBill(SelectSendItem);
			JSONObject billObj = new JSONObject();
			JSONArray saleFlowArr = new JSONArray();
			JSONArray payFlowArr = new JSONArray();

			ArrayList<PayFlow> payflows = new ArrayList<PayFlow>();
			NotNetDbSQLite.queryNotNetPayFlows(payflows, bill.billNo);

			ArrayList<SaleFlow>  flows = new ArrayList<SaleFlow>();
			NotNetDbSQLite.queryNotNetSaleFlows(flows, bill.billNo);

			billObj.put("BranchId",bill.BranchId);
			billObj.put("BillNo",bill.billNo);
			billObj.put("ClientCode",bill.ClientCode);
			billObj.put("SaleWay",bill.SaleWay);
			billObj.put("OperDate",bill.Date);
			billObj.put("SaleMoney",bill.SaleMoney);

			if ( !TextUtils.isEmpty(bill.HexMemberId)){
				billObj.put("HexMemberId",bill.HexMemberId);
			}

			if ( !TextUtils.isEmpty(bill.SourceHexId)){
				billObj.put("SourceHexId",bill.SourceHexId);
			}
			if ( !TextUtils.isEmpty(bill.SourceBillNo)){
				billObj.put("SourceBillNo",bill.SourceBillNo);
			}

			int FlowCount = 0;
			for(SaleFlow flow : flows)
			{
				JSONObject obj = new JSONObject();

				obj.put("RowNo",flow.RowNo+1);
				obj.put("HexItemId", Long.toHexString(flow.ItemId));
				obj.put("ItemCode",flow.ItemCode);
				obj.put("OriginalPrice",flow.OriginalPrice);
				obj.put("Price",flow.SalePrice);
				obj.put("Qty",flow.SaleQty);
				obj.put("Amount",flow.SaleMoney);
				obj.put("DiscountType",flow.DiscountType.ordinal());
				if(flow.SalesmanId!=0){
					obj.put("SalesmanId",flow.SalesmanId);
				}

				saleFlowArr.put(FlowCount++,obj);
			}

			billObj.put("SaleFlows", saleFlowArr);

			int payflowCount = 0;
			for(PayFlow flow: payflows)
			{
				JSONObject payFlow = new JSONObject();
				payFlow.put("RowNo", flow.RowNo);
				payFlow.put("PayFlag", flow.PayFlag);
				payFlow.put("PaymentId", flow.PaymentId);
				payFlow.put("CurrencyId", flow.CurrencyId);
				if (flow.PaymentId == 8){
					payFlow.put("PayScore", flow.payScore);
					payFlow.put("PayCardNo", flow.PayCardNo);
				}
				if (flow.PaymentId == 2){
					payFlow.put("payOrderNo", flow.payOrderNo);
				}

				payFlow.put("CurrencyRate", flow.CurrencyRate);
				if (flow.PayCardNo.length() > 0)
				{
					payFlow.put("PayCardNo", flow.PayCardNo);
				}
				if (flow.ChgAmount != 0)
				{
					payFlow.put("PayAmt", flow.PayAmt - flow.ChgAmount);
				}
				else
				{
					payFlow.put("PayAmt", flow.PayAmt);
				}

				payFlowArr.put(payflowCount++, payFlow);
			}
			billObj.put("PayFlows", payFlowArr);
			arr.put(billObj);
			object.put("AppName",posMain.mUtil.AppName());
			object.put("PKV",posMain.mUtil.PKV());
			object.put("TenantCode",posMain.mUtil.RequestTenantCode());
			object.put("SessionKey",posMain.mUtil.RequestSessionKey());
			object.put("BillList",arr);

			JSONObject responjson = HttpHelper.RequestWithReturn(mContext,"client/clientbill/billoffcommit", object,myMessageHandler,true);
			if(responjson != null)
			{
				// optString returns an empty string when the key is missing, so no local row
				// changes.
				String returnBillStr = responjson.optString("SuccessBillNo");
				int len = 0;
				if (!TextUtils.isEmpty(returnBillStr)){
					String[] arrNo = returnBillStr.split(",");
					NotNetDbSQLite.myBeginTransaction();
					for(int i=0;i<arrNo.length;i++)
					{
						NotNetDbSQLite.updataNotNetBill("W",1,arrNo[i]);

					}
					NotNetDbSQLite.myCommitTransaction();
					len = arrNo.length;
				}

				// 结果提示由随后的 checkSuccessBill 负责，此消息不发送
				Message msg = myMessageHandler.obtainMessage();
				msg.what = 2626;
				msg.obj = len +"";
			}

		}catch (org.json.JSONException e)
		{
			Message message = myMessageHandler.obtainMessage();
			message.what = 1002;
			message.obj = e.toString();
			myMessageHandler.sendMessage(message);
			return;
		}
		catch(Exception e)
		{
			NotNetDbSQLite.myRollbackTransaction();
			Message message = myMessageHandler.obtainMessage();
			message.what = 1002;
			message.obj = e.toString();
			myMessageHandler.sendMessage(message);
			return;
		}
		finally
		{
			NotNetDbSQLite.myRelase();
		}



	}

	/**
	 * Posts all local numbers with the date range to client/clientbill/billnotexistsquery on a
	 * worker thread. NotExistsBills is parsed as JSON array text: an empty array sends 2828;
	 * otherwise listNo is replaced and 2727 rebuilds the list. A missing key yields "", which
	 * fails to parse and sends 1002. Only JSONException is caught here.
	 */
	private void compare(final String[] nos,final String startTime,final String endTime){
		

		ProgressBarUtil.showBar(mContext, "请稍等");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try{
					JSONArray arr = new JSONArray();
					for (String no : nos) {
						arr.put(no);
					}
					JSONObject object = new JSONObject();
					object.put("AppName",posMain.mUtil.AppName());
					object.put("PKV",posMain.mUtil.PKV());
					object.put("TenantCode",posMain.mUtil.RequestTenantCode());
					object.put("SessionKey",posMain.mUtil.RequestSessionKey());
					object.put("Bills",arr);
					object.put("StartTime",startTime);
					object.put("EndTime",endTime);

					JSONObject responjson = HttpHelper.RequestWithReturn(mContext,"client/clientbill/billnotexistsquery", object,myMessageHandler,false);
					if(responjson != null)
					{
					    String ss = responjson.optString("NotExistsBills");
						JSONArray array = new JSONArray(ss);

						if(array.length()==0){
							Message msg = myMessageHandler.obtainMessage();
							msg.what = 2828;
							msg.obj = "当前查询条件内没有未上传数据";
							myMessageHandler.sendMessage(msg);
						}else {
							listNo.clear();
							for (int i = 0; i < array.length(); i++) {//选择的数据
								listNo.add(array.getString(i));
							}
							Message msg = myMessageHandler.obtainMessage();
							msg.what = 2727;
							myMessageHandler.sendMessage(msg);
						}

					}

				}catch(JSONException e){
					
					Message message = myMessageHandler.obtainMessage();
					message.what = 1002;
					message.obj = e.toString();
					myMessageHandler.sendMessage(message);
				}
				
			}
		}).start();
	}
	/**
	 * Asks the input method to hide the keyboard for each of the three fields, then clears focus
	 * from the start-date field. Any failure is only logged.
	 */
	private void HideInputMethod(){

		try{
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etBTime.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etNTime.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			etBTime.clearFocus();

		}catch(Exception e){

			e.printStackTrace();
		}
	}
 }

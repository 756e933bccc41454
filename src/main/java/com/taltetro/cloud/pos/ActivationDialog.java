/*
 * Shows a dialog that lets the user pick a product type and an industry, then activates a tenant
 * account on the platform. The constructor keeps the account id, tenant code, password and a JSON
 * object holding the choice lists. onCreate binds the views, and getList turns those lists into
 * display arrays and parallel Activation lists, then posts message 8 so the handler fills both
 * spinners. Spinner listeners record the chosen positions in type and industryId. A tap on
 * tvActivation runs doActivation on a worker thread, which posts 9 on a non-null reply, and
 * memberQueryHandler closes the progress bar and reacts to each result.
 */
package com.taltetro.cloud.pos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.Activation;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationDialog extends Dialog{

	private Context mContext;
	private TextView tvInfo, tvActivation;
	private Spinner spList, spInfo;
	/**
	 * These lists run parallel to typeStr, lsStr and cyStr: index i in a list holds the Value for
	 * the Text shown at position i of the matching spinner array.
	 */
	private List<Activation> typelist = new ArrayList<Activation>();
	private List<Activation> lslist = new ArrayList<Activation>();
	private List<Activation> cylist = new ArrayList<Activation>();
	private ArrayAdapter<String> typeAdapter, IndusAdapter;
	/**
	 * Points at lsStr or cyStr, whichever list the industry spinner shows; the one-slot array is
	 * replaced before an adapter reads it.
	 */
	private String[] industryArry = new String[1];
	private String[] typeStr;
	private String[] lsStr; //零售
	private String[] cyStr; //餐饮
	/**
	 * Position selected in spList, used to index typelist.
	 */
	private int type = 0;
	
	/**
	 * Position selected in spInfo; it indexes lslist or cylist, depending on the Value of the
	 * selected product type.
	 */
	private int industryId = 0;
	
	private String id;
		private String TenantCode;
	private String Password;
	private JSONObject json; 
	private CloudUtil mUtil;
	public ActivationDialog(Context context, int theme, String id, String TenantCode, String Password, JSONObject json) {
		super(context, theme);
		this.id = id;
		this.json = json;
		mContext = context;
		this.TenantCode=TenantCode;
		this.Password=Password;
	}
	/**
	 * 创建窗体
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_acticvation);

		initView();
		// initView must run first, because initData writes to tvInfo and the handler later sets
		// adapters on the spinners.
		initData();
	}
	/**
	 * 加载数据
	 */
	private void initData() {
		    tvInfo.setText(mContext.getString(R.string.youraccount)+id+mContext.getString(R.string.clicktoactiva));
		getList(json);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		spList = (Spinner) findViewById(R.id.spList);
		spInfo = (Spinner) findViewById(R.id.spInfo);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvActivation = (TextView) findViewById(R.id.tvActivation);
		spList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				type = arg2;
				// A product type whose Value is "0" uses the retail industry list; every other
				// Value uses the restaurant list.
				if (typelist.get(arg2).value.equals("0")) {
					industryArry = lsStr;
				}else {
					industryArry = cyStr;
				}
				IndusAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,industryArry);
				IndusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spInfo.setAdapter(IndusAdapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		spInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				industryId = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		tvActivation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				doActivation();
			}
		});
	}
	/**
	 * 激活
	 */
	private void doActivation() {
		//显示等待画面
		ProgressBarUtil.showBar(this.getContext(), R.string.wait);
		mUtil = new CloudUtil(mContext);
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("AppName", mUtil.AppName());
					json.put("PKV", mUtil.PKV());
					json.put("TenantCode", TenantCode);
					json.put("Password", mUtil.Encrypt(Password));
					// The industry position is resolved against the same list the industry spinner
					// shows for this type, so type and industryId must refer to a consistent pair.
					String typeInfo =  typelist.get(type).value;
					if (typeInfo.equals("0")) {
						json.put("IndustryId", lslist.get(industryId).value);
					}else {
						json.put("IndustryId", cylist.get(industryId).value);
					}
					json.put("ProductType", typeInfo);
					
					// This runs on the worker thread, and the handler is passed to the helper as
					// well. A null reply ends the thread without posting 9.
					JSONObject jsonObj = HttpHelper.RequestToPlatform(mContext, "platform/api/clientsystem/activatetenant", json, memberQueryHandler);
					if (jsonObj == null) {
						return;
					}
					Message msg = memberQueryHandler.obtainMessage();
					msg.what = 9;
					memberQueryHandler.sendMessage(msg);
				} catch (JSONException e) {

				}
			}
		};
		thread.start();
	}
	
	/**
	 * 处理结果
	 */
	private final Handler memberQueryHandler = new Handler() {

		// Created without a Looper argument, the handler runs on the thread that built the dialog,
		// and every message first closes the progress bar. Code 8 fills the spinners after
		// getList, 9 closes the dialog and shows success, 1001 and 1002 show msg.obj as an alert
		// and close the dialog, and 1000 only closes the bar.
		public void handleMessage(Message msg) {
			ProgressBarUtil.dismissBar(mContext);

			switch (msg.what) {
			case 8:
				ProgressBarUtil.dismissBar();				
				typeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,typeStr);
				typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spList.setAdapter(typeAdapter);
				// The industry spinner starts with the retail list before any type is chosen.
				industryArry = lsStr;
				IndusAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,industryArry);
				IndusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spInfo.setAdapter(IndusAdapter);
				break;
			case 1001:
			case 1002:
				// msg.obj must be non-null for these codes, since toString is called on it.
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 3);
				ProgressBarUtil.dismissBar();
				ActivationDialog.this.dismiss();
				break;
			case 9:
				// 关闭等待滚动条
				ProgressBarUtil.dismissBar();
				ActivationDialog.this.dismiss();
				ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.activitionSuccess), 0);
			
				break;

			case 1000:
				ProgressBarUtil.dismissBar();
				break;
			}
		}
	};
	/**
	 * 操作json数据
	 */
	private void getList(JSONObject json) {
		try {
			// Each of the three keys holds a JSON array encoded as a string, and each entry has
			// Text and Value fields. A missing key or bad entry throws, is printed, and leaves
			// message 8 unsent, so the spinners get no adapters.
			String productTypeList = json.getString("ProductTypeList");
			String RetailIndustryList = json.getString("RetailIndustryList");
			String RestaurantIndustryList = json.getString("RestaurantIndustryList");
			JSONArray listProductTypeList = new JSONArray(productTypeList);
			JSONArray listRetailIndustryList = new JSONArray(RetailIndustryList);
			JSONArray listRestaurantIndustryList = new JSONArray(RestaurantIndustryList);
			// Arrays are sized from the parsed lengths so that each Text lands at the same index
			// as its Activation in the list.
			typeStr = new String[listProductTypeList.length()];
			lsStr = new String[listRetailIndustryList.length()];
			cyStr = new String[listRestaurantIndustryList.length()];
			for (int i = 0; i < listProductTypeList.length(); i++) {
				Activation activation = new Activation();
				JSONObject jsonObject = listProductTypeList.getJSONObject(i);
				activation.text = jsonObject.getString("Text");
				typeStr[i] = jsonObject.getString("Text");
				activation.value = jsonObject.getString("Value");
				typelist.add(activation);
			}
			for (int i = 0; i < listRetailIndustryList.length(); i++) {
				Activation activation = new Activation();
				JSONObject jsonObject = listRetailIndustryList.getJSONObject(i);
				activation.text = jsonObject.getString("Text");
				lsStr[i] = jsonObject.getString("Text");
				activation.value = jsonObject.getString("Value");
				lslist.add(activation);
			}
			for (int i = 0; i < listRestaurantIndustryList.length(); i++) {
				Activation activation = new Activation();
				JSONObject jsonObject = listRestaurantIndustryList.getJSONObject(i);
				activation.text = jsonObject.getString("Text");
				cyStr[i] = jsonObject.getString("Text");
				activation.value = jsonObject.getString("Value");
				cylist.add(activation);
			}
			// Posting 8 instead of setting adapters here defers spinner setup to the handler; when
			// called from onCreate, it runs after onCreate returns.
			Message msg = memberQueryHandler.obtainMessage();
			msg.what = 8;
			memberQueryHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

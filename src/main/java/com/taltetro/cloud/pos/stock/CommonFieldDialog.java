/*
 * A floating dialog that lists code/name/id records and lets the user pick one, filtered by the
 * text typed in a search box. Brand, category, operator and vendor lists are read from the local
 * database, and any other API string is queried on a web endpoint from a worker thread. onStart,
 * the search key and the query button all call getData, which fills mListDates, the list behind
 * the adapter. Remote rows come back through mSheetMoreHandler, and a tapped row is stored in
 * mSheetMoreModel before the dialog dismisses.
 */
package com.taltetro.cloud.pos.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.CommonFieldModel;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFieldDialog extends Dialog implements
		android.widget.AdapterView.OnItemClickListener {

	protected static final String TAG = "SheetMoreDialog";
	/**
	 * The handler gets this code after remote rows are queued, and it only triggers a list
	 * refresh; codes 1001 to 1003 are shown as alerts instead.
	 */
	private static final int GET_MODEL = 1405041558;
	private String webApi;

	private Context mContext;

	private EnumSheetType mSheetType;

	private EditText mfilter;
	private ListView mListView;

	/**
	 * Set only in onItemClick, so it stays null when the dialog is cancelled by a touch outside
	 * it; callers read it after dismissal.
	 */
	public CommonFieldModel mSheetMoreModel;

	/**
	 * The list the adapter displays; it is cleared and refilled on the thread that owns
	 * mSheetMoreHandler.
	 */
	private final ArrayList<CommonFieldModel> mListDates = new ArrayList<CommonFieldModel>();
	private final CommonFieldDialogAdapter mAdapter = new CommonFieldDialogAdapter(mListDates);


	public CommonFieldDialog(View view, String WebApi, EnumSheetType sheetType) {

		super(view.getContext(), R.style.DialogFloating);
		this.setCanceledOnTouchOutside(true);
		mContext = view.getContext();
		mSheetType = sheetType;
		webApi = WebApi;
	}

	/**
	 * Created while the dialog is constructed, so it runs on that thread's looper; the worker
	 * thread uses it to get back onto that thread.
	 */
	private final Handler mSheetMoreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
			case 1002:
			case 1003:
				// For codes 1001 to 1003, msg.obj is expected to hold the message text as a
				// String.
				ShowAlertMessage.ShowAlertDialog(mContext, (String) msg.obj,
						3);
				break;
			case GET_MODEL:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for every message, so error messages also refresh the list and close the
			// progress bar.
			mAdapter.notifyDataSetChanged();
			ProgressBarUtil.dismissBar();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_query_supplier);

		this.getWindow().setGravity(Gravity.CENTER);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is sized from the screen, for example 1920 by 1080 pixels gives a height of
		// 1152 and a width of 864.
		lp.height = (int) (ApplicationExt.dm.heightPixels * 0.6f); // 高度设置为屏幕的0.6
		lp.width = (int) (ApplicationExt.dm.widthPixels * 0.8f);
		lp.windowAnimations = R.style.DialogFade_anim;
		window.setAttributes(lp);

		mfilter = (EditText) findViewById(R.id.etFilter);
		mListView = (ListView) findViewById(android.R.id.list);
		mfilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getData(webApi);
				}
				// Returns true for every action, so the editor consumes it even when the action is
				// not a search.
				return true;
			}
		});

		View titleView = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_item_supplier, null);
		titleView.setBackgroundResource(R.color.dark_color);
		// The header row is not selectable, and its data is null, so taps on it fail the
		// instanceof check in onItemClick.
		mListView.addHeaderView(titleView, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ButtonUtil.isFastDoubleClick()) {
					getData(webApi);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the list each time the dialog is shown.
		getData(webApi);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object adapterItem = parent.getAdapter().getItem(position);
		if (adapterItem instanceof CommonFieldModel) {
			mSheetMoreModel = (CommonFieldModel) adapterItem;
			dismiss();
		}
	}

	/*
	 * 根据不同的WebApi 查询不同的信息
	 * 
	 * @webapi : WebApi for query datas
	 * 
	 * @searchStr : SearchStr for query datas
	 */
	private void queryDatas(final String webapi, final String searchStr) {
		ProgressBarUtil.showBar(mContext, mContext.getString(R.string.query));
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				CloudUtil cloudUtil = new CloudUtil(mContext);
				try {
					jsonRequest.put("AppName", cloudUtil.AppName());
					jsonRequest.put("PKV", cloudUtil.PKV());
					jsonRequest.put("TenantCode",
							cloudUtil.RequestTenantCode());
					jsonRequest.put("SessionKey",
							cloudUtil.RequestSessionKey());
					jsonRequest.put("SearchStr", searchStr);
					// A null sheet type is sent as an empty string.
					jsonRequest.put("SheetType", mSheetType == null ? "" : mSheetType
							.getValue());
					JSONObject jsonObject = HttpHelper.RequestWithReturn(
							mContext, webapi, jsonRequest, mSheetMoreHandler);
					// With no response, the worker thread ends without changing the list.
					if (jsonObject == null) {
						return;
					}
					int count = jsonObject.getInt("Count");
					JSONArray recordsArray = jsonObject
							.getJSONArray("Records");
					final ArrayList<CommonFieldModel> items = new ArrayList<CommonFieldModel>();
					// The loop is bounded by Count, not by the array's length; if Count is larger
					// than the array, getJSONObject throws and the catch below logs the error.
					for (int i = 0; i < count; i++) {

						CommonFieldModel item = new CommonFieldModel();
						JSONObject dataJson = recordsArray.getJSONObject(i);
						item.code = dataJson.getString("Code");
						item.name = dataJson.getString("Name");
						item.id = dataJson.getLong("Id");
						items.add(item);
					}
					// The post and the GET_MODEL message share one queue, so the list is replaced
					// before the handler refreshes the adapter.
					mSheetMoreHandler.post(new Runnable() {
						@Override
						public void run() {
							mListDates.clear();
							mListDates.addAll(items);
						}
					});
					mSheetMoreHandler.sendEmptyMessage(GET_MODEL);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "QEERY DATA ERROR!");
				}

			}
		}).start();

	}

	private void getData(String api) {
		ExtFunc.d(TAG, api);
		ProgressBarUtil.showBar(mContext, mContext.getString(R.string.query));
		// The local queries append to the list they are given, so it is emptied first to avoid
		// keeping old rows.
		mListDates.clear();
		String filter = mfilter.getText().toString();
		if (api.equals(ApplicationExt.API_LOCAL_GET_BRAND)) {
			DbSQLite.queryBrandsInReport(mListDates, filter);
		} else if (api.equals(ApplicationExt.API_LOCAL_GET_CATEGORY)) {
			DbSQLite.queryCategoriesInReport(mListDates, filter);
		} else if (api.equals(ApplicationExt.API_LOCAL_GET_OPERATOR)) {
			DbSQLite.queryOperators(mListDates, filter);
		} else if (api.equals(ApplicationExt.API_LOCAL_GET_VENDOR)) {
			DbSQLite.queryVendors(mListDates, filter);
		} else {
			queryDatas(webApi, mfilter.getText().toString());
		}
		// On the local branches the list is already filled here; on the remote branch it is still
		// empty until the handler refreshes it.
		mAdapter.notifyDataSetChanged();
		ProgressBarUtil.dismissBar();
	}

}

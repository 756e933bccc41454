/*
 * Lets the user key in an item code, queries the cloud stock endpoint on a worker thread and lists
 * the returned stock rows. onCreate must run first, because it builds the stockslist and adapter
 * that later queries fill. onStockQuery copies the input into itemCode and starts a thread. That
 * thread stores the JSON reply in stockQueryGetResponse and posts to stockQueryHandler, which
 * dismisses the progress bar and then either parses the reply into the list or shows an alert.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.StockRemain;
import com.taltetro.cloud.pos.util.BackSpaceClickListener;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.NumkeyOnClickListener;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosMainMoreFuncStockQueryDialog extends Dialog {

	private static final String TAG = "PosMainMoreFuncStockQueryDialog";
	
	private Context mContext;
	private int mWidth;
	private int mHeight;
	
	private EditText etInputView;
	private ListView goodsListView;
	
	/**
	 * Set before the worker starts and read by it, so clearing the input box afterwards does not
	 * change the code being sent.
	 */
	private String itemCode = "";
	
	private ArrayList<StockRemain> stockslist = null;
	
	private PosMainMoreFuncStockQueryAdapter adapter = null;
	
	/**
	 * Written by the worker thread, read in onStockQuerySuccess only after the success message
	 * arrives.
	 */
	private JSONObject stockQueryGetResponse;
	
	private static final int MessageStockQuerySuccessed = 0;
	private static final int MessageStockQueryException = -1;
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the dialog, so list and
	 * dialog updates run there, not on the worker. Each handled case dismisses the progress bar,
	 * and the error cases expect msg.obj to carry the alert text.
	 */
	private final Handler stockQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MessageStockQuerySuccessed: {
					ProgressBarUtil.dismissBar(mContext);
					onStockQuerySuccess();
					break;
				}
				case MessageStockQueryException:
				case 1001:
				case 1002: {
					ProgressBarUtil.dismissBar(mContext);
					ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 3);
					break;
				}
			} 
		}
	};
	
	public PosMainMoreFuncStockQueryDialog(Context context, int theme,
			int width, int height) {
		super(context, theme);
		mContext = context;
		mWidth = width;
		mHeight = height;
		setCanceledOnTouchOutside(true);
	}
	
	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posmain_morefunc_stockquery_dialog);
		
		//主布局
		initView();
		
		//数字键布局
		initButton();
	 }
	 
     @Override  
     protected void onStart() {
         super.onStart();	         
     }
     
     @Override  
     protected void onStop() {  
         super.onStop();  
     } 
     
     @Override  
     public void onWindowAttributesChanged(WindowManager.LayoutParams params) {  
         // Only positive widths are used; MATCH_PARENT and WRAP_CONTENT are negative and leave the
         // height alone. Integer math gives 16:10, e.g. width 800 or 801 both give height 500.
         if (params.width > 0) {
        	 params.height = params.width * 10 / 16;
		 }
         ExtFunc.d(TAG, "window width:%d,height:%d", params.width, params.height);
         super.onWindowAttributesChanged(params);
     } 
     
 	private void initButton() {
		// Both listeners write into etInputView, so initView must run before this, as onCreate
		// does.
		NumkeyOnClickListener numkeyOnClickListener = new NumkeyOnClickListener(etInputView, false);
		BackSpaceClickListener backspaceClickListener = new BackSpaceClickListener(etInputView, false);

		Button btnNum1 = (Button) findViewById(R.id.button1);
		btnNum1.setOnClickListener(numkeyOnClickListener);

		Button btnNum2 = (Button) findViewById(R.id.button2);
		btnNum2.setOnClickListener(numkeyOnClickListener);

		Button btnNum3 = (Button) findViewById(R.id.button3);
		btnNum3.setOnClickListener(numkeyOnClickListener);

		Button btnNum4 = (Button) findViewById(R.id.button4);
		btnNum4.setOnClickListener(numkeyOnClickListener);

		Button btnNum5 = (Button) findViewById(R.id.button5);
		btnNum5.setOnClickListener(numkeyOnClickListener);

		Button btnNum6 = (Button) findViewById(R.id.button6);
		btnNum6.setOnClickListener(numkeyOnClickListener);

		Button btnNum7 = (Button) findViewById(R.id.button7);
		btnNum7.setOnClickListener(numkeyOnClickListener);

		Button btnNum8 = (Button) findViewById(R.id.button8);
		btnNum8.setOnClickListener(numkeyOnClickListener);

		Button btnNum9 = (Button) findViewById(R.id.button9);
		btnNum9.setOnClickListener(numkeyOnClickListener);

		Button btnNum0 = (Button) findViewById(R.id.button0);
		btnNum0.setOnClickListener(numkeyOnClickListener);

		Button btnXingHao = (Button) findViewById(R.id.btnBackspace);
		btnXingHao.setOnClickListener(backspaceClickListener);
		btnXingHao.setOnLongClickListener(backspaceClickListener);

		// The view with id buttonQuery is relabelled and wired as another number key; querying is
		// done by buttonSure.
		Button btnNum00 = (Button) findViewById(R.id.buttonQuery);
		btnNum00.setText(R.string.NumberKeyDou0);
		btnNum00.setOnClickListener(numkeyOnClickListener);

		Button buttonSure = (Button) findViewById(R.id.buttonSure);
		buttonSure.setText(R.string.btnTextQuery);
		buttonSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rapid repeat taps are dropped so one press does not start overlapping
						// queries.
						if (ButtonUtil.isFastDoubleClick())
						{
							return;
						}
						
						onStockQuery();
					}
				});
	}
	
	 private void initView() {
		 Log.d(TAG, "initView");
		 LinearLayout mLLTitleView = (LinearLayout) findViewById(R.id.linearLayout1);
		 ViewGroup.LayoutParams p = mLLTitleView.getLayoutParams();
		 p.width = mWidth;
		 p.height = mHeight;
		 mLLTitleView.setLayoutParams(p);
		 
		 etInputView = (EditText) findViewById(R.id.etInputView);
		 etInputView.setHint(R.string.StockQueryDialogtvTitle);
		 
		 goodsListView = (ListView) findViewById(R.id.goodsList);
	     
	     // The adapter holds this same list instance, so rows change by editing stockslist and
	     // notifying the adapter.
	     stockslist = new ArrayList<StockRemain>();
	     adapter = new PosMainMoreFuncStockQueryAdapter(mContext, stockslist);
	     goodsListView.setAdapter(adapter);
	                 
	     etInputView.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					// Enter, or key code 160, on key-down runs the query and then clears the box.
					// Returning false still lets the key go on to normal handling.
					if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160) && event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						onStockQuery();
						etInputView.setText(null);
					}	
					
					return false;
				}
			});
	 }
	
	 private void onStockQuery() {
		 itemCode = etInputView.getText().toString().trim();
		 Log.d(TAG, itemCode);
		 
		 // An empty or whitespace-only code marks the input with an error and sends nothing.
		 if (itemCode.length() == 0)
		 {
			 etInputView.setError(mContext.getString(R.string.SaleManDialogEdinputViewErrorState));
			 return;
		 } else {
			 etInputView.setError(null);
		 }
		 
		   
		 try {
				// The bar is shown before the thread starts and is dismissed only from the
				// handler.
				ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
				
				new Thread() {
					public void run() {
						try {
							JSONObject args = new JSONObject();
							CloudUtil cloudutil = new CloudUtil(mContext);
							args.put("AppName", cloudutil.AppName());
							args.put("PKV", cloudutil.PKV());
							args.put("TenantCode", cloudutil.RequestTenantCode());
							args.put("SessionKey", cloudutil.RequestSessionKey());
							// Besides the entered code, the request carries the app, tenant and
							// session values taken from CloudUtil.
							args.put("ItemCode", itemCode);

							stockQueryGetResponse = HttpHelper.RequestWithReturn(
									mContext, "client/clientitems/stockqty", args, stockQueryHandler);
							// On a null reply this thread posts nothing, so the bar closes only if
							// the helper, which was given the handler, sends it a message.
							if (stockQueryGetResponse == null) 
							{
								return;
							}
							
							Message msg = stockQueryHandler.obtainMessage(MessageStockQuerySuccessed);
							stockQueryHandler.sendMessage(msg);
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = MessageStockQueryException;
							msg.obj = e.getMessage();
							stockQueryHandler.sendMessage(msg);
						}
					}
				}.start();
			} catch (Exception ex) {
				ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
			}
	 }
	 
	 private void onStockQuerySuccess() {
		 try {
			 // Rows are cleared and redrawn first, so a reply with no stock leaves an empty list
			 // rather than the previous result.
			 stockslist.clear();
			 adapter.notifyDataSetChanged();
			 
			 // A missing or zero Count shows a failure notice instead of reading Stocks.
			 if (!stockQueryGetResponse.isNull("Count") &&
					 stockQueryGetResponse.getInt("Count") != 0) 
			 {
				 
				 JSONArray stocks = stockQueryGetResponse.getJSONArray("Stocks");
				 
				 for (int i = 0; i < stocks.length(); i++) 
				 {
					 StockRemain mStockRemain = new StockRemain();
					 JSONObject node = stocks.getJSONObject(i);
					 // Each node needs all five fields. A missing one throws JSONException, which
					 // is posted back as an error alert.
					 mStockRemain.ItemCode = node.getString("ItemCode");
					 mStockRemain.ItemName = node.getString("ItemName");
					 Log.d(TAG, mStockRemain.ItemName);
					 mStockRemain.UnitName = node.getString("UnitName");
					 mStockRemain.Specification = node.getString("Specification");
					 mStockRemain.Qty = node.getDouble("Qty");
					 stockslist.add(mStockRemain);
				 }
				 
				 Log.d(TAG, "stockslist size " + stockslist.size());
				 adapter.notifyDataSetChanged();
				 // Scrolls to the last row; e.g. three rows selects position 2.
				 goodsListView.setSelection(stockslist.size() - 1);
			 }else {
				 ShowAlertMessage.ShowAlertDialog(mContext, R.string.StockQueryResultFailure, 3, false);
			}
			
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = MessageStockQueryException;
			msg.obj = e.getMessage();
			stockQueryHandler.sendMessage(msg);
		}
	 }
}

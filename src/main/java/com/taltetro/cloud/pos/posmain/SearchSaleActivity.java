/*
 * Looks up item stock on a server by item code and lets the user pick one result, which is handed
 * back to the activity that launched this one. A query starts from the search button, the Enter
 * key on the field, the name search dialog, or a value pushed by DataObservable. onStockQuery
 * sends the request on a worker thread, getData fills the shared list on the UI thread, and
 * stockQueryHandler refreshes the list view and closes the progress bar. Tapping a row returns its
 * ItemCode with result code 23 and closes the activity.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.observable.DataObservable;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.StockRemain;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CameraProvider;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.scan.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchSaleActivity extends Activity implements Observer {
    private EditText etSearch;
    private ListView lvSearch;
    private TextView tvSearchByName;
    private TextView tvBack;
    private ImageView tvSearch;
    /**
     * Backing store shared with the adapter. It is only cleared and refilled in getData, so the
     * adapter must be notified afterwards for the list view to change.
     */
    private List<StockRemain> list = new ArrayList<>();
    private SearchsaleAdapter adapter;
    private ImageView ivScan;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_searchsale);

        initView();
    }

    private void initView() {
        // Registered here and removed in onDestroy, so update can start a query only while the
        // activity is alive.
        DataObservable.getInstance().addObserver(this);
        mContext = this;
        lvSearch = findViewById(R.id.lvSearch);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        tvSearchByName = findViewById(R.id.tvSearchByName);
        tvBack = findViewById(R.id.tvBack);
        ivScan = findViewById(R.id.ivScan);

        adapter = new SearchsaleAdapter(list, mContext);
        lvSearch.setAdapter(adapter);

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is highlighted only when it differs from the current one, which
                // avoids a redundant redraw.
                if (adapter.getCurrentRow() != position) {
                    adapter.setCurrentRow(position);
                    adapter.notifyDataSetChanged();
                }
                String code = list.get(position).ItemCode;
                // The result goes back on the intent that started this activity, under the "code"
                // extra with result code 23, so the caller must match that code to read it.
                Intent intent = getIntent();
                intent.putExtra("code", code);
                setResult(23, intent);
                finish();
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = etSearch.getText().toString().trim();
                onStockQuery(keyword);
            }
        });
        tvSearchByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's confirmed text is queried exactly like a typed keyword, including
                // the empty-string check in onStockQuery.
                NameSearchDialog dialog = new NameSearchDialog(mContext);
                dialog.listenner = new NameSearchDialog.onSureListenner() {
                    @Override
                    public void onSure(String content) {
                        onStockQuery(content);
                    }
                };
                dialog.show();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                // Only the key-down half of Enter (or key code 160) triggers a search, so one
                // press sends one query. Returning false still lets the field handle the key
                // normally.
                if (((arg1 == KeyEvent.KEYCODE_ENTER) || (arg1 == 160)) && (arg2.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = etSearch.getText().toString().trim();
                    onStockQuery(keyword);
                }
                return false;
            }

        });

        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, its text is cleared after a 100 ms delay and focus
                // is pulled back, so typed or keyed input keeps going into the search field.
                if (!b)    //失去焦点
                {
                    etSearch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etSearch.setText("");
                            etSearch.requestFocus();
                        }
                    }, 100);
                }
            }
        });

        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so one burst of taps opens at most one capture
                // screen.
                if (ButtonUtil.isFastDoubleClick())
                    return;
                if (CameraProvider.hasBackFacingCamera()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CaptureActivity.class);
                    // The capture screen is started with startActivity rather than for a result,
                    // so this click handler reads no reply from it.
                    mContext.startActivity(intent);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "机器没有后置摄像头可用", 1);
                }
            }
        });
    }

    /**
     * These are the message codes this class sends to stockQueryHandler. The handler also accepts
     * 1001 and 1002, which are not sent from this class.
     */
    private static final int MessageStockQuerySuccessed = 0;
    private static final int MessageStockQueryException = -1;


    /***
     * 查询商品库存
     */
    private void onStockQuery(final String code) {
        // An empty keyword marks the field with an error and sends no request. The next non-empty
        // query clears that error.
        if (code.length() == 0) {
            etSearch.setError(this.mContext.getString(R.string.SaleManDialogEdinputViewErrorState));
            return;
        }
        etSearch.setError(null);

        try {
            // The bar is dismissed on success, on an empty result, and on each error message the
            // handler receives.
            ProgressBarUtil.showBar(this.mContext, this.mContext.getString(R.string.ProgressMessageWait));
            // Network work runs off the UI thread. The session values are read from a new
            // CloudUtil on each query, so every request carries the values current at that moment.
            new Thread() {    // 异步处理
                public void run() {
                    try {
                        JSONObject request = new JSONObject();

                        CloudUtil cloudUtil = new CloudUtil(SearchSaleActivity.this.mContext);

                        request.put("AppName", cloudUtil.AppName());

                        request.put("PKV", cloudUtil.PKV());

                        request.put("TenantCode", cloudUtil.RequestTenantCode());

                        request.put("SessionKey", cloudUtil.RequestSessionKey());

                        request.put("ItemCode", code);

                        // The request also receives stockQueryHandler, the same handler this class
                        // uses for its own success and error messages.
                        JSONObject response = HttpHelper.RequestWithReturn(SearchSaleActivity.this.mContext, "client/clientitems/stockqty", request, SearchSaleActivity.this.stockQueryHandler);

                        if (response == null)    // 这里HttpRequest已经报错，返回null
                            return;
                        runOnUiThread(() -> getData(response)); // the list the adapter shows changes on the UI thread
                    } catch (JSONException ex) {
                        // A JSON build failure is reported through the handler because this code
                        // runs off the UI thread and cannot show the dialog directly.
                        Message msg = new Message();
                        msg.what = SearchSaleActivity.MessageStockQueryException;
                        msg.obj = ex.getMessage();
                        SearchSaleActivity.this.stockQueryHandler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception ex) {
            // Only failures while showing the bar or starting the thread land here. JSON errors
            // inside the thread are caught there instead.
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    /***
     *  商品库存查询的响应处理
     */
    @SuppressLint("HandlerLeak")
    private final Handler stockQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the main thread when the activity is constructed, so each
            // message is handled on the UI thread.
            switch (msg.what) {
                case MessageStockQuerySuccessed:
                    etSearch.setText(null);
                    adapter.notifyDataSetChanged();
                    // This scrolls to the last row; for example, with 3 results the selection goes
                    // to index 2.
                    lvSearch.setSelection(list.size() - 1);
                    ProgressBarUtil.dismissBar(mContext);
                    break;
                // Codes 1001 and 1002 are treated like a local exception: the bar closes and
                // msg.obj is shown as an alert.
                case 1001:
                case 1002:
                case MessageStockQueryException:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 3);
                    break;
            }
        }
    };

    private void getData(JSONObject jsonObject) {
        try {
            // Old results are dropped before parsing, so each query replaces the list rather than
            // appending to it.
            list.clear();
            int count = 0;
            // A missing or null Count counts as zero. That shows the no-result alert and skips
            // parsing Stocks.
            if (!jsonObject.isNull("Count"))
                count = jsonObject.getInt("Count");
            if (count == 0) {
                ProgressBarUtil.dismissBar(mContext);
                ShowAlertMessage.showAlertDialogUIMain(this.mContext.getString(R.string.StockQueryResultFailure), (Activity) mContext, 3);
                return;
            }
            // Rows come from the Stocks array, not from Count. For example, Count 5 with 3 array
            // entries gives 3 rows.
            JSONArray mRetArray = jsonObject.getJSONArray("Stocks");
            for (int i = 0; i < mRetArray.length(); i++) {
                StockRemain stockRemain = new StockRemain();
                JSONObject mRetObj = mRetArray.getJSONObject(i);
                // Every field is read with getString or getDouble, which throw on a missing key.
                // One incomplete entry therefore aborts the whole result and reports the error.
                stockRemain.ItemCode = mRetObj.getString("ItemCode");
                stockRemain.ItemName = mRetObj.getString("ItemName");
                stockRemain.UnitName = mRetObj.getString("UnitName");
                stockRemain.catecory = mRetObj.getString("CategoryName");
                stockRemain.vprice = mRetObj.getString("VipPrice");
                stockRemain.vvprice = mRetObj.getString("SpecialPrice");
                stockRemain.salePrice = mRetObj.getString("SalePrice");
                stockRemain.Specification = mRetObj.getString("Specification");
                stockRemain.Qty = mRetObj.getDouble("Qty");
                list.add(stockRemain);
            }
            // The refresh goes through the handler just like the error path, so all success and
            // failure UI updates are made in one place.
            stockQueryHandler.sendMessage(stockQueryHandler.obtainMessage(SearchSaleActivity.MessageStockQuerySuccessed));
        } catch (Exception ex) {
            // Because getData runs on the UI thread, the bar is dismissed here directly. The
            // handler then dismisses it again and shows the message.
            ProgressBarUtil.dismissBar(mContext);
            Message msg = new Message();
            msg.what = SearchSaleActivity.MessageStockQueryException;
            msg.obj = ex.getMessage();
            stockQueryHandler.sendMessage(msg);
        }
    }


    @Override
    public void update(Observable o, Object arg) {
        // The pushed value is shown in the field and queried as is, with the same empty check as a
        // typed keyword.
        etSearch.setText(arg.toString());
        onStockQuery(arg.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters the observer added in initView, so the shared DataObservable stops
        // calling this activity after it is destroyed.
        DataObservable.getInstance().deleteObserver(this);
    }
}

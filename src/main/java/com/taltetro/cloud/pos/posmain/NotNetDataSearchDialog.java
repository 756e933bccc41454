/*
 * Lists the sales bills kept in the local store that are not yet confirmed as uploaded, shows the
 * sale lines of the chosen bill with a totals row, and sends the bills to the server. On creation
 * it loads the pending bills into list, starts a background check that asks the server which of
 * them it already holds, and shows the first bill's lines. The upload button runs
 * commitToServerAll on a worker thread, which posts bills in batches through commitDaa and
 * confirms each batch through checkSuccessBill20, writing new status codes to the local store as
 * it goes. Worker threads report back through myMessageHandler, checkBillHandler or runOnUiThread,
 * and they share list and the two bill-number lists with the UI thread.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotNetDataSearchDialog extends Dialog {

    private Context mContext;

    /**
     * Backing list of the detail adapter for lvFlow: the chosen bill's sale lines plus one
     * trailing totals row. The adapter holds this same list object, so it is cleared and refilled
     * in place, never replaced.
     */
    public ArrayList<SaleFlow> mArraySaleFlow;

    private TextView tvTime;
    private Button btnUpload;

    /**
     * billAdapter shows list in lvOrderNum and is only created in initData, so it is null until
     * then; adapter shows mArraySaleFlow and is created in initView.
     */
    private ReturnRecentAdapter billAdapter;
    private ReturnByBillFlowAdapter adapter;

    private ListView lvFlow;
    private ListView lvBill;
    private ListView lvOrderNum;

    private PosMainActivity posMain;

    /**
     * Running quantity and money sums, reset and rebuilt by each onQuery call before the totals
     * row is made from them.
     */
    private double no = 0;
    private double money = 0;

    private String currentNum = "";

    /**
     * Pending bills from the local store, filled in place by
     * NotNetDbSQLite.queryNotNetWrongVBillNo. Row positions in lvOrderNum and the batch index
     * ranges of commitDaa and checkSuccessBill20 both index straight into it.
     */
    private ArrayList<NotNetBill> list = new ArrayList<NotNetBill>();

    /**
     * Bill numbers from the server check: numbers from the UpBillNo array go to existBillInfo,
     * numbers from the BillNo array go to notExistBillInfo. Worker threads fill them, and both are
     * cleared at the start of each check.
     */
    private ArrayList<String> notExistBillInfo = new ArrayList<String>();
    private ArrayList<String> existBillInfo = new ArrayList<String>();

    /**
     * Code that makes myMessageHandler reload list from the store and redraw both lists; public so
     * code outside this class can send it to the handler.
     */
    public static final int RefreshAdapter = 10010;
    private int uploaNum = 0;
    private int wrongNum = 0;

    /**
     * @param them    样式
     * @param context Context
     * @param msMain  posMainActivity对象
     */
    public NotNetDataSearchDialog(int them, Context context, PosMainActivity msMain) {
        // The theme id goes to Dialog; posMain supplies the session values through mUtil and the
        // runOnUiThread used by the upload thread.
        super(context, them);
        this.mContext = context;
        mArraySaleFlow = new ArrayList<>();
        this.posMain = msMain;
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the dialog. Every message first dismisses the progress bar, whatever its code.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case 1000:
                    // A count of "-1" shows nothing; any other value is shown as the uploaded
                    // count and the dialog closes.
                    if ("-1".equals(msg.obj)) {
                        break;
                    }
                    ShowAlertMessage.ShowAlertDialog(mContext, "上传成功" + msg.obj + "单", 1);
                    dismiss();
                    break;
                case 1001:
                // toString is called on obj, so whoever sends these codes must set obj.
                case 1002:
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 1);
                    break;
                case RefreshAdapter:
                    if (billAdapter != null) {
                        try {
                            // Refills list in place from the local store before the bill list
                            // redraws, so status changes written by the upload show up.
                            NotNetDbSQLite.queryNotNetWrongVBillNo(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        billAdapter.notifyDataSetChanged();
                    }

                    if (adapter != null) {
                        // When nothing is pending any more, the detail pane is emptied, totals row
                        // included.
                        if (list.size() <= 0) {
                            mArraySaleFlow.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Largest number of bills in one upload request. Batch i covers list indices i*NUM up to
     * i*NUM+count-1.
     */
    public static final int NUM = 20;
    /**
     * Bills not yet sent by commitToServerAll. It is a field so the progress runnable can read it,
     * and that runnable reads the value current when it runs on the UI thread.
     */
    int remaincount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_returnbybill2);
        // initView must run first: initData uses lvOrderNum, and through onQuery it uses tvTime,
        // lvFlow and adapter.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //离线：显示全部未上传成功订单
        try {
            // The background server check only starts when there is at least one pending bill to
            // ask about.
            NotNetDbSQLite.queryNotNetWrongVBillNo(list);
            if (list.size() > 0) {
                checkSuccessBill();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        billAdapter = new ReturnRecentAdapter(mContext, list, 1);
        lvOrderNum.setAdapter(billAdapter);
        TextView tvSearch = (TextView) findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开搜索界面
                new NotNetAllDataSearchDialog(R.style.MyTransparent, mContext, posMain, myMessageHandler).show();
            }
        });

        // With no pending bills the detail pane stays empty and no row is selected.
        if (list.size() <= 0) {//离线：list有值时，加载单据信息
            return;
        }
        // Selects the first bill and shows its lines, so the detail pane always matches the
        // selected row.
        billAdapter.setCurrentRow(0);
        billAdapter.notifyDataSetChanged();
        onQuery(list.get(0).billNo, 0);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lvFlow = (ListView) findViewById(R.id.lvFlow);
        lvOrderNum = (ListView) findViewById(R.id.lvOrderNum);
        tvTime = (TextView) findViewById(R.id.tvTime);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        adapter = new ReturnByBillFlowAdapter(mContext, mArraySaleFlow, 0);
        lvFlow.setAdapter(adapter);

        lvOrderNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查询单据信息
                if (TextUtils.isEmpty(list.get(position).billNo)) {
                    return;
                }
                // Redraws only when the selection moves, but reloads the detail every time so the
                // lines and totals are fresh.
                if (billAdapter.getCurrentRow() != position) {
                    billAdapter.setCurrentRow(position);
                    billAdapter.notifyDataSetChanged();
                }
                onQuery(list.get(position).billNo, position);
            }
        });

        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //上传
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces the button so one tap cannot start two upload threads over the same
                // list.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }

                if (list.size() <= 0) {
                    //离线：无订单信息
                    return;
                }

                // Puts the detail pane back to the first bill before the upload thread starts; the
                // highlighted row in billAdapter is left as it is.
                onQuery(list.get(0).billNo, 0);

                upload();
            }
        });
    }

    /**
     * Shows the progress bar on the UI thread, then does all network and database work on a new
     * thread. The bar is closed later by a handler message or by runOnUiThread.
     */
    private void upload() {
        ProgressBarUtil.showBar(mContext, "正在上传, 请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                commitToServerAll();
            }
        }).start();
    }

    /**
     * 根据单号查询单据明细
     *
     * @param num 单号
     */
    private void onQuery(final String num, int currentRow) {
        try {
            mArraySaleFlow.clear();
            money = 0;
            no = 0;

            NotNetDbSQLite.queryNotNetWrongSaleFlows(mArraySaleFlow, num);
            for (SaleFlow bill : mArraySaleFlow) {
                money += bill.SaleMoney;
                no += bill.SaleQty;
            }
            // The totals row is always added, even for a bill with no lines, so the detail list
            // never has fewer than one row.
            SaleFlow sf = new SaleFlow();
            sf.SaleMoney = ExtFunc.round(money, 2);
            sf.SaleQty = no;

            mArraySaleFlow.add(sf);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(list.get(currentRow).Date);
            adapter.notifyDataSetChanged();
            // The ListView is resized after each reload so that it is as tall as all its rows.
            setListViewHeight(lvFlow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onQuery: reloads bill num's lines, adds a totals row and shows the date of
     * list entry currentRow.
     */
    private void onQueryNoFind(final String num, int currentRow) {
        try {
            mArraySaleFlow.clear();
            money = 0;
            no = 0;
            NotNetDbSQLite.queryNotNetWrongSaleFlows(mArraySaleFlow, num);
            for (SaleFlow bill : mArraySaleFlow) {
                money += bill.SaleMoney;
                no += bill.SaleQty;
            }
            SaleFlow sf = new SaleFlow();
            sf.SaleMoney = ExtFunc.round(money, 2);
            sf.SaleQty = no;

            mArraySaleFlow.add(sf);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(list.get(currentRow).Date);
            adapter.notifyDataSetChanged();
            setListViewHeight(lvFlow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ListView的高度 根据孩子的多少设置
     *
     * @param listView listview
     */
    private void setListViewHeight(ListView listView) {
        // Sets the ListView height to the sum of its rows plus the dividers between them. With no
        // adapter it returns and leaves the height as it is.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            // getView is called with null, so every row is inflated anew just for measuring.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider fewer than rows. Example: 3 rows of 40 px and a 2 px divider give 120 + 2*2
        // = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
        listView.setLayoutParams(params);
    }


    /**
     * 提交订单到服务器
     *
     * @param oldBill : 单据信息
     */
    private void commitToServer(NotNetBill oldBill) {
        // Sends the bill under its own stored number.
        this.commitToServer(oldBill, false, oldBill.billNo);
    }


    /**
     * 提交订单到服务器
     *
     * @param bill      ：单据信息
     * @param isReplace ：是否替换预设单号
     * @param billNo    ：替换的单号
     */
    private void commitToServer(NotNetBill bill, Boolean isReplace, String billNo) {
        // Builds and posts a one-bill upload. Sale and pay lines are always read by bill.billNo,
        // even when a different number is sent. On a "1" commit status the bill is stored as "W"
        // with status 1 and code 1000 is posted with no count; JSON and other errors post code
        // 1002 with the error text.
        try {
            JSONObject postData = new JSONObject();
            JSONArray billList = new JSONArray();

            JSONObject jbillobj = new JSONObject();  //billList数组对象
            JSONArray jsaleFlows = new JSONArray();  //billList数组对象的saleFlows
            JSONArray jpayFlows = new JSONArray();  //billList数组对象的payFlows

            ArrayList<PayFlow> payflows = new ArrayList<PayFlow>();
            NotNetDbSQLite.queryNotNetPayFlows(payflows, bill.billNo);
            ArrayList<SaleFlow> saleflows = new ArrayList<SaleFlow>();
            NotNetDbSQLite.queryNotNetSaleFlows(saleflows, bill.billNo);

            int j = 0;
            int k = 0;
            jbillobj.put("BranchId", bill.BranchId); //门店ID
            // isReplace changes only the BillNo sent to the server. The local rows are still
            // looked up and updated under bill.billNo.
            if (isReplace) {
                jbillobj.put("BillNo", billNo);           //单号
            } else {
                jbillobj.put("BillNo", bill.billNo);
            }
            jbillobj.put("ClientCode", bill.ClientCode); //收银机号
            jbillobj.put("SaleWay", bill.SaleWay);
            jbillobj.put("OperDate", bill.Date); //单据日期
            jbillobj.put("SaleMoney", bill.SaleMoney); //总销售额
            // Member and source fields are left out of the JSON when empty.
            if (!TextUtils.isEmpty(bill.HexMemberId)) {
                jbillobj.put("HexMemberId", bill.HexMemberId); //会员号
            }


            if (!TextUtils.isEmpty(bill.SourceHexId)) {
                jbillobj.put("SourceHexId", bill.SourceHexId); //退货单不可为空
            }


            if (!TextUtils.isEmpty(bill.SourceBillNo)) {
                jbillobj.put("SourceBillNo", bill.SourceBillNo); //退货单不可为空
            }

            //遍历SaleFlow 最里层
            for (SaleFlow data : saleflows) {
                JSONObject jsaleFlowsobj = new JSONObject();
                // Sale lines are sent with RowNo one higher than stored; pay lines, below, are
                // sent with RowNo as stored.
                jsaleFlowsobj.put("RowNo", data.RowNo + 1);
                // The item id is sent as lowercase hex, e.g. 255 becomes "ff".
                jsaleFlowsobj.put("HexItemId", Long.toHexString(data.ItemId)); //商品ID
                jsaleFlowsobj.put("ItemCode", data.ItemCode); //商品编码
                jsaleFlowsobj.put("OriginalPrice", data.OriginalPrice); //原来价格
                jsaleFlowsobj.put("Price", data.SalePrice);//现在价格
                jsaleFlowsobj.put("Qty", data.SaleQty);//销售数量
                jsaleFlowsobj.put("Amount", data.SaleMoney);//销售金额
                // The enum's ordinal is sent, so reordering the DiscountType constants changes the
                // numbers the server receives.
                jsaleFlowsobj.put("DiscountType", data.DiscountType.ordinal());//折扣类型
                // A salesman id of 0 means none, and the key is left out.
                if (data.SalesmanId != 0L) {
                    jsaleFlowsobj.put("SalesmanId", data.SalesmanId);//业务员工
                }
                jsaleFlows.put(j, jsaleFlowsobj);
                j++;
            }
            jbillobj.put("SaleFlows", jsaleFlows);

            for (PayFlow data : payflows) {
                JSONObject jpayFlowsobj = new JSONObject();
                jpayFlowsobj.put("RowNo", data.RowNo);
                jpayFlowsobj.put("PayFlag", data.PayFlag); //应付还是应收
                jpayFlowsobj.put("PaymentId", data.PaymentId);
                jpayFlowsobj.put("CurrencyId", data.CurrencyId);
                // Payment type 8 adds PayScore and always adds PayCardNo; type 2 adds payOrderNo.
                // The check below writes PayCardNo again under the same key when it is non-empty.
                if (data.PaymentId == 8) {
                    jpayFlowsobj.put("PayScore", data.payScore);
                    jpayFlowsobj.put("PayCardNo", data.PayCardNo);
                }
                if (data.PaymentId == 2) {
                    jpayFlowsobj.put("payOrderNo", data.payOrderNo);
                }
                jpayFlowsobj.put("CurrencyRate", data.CurrencyRate);
                // PayCardNo must not be null here, because length() is called on it.
                if (data.PayCardNo.length() > 0) {
                    jpayFlowsobj.put("PayCardNo", data.PayCardNo);
                }
                //有找零时PayAmt扣除找零金额
                double amt = 0;
                // The amount sent is net of change. Example: PayAmt 100 with ChgAmount 3.5 sends
                // 96.5.
                if (data.ChgAmount != 0D) {
                    amt = data.PayAmt - data.ChgAmount;
                    jpayFlowsobj.put("PayAmt", amt);
                } else {
                    jpayFlowsobj.put("PayAmt", data.PayAmt);
                }
                jpayFlows.put(k, jpayFlowsobj);
                k++;
            }
            jbillobj.put("PayFlows", jpayFlows);

            billList.put(jbillobj);

            // Session fields from posMain.mUtil go with every upload request.
            postData.put("AppName", posMain.mUtil.AppName());
            postData.put("PKV", posMain.mUtil.PKV());
            postData.put("TenantCode", posMain.mUtil.RequestTenantCode());
            postData.put("SessionKey", posMain.mUtil.RequestSessionKey());
            postData.put("BillList", billList);

            // The handler is passed to HttpHelper along with the request. A null response ends the
            // method with no message sent from here.
            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/billoffcommit", postData, myMessageHandler, true);
            if (jsonResponse == null) {
                return;
            }

            // getString throws JSONException when ReturnBillCommitStatus is missing, which leads
            // to the 1002 path below.
            if (jsonResponse.getString("ReturnBillCommitStatus").equals("1")) {
                NotNetDbSQLite.updataNotNetBill("W", 1, bill.billNo);
                Message message = myMessageHandler.obtainMessage();
                message.what = 1000;
                myMessageHandler.sendMessage(message);
            }
        } catch (JSONException exp) {

            // Both catch branches post code 1002 with the exception text, so myMessageHandler
            // closes the progress bar and shows an alert.
            Message message = myMessageHandler.obtainMessage();
            message.what = 1002;
            message.obj = exp.toString();
            myMessageHandler.sendMessage(message);

            return;
        } catch (Exception exp) {
            Message message = myMessageHandler.obtainMessage();
            message.what = 1002;
            message.obj = exp.toString();
            myMessageHandler.sendMessage(message);
        }
    }

    /**
     * 提交
     *
     * @param i           批次下标
     * @param remaincount 上传数量
     * @param num         检查失败时返回的默认值
     */
    private int commitDaa(int i, int remaincount, int num) throws Exception {
        JSONObject postData = new JSONObject();
        JSONArray billList = new JSONArray();
        // Example: i = 2 and remaincount = 5 cover list indices 40 to 44.
        for (int p = i * NUM; p < i * NUM + remaincount; p++) {
            JSONObject jbillobj = new JSONObject();  //billList数组对象
            JSONArray jsaleFlows = new JSONArray();  //billList数组对象的saleFlows
            JSONArray jpayFlows = new JSONArray();  //billList数组对象的payFlows

            ArrayList<PayFlow> payflows = new ArrayList<PayFlow>();
            NotNetDbSQLite.queryNotNetPayFlows(payflows, list.get(p).billNo);
            ArrayList<SaleFlow> saleflows = new ArrayList<SaleFlow>();
            NotNetDbSQLite.queryNotNetSaleFlows(saleflows, list.get(p).billNo);

            int j = 0;
            int k = 0;
            jbillobj.put("BranchId", list.get(p).BranchId); //门店ID
            jbillobj.put("BillNo", list.get(p).billNo);           //单号
            jbillobj.put("ClientCode", list.get(p).ClientCode); //收银机号
            jbillobj.put("SaleWay", list.get(p).SaleWay);
            jbillobj.put("OperDate", list.get(p).Date); //单据日期
            jbillobj.put("SaleMoney", list.get(p).SaleMoney); //总销售额
            if (!TextUtils.isEmpty(list.get(p).HexMemberId)) {
                jbillobj.put("HexMemberId", list.get(p).HexMemberId); //会员号
            }


            if (!TextUtils.isEmpty(list.get(p).SourceHexId)) {
                jbillobj.put("SourceHexId", list.get(p).SourceHexId); //退货单不可为空
            }


            if (!TextUtils.isEmpty(list.get(p).SourceBillNo)) {
                jbillobj.put("SourceBillNo", list.get(p).SourceBillNo); //退货单不可为空
            }


            //遍历SaleFlow 最里层
            for (SaleFlow data : saleflows) {
                JSONObject jsaleFlowsobj = new JSONObject();
                jsaleFlowsobj.put("RowNo", data.RowNo + 1);
                jsaleFlowsobj.put("HexItemId", Long.toHexString(data.ItemId)); //商品ID
                jsaleFlowsobj.put("ItemCode", data.ItemCode); //商品编码
                jsaleFlowsobj.put("OriginalPrice", data.OriginalPrice); //原来价格
                jsaleFlowsobj.put("Price", data.SalePrice);//现在价格
                jsaleFlowsobj.put("Qty", data.SaleQty);//销售数量
                jsaleFlowsobj.put("Amount", data.SaleMoney);//销售金额
                jsaleFlowsobj.put("DiscountType", data.DiscountType.ordinal());//折扣类型
                if (data.SalesmanId != 0L) {
                    jsaleFlowsobj.put("SalesmanId", data.SalesmanId);//业务员工
                }
                jsaleFlows.put(j, jsaleFlowsobj);
                j++;
            }
            jbillobj.put("SaleFlows", jsaleFlows);

            for (PayFlow data : payflows) {
                JSONObject jpayFlowsobj = new JSONObject();
                jpayFlowsobj.put("RowNo", data.RowNo);
                jpayFlowsobj.put("PayFlag", data.PayFlag); //应付还是应收
                jpayFlowsobj.put("PaymentId", data.PaymentId);
                jpayFlowsobj.put("CurrencyId", data.CurrencyId);
                if (data.PaymentId == 8) {
                    jpayFlowsobj.put("PayScore", data.payScore);
                    jpayFlowsobj.put("PayCardNo", data.PayCardNo);
                }
                if (data.PaymentId == 2) {
                    jpayFlowsobj.put("payOrderNo", data.payOrderNo);
                }
                jpayFlowsobj.put("CurrencyRate", data.CurrencyRate);
                if (data.PayCardNo.length() > 0) {
                    jpayFlowsobj.put("PayCardNo", data.PayCardNo);
                }
                //有找零时PayAmt扣除找零金额
                double amt = 0;
                if (data.ChgAmount != 0D) {
                    amt = data.PayAmt - data.ChgAmount;
                    jpayFlowsobj.put("PayAmt", amt);
                } else {
                    jpayFlowsobj.put("PayAmt", data.PayAmt);
                }
                jpayFlows.put(k, jpayFlowsobj);
                k++;
            }
            jbillobj.put("PayFlows", jpayFlows);

            billList.put(jbillobj);

        }
        postData.put("AppName", posMain.mUtil.AppName());
        postData.put("PKV", posMain.mUtil.PKV());
        postData.put("TenantCode", posMain.mUtil.RequestTenantCode());
        postData.put("SessionKey", posMain.mUtil.RequestSessionKey());
        postData.put("BillList", billList);

        JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/billoffcommit", postData, myMessageHandler, true);
        if (jsonResponse == null) {
            return -1;
        }
        // SuccessBillNo is a comma-separated string. Each number is updated inside one
        // transaction. If an update throws, the exception reaches commitToServerAll, whose general
        // catch rolls the transaction back.
        if (!TextUtils.isEmpty(jsonResponse.optString("SuccessBillNo"))) {
            String[] split = jsonResponse.optString("SuccessBillNo").split(",");

            NotNetDbSQLite.myBeginTransaction();
            for (String s : split) {
                NotNetDbSQLite.updataNotNetBill("W", 10, s);
            }
            NotNetDbSQLite.myCommitTransaction();
        }

        try {
            // Waits one second before the confirming request; an interruption is printed and the
            // wait is cut short.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The batch result is the confirmed count from the check, not the SuccessBillNo count.
        num = checkSuccessBill20(i, remaincount, num);

        return num;

    }

    /**
     * 提交到服务器
     */
    private void commitToServerAll() {
        try {
            remaincount = list.size();
            int i = 0;
            boolean b = true;
            int num = 0;
            do {
                //计算这次要处理的数量
                int remaincount0 = remaincount > NUM ? NUM : remaincount;
                int num1 = commitDaa(i, remaincount0, 0);
                // A batch with no confirmed bills stops the upload: a toast is shown and the bar
                // is closed on the UI thread. Status already written for earlier batches stays, no
                // 1000 message is sent and the dialog stays open.
                if (num1 == 0) {
                    posMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "数据上传失败，请联系检查后台商品是否被删除或联系客服！", Toast.LENGTH_LONG).show();
                            ProgressBarUtil.dismissBar();
                        }
                    });
                    return;
                }
                num += num1;
                remaincount = remaincount - remaincount0;
                if (remaincount <= 0) {
                    b = false;
                } else {
                    i++;
                }
                Thread.sleep(100);
                // Progress text shows how many bills are left after this batch.
                posMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBarUtil.setMessage("正在上传, 剩余数目:" + remaincount + "条");
                    }
                });
            } while (b);
            Message message = myMessageHandler.obtainMessage();
            message.what = 1000;
            message.obj = "" + num;
            myMessageHandler.sendMessage(message);
        } catch (JSONException e) {
            Message message = myMessageHandler.obtainMessage();
            message.what = 1002;
            message.obj = e.toString();
            myMessageHandler.sendMessage(message);
        } catch (Exception exp) {

            NotNetDbSQLite.myRollbackTransaction();

            Message message = myMessageHandler.obtainMessage();
            message.what = 1002;
            message.obj = exp.toString();
            myMessageHandler.sendMessage(message);
        } finally {

            // Runs on every exit, including the early return after a failed batch, so the store is
            // released each time.
            NotNetDbSQLite.myRelase();

        }

    }

    /**
     * 一次上传20条时, 检查上传后单据状态
     *
     * @param i           批次下标
     * @param remaincount 本次处理的数量
     * @param num         无成功单据时的返回值
     * @return 成功单据数, 请求无响应时为-1
     */
    public int checkSuccessBill20(int i, int remaincount, int num) {
        try {
            JSONObject postData = HttpHelper.getPostJson();
            JSONArray jarrNo = new JSONArray();
            for (int p = i * NUM; p < i * NUM + remaincount; p++) {
                jarrNo.put(list.get(p).billNo);
            }
            postData.put("UpBillNo", jarrNo);
            JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/GetBillCheckUpLoadData", postData, checkBillHandler, true);
            if (jsonResponse == null) {
                Log.d("CheckSuccessBill", "jsonResponse = null");
                Message message = checkBillHandler.obtainMessage();
                message.what = 1002;
                checkBillHandler.sendMessage(message);
                return -1;
            }
            Log.d("CheckSuccessBill", "jsonResponse = " + jsonResponse.toString());
            // Clears the shared lists so numbers from an earlier check are not applied again.
            notExistBillInfo.clear();
            existBillInfo.clear();

            JSONArray jsonExistArray = jsonResponse.optJSONArray("UpBillNo");
            JSONArray jsonNotExistArray = jsonResponse.optJSONArray("BillNo");
            if (jsonExistArray != null && jsonExistArray.length() > 0) {
                for (int j = 0; j < jsonExistArray.length(); j++) {

                    // Entries that are not strings throw ClassCastException, which the general
                    // catch below turns into a 1002 toast.
                    existBillInfo.add((String) jsonExistArray.get(j));
                }
            }
            if (jsonNotExistArray != null && jsonNotExistArray.length() > 0) {
                for (int j = 0; j < jsonNotExistArray.length(); j++) {

                    notExistBillInfo.add((String) jsonNotExistArray.get(j));
                }
            }
            if (existBillInfo.size() > 0) {
                updateExistBillInfo();
                num = existBillInfo.size();
            }
            if (notExistBillInfo.size() > 0) {
                dealNotExistBill();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Message message = checkBillHandler.obtainMessage();
            message.what = 1002;
            message.obj = exp.toString();
            checkBillHandler.sendMessage(message);
        }
        return num;
    }


    /**
     * 检查单据上传状态(子线程)
     */
    private void checkSuccessBill() {
        new Thread() {
            @Override
            public void run() {
                JSONObject postData = new JSONObject();
                try {
                    JSONArray jarrNo = new JSONArray();
                    //遍历
                    for (NotNetBill bill : list) {
                        jarrNo.put(bill.billNo);
                    }
                    postData.put("UpBillNo", jarrNo);
                    postData.put("AppName", posMain.mUtil.AppName());
                    postData.put("PKV", posMain.mUtil.PKV());
                    postData.put("TenantCode", posMain.mUtil.RequestTenantCode());
                    postData.put("SessionKey", posMain.mUtil.RequestSessionKey());
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/GetBillCheckUpLoadData", postData, checkBillHandler, true);
                    if (jsonResponse == null) {
                        Log.d("CheckSuccessBill", "jsonResponse = null");
                        Message message = checkBillHandler.obtainMessage();
                        message.what = 1002;
                        checkBillHandler.sendMessage(message);
                        return;
                    }
                    Log.d("CheckSuccessBill", "jsonResponse = " + jsonResponse.toString());
                    notExistBillInfo.clear();
                    existBillInfo.clear();

                    JSONArray jsonExistArray = jsonResponse.optJSONArray("UpBillNo");
                    JSONArray jsonNotExistArray = jsonResponse.optJSONArray("BillNo");
                    if (jsonExistArray != null && jsonExistArray.length() > 0) {
                        for (int i = 0; i < jsonExistArray.length(); i++) {

                            existBillInfo.add((String) jsonExistArray.get(i));
                        }
                    }
                    if (jsonNotExistArray != null && jsonNotExistArray.length() > 0) {
                        for (int i = 0; i < jsonNotExistArray.length(); i++) {

                            notExistBillInfo.add((String) jsonNotExistArray.get(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = checkBillHandler.obtainMessage();
                    message.what = 1002;
                    message.obj = e.toString();
                    checkBillHandler.sendMessage(message);
                    return;
                }
                // Code 1000 is only sent after both arrays have been read without error.
                Message message = checkBillHandler.obtainMessage();
                message.what = 1000;
                checkBillHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Handles the results of the server check and its errors on the looper of the thread that
     * builds the dialog. Like myMessageHandler, it closes the progress bar for every message.
     */
    private Handler checkBillHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);

            switch (msg.what) {
                case 1000:
                    // Confirmed bills are written to the store here on the handler's thread, and
                    // then the bill list redraws.
                    if (existBillInfo.size() > 0) {
                        updateExistBillInfo();
                        billAdapter.notifyDataSetChanged();
                    }
                    if (notExistBillInfo.size() > 0) {
                        dealNotExistBill();

                    }
                    break;
                case 1001:
                    // 1001 and 1002 show obj in a toast; a 1002 sent after a null response carries
                    // no obj.
                    Toast.makeText(mContext, "网络错误，信息:" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 1002:
                    Toast.makeText(mContext, "网络异常,信息:" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores each confirmed number as "Y" with status 10. A failure on one number is printed and
     * the loop goes on to the next.
     */
    private void updateExistBillInfo() {
        for (int i = 0; i < existBillInfo.size(); i++) {
            try {
                NotNetDbSQLite.updataNotNetBill("Y", 10, existBillInfo.get(i));    //更新为成功
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises the status of each unconfirmed bill by one and keeps its Done value; for example,
     * status 2 becomes 3. Numbers that find no bill in the store are skipped. Any exception stops
     * the remaining updates and is printed.
     */
    private void dealNotExistBill() {
        try {
            ArrayList<NotNetBill> notExistBill = new ArrayList<NotNetBill>();
            for (String noBill : notExistBillInfo) {
                NotNetBill tempBill = NotNetDbSQLite.queryNotNetWrongBillNo(noBill);
                if (tempBill != null) {
                    notExistBill.add(tempBill);
                }
            }
            for (NotNetBill bill : notExistBill) {
                //未成功状态+1
                NotNetDbSQLite.updataNotNetBill(bill.Done, bill.Status + 1, bill.billNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

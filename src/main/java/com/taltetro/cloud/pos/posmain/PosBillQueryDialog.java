/*
 * Looks up a finished bill on the server by its number, shows its sale lines and payment lines in
 * two lists, and can reprint it. The query and the print each run on their own worker thread and
 * report back through one Handler. That Handler refreshes the list adapters, hides the progress
 * bar and shows error alerts. A visible ProgressBarUtil.progressBar is treated as "busy", so a new
 * query or print is refused while one is showing. Printing reads mQueryBillInfo and the two lists
 * left by the last successful query, so a query has to come first. The previous/next controls step
 * a 21-digit bill number by one and query it.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.print.Printer;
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

public class PosBillQueryDialog extends Dialog implements View.OnClickListener {
    private PosMainActivity posMain;

    /**
     * Outcome codes for the print thread; the query path in this class sends 1000 on success and
     * 1002 on failure, so these values must stay distinct from those.
     */
    private final int MESSAGE_PRINTER_SUCCESS = 11;
    private final int MESSAGE_PRINTER_FAILED = 12;

    private EditText etBillNo = null;
    /**
     * A single instance is overwritten field by field by each successful query and later read by
     * the print thread, so after a failed query it still holds the last good bill.
     */
    private BillInfo mQueryBillInfo = new BillInfo();
    /**
     * Backing lists shared with the two adapters; the query thread never fills them directly but
     * swaps contents through a Runnable posted to myMessageHandler.
     */
    private final ArrayList<SaleFlow> mArraySaleFlow = new ArrayList<>();
    private final ArrayList<PayFlow> mArrayPayFlow = new ArrayList<>();
    private PosBillQuerySaleFlowListAdapter mAdapterSaleFlow = null;
    private PosBillQueryPayFlowListAdapter mAdapterPayFlow = null;
    private Printer mPrinter = new Printer();

    /**
     * Applied to the root layout's LayoutParams in onCreate to size the dialog.
     */
    private int mIntWidth;
    private int mIntHeight;

    /**
     * Every branch dismisses the progress bar, which is what lets the next query or print start.
     * Error branches call msg.obj.toString(), so senders of 1001, 1002 and MESSAGE_PRINTER_FAILED
     * must set obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // The posted Runnable that refills the lists was queued on this same Handler
                    // before message 1000, so by the time these notifications run, the adapters
                    // already see the new rows.
                    mAdapterSaleFlow.notifyDataSetChanged();
                    mAdapterPayFlow.notifyDataSetChanged();
                    ProgressBarUtil.dismissBar();
                    break;
                case 1001:
                case 1002:
                    // A failed lookup empties both lists so rows from an earlier bill are not left
                    // on screen under the new bill number.
                    mArraySaleFlow.clear();
                    mArrayPayFlow.clear();
                    mAdapterSaleFlow.notifyDataSetChanged();
                    mAdapterPayFlow.notifyDataSetChanged();

                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(getContext(), msg.obj.toString(), 3);
                    break;
                case MESSAGE_PRINTER_SUCCESS:
                    ProgressBarUtil.dismissBar();
                    break;
                case MESSAGE_PRINTER_FAILED:
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(getContext(), msg.obj.toString(), 3);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Only stores the size and the owning activity; views are looked up and wired in onCreate.
     */
    public PosBillQueryDialog(Context context, int themeResId, PosMainActivity posMain, int intWidth, int intHeight) {
        super(context, themeResId);
        mIntWidth = intWidth;
        mIntHeight = intHeight;
        this.posMain = posMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_billquery);
        // Only the cancel button or the back key can close the dialog, so a stray tap cannot drop
        // an open query.
        this.setCanceledOnTouchOutside(false);

        LinearLayout dialogLayoutRoot = (LinearLayout) this.findViewById(R.id.layoutBillQuery);
        ViewGroup.LayoutParams pm1 = dialogLayoutRoot.getLayoutParams();
        pm1.width = mIntWidth;
        pm1.height = mIntHeight;
        dialogLayoutRoot.setLayoutParams(pm1);

        etBillNo = (EditText) this.findViewById(R.id.editTextBillNo);
        etBillNo.setText("");
        // Seeds previous/next stepping from the activity's current bill number with dashes
        // stripped; stepping only works if the result is exactly 21 characters.
        currentQueryBillNo = posMain.mCurrentBillNo;
        currentQueryBillNo = currentQueryBillNo.replaceAll("-", "");

        // Both views route to onClick, which casts the view to TextView, so these ids must be
        // TextViews or subclasses of it.
        this.findViewById(R.id.PreBillNo).setOnClickListener(this);
        this.findViewById(R.id.nextBillNo).setOnClickListener(this);

        Button btnQuery = (Button) this.findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that follows too quickly, so one press does not start two
                // queries.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                onQuery();
            }
        });

        Button btnPrint = (Button) this.findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                onPrint();
            }
        });

        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mArraySaleFlow.clear();
        mArrayPayFlow.clear();

        mAdapterSaleFlow = new PosBillQuerySaleFlowListAdapter(getContext(), mArraySaleFlow);
        mAdapterPayFlow = new PosBillQueryPayFlowListAdapter(getContext(), mArrayPayFlow);

        ListView listViewSaleFlow = (ListView) this.findViewById(R.id.listviewSaleFlow);
        ListView listViewPayFlow = (ListView) this.findViewById(R.id.listviewPayFlow);

        listViewSaleFlow.setAdapter(mAdapterSaleFlow);
        listViewPayFlow.setAdapter(mAdapterPayFlow);
    }


    /**
     * Validates the input, marks the dialog busy with the progress bar, then builds the request,
     * calls the server and parses the bill on a new thread. Results reach the UI only through
     * myMessageHandler.
     */
    private synchronized void onQuery() {
        final String billNo = etBillNo.getText().toString();

        // Whitespace-only input counts as empty, but the untrimmed text is what gets sent as
        // BillNo.
        if (billNo.trim().length() == 0) {
            Toast.makeText(getContext(), R.string.BillQueryBillNoNotInput, Toast.LENGTH_SHORT).show();
            return;
        }

        // A showing progress bar means a query or print is still running, so this request is
        // dropped without any message.
        if (ProgressBarUtil.progressBar != null) {
            return;
        }

        ProgressBarUtil.showBar(getContext(), getContext().getString(R.string.ProgressMessageWait));

        new Thread() {
            @Override
            public void run() {
                try {
                    // The request carries the app and session identity fields plus the bill
                    // number.
                    CloudUtil cloudUtil = new CloudUtil(getContext());
                    JSONObject jsonSend = new JSONObject();
                    jsonSend.put("AppName", cloudUtil.AppName());
                    jsonSend.put("PKV", cloudUtil.PKV());
                    jsonSend.put("TenantCode", cloudUtil.RequestTenantCode());
                    jsonSend.put("SessionKey", cloudUtil.RequestSessionKey());
                    jsonSend.put("BillNo", billNo);

                    JSONObject respJsonResult = HttpHelper.RequestWithReturn(getContext(), "client/clientbill/query", jsonSend, myMessageHandler);

                    // On a null result this thread ends without sending anything itself;
                    // HttpHelper was handed myMessageHandler for its own reporting.
                    if (respJsonResult == null){
                        return;
                    }

                    // Rows are parsed into local lists first, so a JSONException partway through
                    // never leaves half a bill in the adapter-backed lists.
                    final ArrayList<SaleFlow> saleFlows = new ArrayList<>();
                    final ArrayList<PayFlow> payFlows = new ArrayList<>();

                    JSONObject JsonBill = respJsonResult.getJSONObject("Bill");
                    mQueryBillInfo.BillNo = JsonBill.getString("BillNo");
                    mQueryBillInfo.SaleWay = PosEnumSellWay.getEnum(JsonBill.getInt("SaleWay"));
                    mQueryBillInfo.SaleMoney = JsonBill.getDouble("SaleMoney");

                    // A key that is missing entirely makes get() throw JSONException, which ends
                    // in message 1002. Only an explicit null falls back to 0. A present value is
                    // read as hex, so "1F" becomes 31.
                    if((JsonBill.get("HexMemberId") == JSONObject.NULL) || (JsonBill.isNull("HexMemberId")))
                    {
                        mQueryBillInfo.MemberInfo.MemberId = 0;
                    }else {
                        // A value that is not valid hex throws NumberFormatException; the generic
                        // catch below turns that into message 1002.
                        mQueryBillInfo.MemberInfo.MemberId = Long.parseLong(JsonBill.getString("HexMemberId"), 16);
                        Log.d("MemberId", mQueryBillInfo.MemberInfo.MemberId+"");
                    }

                    if((JsonBill.get("SourceBillNo") == JSONObject.NULL) || (JsonBill.isNull("SourceBillNo")))
                    {
                        mQueryBillInfo.SourceBillNo = "";
                    }else {
                        mQueryBillInfo.SourceBillNo = JsonBill.getString("SourceBillNo");
                    }

                    mQueryBillInfo.OperatorCode = JsonBill.getString("OperatorCode");
                    mQueryBillInfo.OperDate = JsonBill.getString("OperDate");

                    JSONArray JSonSaleFlowArray = JsonBill.getJSONArray("SaleFlows");
                    int iCount = JSonSaleFlowArray.length();
                    JSONObject JSonSaleFlow;
                    SaleFlow saleFlowItem;

                    for(int i = 0; i < iCount; i++)
                    {
                        JSonSaleFlow = JSonSaleFlowArray.getJSONObject(i);
                        saleFlowItem = new SaleFlow();

                        saleFlowItem.RowNo = JSonSaleFlow.getInt("RowNo");
                        // Item ids arrive as hex strings, e.g. "A0" parses to 160.
                        saleFlowItem.ItemId = Long.parseLong(JSonSaleFlow.getString("HexItemId"),16);
                        saleFlowItem.ItemCode = JSonSaleFlow.getString("ItemCode");

                        saleFlowItem.OriginalPrice = JSonSaleFlow.getDouble("OriginalPrice");
                        saleFlowItem.SalePrice = JSonSaleFlow.getDouble("Price");

                        saleFlowItem.SaleQty = JSonSaleFlow.getDouble("Qty");
                        saleFlowItem.SaleMoney = JSonSaleFlow.getDouble("Amount");
                        // The integer is used as an index into the enum's declaration order; a
                        // value outside that range throws and the whole query reports failure.
                        saleFlowItem.DiscountType = PosEnumDiscountType.values()[JSonSaleFlow.getInt("DiscountType")];

                        // Optional salesman fields default to 0 when null, so the adapter and
                        // printer never see missing values.
                        if((JSonSaleFlow.get("SalesmanId") == JSONObject.NULL) || (JSonSaleFlow.isNull("SalesmanId")))
                        {
                            saleFlowItem.SalesmanId =  0;
                        }else {
                            saleFlowItem.SalesmanId = JSonSaleFlow.getLong("SalesmanId");
                        }

                        if((JSonSaleFlow.get("SalesmanAmt") == JSONObject.NULL) || (JSonSaleFlow.isNull("SalesmanAmt")))
                        {
                            saleFlowItem.SalesmanAmt = 0;
                        }else {
                            saleFlowItem.SalesmanAmt = JSonSaleFlow.getDouble("SalesmanAmt");
                        }

                        saleFlowItem.ItemName = JSonSaleFlow.getString("ItemName");
                        if((JSonSaleFlow.get("Specification") == JSONObject.NULL) || (JSonSaleFlow.isNull("Specification")))
                        {
                            saleFlowItem.Specification = "";
                        }else {
                            saleFlowItem.Specification = JSonSaleFlow.getString("Specification");
                        }
                        saleFlowItem.UnitName = JSonSaleFlow.getString("UnitName");
                        saleFlowItem.MinPrice = JSonSaleFlow.getDouble("MinPrice");
                        saleFlowItem.IsDiscount = JSonSaleFlow.getString("IsDiscount");


                        saleFlows.add(saleFlowItem);
                    }

                    JSONArray JSonPayFlowArray = JsonBill.getJSONArray("PayFlows");
                    iCount = JSonPayFlowArray.length();


                    JSONObject JSonPayFlow;
                    PayFlow payFlowItem;

                    for(int i = 0; i < iCount; i++)
                    {
                        // Payment rows follow the same pattern: required fields throw if absent,
                        // and only PayCardNo may be null, becoming an empty string.
                        JSonPayFlow =  JSonPayFlowArray.getJSONObject(i);
                        payFlowItem = new PayFlow();

                        payFlowItem.RowNo = JSonPayFlow.getInt("RowNo");
                        payFlowItem.PayFlag = JSonPayFlow.getInt("PayFlag");
                        payFlowItem.PaymentId = JSonPayFlow.getLong("PaymentId");
                        payFlowItem.CurrencyId = JSonPayFlow.getLong("CurrencyId");
                        payFlowItem.CurrencyRate = JSonPayFlow.getDouble("CurrencyRate");
                        payFlowItem.PayAmt = JSonPayFlow.getDouble("PayAmt");
                        if((JSonPayFlow.get("PayCardNo") == JSONObject.NULL) || (JSonPayFlow.isNull("PayCardNo")))
                        {
                            payFlowItem.PayCardNo = "";
                        }else {
                            payFlowItem.PayCardNo = JSonPayFlow.getString("PayCardNo");
                        }
                        payFlowItem.PaymentCode = JSonPayFlow.getString("PaymentCode");
                        payFlowItem.PaymentName = JSonPayFlow.getString("PaymentName");
                        payFlowItem.CurrencyName = JSonPayFlow.getString("CurrencyName");

                        payFlows.add(payFlowItem);
                    }
                    // the lists the adapters show change on the UI thread, before message 1000 notifies them
                    myMessageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mArraySaleFlow.clear();
                            mArraySaleFlow.addAll(saleFlows);
                            mArrayPayFlow.clear();
                            mArrayPayFlow.addAll(payFlows);
                        }
                    });

                    Message msg = new Message();
                    msg.what = 1000;
                    myMessageHandler.sendMessage(msg);
                } catch (JSONException je) {
                    je.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = je.getMessage();
                    myMessageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1002;
                    msg.obj = e.getMessage();
                    myMessageHandler.sendMessage(msg);
                }
            }
        }.start();

    }


    /**
     * Marks the dialog busy, then on a worker thread picks the printer, waits for a Bluetooth
     * connection if needed, and prints the last queried bill. It reports MESSAGE_PRINTER_SUCCESS
     * or MESSAGE_PRINTER_FAILED back to the Handler.
     */
    private void checkPrinterAndPrint()
    {
        if (ProgressBarUtil.progressBar != null) {
            return;
        }

        ProgressBarUtil.showBar(getContext(), getContext().getString(R.string.ProgressMessageWait));

        new Thread() {
            @Override
            public void run() {
                StringBuilder sbErrMsg = new StringBuilder("");

                // When the "isPosin" preference holds "5", the shared mPrinter's type is set to 6
                // before the checks below. The assignment stays on this dialog's Printer for later
                // prints.
                SharedPreferences sharedpreferences = posMain.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
                String posIn = sharedpreferences.getString("isPosin", "0");
                if (posIn.equals("5")) {
                    mPrinter.printerType = 6;
                }

                // Printing goes ahead only when a printer type is set and the "billPrint" system
                // parameter is not "N"; an unset parameter counts as "Y". Otherwise a no-printer
                // failure message is sent.
                if ((mPrinter.getPrinterType() != 0) && (!DbSQLite.GetSysParm("billPrint", "Y").equalsIgnoreCase("N"))) {
                    int iCnt = 0;

                    if(mPrinter.getPrinterType() == 2)
                    {
                        // State 0 starts a connection attempt through the activity; in any other
                        // state the loop only waits.
                        if(posMain.mBluetoothPrinter.getState() == 0)
                        {
                            posMain.ConnectBluetoothPrinterHander();
                            iCnt = 0;
                        }

                        // wait up to about two seconds for the bluetooth printer to connect
                        while(iCnt < 20)
                        {
                            try
                            {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // State 3 ends the wait early. After 20 polls the print is tried
                            // anyway, and any connection problem comes back through PrintBill's
                            // result and sbErrMsg.
                            if(posMain.mBluetoothPrinter.getState() == 3)
                            {
                                break;
                            }
                            else
                                iCnt++;
                        }
                    }

                    ApplicationExt myApplication = (ApplicationExt) posMain.getApplicationContext();
                    // bill amount without the small change payment
                    double save = mQueryBillInfo.SaleMoney;
                    // Only the first small-change payment row is subtracted. Example: SaleMoney
                    // 100.00 with a small-change row of 0.40 gives save = 99.60.
                    for(PayFlow item : mArrayPayFlow)
                    {
                        if(item.PaymentCode.equalsIgnoreCase(PosEnumPayWay.SmallChange.getValue()))
                        {
                            save -= item.PayAmt;
                            break;
                        }
                    }
                    // PrintBill fills sbErrMsg on failure; that text becomes the alert shown by
                    // the Handler.
                    Boolean boolRet = mPrinter.PrintBill(getContext(), posMain.mBluetoothPrinter, save,
                         myApplication.FlagSavePayChange, true, mQueryBillInfo, mArraySaleFlow, mArrayPayFlow, sbErrMsg);

                    // obtainMessage takes a Message from the shared pool instead of allocating
                    // one, and binds it to this Handler.
                    Message msg = myMessageHandler.obtainMessage();

                    if(boolRet) {
                        msg.what = MESSAGE_PRINTER_SUCCESS;
                    }else{
                        msg.what = MESSAGE_PRINTER_FAILED;
                        msg.obj = sbErrMsg.toString();
                    }

                    myMessageHandler.sendMessage(msg);
                } else {
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MESSAGE_PRINTER_FAILED;
                    msg.obj = getContext().getString(R.string.BillQueryMessageNoPrinter);
                    myMessageHandler.sendMessage(msg);
                }
            }
        }.start();

    }


    /**
     * Reprinting requires the PrintBillAgain grant in the application's operator grants; without
     * it, only a short toast is shown.
     */
    private void onPrint() {
        ApplicationExt myApp = (ApplicationExt) (getContext().getApplicationContext());
        if (ExtFunc.checkGrant(myApp.PosGrant, PosEnumOperatorGrant.PrintBillAgain.getValue())) {
            checkPrinterAndPrint();
        } else {
            Toast.makeText(getContext(), R.string.navigation_grantinvalid, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        onPerformClick((TextView) v);
    }

    private String currentQueryBillNo;
    /**
     * Dispatches the previous/next controls by view id; any other id is ignored.
     */
    private void onPerformClick(TextView TextView) {
        switch (TextView.getId()) {
            case R.id.PreBillNo:
                queryPreBill();
                break;

            case R.id.nextBillNo:
                queryNextBill();
                break;

            default:
                break;
        }
    }

    /**
     * Steps to the following bill number and queries it. %021d zero-pads back to 21 digits, e.g.
     * "000000000000000000041" parses to 41 and becomes "000000000000000000042". currentQueryBillNo
     * moves before the query result is known, so repeated taps keep stepping even across failed
     * lookups.
     */
    private void queryNextBill() {
        if (TextUtils.isEmpty(currentQueryBillNo) || currentQueryBillNo.length() != 21) {
            // The alert asks the user to type the bill number by hand, because stepping needs a
            // 21-character current number.
            ShowAlertMessage.ShowAlertDialog(posMain, "当前单号不正确，请手动输入！",
                    3);
        } else {
            long queryBillNo = ExtFunc.ParseLong(currentQueryBillNo);
            currentQueryBillNo = String.format("%021d", queryBillNo+1);
            etBillNo.setText(currentQueryBillNo);
            etBillNo.setSelection(etBillNo.length());
            onQuery();
        }
    }

    /**
     * Mirror of queryNextBill that subtracts one, e.g. "000000000000000000042" becomes
     * "000000000000000000041", then queries it.
     */
    private void queryPreBill() {
        if (TextUtils.isEmpty(currentQueryBillNo) || currentQueryBillNo.length() != 21) {
            ShowAlertMessage.ShowAlertDialog(posMain, "当前单号不正确，请手动输入！",
                    3);

        } else {
            long queryBillNo = ExtFunc.ParseLong(currentQueryBillNo);
            currentQueryBillNo = String.format("%021d", queryBillNo-1);
            // The cursor is moved to the end of the new number so further editing continues after
            // the last digit.
            etBillNo.setText(currentQueryBillNo);
            etBillNo.setSelection(etBillNo.length());
            onQuery();
        }
    }

}

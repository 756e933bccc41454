/*
 * Shows the summary after a sale or refund is paid. The constructor totals item quantity and
 * discount from the sale lines and copies the sale and payment lists. onCreate sets up a centered
 * full-screen window, then initView binds and fills the views and wires the listeners. The wording
 * then switches between sale and refund based on the activity's current bill. A hidden input box
 * keeps focus to take scanner input; Enter closes the dialog and passes the scanned text to the
 * activity's search, and the print button hands off to the payment dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.InputUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收款提示，或找零提示对话框
 */
public class PaymentSuccessDialog extends Dialog {
    private double needPayAmt;//需要支付金额

    private double hasPayAmt;//已经支付金额

    private TextView tvTitle,tv_should,tv_already;
    private TextView tv_money;//需要支付或应收（应该用的）
    private TextView tv_saleNum;//销售数量
    private TextView tv_discounts;//优惠金额
    private TextView tv_needPay;//应收金额
    private TextView tv_hasPay;//已收金额
    private TextView tv_change;//找零
    private TextView tv_print;//打印小票
    private ImageView iv_dismiss;//关闭
    private TextView tv_singlepay;
    private TextView tv_morepay;

    private double saleNum = 0d;//销售数量
    private double discounts = 0d;//优惠
    /**
     * The three print fields start empty; the constructor replaces the bill and fills both lists
     * by adding the caller's element references into these lists.
     */
    private BillInfo mPrintBillInfo = new BillInfo();
    private ArrayList<SaleFlow> mPrintSaleFlow = new ArrayList<>();
    private ArrayList<PayFlow> mPrintPayFlow = new ArrayList<>();

    private PosPaymentDialog dialog;

    private PosMainActivity context;

    private String  memberId;
    private ApplicationExt mAppctx;

    private String  OperDate;//营业日期


    private EditText   et_scan;//隐藏的输入框，用于接受扫描枪的键值

    public PaymentSuccessDialog(PosMainActivity context,double needPayAmt,double hasPayAmt,PosPaymentDialog dialog,BillInfo mPrintBillInfo ,ArrayList<SaleFlow> mPrintSaleFlow,ArrayList<PayFlow> mPrintPayFlow,int themeRes) {
        super(context, themeRes);
        this.context = context;
        saleNum = 0d;//销售数量
        discounts = 0d;//优惠

        //计算出销售数量和优惠金额
        for (SaleFlow saleFlow : mPrintSaleFlow){
            // Every line adds to the quantity, but only lines with a positive original price add
            // to the discount: original 10, sale price 8, quantity 3 adds 6.
            saleNum += saleFlow.SaleQty;
            if (saleFlow.OriginalPrice > 0) {
                discounts += (saleFlow.OriginalPrice - saleFlow.SalePrice) * saleFlow.SaleQty;
            }
        }

        this.needPayAmt = needPayAmt;
        this.hasPayAmt = hasPayAmt;
        this.dialog = dialog;
        // Reads the business date from the bill, so mPrintBillInfo must not be null.
        this.OperDate = mPrintBillInfo.OperDate;
        this.mPrintSaleFlow.clear();
        this.mPrintPayFlow.clear();
        this.mPrintSaleFlow.addAll(mPrintSaleFlow);
        this.mPrintPayFlow.addAll(mPrintPayFlow);
        this.mPrintBillInfo = mPrintBillInfo;
        mAppctx = (ApplicationExt) context.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_success);

        Window window = this.getWindow();
        if(window!=null){
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(lp);
        }

        // Tapping outside the dialog closes it.
        this.setCanceledOnTouchOutside(true);

        // Must run before the keyboard is disabled below, since et_scan is only bound inside
        // initView.
        initView();

        //隐藏输入框的键盘
        InputUtil.disableShowSoftInput(et_scan);



        // Wording follows the activity's live bill (context.mBillInfo), not the bill passed in for
        // printing.
        if(context.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
            tvTitle.setText("退款成功:");
            tv_should.setText("应退:");
            tv_already.setText("已退:");
        }else {
            tvTitle.setText("收款成功:");
            tv_should.setText("应收:");
            tv_already.setText("已收:");
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tv_should = findViewById(R.id.tv_should);
        tv_already =findViewById(R.id.tv_already);
        tv_money =  findViewById(R.id.tv_money);
        tv_saleNum =  findViewById(R.id.tv_saleNum);
        tv_discounts = findViewById(R.id.tv_discounts);
        tv_needPay =  findViewById(R.id.tv_needPay);
        tv_hasPay =  findViewById(R.id.tv_hasPay);
        tv_change =  findViewById(R.id.tv_change);
        tv_print = findViewById(R.id.tv_print);
        iv_dismiss = findViewById(R.id.iv_dismiss);
        tv_singlepay = findViewById(R.id.tv_singlepay);
        tv_morepay = findViewById(R.id.tv_morepay);




        //隐藏的输入框,用于接收扫描枪信息
        et_scan = findViewById(R.id.et_scan);
        et_scan.requestFocusFromTouch();
        // Whenever the hidden box loses focus while the dialog is showing, it takes focus back so
        // scanner keystrokes keep arriving here. The keyboard hide is posted so it runs after the
        // focus change has settled.
        et_scan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(isShowing()){
                        et_scan.requestFocusFromTouch();
                        et_scan.post(new Runnable() {
                            @Override
                            public void run() {
                                HideInputMethod();
                            }
                        });
                    }
                }
            }
        });

        // Amounts are shown rounded to two decimals.
        tv_money.setText(" "+ExtFunc.round(needPayAmt,2));
        tv_saleNum.setText(""+ExtFunc.round(saleNum,2));
        // A total of zero or below (possible when sale prices exceed original prices) is shown as
        // "0".
        if(discounts <=0){
            tv_discounts.setText("0");
        }else {
            tv_discounts.setText(""+ExtFunc.round(discounts,2));
        }

        tv_needPay.setText(""+ExtFunc.round(needPayAmt,2));
        tv_hasPay.setText(""+ExtFunc.round(hasPayAmt,2));
        // Change is paid minus due, for example 100 - 87.5 = 12.5.
        double change_money = ExtFunc.round((hasPayAmt-needPayAmt),2);
        tv_change.setText(""+change_money);


        tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too soon after the first.
                if (ButtonUtil.isOneFastDoubleClick()) {
                    return;
                }

                if(dialog!=null){
                    // If printing throws, dismiss is skipped, so the dialog stays open.
                    try{
                        //检测打印机并打印
                        dialog.checkPrinterAndPrint();
                        dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // isMorePayment returns false when every entry has the same payment id, so the first
        // entry's name stands for all of them.
        if(!isMorePayment(mPrintPayFlow)){//单笔支付
            tv_morepay.setVisibility(View.INVISIBLE);
            tv_singlepay.setVisibility(View.VISIBLE);
            tv_singlepay.setText("( "+mPrintPayFlow.get(0).PaymentName+" )");
        }else {//多笔支付
            tv_morepay.setVisibility(View.VISIBLE);
            tv_singlepay.setVisibility(View.INVISIBLE);
            //显示样式（银联:2 微信:4 现金:4）
            double currencyAmt = 0d;//计算出现金总额
            StringBuilder sb = new StringBuilder();
            for (PayFlow model : mPrintPayFlow){
                if(!model.PaymentName.equals("现金")){//除去现金，其余的都显示
                    sb.append(model.PaymentName+": "+model.PayAmt+" ");
                    continue;
                }
                currencyAmt+=model.PayAmt;
            }
            sb.append("现金: "+currencyAmt);

            tv_morepay.setText("("+sb.toString()+")");

        }

        et_scan.setOnKeyListener(new View.OnKeyListener() {//点击回车
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down action is handled, so each press searches once. Returning
                // false lets the event continue to other handlers.
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160) {

                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The text is read before the box is cleared. The dialog is dismissed
                        // before the activity receives the key.
                        String key = et_scan.getText().toString();
                        HideInputMethod();
                        et_scan.setText("");


                        dismiss();

                        if(context != null){
                            context.goToSearchOfKey(key);
                        }

                    }
                }
                return false;
            }
        });
        // Starts with an empty box. The keyboard hide is posted so it runs once the view is
        // attached and has a window token.
        et_scan.setText("");
        et_scan.post(new Runnable() {
            @Override
            public void run() {
                HideInputMethod();
            }
        });
    }

    /**
     * 是否多笔支付
     * @param list 支付流水
     * @return true -- 多笔支付, false -- 单笔支付
     */
    private boolean isMorePayment(List<PayFlow> list) {
        // Compares payment ids pairwise and stops at the first differing pair: ids [1,1] give
        // false, [1,2] give true.
        if(list.size()==1){//只有一笔，表明支付单笔
            return false;
        }else {//多笔支付适配器
            for (int i=0;i < list.size()-1;i++){
                PayFlow model = list.get(i);
                for (int j=i+1;j < list.size();j++){
                    if(model.PaymentId != list.get(j).PaymentId){//存在两种不同的支付方式, 表明支付多笔
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 隐藏虚拟键盘
     */
    private void HideInputMethod() {
        try{

            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Any failure, such as a missing service, is printed and ignored, so hiding the
            // keyboard never interrupts the dialog.
            imm.hideSoftInputFromWindow(et_scan.getWindowToken(),0);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}

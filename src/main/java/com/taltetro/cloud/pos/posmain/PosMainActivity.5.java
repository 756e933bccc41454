package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.customview.MyKeyNumView2;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CameraProvider;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.JiuleiscanThread;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import java.util.ArrayList;

/**
 * 
 * 销售小票主页面
 * 
 */
public class PosMainActivity extends Activity implements
        GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, OnClickListener {


     private MyKeyNumView2  keyView;

    private Boolean isWOrderShow;
    private ApplicationExt mAppcts;
    public final BillInfo mBillInfo = new BillInfo();
    public final ArrayList<SaleFlow> mListSaleFlow = new ArrayList<SaleFlow>();

    public PosMainSaleFlowListAdapter mSaleFlowAdapter;

    private ImageView ivImg;
    private EditText etDiscount, etNPrice, etNo, etAmount, etCurrent;
    boolean  isItemVisible;
    private ImageView tvBack;
    private TextView tvPrice,tvName, tvSure,tvprice1,tvprice2,tvprice3,tvprice4,tvprice5;
    private EditText etBarcode;
    private Button btnAdd, btnDec;

    private TextView  tvSend, tvDelete;
    LinearLayout llForward ,llitemDetail, layoutRight;
    private Context mContext;

    private ImageView ivScan;
    private StringBuffer strCurrent;

    private LinearLayout llWOrder;

    private ArrayList<TextView> tvList,tvList1;
    private TextView  tvMPrice1,tvMPrice2,tvMPrice3,tvMPrice4,tvMPrice5;

    private JiuleiscanThread td;

    private View d;

    private android.os.Handler uiUpdateHandler;

    rechargeListenner listenner;
    private View.OnFocusChangeListener focusListenner;


    /**
     * 初始化商品详情
     */
    private void initDetail() {
        tvBack = (ImageView) findViewById(R.id.tvBack);
        tvName =(TextView) findViewById(R.id.tvName);
        tvPrice =(TextView) findViewById(R.id.tvPrice);
        tvMPrice1 =(TextView) findViewById(R.id.tvMPrice1);
        tvMPrice2 =(TextView) findViewById(R.id.tvMPrice2);
        tvMPrice3 =(TextView) findViewById(R.id.tvMPrice3);
        tvMPrice4 =(TextView) findViewById(R.id.tvMPrice4);
        tvMPrice5 =(TextView) findViewById(R.id.tvMPrice5);
        tvprice1 = (TextView) findViewById(R.id.tvprice1);
        tvprice2 = (TextView) findViewById(R.id.tvprice2);
        tvprice3 = (TextView) findViewById(R.id.tvprice3);
        tvprice4 = (TextView) findViewById(R.id.tvprice4);
        tvprice5 = (TextView) findViewById(R.id.tvprice5);
        tvList = new ArrayList<>();
        tvList.clear();
        tvList.add(tvprice1);
        tvList.add(tvprice2);
        tvList.add(tvprice3);
        tvList.add(tvprice4);
        tvList.add(tvprice5);
        tvList1 =new ArrayList<>();
        tvList1.clear();
        tvList1.add(tvMPrice1);
        tvList1.add(tvMPrice2);
        tvList1.add(tvMPrice3);
        tvList1.add(tvMPrice4);
        tvList1.add(tvMPrice5);
        etDiscount = (EditText) findViewById(R.id.etDiscount);
        etNPrice = (EditText) findViewById(R.id.etNPrice);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDec = (Button) findViewById(R.id.btnDec);
        etNo = (EditText) findViewById(R.id.etNo);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvSure = (TextView) findViewById(R.id.tvSure);
        keyView = (MyKeyNumView2) findViewById(R.id.kvKey);

        etDiscount.setOnFocusChangeListener(focusListenner);
        etNPrice.setOnFocusChangeListener(focusListenner);
        etNo.setOnFocusChangeListener(focusListenner);
        etAmount.setOnFocusChangeListener(focusListenner);


        initEdittext(etDiscount);
        initEdittext(etNPrice);
        initEdittext(etNo);
        initEdittext(etAmount);


        llitemDetail = (LinearLayout) findViewById(R.id.llitemDetail);
        layoutRight = (LinearLayout) findViewById(R.id.layout_right);

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tvbackhide();
            }

        });
        tvSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                etBarcode.requestFocus();
                if (etDiscount.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "折扣不能为空", 1);
                    return;
                }
                if (etNPrice.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "现价不能为空", 1);
                    return;
                }
                if (etAmount.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "金额不能为空", 1);
                    return;
                }
                if (etNo.getText().toString().equals("")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "数量不能为空", 1);
                    return;
                }
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
                double SalePrice = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());
                if (ExtFunc.parseDouble(etDiscount.getText()
                        .toString().replace("%", "")) < mAppcts.DiscountLimit) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "折扣不允许低于最低折扣" + (int)mAppcts.DiscountLimit, 1);
                    return;
                }

                if (SalePrice < sf.MinPrice) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "售价不允许低于最低售价", 1);
                    return;
                }

                sf.SaleQty = ExtFunc.parseDouble(etNo.getText().toString());
                sf.SalePrice = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());
                sf.SaleMoney = ExtFunc.round(sf.SaleQty * sf.SalePrice, 2);
                mSaleFlowAdapter.notifyDataSetChanged();
                refreshTotalInfo();

                /**
                 * 返回主界面
                 */

                showMain();
                try {
                    DbSQLite.updateSaleFlow(sf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        tvSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter
                        .getCurrentRow());

                if (sf.OriginalPrice != 0 && sf.SalePrice == 0) {

                    // 已赠送的商品恢复售价
                    sf.SalePrice = sf.BakSaleMoneyOfItem;
                    sf.SaleMoney = sf.OriginalPrice * sf.SaleQty;

                    mSaleFlowAdapter.notifyDataSetChanged();
                    refreshTotalInfo();
                } else {
                    // 检验会员卡不能免费
                    if (sf.DiscountType == PosEnumDiscountType.MemberCard) {
                        showMessage(getString(R.string.nofree));
                        return;
                    }
                    // 检验免费申请
                    forFree(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ForFree.getValue()));

                }
                showMain();
            }
        });
        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMain();
                if(mListSaleFlow.size() <=0){
                    return ;
                }
                SaleFlow sf = mListSaleFlow.get(mSaleFlowAdapter.getCurrentRow());
                if(sf.DiscountType == PosEnumDiscountType.MemberCard){
                    try {
                        int cardNum = ExtFunc.ParseInt(DbSQLite.queryCardItemByCardID(sf.cardID).usableNum) + (int) sf.SaleQty;
                        DbSQLite.updateCardNum(sf.cardID,cardNum);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                mListSaleFlow.remove(mSaleFlowAdapter.getCurrentRow());
                try {
                    DbSQLite.deleteSaleFlow(sf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshBillSaleFlowDisplay();
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View arg0) {
                double num = ExtFunc.parseDouble(etNo.getText().toString());
                double price = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());

                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    etNo.setText(num - 1 + "");
                    etAmount.setText(getDoubleString((num - 1) * price));
                } else {
                    etNo.setText(num + 1 + "");
                    etAmount.setText(getDoubleString((num + 1) * price));
                }
            }
        });
        btnDec.setOnClickListener(new OnClickListener() {

            @Override
            public synchronized void onClick(View arg0) {
                double num = ExtFunc.parseDouble(etNo.getText().toString());
                double price = ExtFunc.parseDouble(etNPrice.getText()
                        .toString());

                if (Math.abs(num) == 1) {

                    //删除条目
                    mListSaleFlow.remove(mSaleFlowAdapter.getCurrentRow());
                    mSaleFlowAdapter.notifyDataSetChanged();
                    refreshTotalInfo();
                    showMain();

                    return;
                }
                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    etNo.setText(num + 1 + "");
                    etAmount.setText(getDoubleString((num + 1)* price));
                } else {
                    etNo.setText(num - 1 + "");
                    etAmount.setText(getDoubleString((num - 1) * price));

                }

            }
        });

        keyView.listenner = new MyKeyNumView2.onInputListenner() {
            @Override
            public void getInput(String key) {
                int dotindex = strCurrent.indexOf(".");
                if(dotindex < 0)
                {
                    if(etCurrent == etNo){
                        if(strCurrent.length() < 4)
                            strCurrent.append(key);
                    }else if(etCurrent == etDiscount){
                        strCurrent.append(key);
                    }else {
                        if(strCurrent.length() < 8)
                            strCurrent.append(key);
                    }

                    String strNewCur =  strCurrent.toString();

                    double value = Double.valueOf(strNewCur);
                    if(value == 0)
                       return;

                    if(etCurrent == etDiscount){
                        etCurrent.setText(strCurrent+"%");
                    }else if(etCurrent == etNo && mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() && !strNewCur.startsWith("-")){
                        strNewCur = "-"+ strNewCur;
                    }
                    etCurrent.setText(strNewCur);

                    change(etCurrent);
                    checkiput(etCurrent);
                }else if(dotindex+1 == strCurrent.length() || strCurrent.length() == dotindex + 2 )
                {
                    //等于小数点认为不合法
                    if(key.equalsIgnoreCase(".")){
                        return ;
                    }
                    strCurrent.append(key);
                    String strNewCur = strCurrent.toString();
                    double value = Double.valueOf(strNewCur);
                    if(value == 0)
                    return;

                    if(etCurrent == etDiscount){
                        etCurrent.setText(strCurrent+"%");
                    }else if(etCurrent == etNo && mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() && !strNewCur.startsWith("-")){
                        strNewCur = "-"+strNewCur;
                    }
                    etCurrent.setText(strNewCur);

                    change(etCurrent);
                    checkiput(etCurrent);
                }
            }

            @Override
            public void sure() {
                strCurrent.delete(0,strCurrent.length());
                etCurrent.setText("");

                if(etCurrent == etDiscount){
                    etNPrice.setText("");
                }

                if(etCurrent == etAmount){
                    etNPrice.setText("");
                }

                if(etCurrent == etNo){
                    etAmount.setText("");
                }
                if(etCurrent == etNPrice){
                    etAmount.setText("");
                }

            }
        };

        ivScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                if (layoutRight.getVisibility() == View.GONE) {
                    return;
                }
                SharedPreferences ss = getSharedPreferences("isPosin", 0);
                String s2 = ss.getString("isPosin", "0");
                if (s2.equals("15")) {
                    if (td == null) {
                        td = new JiuleiscanThread(mContext,uiUpdateHandler);
                        td.start();

                    } else if (td.isPause) {

                        td.onThreadResume();
                    } else {
                        td.onThreadPause();
                    }
                } else {
                    // 检查是否有后置摄像头
                    if (CameraProvider.hasBackFacingCamera()) {
                        llForward.setVisibility(View.VISIBLE);

                        layoutRight.setVisibility(View.GONE);
                        initScan();
                    } else {
                        ShowAlertMessage.ShowAlertDialog(mContext, "机器没有后置摄像头可用", 1);
                    }
                }
            }

        });



    }

    private void tvbackhide() {
        etBarcode.requestFocus();
        isItemVisible = false;
        llitemDetail.setVisibility(View.GONE);
        strCurrent.delete(0,strCurrent.length());

        showMain();

    }

    private void showMain(){
        llitemDetail.setVisibility(View.GONE);
        etBarcode.requestFocusFromTouch();
        if(!isWOrderShow){
           layoutRight.setVisibility(View.VISIBLE);
        }else {
            llWOrder.setVisibility(View.VISIBLE);
        }

        if(llForward.getVisibility() == View.VISIBLE){
                turnoffF();
        }
    }
}

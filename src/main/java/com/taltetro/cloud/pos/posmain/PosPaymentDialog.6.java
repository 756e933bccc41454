package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.cloud.pos.view.MyTextView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;

public class PosPaymentDialog extends Dialog {

    public double mTotalNeedPay = 0;               //金额 总金额
    public double mTotalPaiedAmt = 0;              //已经付款 总金额
    public double paiedCash = 0;                   //付现金金额
    private double mTotalSaleAmt = 0;              //销售 总金额
    private PosMainActivity posMain;
    private ApplicationExt mAppctx;                 //全局变量


    private Handler ha;
    private MyTextView tvTotalPaied;               //已付款：
    private MyTextView tvTotalRemain;              //合计应付：
    private TextView tvChgAmount;                  //找零：
    private TextView tvPayInfo;                    //PAY信息
    private Boolean payOver;
    private int rowNo;
    private boolean isCommitting;
    private boolean isFirstInput;               //是否第一次输入
    private StringBuffer mInputString;          //用户输入的金额
    public EditText tvInputView;             //金额输入框
    private int CHECK_COUNT;
    private Handler myMessageHandler;

    /**
     * 增加一个支付渠道，并根据金额和支付币种，保存到数据库
     */
    public synchronized boolean doPayMoneyWithPayWay(Payment thisPay, double paid, String PayVoucherNo, String orderNo, long jifenSocer) {

        if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvPayInfo.setTextColor(Color.RED);
        }
        CHECK_COUNT = 1;
        try {

            rowNo = posMain.mListPayFlow.size();
            double paidRounded = ExtFunc.round(paid, 2);
            if (paidRounded <= 0 && mTotalNeedPay != 0) {
                //1，支付金额值为==0=0.00或者空的时候
                //2，总金额不等于0
                if ("0".equals(tvTotalPaied.getAmtStr())) {      //已付款的总价==0的时候
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1002), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            //获得现金支付
            Payment smallChangePayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
            if (smallChangePayment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1003), Toast.LENGTH_SHORT).show();
                return false;
            }


            /*
             * 二，支付渠道的转换率*paid，得到换算成人民币的实际支付金额（2位小数）
             */
            double paid_amt = ExtFunc.round(thisPay.CurrencyRate * paidRounded, 2);

            //如果进行了设置，这样全部的支付渠道都进行找零
            //或者支付渠道的转换率不为1的时候，就可以进行找零
            boolean isChangeByPayWay = mAppctx.FlagSavePayChange;
            if (thisPay.CurrencyRate != 1)
                isChangeByPayWay = true;

            if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                //判断退款的情况下不能大于应付金额
                if (mTotalPaiedAmt + paid_amt > mTotalNeedPay) {//已有的金额加上新加的金额大于需要的金额
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1021), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (mTotalPaiedAmt + paid_amt > mTotalNeedPay) {
                //如果存在找零情况，则大于最大找零的金额提醒
                double changeAmount = mTotalPaiedAmt + paid_amt - mTotalNeedPay;
                if (changeAmount > mAppctx.MaxChangeAmount & ("N").equals(DbSQLite.GetSysParm("IsGiveChange", "N"))) {
                    String str = String.format(posMain.getString(R.string.pospay_Message1006), mAppctx.MaxChangeAmount);
                    Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            //在付款信息中显示本次付款
            if (paidRounded != 0) {
                String paynowMoney = tvPayInfo.getText().toString();
                paynowMoney = paynowMoney + thisPay.Name + ":   " + paidRounded + "元\n";
                tvPayInfo.setText(paynowMoney);
            }

            //不按支付方式找零时，超出应付的部分计为找零
            double changeAmount = 0;
            if (!isChangeByPayWay && mTotalPaiedAmt + paid_amt > mTotalNeedPay) {
                double changyuan = ExtFunc.round(mTotalNeedPay - mTotalPaiedAmt, 2);
                changeAmount = paid_amt - changyuan;
                //找零打印
                Log.v("找零", String.format("%.2f", changeAmount));
                paid_amt = changyuan;

            }

            //本次付款后的已付总额
            double currentPaiedAmt = ExtFunc.round(mTotalPaiedAmt + paid_amt + changeAmount, 2);

            PayFlow payFlow = null;

            if (!isOnlyCard(false)) {
                //保存PayFlow支付记录

                payFlow = new PayFlow();
                payFlow.RowNo = ++rowNo;
                payFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();

                payFlow.PaymentId = thisPay.Id;
                payFlow.PaymentCode = thisPay.Code;
                payFlow.PaymentName = thisPay.Name;
                payFlow.CurrencyId = thisPay.CurrencyId;
                payFlow.CurrencyCode = thisPay.CurrencyCode;
                payFlow.CurrencyName = thisPay.CurrencyName;
                payFlow.CurrencyRate = thisPay.CurrencyRate;
                payFlow.PayCardNo = PayVoucherNo;
                payFlow.meno = thisPay.meno;
                if (payFlow.PaymentId == 2) {
                    payFlow.payOrderNo = orderNo;
                } else if (jifenSocer != 0) {
                    payFlow.PayCardNo = posMain.mBillInfo.MemberInfo.MemberCode;
                    payFlow.payScore = (int) jifenSocer;
                }
                //退货情况下的话，直接乘以-1
                if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    payFlow.PayAmt = paidRounded * -1;
                    payFlow.ChgAmount = 0;
                } else {
                    payFlow.PayAmt = paidRounded;
                    payFlow.ChgAmount = changeAmount;
                }
            }

            //已付足且应付金额与销售金额不同时，记录两者的差额
            PayFlow smallChangePayFlow = null;
            if (currentPaiedAmt >= mTotalNeedPay && mTotalNeedPay != mTotalSaleAmt) {
                //获得零钱支付
                Payment smallChange = DbSQLite.queryPaymentByCode(PosEnumPayWay.SmallChange.getValue());
                if (smallChange == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1004), Toast.LENGTH_SHORT).show();
                    return false;
                }

                smallChangePayFlow = new PayFlow();
                smallChangePayFlow.RowNo = ++rowNo;
                smallChangePayFlow.PayFlag = 1;
                smallChangePayFlow.PaymentId = smallChange.Id;
                smallChangePayFlow.PaymentCode = smallChange.Code;
                smallChangePayFlow.PaymentName = smallChange.Name;
                smallChangePayFlow.CurrencyId = smallChange.CurrencyId;
                smallChangePayFlow.CurrencyCode = smallChange.CurrencyCode;
                smallChangePayFlow.CurrencyName = smallChange.CurrencyName;
                smallChangePayFlow.CurrencyRate = 1;
                smallChangePayFlow.ChgAmount = 0;
                smallChangePayFlow.PayAmt = ExtFunc.round(mTotalSaleAmt - mTotalNeedPay, 2);
                //退货情况下的话，直接乘以-1
                if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    smallChangePayFlow.PayAmt = smallChangePayFlow.PayAmt * -1;
                }
            }


            //如果支付的总金额大于应付总金额，则保存一个找零为负的记录
            PayFlow changePayFlow = null;
            if (isChangeByPayWay & currentPaiedAmt > mTotalNeedPay) {
                changePayFlow = new PayFlow();
                changePayFlow.RowNo = ++rowNo;
                changePayFlow.PayFlag = 2;
                changePayFlow.PaymentId = smallChangePayment.Id;
                changePayFlow.PaymentCode = smallChangePayment.Code;
                changePayFlow.PaymentName = smallChangePayment.Name;
                changePayFlow.CurrencyId = smallChangePayment.CurrencyId;
                changePayFlow.CurrencyName = smallChangePayment.CurrencyName;
                changePayFlow.CurrencyCode = smallChangePayment.CurrencyCode;
                changePayFlow.CurrencyRate = smallChangePayment.CurrencyRate;
                changePayFlow.PayAmt = ExtFunc.round(mTotalNeedPay - currentPaiedAmt, 2);
                changePayFlow.ChgAmount = 0;
            }


            //计算会员卡的记录
            PayFlow memberPayFlow = null;
            Payment memberPayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.MemberCard.getValue());
            if (memberPayment == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1003), Toast.LENGTH_SHORT).show();
                return false;
            }

            for (SaleFlow saleFlow : posMain.mListSaleFlow) {
                if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {

                    memberPayFlow = new PayFlow();
                    memberPayFlow.RowNo = ++rowNo;
                    memberPayFlow.PayFlag = 0;
                    memberPayFlow.PaymentId = memberPayment.Id;
                    memberPayFlow.PaymentCode = memberPayment.Code;
                    memberPayFlow.PaymentName = memberPayment.Name;
                    memberPayFlow.CurrencyId = memberPayment.CurrencyId;
                    memberPayFlow.CurrencyName = memberPayment.CurrencyName;
                    memberPayFlow.CurrencyCode = memberPayment.CurrencyCode;
                    memberPayFlow.CurrencyRate = memberPayment.CurrencyRate;
                    memberPayFlow.PayAmt = 0;

                    DbSQLite.addPayFlow(memberPayFlow);
                    break;
                }
            }


            //四，保存支付记录到本地数据库，并更新界面显示的已付款金额，和应找零用户显示
            try {

                DbSQLite.myBeginTransaction();
                if (payFlow != null) {
                    DbSQLite.addPayFlow(payFlow);
                }

                if (smallChangePayFlow != null) {
                    DbSQLite.addPayFlow(smallChangePayFlow);
                }

                if (changePayFlow != null) {

                    DbSQLite.addPayFlow(changePayFlow);
                }


                //支付记录的插入
                SissLog.writePosOperLog("付款", posMain.mCurrentBillNo, thisPay.Code, paidRounded, 0,
                        posMain.mBillInfo.MemberInfo.MemberCode, thisPay.Name, "");

                DbSQLite.myCommitTransaction();

                //只有上面全部插入数据库成功后，才进行内存的执行
                if (payFlow != null) {
                    posMain.mListPayFlow.add(payFlow);
                }

                if (smallChangePayFlow != null) {
                    posMain.mListPayFlow.add(smallChangePayFlow);
                }

                if (changePayFlow != null) {
                    posMain.mListPayFlow.add(changePayFlow);
                }

                if (memberPayFlow != null) {
                    posMain.mListPayFlow.add(memberPayFlow);
                }

            } catch (Exception e) {
                e.printStackTrace();
                DbSQLite.myRollbackTransaction();
                ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
                return false;
            }

            //更新已付款金额
            mTotalPaiedAmt = currentPaiedAmt;

            change(tvInputView);
            mInputString.delete(0, mInputString.length());    //点击确认之前删除
            DecimalFormat df2 = new DecimalFormat();
            df2.applyPattern("###0.##");
            mInputString.append(df2.format(paiedCash));
            refreshAmtInfo(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
            return false;
        }
    }

    private synchronized void refreshAmtInfo2(boolean isReturnNeedlyPay) {

        //实时显示已付款
        DecimalFormat df = new DecimalFormat("###0.##");
        if (payOver) {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt));
            tvTotalPaied.postInvalidate();
            payOver = false;
        } else {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt + paiedCash));
            tvTotalPaied.postInvalidate();
        }

        //一旦支付成功，就发送电子钱包支付成功的推送消息

        sendSumiAlreadyReceive();

        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        double paid = 0;
        if (mTotalNeedPay > mTotalPaiedAmt)
            paid = mTotalNeedPay - mTotalPaiedAmt - paiedCash;
        if (paid < 0) {                   //小于0,赋值=0
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr(0 + "");
            tvTotalRemain.postInvalidate();
        } else {
            tvTotalRemain.setColorId(Color.RED);
            tvTotalRemain.setAmtStr(df.format(paid));
            tvTotalRemain.postInvalidate();
        }

        //待找零金额
        double changeAmount = 0;
        changeAmount = mTotalPaiedAmt + paiedCash - mTotalNeedPay;
        if (changeAmount < 0) {
            tvChgAmount.setText("0");
            tvChgAmount.setTextSize(getsize("" + 0));
            changeAmount = 0;
        } else {
            tvChgAmount.setTextSize(getsize("" + changeAmount));
            tvChgAmount.setText(changeAmount + "");       //待找零
        }


        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        if ((isReturnNeedlyPay && paid > 0)) {
            if (isFirstInput) {
                tvInputView.setText("0");
                change(tvInputView);
                return;
            } else {
                mInputString.delete(0, mInputString.length());    //点击确认之前删除
                mInputString.append(df.format(paiedCash));
                tvInputView.setText(mInputString.toString());
                change(tvInputView);
            }
        }

        double moneyChange = changeAmount;
        //批量付款
        for (PayFlow payflow : posMain.mListPayFlow) {
            if (payflow.ChgAmount != 0) {
                //如果找零大于0，则进行提示
                moneyChange = payflow.ChgAmount;
                break;
            } else if (payflow.PayFlag == PosEnumPayFlag.SmallChange.ordinal()) {

                moneyChange = ExtFunc.round(payflow.PayAmt * payflow.CurrencyRate, 2);
                break;
            }
        }

        if (moneyChange > 0) {
            tvChgAmount.setText(df.format(Math.abs(moneyChange)));

        }

        //对外显操作
        if (Math.abs(moneyChange) > 0) {
            //找零操作
            posMain.showToCustDisp(PosEnumOperatorStatus.CHG, "0", String.format("%.2f", Math.abs(moneyChange)));
        } else {

            posMain.showToCustDisp(PosEnumOperatorStatus.PAY, "0", String.format("%.2f", paid));
        }

        //如果有订单号，则直接提交
        if (!posMain.wOrderNo.equals("")) {
            commit();
        }
    }

    private synchronized void refreshAmtInfo(boolean isReturnNeedlyPay) {


        //实时显示已付款
        DecimalFormat df = new DecimalFormat("###0.##");
        if (payOver) {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt));
            tvTotalPaied.postInvalidate();
            payOver = false;
        } else {
            tvTotalPaied.setColorId(Color.BLACK);
            tvTotalPaied.setAmtStr(df.format(mTotalPaiedAmt + paiedCash));
            tvTotalPaied.postInvalidate();
        }

        //一旦支付成功，就发送电子钱包支付成功的推送消息

        sendSumiAlreadyReceive();

        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        double paid = 0;
        if (mTotalNeedPay > mTotalPaiedAmt)
            paid = mTotalNeedPay - mTotalPaiedAmt - paiedCash;
        tvTotalRemain.setColorId(Color.RED);
        tvTotalRemain.setAmtStr(df.format(paid));
        tvTotalRemain.postInvalidate();

        //待找零金额
        double changeAmount = 0;
        changeAmount = mTotalPaiedAmt + paiedCash - mTotalNeedPay;
        if (changeAmount < 0) {
            tvChgAmount.setText("0");
            tvChgAmount.setTextSize(getsize("" + 0));
        } else {
            tvChgAmount.setTextSize(getsize("" + changeAmount));
            tvChgAmount.setText(changeAmount + "");       //待找零
        }


        //将已经付款的金额和合计金额比较
        //如果应付金额大于0，则全部付款
        if ((isReturnNeedlyPay && paid > 0)) {
            if (isFirstInput) {
                tvInputView.setText("0");
                change(tvInputView);
                return;
            } else {
                mInputString.delete(0, mInputString.length());    //点击确认之前删除
                mInputString.append(df.format(paiedCash));
                tvInputView.setText(mInputString.toString());
                change(tvInputView);
            }
        }

        double moneyChange = 0;
        //批量付款
        for (PayFlow payflow : posMain.mListPayFlow) {
            if (payflow.ChgAmount != 0) {
                //如果找零大于0，则进行提示
                moneyChange = payflow.ChgAmount;
                break;
            } else if (payflow.PayFlag == PosEnumPayFlag.SmallChange.ordinal()) {

                moneyChange = ExtFunc.round(payflow.PayAmt * payflow.CurrencyRate, 2);
                break;
            }
        }

        tvChgAmount.setText(df.format(Math.abs(moneyChange)));

        //对外显操作
        if (Math.abs(moneyChange) > 0) {
            //找零操作
            posMain.showToCustDisp(PosEnumOperatorStatus.CHG, "0", String.format("%.2f", Math.abs(moneyChange)));
        } else {

            posMain.showToCustDisp(PosEnumOperatorStatus.PAY, "0", String.format("%.2f", paid));
        }

        //如果有订单号，则直接提交
        if (!posMain.wOrderNo.equals("")) {
            commit();


        }
    }

    /**
     * 执行提交到服务器事宜
     */
    private synchronized void commit() {
        try {
            if (mTotalPaiedAmt >= mTotalNeedPay) {  //判断金额支付是否完全
                if (isCommitting) {
                    return;
                }
                isCommitting = true;

                ProgressBarUtil.showBar(getContext(), getContext().getString(R.string.ProgressMessageWait));
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5);
                            DbSQLite.setCurrentBillNo(posMain.mCurrentBillNo);
                            //有会员或有订单号时提交到服务器，否则存入本地数据库
                            if (posMain.mBillInfo.MemberInfo.MemberId != 0 || !posMain.wOrderNo.equals("")) {
                                commitToServer();
                            } else {
                                saveDataToDb();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Message ms = new Message();
                            ms.what = 1002;
                            ms.obj = e.toString();
                            myMessageHandler.sendMessage(ms);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }

    }

    /**
     * 将交易的整个单据内容保存到本地单据内容（用来存放没有网络时的交易的内容）
     * 本地内容：
     * 销售表 saveSaleFlow
     * 付款表 savePayFlow
     * 单据表 BillTable
     */
    private void saveDataToDb() {

        try {
            /**1，获取新的单号**/
            posMain.mCurrentBillNo = posMain.getNewBillNo();
            posMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    posMain.showBillNo();
                }
            });

            SissLog.writeLog("开始存入数据单号" + posMain.mCurrentBillNo);
            /**2,开始将获取的数据插入到数据库中**/
            NotNetDbSQLite.myBeginTransaction();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String operDate = sdf.format(new Date());
            //将日期字符串转换为毫秒
            String GMTTime = String.valueOf((sdf.parse(operDate)).getTime());
            saveSaleData(operDate, GMTTime);    //存储该用户销售
            NotNetDbSQLite.myCommitTransaction();
            SissLog.writeLog("存入数据成功,准备打印" + posMain.mBillInfo.BillNo);
            //3，所有数据插入成功之后，进行销售单打印
            billCommitSuc(operDate);

        } catch (JSONException e) {
            //弹出json格式化错误提示
            Message m = ha.obtainMessage();
            m.obj = e.getMessage();
            ha.sendMessage(m);
        } catch (Exception e) {

            NotNetDbSQLite.myRollbackTransaction();
            e.printStackTrace();
            Message m = ha.obtainMessage();
            m.obj = e.getMessage();
            ha.sendMessage(m);

        } finally {
            //无论什么情况，关闭数据库
            NotNetDbSQLite.myRelase();
        }
    }

    //保存销售数据到本地数据库
    private void saveSaleData(String date, String GMTTime) throws Exception {
        //保存订单相关数据
        List<SaleFlow> sellFolws = new ArrayList<SaleFlow>();
        sellFolws.addAll(posMain.mListSaleFlow);   //获取本地销售单的数据

        // 封装billinfo
        NotNetBill bill = new NotNetBill();
        bill.billNo = posMain.mCurrentBillNo;
        bill.ClientCode = DbSQLite.GetSysParm("ClientCode", "");
        bill.SaleWay = posMain.mBillInfo.SaleWay.getValue();    //销售方式===添加到订单中
        if (posMain.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            bill.SaleMoney = mTotalSaleAmt * -1 + "";  //销售总金额
        } else {
            bill.SaleMoney = mTotalSaleAmt + "";  //销售总金额
        }


        if (posMain.mBillInfo.MemberInfo.MemberId != 0) {  //添加会员（用户不为0的时候
            bill.HexMemberId = Long.toHexString(posMain.mBillInfo.MemberInfo.MemberId);
            bill.Done = "Y";
        }
        if (posMain.mBillInfo.SourceBillId > 0) {
            bill.SourceHexId = posMain.mBillInfo.SourceBillId + "";
        }
        if (posMain.mBillInfo.SourceBillNo.length() > 0) {
            bill.SourceBillNo = posMain.mBillInfo.SourceBillNo;
        }
        Log.i("PosPaymentDialog", "存到数据库date值:" + date);


        boolean isOnPayForValue = false;

        //加入支付记录
        for (PayFlow pay : posMain.mListPayFlow) {
            pay.num = bill.billNo;   //添加销售单的单号
            pay.time = GMTTime;
            pay.saleWay = posMain.mBillInfo.SaleWay.getValue();  //添加销售方式
            NotNetDbSQLite.addNotNetPayFlow(pay);
            //判断是否存在储值卡金额.
            if (pay.PaymentCode.equals(PosEnumPayWay.ValueCard.getValue())) {  //储值卡的时候
                isOnPayForValue = true;
            }
        }

        bill.Date = date;
        //如果存在储值卡支付渠道，则直接将状态改为已完成（状态值为10）
        if (isOnPayForValue) {
            bill.Status = 10;
            bill.Done = "Y";
        } else {
            bill.Status = 0;
        }


        //加入销售商品记录
        for (SaleFlow sale : sellFolws) {
            sale.num = bill.billNo;   //添加销售单的单号
            NotNetDbSQLite.addNotNetSaleFlow(sale);
        }
        Log.e("$$", "addNotNetBill");
        NotNetDbSQLite.addNotNetBill(bill);
    }

}

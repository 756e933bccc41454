package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Payment;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

public class PosPaymentDialog extends Dialog {
    public double paiedCash;
    public double mTotalPaiedAmt;
    private ApplicationExt mAppctx;
    private PosMainActivity posMain;
    private int w;
    private Boolean payOver;
    public double mTotalNeedPay;
    String isPosin;

    private void doBillDiscount(short doDiscountType, double doDiscountRate, boolean isGrant) {
        SaleFlow sf0 = posMain.mListSaleFlow.get(0);
        if (posMain.mListSaleFlow.size() == 1 && sf0.SalePrice != sf0.OriginalPrice) {
            ShowAlertMessage.ShowAlertDialog(posMain, "已享受折扣的商品不再打折", 1);
            return;
        }

        double totalAmt = 0d;
        for (SaleFlow sf1 : posMain.mListSaleFlow) {
            totalAmt += sf1.SaleMoney;
        }
        double discountAmt;
        if (doDiscountType == 0) {
            discountAmt = totalAmt * doDiscountRate / 100;
        } else {
            discountAmt = doDiscountRate;

        }

        double discountedMoney = 0d;
        double undiscountedMoney = 0d;
        for (SaleFlow sf1 : posMain.mListSaleFlow) {
            if (sf1.SalePrice == sf1.OriginalPrice) {
                undiscountedMoney += sf1.SaleMoney;
            } else {
                // sf is discounted.
                discountedMoney += sf1.SaleMoney;
            }
        }
        if (undiscountedMoney == 0) {
            ShowAlertMessage.ShowAlertDialog(posMain, "已享受折扣的商品不再打折", 1);
            return;
        }
        if (discountAmt < discountedMoney) {
            if (doDiscountType == 1) {
                ShowAlertMessage.ShowAlertDialog(posMain, "金额折不能小于" + discountedMoney, 1);
            } else {
                double antiTotalDisc = ExtFunc.round(discountedMoney * 100 / totalAmt, 2);
                ShowAlertMessage.ShowAlertDialog(posMain, "折扣比率不能小于" + antiTotalDisc, 1);
            }
            return;
        }
        double discDiff = discountAmt - discountedMoney;

        double discountRate = ExtFunc.round(discDiff / undiscountedMoney * 100, 2);
        double realDiscPercent = doDiscountType == 1 ? discountAmt * 100 / totalAmt : doDiscountRate;
        SaleFlow firstflow = null;
        boolean rollback = false;
        boolean reload = false;
        try {
            ExtFunc.w("", "discountRate:%f,value:%f", discountRate, doDiscountRate);

            // is need discount grant?
            if (!isGrant && ((mAppctx.PosGrant & PosEnumOperatorGrant.DiscountBill.getValue()) == 0 || mAppctx.DiscountLimit == 0
                    || mAppctx.DiscountLimit > realDiscPercent)) {
                String msg = getContext().getString(R.string.pospay_Message1017);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.TITLE)).setMessage(msg)
                        .setNegativeButton(getContext().getString(R.string.YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String grantMsg = String.format(getContext().getString(R.string.pospay_Message1018), (int) doDiscountRate);
                                DialogPosGrantCheck mPwdDlg = new DialogPosGrantCheck(getContext(), R.style.DialogFloating, PosEnumOperatorGrant.DiscountBill, (int) doDiscountRate, grantMsg);
                                mPwdDlg.mSureListener = new DialogPosGrantCheck.OnSureListener() {
                                    @Override
                                    public void onSure() {
                                        doBillDiscount(doDiscountType, doDiscountRate, true);
                                    }
                                };
                                mPwdDlg.show();
                            }
                        }).setPositiveButton(getContext().getString(R.string.NO), null);
                AlertDialog alert = builder.create();
                alert.getWindow().setGravity(Gravity.CENTER);
                alert.show();
                return;
            }

            // from here on the flows in memory are changed, so reload them on failure
            reload = true;
            int sumQty = 0;
            double sumAmt = 0;
            for (SaleFlow sf : posMain.mListSaleFlow) {
                if (sf.SalePrice != sf.OriginalPrice) {
                    continue;
                }
                if (sumQty == 0) {
                    sumQty++;
                    firstflow = sf;
                }
                sf.BakDiscountType2 = sf.DiscountType;
                sf.BakSalePrice2 = sf.SalePrice;
                sf.BakSaleMoney2 = sf.SaleMoney;
                sf.SalePrice = ExtFunc.round(0.01 * discountRate * sf.SalePrice, 2);
                sf.SaleMoney = ExtFunc.round(sf.SaleQty * sf.SalePrice, 2);
                sf.DiscountType = PosEnumDiscountType.DiscountBill;
                sumAmt += sf.SaleMoney;
                ExtFunc.w("", "SalePrice:%.2f,SaleMoney:%.2f,tempMoney:%f", sf.SalePrice, sf.SaleMoney, sumAmt);
            }
            sumAmt = Math.abs(sumAmt);
            if (doDiscountType == 1) {
                if (sumAmt != discDiff) {
                    int undiscountFlows = posMain.mListSaleFlow.size();
                    firstflow.SaleMoney += discDiff - sumAmt;
                }
            }

            DbSQLite.myBeginTransaction();
            rollback = true;
            for (SaleFlow sf : posMain.mListSaleFlow) {
                if (sf.DiscountType != PosEnumDiscountType.DiscountBill) {
                    continue;
                }
                DbSQLite.updateSaleFlow(sf);
            }
            DbSQLite.myCommitTransaction();
            rollback = false;
            reload = false;
            posMain.refreshBillSaleFlowDisplay();

            calculateNeedPayAmt();
            refreshAmtInfo(true);
        } catch (Exception ex) {
            if (rollback) {
                try {
                    DbSQLite.myRollbackTransaction();
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }

            if (reload) {
                try {
                    DbSQLite.querySaleFlows(posMain.mListSaleFlow);
                    posMain.refreshBillSaleFlowDisplay();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    ShowAlertMessage.ShowAlertDialog(getContext(), ex2.toString(), 3);
                }
            }
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), ex.toString(), 3);

        }
        return;
    }


    private boolean doRollBack() {
        try {
            DbSQLite.myBeginTransaction();
            for (SaleFlow sf2 : posMain.mListSaleFlow) {
                if (sf2.DiscountType != PosEnumDiscountType.DiscountBill) {
                    continue;
                }
                sf2.DiscountType = sf2.BakDiscountType2;
                sf2.SalePrice = sf2.BakSalePrice2;
                sf2.SaleMoney = sf2.BakSaleMoney2;

                sf2.BakSalePrice2 = 0;
                sf2.BakSaleMoney2 = 0;
                sf2.BakDiscountType2 = PosEnumDiscountType.None;
                DbSQLite.updateSaleFlow(sf2);
            }
            DbSQLite.myCommitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DbSQLite.myRollbackTransaction();
            } catch (Exception e1) {
                e.printStackTrace();
            }
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
            return false;
        }
    }

    private void doCashPay() {
        if (mTotalPaiedAmt + paiedCash < mTotalNeedPay) {
            return;
        }

        // change ?
        if ((mTotalPaiedAmt + paiedCash) - mTotalNeedPay > mAppctx.MaxChangeAmount & "N".equals(DbSQLite.GetSysParm("IsGiveChange", "N"))) {
            String msg = String.format(posMain.getString(R.string.pospay_Message1006), mAppctx.MaxChangeAmount);
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.Cash.getValue());
            if (py == null) {
                py = new Payment();
                py.Id = 1L;
                py.TenantId = 0L;
                py.Code = "CAS";
                py.Name = "现金";
                py.CurrencyId = 1L;
                py.CurrencyCode = "RMB";
                py.CurrencyName = "人民币";
                py.CurrencyRate = 1.0;
            }

            payOver = true;
            if (paiedCash > 0 || mTotalNeedPay == 0.0d) {
                doPayMoneyWithPayWay(py, paiedCash, "", "", 0);
            }

            final String tenantName = DbSQLite.GetSysParm("TenantName", "");
            final String branchName = DbSQLite.GetSysParm("BranchName", "");
            Log.e("PosPaymentDialog", "TenantName值:" + tenantName + "BranchName:" + branchName);
            String shopName;
            if (TextUtils.isEmpty(tenantName)) {
                shopName = branchName + "已收到您的付款";
            } else {
                shopName = tenantName + " [ " + branchName + " ] " + "已收到您的付款";

            }
            JSONObject param = new JSONObject();
            try {
                param.put("status", ViceScreenActivity.DoubleScreenStatus_14);
                param.put("shopName", shopName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("PosPaymentDialog", "发送param点击收银:" + param.toString());
            if (isPosin.equals("17")) {
                DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, param.toString(), null);

                ApplicationExt.mDSKernel.sendData(packet);
            } else if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                if (PosMainActivity.nativeViceScreenDispay != null) {
                    PosMainActivity.nativeViceScreenDispay.updateData(param);

                }

            } else if (isPosin.equals("24")) {
                ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(param), null);

            }

            commit();
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    private boolean doAliPayBarcode(Payment thePayment, double aliPaiedAmt, String payVoucherNo) {
        return doPayMoneyWithPayWay(thePayment, aliPaiedAmt, payVoucherNo, "", 0);
    }

    private void doAliPayBarcode(double payamt, String payVoucherNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.AliPay.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
                return;
            }

            doPayMoneyWithPayWay(py, payamt, payVoucherNo, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    public void doBankCardPay(double cardPaiedAmt,
                              String refno,
                              String systemNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.BankCard.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(py, cardPaiedAmt, refno, systemNo, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    public void doXPay(double cardPaiedAmt,
                       Payment pay,
                       String refno,
                       String systemNo) {
        try {

            if (pay == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(pay, cardPaiedAmt, refno, systemNo, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    public void doKoolPay(double kpPaidAmt, String payVoucherNo) {
        try {
            Payment py = DbSQLite.queryPaymentByCode(PosEnumPayWay.KoolPay.getValue());
            if (py == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.pospay_Message1030), Toast.LENGTH_SHORT).show();
                return;
            }

            doPayMoneyWithPayWay(py, kpPaidAmt, payVoucherNo, "", 0);
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(getContext(), e.toString(), 3);
        }
    }

    private boolean isOnlyCard(boolean isOnlyCard) {
        for (SaleFlow sale
                : posMain.mListSaleFlow) {
            if (sale.DiscountType != PosEnumDiscountType.MemberCard) {
                isOnlyCard = false;
                break;
            } else {
                isOnlyCard = true;
            }
        }
        return isOnlyCard;
    }

}

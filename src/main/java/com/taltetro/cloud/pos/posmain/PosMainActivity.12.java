package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.util.ArrayList;
import java.util.Iterator;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener
{
    /**
     * 标签
     */
    private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();

    private View contentView;

    private Context mContext;

    private boolean isAutoSumItemQnty;//自动累加数量

    public final BillInfo mBillInfo;
    public final Salesman mSalesmanInfo;

    // 销售Grid
    private ListView mSaleFlowListView;
    public final ArrayList<SaleFlow> mListSaleFlow;
    public PosMainSaleFlowListAdapter mSaleFlowAdapter;

    // 支付Grid
    public final ArrayList<PayFlow> mListPayFlow;

    private synchronized void selectItemToSale(int position, ArrayList<ItemDisplay> existitem)
    {
        try
        {
            if (mListPayFlow.size() > 0) return;

            if (mListSaleFlow.size() >= 80)
            {
                showMessage(getString(R.string.posmain_Message0013));
                return;
            }

            Item model = DbSQLite.getItem(existitem.get(position).ItemId);
            model.OriginalPrice = model.SalePrice;

            //记录会员价格
            model.VipPrice = existitem.get(position).VipPrice;
            model.VipPrice2 = existitem.get(position).VipPrice2;
            model.VipPrice3 = existitem.get(position).VipPrice3;
            model.VipPrice4 = existitem.get(position).VipPrice4;
            model.VipPrice5 = existitem.get(position).VipPrice5;

            //积分属性
            model.IsScore = existitem.get(position).isScore;
            model.ScoreValue = existitem.get(position).ScoreValue;


            String PromotionPrice = DbSQLite.GetPromotionMinSpecPrice(existitem.get(position).ItemId, mBillInfo.MemberInfo.MemberCategoryId);
            //促销特价
            if (TextUtils.isEmpty(PromotionPrice))
            {
                String discount = DbSQLite.GetPromotionMinSpecDiscount(existitem.get(position).ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                if (!TextUtils.isEmpty(discount) && "Y".equals(model.IsDiscount))
                {
                    model.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                    Double discountDouble = Double.parseDouble(discount) / 100;
                    model.SalePrice = model.SalePrice * discountDouble;
                }


            } else
            {
                model.SalePrice = Double.parseDouble(PromotionPrice);
                model.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
            }

            //数据刷新
            if (existitem.get(position).StockQty != 0)
            {
                model.SaleQty = existitem.get(position).StockQty;
                model.SalePrice = existitem.get(position).SalePrice;
                model.saleMoney = existitem.get(position).saleMoney;
            }

            //强制使用促销价格
            if (!TextUtils.isEmpty(PromotionPrice))
            {
                model.SalePrice = Double.parseDouble(PromotionPrice);
                model.saleMoney = model.SaleQty * model.SalePrice;
            }

            if (!model.MeasureFlag.equalsIgnoreCase("p"))
            {
                MeasureDailog dailog = new MeasureDailog(mContext, R.style.DialogMorePay, model);
                dailog.mSureListener = new MeasureDailog.OnSureListener()
                {
                    @Override
                    public void onSure(Item model)
                    {
                        PosMainActivity.this.addItemToSaleFlow(model);
                    }
                };
                dailog.show();
            } else
            {
                addItemToSaleFlow(model);
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    public void selectItemToSaleById(long itemid)
    {
        try
        {
            Item model = DbSQLite.getItem(itemid);
            if (model != null)
            {
                model.OriginalPrice = model.SalePrice;

                addItemToSaleFlow(model);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    public void selectItemToSaleByCode(String itemcode)
    {
        try
        {
            Item model = DbSQLite.getItemByCode(itemcode);
            addItemToSaleFlow(model);
        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }

    private void addItemToSaleFlow(Item model)
    {
        try
        {
            final int rowno = mListSaleFlow.size();

            SaleFlow saleflow = new SaleFlow();
            saleflow.DataFlag = 0;
            saleflow.RowNo = rowno;
            saleflow.ItemId = model.Id;
            saleflow.ItemCode = model.ItemCode;
            saleflow.ItemName = model.ItemName;
            saleflow.Specification = model.Specification;
            saleflow.UnitName = model.UnitName;
            saleflow.SaleQty = model.Id;
            saleflow.OriginalPrice = model.OriginalPrice;
            saleflow.SalePrice = model.SalePrice;

            saleflow.oldSalePrice = saleflow.SalePrice;

            saleflow.DiscountType = model.DiscountType;
            saleflow.MeasureFlag = model.MeasureFlag;
            saleflow.imgUrl = model.imgUrl;

            saleflow.IsDiscount = model.IsDiscount;

            //积分信息
            saleflow.ScoreValue = model.ScoreValue;
            saleflow.isScore = model.IsScore;

            saleflow.backPriceOfScan = model.backPriceOfScan;
            //如果有会员，则取会员价格
            if (mBillInfo.MemberInfo.MemberId != 0 && !mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N"))
            {
                if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) //按会员专有价格销售
                {

                    if (saleflow.SalePrice > model.VipPrice && model.VipPrice != 0)
                    {
                        saleflow.SalePrice = model.VipPrice;
                        saleflow.VipPrice = model.VipPrice;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("2")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice2 && model.VipPrice2 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice2; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice2;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("3")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice3 && model.VipPrice3 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice3; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice3;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("4")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice4 && model.VipPrice4 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice4; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice4;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equals("5")) //按会员专有价格销售
                {
                    if (saleflow.SalePrice > model.VipPrice5 && model.VipPrice5 != 0)
                    {
                        saleflow.SalePrice = model.VipPrice5; //VIP价格低于商品售价时
                        saleflow.VipPrice = model.VipPrice5;
                        saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                    }
                } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("D"))  //按会员折扣销售
                {
                    if ("Y".equals(saleflow.IsDiscount))
                    {
                        if (mBillInfo.MemberInfo.DiscountRate > 0 && mBillInfo.MemberInfo.DiscountRate < 100)
                        {
                            double salePrice = model.OriginalPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f;

                            salePrice = ExtFunc.round(salePrice, 2);
                            if (saleflow.SalePrice > salePrice)
                            {
                                saleflow.SalePrice = salePrice;    //折扣价格低于商品售价时
                                saleflow.isPromotion = "0";
                                saleflow.DiscountType = PosEnumDiscountType.MemberPrice;
                            }
                        }
                    }
                }
            }

            saleflow.CategoryId = model.CategoryId;
            saleflow.BrandId = model.BrandId;
            saleflow.DeductType = model.DeductType;
            saleflow.DeductValue = model.DeductValue;

            saleflow.SalesmanId = mSalesmanInfo.Id;
            saleflow.SalesmanCode = mSalesmanInfo.Code;
            saleflow.SalesmanAmt = 0;


            saleflow.IsDiscount = model.IsDiscount;
            saleflow.VipPrice = model.VipPrice;
            saleflow.VipPrice2 = model.VipPrice2;
            saleflow.VipPrice3 = model.VipPrice3;
            saleflow.VipPrice4 = model.VipPrice4;
            saleflow.VipPrice5 = model.VipPrice5;
            saleflow.MinPrice = model.MinPrice;


            saleflow.BakDiscountType = PosEnumDiscountType.None;
            saleflow.BakSalePrice = 0D;

            saleflow.BakDiscountType2 = PosEnumDiscountType.None;
            saleflow.BakSalePrice2 = 0D;

            //查询商品在准备使用会员卡，判断适用
            if (mBillInfo.MemberInfo.MemberId != 0 && mBillInfo.MemberInfo.cardNum != 0)
            {
                Iterator<CardItem> iterator = DbSQLite.queryCardItemByCode(saleflow.ItemCode).iterator();
                while (iterator.hasNext())
                {
                    CardItem item = iterator.next();
                    if (item != null && !item.usableNum.equals("0"))
                    {
                        int num = ExtFunc.ParseInt(item.usableNum) - 1;
                        saleflow.cardID = item.CardId;
                        DbSQLite.updateCardNum(item.CardId, num);
                        saleflow.DiscountType = PosEnumDiscountType.MemberCard;
                        saleflow.isMemberCard = "Y";
                        break;
                    }
                }
            }

            ExtFunc.w(TAG, "" + mBillInfo.SaleWay.getValue());
            if (model.SaleQty == 0D)
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1 : 1;
            } else
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? model.SaleQty * -1 : model.SaleQty * 1;
            }

            if (model.saleMoney == 0D)
            {
                saleflow.SaleMoney = ExtFunc.round(saleflow.SalePrice * saleflow.SaleQty, 3);
            } else
            {
                saleflow.SaleMoney = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? model.saleMoney * -1 : model.saleMoney * 1;
            }

            Log.d(TAG, "isAutoSumItemQnty " + isAutoSumItemQnty);
            if (saleflow.DiscountType == PosEnumDiscountType.MemberCard && saleflow.MeasureFlag.equalsIgnoreCase("Z"))
            {
                saleflow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1D : 1D;
            }

            if (isAutoSumItemQnty)
            {
                Log.d(TAG, "auto add");
                boolean blnExist = false;
                for (SaleFlow item : mListSaleFlow)
                {
                    if (saleflow.ItemId == item.ItemId && saleflow.SalePrice == item.SalePrice)
                    {
                        item.SaleQty += saleflow.SaleQty;
                        item.SaleMoney = ExtFunc.round(item.SalePrice * item.SaleQty, 3);
                        DbSQLite.updateSaleFlow(item);

                        mSaleFlowAdapter.setCurrentRow(item.RowNo);

                        blnExist = true;
                        break;
                    }
                }

                if (!blnExist)
                {
                    DbSQLite.addSaleFlow(saleflow);
                    mListSaleFlow.add(saleflow);

                    mSaleFlowAdapter.setCurrentRow(rowno);
                }
            } else
            {
                Log.d(TAG, "next addItemToSaleFlow");
                DbSQLite.addSaleFlow(saleflow);
                mListSaleFlow.add(saleflow);
                mSaleFlowAdapter.setCurrentRow(rowno);
            }

            mSaleFlowAdapter.notifyDataSetChanged();
            mSaleFlowListView.setSelection(rowno);

            showTotalInfo();

            //记录销售品种和数量日志
            String operdes = "交易商品<" + saleflow.ItemName
                    + ">数量<" + String.format("%.2f", saleflow.SaleQty)
                    + ">";

            SissLog.writePosOperLog("PLU", null, saleflow.ItemCode, saleflow.SaleMoney, model.SalePrice, mBillInfo.MemberInfo.MemberCode, operdes, null);

            sendDoubleScreenData();


        } catch (Exception ex)
        {
            ex.printStackTrace();

            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }


    }

}

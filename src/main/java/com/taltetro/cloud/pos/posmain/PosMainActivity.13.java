package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback,
        View.OnClickListener {
    private View mView;

    private Context mContext;

    // 单据信息
    public final BillInfo mBillInfo = new BillInfo();

    // 导购员信息
    public final Salesman mSalesmanInfo = new Salesman();

    // 交易商品列表的ListView
    private ListView mSaleFlowListView;

    public final ArrayList<SaleFlow> mListSaleFlow = new ArrayList<SaleFlow>();
    public final ArrayList<SaleFlow> listNoCard = new ArrayList<SaleFlow>();

    // 交易商品列表对应的Adapter
    public PosMainSaleFlowListAdapter mSaleFlowAdapter = null;


    /**
     * <p>
     * 描述：改变列表中所有商品的价格
     * <p>
     */
    public boolean updateAllItemPriceInSaleFlows(int type) {
        listNoCard.clear();

        // 只有事务已开始时出错才回滚
        boolean inTransaction = false;
        try {
            if (mListSaleFlow.size() == 0) {
                return true;
            }

            for (SaleFlow saleFlow : mListSaleFlow) {
                if (type == 1 && saleFlow.oldSalePrice != saleFlow.SalePrice) {
                    saleFlow.oldSalePrice = saleFlow.SalePrice;
                }

                if (mBillInfo.MemberInfo.MemberId != 0) { // 现在是会员
                    if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("N")) {
                        // 不改价
                    } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("P")) {
                        // 固定会员价
                        if (saleFlow.VipPrice < saleFlow.SalePrice && saleFlow.VipPrice != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("2")) {
                        if (saleFlow.VipPrice2 < saleFlow.SalePrice && saleFlow.VipPrice2 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice2;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("3")) {
                        if (saleFlow.VipPrice3 < saleFlow.SalePrice && saleFlow.VipPrice3 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice3;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("4")) {
                        if (saleFlow.VipPrice4 < saleFlow.SalePrice && saleFlow.VipPrice4 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice4;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equals("5")) {
                        if (saleFlow.VipPrice5 < saleFlow.SalePrice && saleFlow.VipPrice5 != 0) {
                            saleFlow.SalePrice = saleFlow.VipPrice5;
                            saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    } else if (mBillInfo.MemberInfo.Scheme.equalsIgnoreCase("D")) {
                        // 打折的会员
                        if ("Y".equalsIgnoreCase(saleFlow.IsDiscount) &&
                                mBillInfo.MemberInfo.DiscountRate > 0 &&
                                mBillInfo.MemberInfo.DiscountRate < 100) {
                            double backupPrice = saleFlow.OriginalPrice;

                            // 单品专供
                            String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                            String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                            if (!TextUtils.isEmpty(minSpecPrice) && Double.parseDouble(minSpecPrice) != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }
                            if (!TextUtils.isEmpty(minSpecDiscount) && (backupPrice * Double.parseDouble(minSpecDiscount) / 100) != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }
                            if (TextUtils.isEmpty(minSpecDiscount) && TextUtils.isEmpty(minSpecPrice) && backupPrice != saleFlow.SalePrice) {
                                double currentPrice = saleFlow.SalePrice;
                            }

                            double temp = backupPrice * mBillInfo.MemberInfo.DiscountRate * 0.01f;
                            temp = ExtFunc.round(temp, 2);

                            if (temp < saleFlow.SalePrice) {
                                saleFlow.SalePrice = temp;
                                saleFlow.DiscountType = PosEnumDiscountType.MemberPrice;
                                saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                            }
                        }
                    }
                } else { // 现在非会员
                    if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {
                        String cardid = saleFlow.cardID;
                        CardItem model = DbSQLite.queryCardItemByCardID(cardid);
                        if (model != null) {
                            DbSQLite.updateCardNum(cardid,  ExtFunc.ParseInt(model.tempUseNum));
                        }
                    }

                    if (saleFlow.DiscountType == PosEnumDiscountType.MemberPrice) {
                        // 先前是会员切换到非会员，一可能优惠态，二可能非优惠态
                        saleFlow.SalePrice = saleFlow.OriginalPrice;
                        saleFlow.DiscountType = PosEnumDiscountType.None;
                        saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                    }
                }

                if (type == 0) {
                    // 方案标志设置为原价
                    mBillInfo.MemberInfo.MemberCategoryId = 0;
                    if (saleFlow.backPriceOfScan != 0) {
                        saleFlow.SalePrice = saleFlow.backPriceOfScan;
                    } else if (saleFlow.oldSalePrice != 0) {
                        saleFlow.SalePrice = saleFlow.oldSalePrice;
                    } else {
                        saleFlow.SalePrice = saleFlow.OriginalPrice;
                    }
                    saleFlow.DiscountType = PosEnumDiscountType.None;
                    saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                }

                String minSpecPrice = DbSQLite.GetPromotionMinSpecPrice(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                if (TextUtils.isEmpty(minSpecPrice)) {
                    String minSpecDiscount = DbSQLite.GetPromotionMinSpecDiscount(saleFlow.ItemId, mBillInfo.MemberInfo.MemberCategoryId);
                    if (!TextUtils.isEmpty(minSpecDiscount)) {
                        double temp = saleFlow.OriginalPrice * Double.parseDouble(minSpecDiscount) / 100;
                        if (temp < saleFlow.SalePrice) {
                            saleFlow.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                            if (saleFlow.oldSalePrice != 0) {
                                saleFlow.SalePrice = saleFlow.oldSalePrice;
                            } else {
                                saleFlow.SalePrice = temp;
                            }
                            saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        }
                    }
                } else {
                    double temp = Double.parseDouble(minSpecPrice);
                    if (temp <= saleFlow.SalePrice) {
                        if (saleFlow.oldSalePrice != 0) {
                            saleFlow.SalePrice = saleFlow.oldSalePrice;
                        } else {
                            saleFlow.SalePrice = temp;
                        }
                        saleFlow.SaleMoney = ExtFunc.round(saleFlow.SalePrice * saleFlow.SaleQty, 2);
                        saleFlow.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
                    }
                }

                ArrayList<CardItem> list = DbSQLite.queryCardItemByCode(saleFlow.ItemCode);

                if (type == 1 && list.size() > 0) {
                    // 用该商品的会员卡抵扣数量
                    int surplus = (int) saleFlow.SaleQty;
                    int countAll = 0;
                    for (CardItem model : list) {
                        if (model != null) {
                            // 当前卡中剩的数量
                            if (model.usableNum.equals("0")) {
                                continue;
                            }
                            int ne = ExtFunc.ParseInt(model.usableNum);
                            countAll += ne;
                            if (surplus > ne) {
                                surplus = surplus - ne;
                                // 将这部分剩的数量配出来 不合并 将DiscountType 都设为会员卡模式
                                Item item = DbSQLite.getItem(saleFlow.ItemId);
                                item.SaleQty = ne;
                                item.saleMoney = item.SaleQty * item.SalePrice;
                                addSaleFlowOfCard(item, model.CardId);
                                DbSQLite.updateCardNum(model.CardId, 0);
                            } else {
                                saleFlow.SaleQty = surplus;
                                saleFlow.SaleMoney = saleFlow.SalePrice * saleFlow.SaleQty;

                                saleFlow.DiscountType = PosEnumDiscountType.MemberCard;
                                saleFlow.isMemberCard = "Y";
                                saleFlow.cardID = model.CardId;
                                DbSQLite.updateCardNum(model.CardId, ne - surplus);
                                break;
                            }
                        }
                    }
                    // 数量超过卡中可用总数时，扣掉卡可抵扣的数量
                    if (saleFlow.SaleQty > countAll) {
                        saleFlow.SaleQty = saleFlow.SaleQty - countAll;
                        saleFlow.SaleMoney = saleFlow.SalePrice * saleFlow.SaleQty;
                    }
                }
            }

            mListSaleFlow.addAll(listNoCard);
            if (listNoCard.size() > 0) {
                Collections.sort(mListSaleFlow, new Comparator<SaleFlow>() {
                    @Override
                    public int compare(SaleFlow lhs, SaleFlow rhs) {
                        return (int) (rhs.SaleQty - lhs.SaleQty);
                    }
                });
            }

            mSaleFlowAdapter.notifyDataSetChanged();


            // 保存到本地数据库
            DbSQLite.myBeginTransaction();
            inTransaction = true;
            for (SaleFlow saleFlow : mListSaleFlow) {
                DbSQLite.updateSaleFlow(saleFlow);
            }
            DbSQLite.myCommitTransaction();

            showTotalInfo();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (inTransaction) {
                try {
                    DbSQLite.myRollbackTransaction();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, getString(R.string.posmain_Message0023) + "\r\n" + ex.toString(), 3);
        }
        DbSQLite.querySaleFlows(mListSaleFlow);
        mSaleFlowAdapter.notifyDataSetChanged();
        sendDoubleScreenData();
        return true;
    }

    private void addSaleFlowOfCard(Item item, String cardid) {
        try {
            // 插入
            int optRow = mListSaleFlow.size();
            SaleFlow saleFlow = new SaleFlow();
            saleFlow.DataFlag = 0;
            saleFlow.RowNo = optRow;
            saleFlow.SaleQty = item.SaleQty;
            saleFlow.ItemId = item.Id;
            saleFlow.ItemCode = item.ItemCode;
            saleFlow.ItemName = item.ItemName;
            saleFlow.Specification = item.Specification;
            saleFlow.UnitName = item.UnitName;
            saleFlow.OriginalPrice = item.SalePrice;
            saleFlow.SalePrice = item.SalePrice;

            saleFlow.DiscountType = item.DiscountType;
            saleFlow.MeasureFlag = item.MeasureFlag;
            saleFlow.imgUrl = item.imgUrl;
            saleFlow.IsDiscount = item.IsDiscount;
            saleFlow.ScoreValue = item.ScoreValue;
            saleFlow.isScore = item.IsScore;
            saleFlow.backPriceOfScan = item.backPriceOfScan;

            saleFlow.CategoryId = item.CategoryId;
            saleFlow.BrandId = item.BrandId;
            saleFlow.DeductType = item.DeductType;
            saleFlow.DeductValue = item.DeductValue;
            saleFlow.SalesmanId = mSalesmanInfo.Id;
            saleFlow.SalesmanCode = mSalesmanInfo.Code;
            saleFlow.SalesmanAmt = 0;
            saleFlow.IsDiscount = item.IsDiscount;
            saleFlow.VipPrice = item.VipPrice;
            saleFlow.VipPrice2 = item.VipPrice2;
            saleFlow.VipPrice3 = item.VipPrice3;
            saleFlow.VipPrice4 = item.VipPrice4;
            saleFlow.VipPrice5 = item.VipPrice5;
            saleFlow.MinPrice = item.MinPrice;

            saleFlow.BakDiscountType = PosEnumDiscountType.None;
            saleFlow.BakSalePrice = 0;
            saleFlow.BakDiscountType2 = PosEnumDiscountType.None;
            saleFlow.BakSalePrice2 = 0;

            saleFlow.SaleMoney = item.saleMoney;
            saleFlow.DiscountType = PosEnumDiscountType.MemberCard;
            saleFlow.isMemberCard = "Y";
            saleFlow.cardID = cardid;
            if (saleFlow.DiscountType == PosEnumDiscountType.MemberCard) {
                if (saleFlow.MeasureFlag.equalsIgnoreCase("Z")) {
                    saleFlow.SaleQty = mBillInfo.SaleWay == PosEnumSellWay.RETURN ? -1 : 1;
                }
            }


            DbSQLite.addSaleFlow(saleFlow);

            listNoCard.add(saleFlow);

            mSaleFlowListView.setSelection(optRow);

            showTotalInfo();


            String message = "交易商品<" + saleFlow.ItemName + ">数量<" + String.format("%.2f", saleFlow.SaleQty) + ">";
            SissLog.writePosOperLog("PLU", null, saleFlow.ItemCode, saleFlow.SaleMoney, item.SalePrice, mBillInfo.MemberInfo.MemberCode, message, null);
            sendDoubleScreenData();
        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }


    /**
     * <p>描述：选择列表中某条商品，并进行手工折扣操作。</p>
     *
     * @param position 当前选中的位置
     */
    private void saleFlowItemDiscount(final int position) {
        if (position < 0) {
            return;
        } // if (position < 0)

        try {
            final SaleFlow saleFlow = mListSaleFlow.get(position);

            // 非退换货先判断商品是否允许折扣
            if (mBillInfo.SaleWay.getValue() != PosEnumSellWay.RETURN.getValue()) {
                if (!saleFlow.IsDiscount.equalsIgnoreCase("Y")) {
                    String message = getString(R.string.posmain_Message0003);
                    showMessage(message);
                    return;
                }
            }

            final PosMainDiscountDialog dlg = new PosMainDiscountDialog(this, R.style.DialogFloating);
            dlg.mSureListener = new PosMainDiscountDialog.OnSureListener() {
                @Override
                public void onSure(Context context, int type, String value) {

                    try {
                        if (type == 1) { // 改价
                            final double price = ExtFunc.parseDouble(value);
                            if (price <= 0 || price > 9999999) {
                                return;
                            }
                            SaleFlow item = mListSaleFlow.get(position);

                            if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                                if (item.OriginalPrice > 0) {
                                    if (price > item.OriginalPrice) {
                                        Toast.makeText(context, R.string.posmain_Message0025, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } else {
                                if (item.MinPrice > 0) {
                                    if (price < item.MinPrice) {
                                        // 不能少于最小改价价格
                                        Toast.makeText(context, R.string.posmain_Message0004, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }

                            saleFlowPriceChange(position, price, false);
                            DbSQLite.updateSaleFlow(item);
                        } else if (type == 2) { // 折扣
                            int discountRate = Double.valueOf(value).intValue();
                            if (discountRate <= 0 || discountRate > 100) {
                                Toast.makeText(context, R.string.posmain_Message0006, Toast.LENGTH_LONG).show();
                                return;
                            }
                            SaleFlow item = mListSaleFlow.get(position);
                            double temp = 0.01f * discountRate * item.OriginalPrice;
                            temp = ExtFunc.round(temp, 2);

                            if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                                if (temp > item.OriginalPrice) {
                                    Toast.makeText(context, R.string.posmain_Message0025, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                if (item.MinPrice > 0) {
                                    if (temp < item.MinPrice) {
                                        // 不能少于最小改价价格
                                        Toast.makeText(context, R.string.posmain_Message0004, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }

                            DbSQLite.updateSaleFlow(item);

                            saleFlowItemDiscount(position, discountRate, temp, false);
                        }

                        dlg.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ShowAlertMessage.ShowAlertDialog(PosMainActivity.this.mContext, ex.toString(), 3);
                    }
                }

            };

            dlg.show();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString(), 3);
        }
    }
}

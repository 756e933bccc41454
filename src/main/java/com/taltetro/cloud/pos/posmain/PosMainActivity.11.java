package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.CreatedItem;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Item;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.component.PosAddSaleDialog;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;

/**
 * 开单主界面
 */
public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived,
        SurfaceHolder.Callback, View.OnClickListener {


    public static NativeViceScreenDispay nativeViceScreenDispay;

    private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();

    private PosMainMemberDialog posMainMemberDialog;////// 会员面板

    private PosPaymentDialog dialog; //// 付款面板/


    private EditText etBarcode;//// 商品搜索框

    /**
     * 当前选中的商品分类
     */
    private long mCurrentCategoryId;
    private CreatedItem searchItem; //新建商品

    public final BillInfo mBillInfo;
    public final java.util.ArrayList<SaleFlow> mListSaleFlow;//销售单明细
    public final java.util.ArrayList<PayFlow> mListPayFlow;////付款明细列表



    final java.util.ArrayList<ItemDisplay> mListItemInfo;  // 显示的商品列表

    java.util.ArrayList<ItemDisplay> mSearchItem; //商品搜索结果



    private Context mContext;
    private Handler myMessageHandler;


    private View contentView;
    String isPosin;
    Display display;




    //region 收银屏-会员操作








    //会员绑定

    public void onMemberShip(final PosPaymentDialog posPaymentDialog) {   // 会员面板
        if ("1".equals(DbSQLite.GetSysParm("spreadertype", "0"))) {
            initUsbDevice();
        }
        try {
            Log.d(TAG, "member");


            posMainMemberDialog = new PosMainMemberDialog(PosMainActivity.this,
                    mBillInfo.MemberInfo,
                    new PosMainMemberDialog.onMemberConsumeListener() {

                        @Override
                        public void onConsume(DialogInterface dialog, MemberInfo info, Boolean isDone) {
                            if (!"0".equals(info.Status)) {
                                ShowAlertMessage.ShowAlertDialog(PosMainActivity.this, PosMainActivity.this.getString(R.string.member_warning), 3);
                            } else {
                                //绑定会员
                                UseMember(info);

                                if (null != posPaymentDialog) {
                                    posPaymentDialog.calculateNeedPayAmt2(true);
                                    posPaymentDialog.showMemberInfo();
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", ViceScreenActivity.DoubleScreenStatus_2);
                                    jsonObject.put("name", info.Name);
                                    jsonObject.put("score", "" + info.RemainScore);
                                    jsonObject.put("value", "" + info.RemainAmt);

                                    Log.e(TAG, "发送param:" + jsonObject.toString());
                                    if (isPosin.equals("17")) {
                                        DataPacket packet = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jsonObject.toString(), null);
                                        ApplicationExt.mDSKernel.sendData(packet);
                                    }
                                    if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27")) {
                                        if (nativeViceScreenDispay != null) {
                                            nativeViceScreenDispay.updateData(jsonObject);
                                        }
                                    } else if (isPosin.equals("24")) {
                                        ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jsonObject), null);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PosMainActivity.this.showMemberInfo();
                                if (isDone)
                                    dialog.dismiss();
                            }

                        }

                    }, R.style.MyTransparent,
                    posPaymentDialog);


            posMainMemberDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this,
                    e.toString(), 3);
        }
    }

    public void UseMember(MemberInfo info) {
        mBillInfo.MemberInfo.AccountScore = info.AccountScore;
        mBillInfo.MemberInfo.Birthday = info.Birthday;
        mBillInfo.MemberInfo.MemberCategoryId = info.category.Id;
        mBillInfo.MemberInfo.MemberCode = info.Code;
        mBillInfo.MemberInfo.MemberName = info.Name;


        mBillInfo.MemberInfo.CategoryName = info.category.Name;
        mBillInfo.MemberInfo.CategoryCode = info.category.Code;

        mBillInfo.MemberInfo.DiscountRate = info.category.DiscountRate;
        mBillInfo.MemberInfo.IsCountScore = info.category.IsCountScore;
        mBillInfo.MemberInfo.MemberCategoryId = info.category.Id;
        mBillInfo.MemberInfo.Scheme = info.category.Scheme;

        mBillInfo.MemberInfo.MemberId = info.Id;

        mBillInfo.MemberInfo.Sex = info.Sex;
        mBillInfo.MemberInfo.phone = info.Phone;
        mBillInfo.MemberInfo.remainValue = info.RemainAmt;
        mBillInfo.MemberInfo.remainScore = info.RemainScore;
        mBillInfo.MemberInfo.hasPwd = info.hasPwd;
        mBillInfo.MemberInfo.isSaving = info.isSaving;
        mBillInfo.MemberInfo.Status = info.Status;
        mBillInfo.MemberInfo.cardNum = info.cardNum;

        try {

            DbSQLite.SetSysParm("vipName", getString(R.string.member2) + mBillInfo.MemberInfo.MemberName
            );
            DbSQLite.SetSysParm("VipCode", mBillInfo.MemberInfo.MemberCode
            );

        } catch (Exception e) {
            e.printStackTrace();
        }


        updateAllItemPriceInSaleFlows(1);


    }

//endregion

    private void searchItemByText(String filter, boolean isSelectOne, int searchType) {  //是否条码扫描  , 搜索结果为1，直接选中

        try {
            int searchResult = 0;//查询结果

            int priceCancell = 0;//直接成交
            double priceamount = 0;//直接成交

            mSearchItem.clear();
            if (DbSQLite.GetSysParm("IsAutoPriceCreate", "").equalsIgnoreCase("y")) {
                if (!ExtFunc.isDouble(filter) || filter.startsWith("0")) {
                    searchResult = getSearchGoods(filter, searchType);

                } else {
                    // 输入为金额时，按固定编码商品以该金额直接成交
                    priceamount = ExtFunc.parseDouble(filter);

                    double autoprice = ExtFunc.parseDouble(DbSQLite.GetSysParm("AutoPrice", "100"));

                    if (priceamount > 0 && priceamount < autoprice) {
                        priceCancell = 1;
                        filter = "99999999";
                        this.selectItemToSaleByCode(filter);
                        this.saleFlowPriceChange(this.mListSaleFlow.size() - 1, priceamount, false);
                    } else {

                        searchResult = getSearchGoods(filter, searchType);
                    }
                }
            } else {
                searchResult = getSearchGoods(filter, searchType);
            }

            int searchItemCount = -1;

            int searchKefu = 0;
            if (searchResult == 2) {
                if (mSearchItem.size() > 0) {
                    for (ItemDisplay item : mSearchItem) {
                        if (filter.contains(item.ItemCode) || filter.contains(item.ItemBarcode)) {
                            searchItemCount = searchKefu;
                            break;
                        }
                        searchKefu++;
                    }
                }

            } else if (searchResult == 1) {
                if (mSearchItem.size() > 0) {
                    for (ItemDisplay item : mSearchItem) {
                        if (item.ItemCode.contains(filter) || item.ItemBarcode.contains(filter)) {
                            searchItemCount = searchKefu;
                            break;
                        }
                        searchItemCount++;
                        searchKefu++;
                    }
                }
            }

            //调用商品
            if (isSelectOne) {  // 是否条码扫描

                if (searchItemCount >= 0) {
                    if (mSearchItem.size() == 1) { //有数据
                        selectItemToSale2(searchItemCount, mSearchItem, filter); ////购买商品
                    } else {
                        mListItemInfo.clear();
                        mListItemInfo.addAll(mSearchItem);
                        ViewNotify();   //  显示商品
                    }
                } else { //没数据

                    HideInputMethod();
                    String message = getString(R.string.posmain_Message0031);
                    if (priceCancell != 0) {
                        this.saleFlowPriceChange(this.mListSaleFlow.size() - 1, priceamount, false);
                    } else {
                        if (!ExtFunc.checkNetwork(mContext)) {
                            ShowAlertMessage.ShowAlertDialog(this,
                                    mContext.getString(R.string.nosuchgood), 3);
                            return;
                        }

                        searchFromCloud(filter);
                    }
                }
            } else { //搜索结果

                if (searchItemCount < 0) {
                    String message = getString(R.string.posmain_Message0031);

                }

            }
            if (isSelectOne) {
                etBarcode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etBarcode.requestFocus();
                        //去除焦点 隐藏键盘
                        HideInputMethod();
                    }
                }, 50);

            }








        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
        }


    }

    //购买商品
    private synchronized void selectItemToSale2(int index,
                                                java.util.ArrayList<ItemDisplay> items, String filter) {
        try {
            if (mListPayFlow.size() > 0) {  //付款详情列表大于０
                return;
            }
            if (this.mListSaleFlow.size() >= 80) {
                {
                    String message = getString(R.string.posmain_Message0013);
                    showMessage(message);
                }
                return;
            }

            Boolean isScan;
            if (filter.length() == 13 || filter.length() == 18) {
                isScan = true;
            } else {
                isScan = false;
            }
            Item item = DbSQLite.getItem(items.get(index).ItemId);

            item.OriginalPrice = item.SalePrice; //原零售价格
            item.VipPrice = items.get(index).VipPrice;
            item.VipPrice2 = items.get(index).VipPrice2;
            item.VipPrice3 = items.get(index).VipPrice3;
            item.VipPrice4 = items.get(index).VipPrice4;
            item.VipPrice5 = items.get(index).VipPrice5;
            item.IsScore = items.get(index).isScore;
            item.ScoreValue = items.get(index).ScoreValue;

            String spec = DbSQLite.GetPromotionMinSpecPrice(items.get(index).ItemId, mBillInfo.MemberInfo.MemberCategoryId); //获取商品最低价格
            if (TextUtils.isEmpty(spec)) {
                spec = DbSQLite.GetPromotionMinSpecDiscount(items.get(index).ItemId, mBillInfo.MemberInfo.MemberCategoryId); //获取商品最低折扣
                if (!TextUtils.isEmpty(spec)) {//有最低折扣
                    if ("Y".equals(item.IsDiscount)) {
                        item.DiscountType = PosEnumDiscountType.PromotionsSpecDiscount;
                        item.SalePrice = item.SalePrice * (Double.parseDouble(spec) / 100);
                    }
                }
            } else {
                item.SalePrice = Double.parseDouble(spec);
                item.DiscountType = PosEnumDiscountType.PromotionsSpecPrice;
            }

            if (item.MeasureFlag.equalsIgnoreCase("Z") && !isScan) {

                MeasureDailog md = new MeasureDailog(mContext,
                        R.style.DialogMorePay, item);
                md.mSureListener = new MeasureDailog.OnSureListener() {
                    @Override
                    public void onSure(Item tmp) {
                        addItemToSaleFlow(tmp);
                    }
                };
                md.show();
                return;
            }

            if (items.get(index).StockQty == 0.0 || !isScan || !item.MeasureFlag.equalsIgnoreCase("Z")) {

            } else {
                if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
                    item.SaleQty = items.get(index).StockQty * -1;
                } else {
                    item.SaleQty = items.get(index).StockQty;
                }
                item.SalePrice = items.get(index).SalePrice;
                item.backPriceOfScan = item.SalePrice;
            }

            addItemToSaleFlow(item);

        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
        }
    }

    private int getSearchGoods(String filter, int searchType) throws Exception {
        DbSQLite.queryItemByString(filter, mSearchItem,
                EnumSheetType.SALE, searchType);

        StringBuffer tmp = new StringBuffer(filter);
        Boolean result = getStringIdentification(filter);
        int searchResult = 1;
        if (mSearchItem.size() == 0 && result) {
            if (filter.length() != 13 && filter.length() != 18) {
                searchResult = 1;
            } else {
                //条码第3-7位为商品编码
                DbSQLite.queryItemByString(tmp.substring(2, 7),
                        mSearchItem, EnumSheetType.SALE, 1);
                searchResult = 2;
            }

            if (searchResult == 2 && mSearchItem.size() > 1) {
                ItemDisplay ids = new ItemDisplay();
                boolean isHave = false;
                for (ItemDisplay id : mSearchItem) {
                    if (tmp.substring(2, 7).equals(id.ItemCode)) {
                        isHave = true;
                        ids = id;
                        break;
                    }
                }
                mSearchItem.removeAll(mSearchItem);
                if (isHave) {
                    mSearchItem.add(ids);
                }
            }

            for (ItemDisplay id : mSearchItem) {
                //条码第8-12位为金额或重量
                int a = Integer.parseInt(tmp.substring(7, 12));
                if (filter.length() == 13) {
                    int bc2 = Integer.parseInt(DbSQLite.GetSysParm("balancecodeM",
                            "2"));
                    if (DbSQLite.GetSysParm("13m", "Y").equalsIgnoreCase("Y")) {
                        id.saleMoney = a / Math.pow(10, bc2);
                        id.StockQty = id.saleMoney / id.SalePrice;

                    } else {
                        id.StockQty = a / Math.pow(10, bc2);
                        id.saleMoney = id.StockQty * id.SalePrice;

                    }
                } else {
                    int b = Integer.parseInt(tmp.substring(12, 12 + 5));

                    int bc2M = Integer.parseInt(DbSQLite.GetSysParm("balancecodeM", "2"));
                    int bc2W = Integer.parseInt(DbSQLite.GetSysParm("balancecodeW", "2"));

                    id.StockQty = b / Math.pow(10, bc2W);
                    id.saleMoney = a / Math.pow(10, bc2M);
                    id.SalePrice = id.saleMoney / id.StockQty;
                }
            }
        }
        return searchResult;
    }

    private Boolean getStringIdentification(String context) {

        String balancecode = DbSQLite.GetSysParm("balancecode", "22");
        if (context.length() < 2) {
            return false;
        }
        StringBuffer tmp = new StringBuffer(context);
        String head = tmp.substring(0, 2);

        StringBuffer tmpCode = new StringBuffer(balancecode);

        if (balancecode.substring(0, 2).equals(head)) {
            return true;
        } else {
            return false;
        }
    }

    public void searchFromCloud(final String searchStr) {
        searchItem = null;


        ProgressBarUtil.showBar(PosMainActivity.this, R.string.PosAddSaleDialog_query);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonResp = HttpHelper.getPostJson();
                    jsonResp.put("ItemCode", searchStr);
                    String url = "client/clientitems/CloudItemQuery";
                    JSONObject resultJson = HttpHelper.RequestWithReturn(mContext, url, jsonResp, myMessageHandler);
                    if (resultJson == null) {
                        return;
                    }
                    CreatedItem item = new CreatedItem();
                    SissLog.Log("服务端查询===> " + resultJson.toString());
                    if (resultJson.getString("ItemType").equalsIgnoreCase("0")) {
                        JSONObject jsonItem = new JSONObject(resultJson.get("CreatedItem").toString());
                        PosMainActivity.buildCreatedItemFromJsonResponseByCloudData(item, jsonItem);
                        PosAddSaleDialog.insertCreatedItemToDb(jsonItem);
                        ProgressBarUtil.dismissBar();
                        myMessageHandler.sendMessage(myMessageHandler.
                                obtainMessage(12, item.Id));
                        return;
                    }

                    if (resultJson.getString("ItemType").equalsIgnoreCase("1")) {//云端数据
                        item.isInCloudData = true;
                        JSONObject jsonItem = new JSONObject(resultJson.get("CreatedItem").toString());
                        PosMainActivity.buildCreatedItemFromJsonResponseByCloudData(item, jsonItem);
                    } else {

                        item.ItemCode = searchStr;
                        item.ItemName = "";
                        item.SalePrice = 0;
                    }

                    ProgressBarUtil.dismissBar();
                    myMessageHandler.sendMessage(myMessageHandler.
                            obtainMessage(11, item));
                } catch (Exception ex) {
                    ex.printStackTrace();

                    myMessageHandler.sendMessage(myMessageHandler.
                            obtainMessage(1001, "查询错误"));
                }
            }
        }.start();
    }

    public static void buildCreatedItemFromJsonResponseByCloudData(CreatedItem item, JSONObject jsonItem) throws Exception {
        item.BrandId = jsonItem.optLong("BrandId");
        item.CategoryId = jsonItem.optLong("CategoryId");
        item.DeductType = jsonItem.optString("DeductType");
        item.DeductValue = jsonItem.optDouble("DeductValue");
        item.Description = jsonItem.optString("Description");
        item.Id = jsonItem.optLong("Id");
        item.IsDiscount = jsonItem.optString("IsDiscount");
        item.IsStock = jsonItem.optString("IsStock");
        item.ItemCode = jsonItem.optString("ItemCode");
        item.ItemName = jsonItem.optString("ItemName");
        item.ItemType = jsonItem.optString("ItemType");
        item.MeasureFlag = jsonItem.optString("MeasureFlag");
        item.MinPrice = jsonItem.optDouble("MinPrice");
        item.Mnemonic = jsonItem.optString("Mnemonic");
        item.PackFactor = jsonItem.optDouble("PackFactor");
        item.PurcPrice = jsonItem.optDouble("PurcPrice");
        item.SalePrice = jsonItem.optDouble("SalePrice");
        item.ShortName = jsonItem.optString("ShortName");
        item.Specification = jsonItem.optString("Specification");
        item.Status = jsonItem.optString("Status");
        item.UnitId = jsonItem.optLong("UnitId");
        item.UnitName = jsonItem.optString("UnitName");
        item.ValidityDays = jsonItem.optInt("ValidityDays");
        item.VipPrice = jsonItem.optDouble("VipPrice");
    }

    private void searchItemByAlphabet(String filter) {
        try {
            mListItemInfo.clear();
            DbSQLite.queryItemByFilterIndex(filter, mListItemInfo,
                    mCurrentCategoryId);
            ViewNotify();

            if (mListItemInfo.size() == 0) {
                String message = "当前无查询结果记录";
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
        }
    }

}

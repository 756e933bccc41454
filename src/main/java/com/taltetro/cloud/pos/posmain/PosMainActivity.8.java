package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.AsyncCompleteBlockWithParcelable;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OrdersMsnPcAty;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.Category;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.db.Member;
import com.taltetro.cloud.pos.posmain.component.PosAddSaleDialog;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.scan.CaptureActivityHandler;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.swiperecyclerview.adapter.MenuAdapter;
import com.yanzhenjie.swiperecyclerview.listener.OnItemClickListener;
import java.util.ArrayList;
import java.util.List;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived , SurfaceHolder.Callback,
        View.OnClickListener {

    //region 私有变量
    private ApplicationExt mAppcts;
    //endregion

    final public BillInfo mBillInfo;


    final ArrayList<ItemDisplay> mListItemInfo;

    private final ArrayList<Category> mListCategories;
    private long mCurrentCategoryId;


    private Context mContext;
    private CaptureActivityHandler handler;

    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    private MenuAdapter mMenuAdapter;
    private List<String> mStrings;
    private List<String> listStr;
    private TextView listNum;
    private LinearLayout tvCancel;
    LinearLayout tvFetch;
    private LinearLayout tvReturn;
    private TextView tvFetchNum;
    private TextView tvReturnName;
    private Handler myMessageHandler;
    private boolean isHotKeyGo;//标示是否按了热键
    private OnItemClickListener onItemClickListener;



    private void initS() {
        final LinearLayout hsLayout = findViewById(R.id.hsLayout);
        hsLayout.removeAllViews();
        getWindowManager().getDefaultDisplay().getWidth();
        tvCancel = new LinearLayout(mContext);
        tvFetch = new LinearLayout(mContext);
       tvReturn=new LinearLayout(mContext);

        tvFetch.setGravity(Gravity.CENTER);
        tvCancel.setGravity(Gravity.CENTER);
        TextView ivClose = new TextView(mContext);
        TextView tvTitle = new TextView(mContext);
        listNum = new TextView(mContext);
        tvTitle.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        ivClose.setBackgroundResource(R.drawable.bg_cancel);
        tvTitle.setText("整单取消");
        listNum.setBackgroundResource(R.drawable.dot);
        listNum.setGravity(Gravity.CENTER);
        listNum.setTextColor(getResources().getColor(R.color.white));

        TextView fetchClose = new TextView(mContext);
        TextView tvFetch1 = new TextView(mContext);
        tvFetchNum = new TextView(mContext);
        fetchClose.setBackgroundResource(R.drawable.bg_fetch);
        tvFetch1.setText("挂单");
        tvFetch1.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        tvFetchNum.setBackgroundResource(R.drawable.dot);
        tvFetchNum.setGravity(Gravity.CENTER);
        tvFetchNum.setTextColor(getResources().getColor(R.color.white));

        tvCancel.addView(ivClose);
        tvCancel.addView(tvTitle);
        tvCancel.addView(listNum);
        tvFetch.addView(fetchClose);
        tvFetch.addView(tvFetch1);
        tvFetch.addView(tvFetchNum);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final View mCloseView2 = new View(mContext);
        final View mCloseView3 = new View(mContext);

        LayoutParams lineLayoutParams =
                new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

        mCloseView2.setBackgroundResource(R.color.gray_color);
        mCloseView2.setLayoutParams(lineLayoutParams);
        mCloseView3.setBackgroundResource(R.color.gray_color);
        mCloseView3.setLayoutParams(lineLayoutParams);
        tvFetch.setLayoutParams(lp);
        tvFetch.setPadding(10, 0, 10, 0);
        tvCancel.setLayoutParams(lp);
        tvCancel.setPadding(10, 0, 10, 0);


        tvReturn.setGravity(Gravity.CENTER);
        tvReturn.setLayoutParams(lp);
        tvReturn.setPadding(10,0,10,0);
        tvReturnName=new TextView(mContext);
        tvReturnName.setText("退货");
        TextView tvReturnImg=new TextView(mContext);
        tvReturnImg.setBackgroundResource(R.drawable.tvreturn);
        tvReturnName.setTextSize(getResources().getDimension(R.dimen.POSMAIN_HORSCRO_SIZE));
        tvReturn.addView(tvReturnImg);
        tvReturn.addView(tvReturnName);



        hsLayout.addView(tvCancel);
        hsLayout.addView(mCloseView2);
        hsLayout.addView(tvFetch);
        hsLayout.addView(mCloseView3);
        hsLayout.addView(tvReturn);
    }

    private void showItemCategories() {
        try {
            Log.v("DEBUG", "showItemCategories");

            // 初始化分类列表
            LinearLayout lineLayout = (LinearLayout) findViewById(R.id.layout_category);
            lineLayout.removeAllViews();
            mListCategories.clear();
            DbSQLite.queryTopCategories(mListCategories);


            int nForeChColor = getResources().getColor(R.color.white_color);
            int mWidth = (int) getResources().getDimension(R.dimen.POSMAIN_CLS_BUTTON_WIDTH);
            int nTextSize = getResources().getInteger(R.integer.POSMAIN_CLS_BUTTON_TEXTSIZE);
            // 计算按钮文件宽度
            int nWidth = (ApplicationExt.dm.widthPixels - ExtFunc.dip2px(PosMainActivity.this, 26.0f)) * 2 / 3;

            // 重新分配每个分类按钮的宽度
            // 比较总占格数与总宽度 取最大的一个值
            double d_w = nWidth/6.4;
            int nAllWidth = Math.max((int) d_w, mWidth);
            int temCount=0;
            //region 增加分类按钮
            for (Category category : mListCategories) {
                TextView ivView = new FontFitTextView(PosMainActivity.this);

                ivView.setSingleLine();
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(nAllWidth, LayoutParams.MATCH_PARENT);

                if (temCount > 0) {
                    mLayoutParams.setMargins(0, 0, 0, 0);
                }

                ivView.setLayoutParams(mLayoutParams);
                ivView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nTextSize);
                // 保存按钮对象
                category.tvObject = ivView;
                ivView.setTag(category.Id);

                ivView.setText(category.Name);
                ivView.setBackgroundResource(R.drawable.pos_type);
                ivView.setGravity(Gravity.CENTER);
                ivView.setPadding(0, 0, 0, 8);
                ivView.setTextColor(nForeChColor);

                ivView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HideInputMethod(); //输入法的管理
                            long mCategoryId = Long.parseLong(v.getTag().toString());
                            Log.v("DEBUG", "Category:" + String.valueOf(mCategoryId));
                            if (mCategoryId == 0) return;

                            showItemsByCategoryId(mCategoryId);
                        } catch (Exception e) {
                            e.printStackTrace();

                            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
                        }
                    }
                });
                lineLayout.addView(ivView);
                temCount++;
            }

            //默认显示第一级分类的商品
            if (mListCategories.size() > 0) {
                showItemsByCategoryId(mListCategories.get(0).Id);
            }

            //endregion
        }
        catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }


    /**
     * 根据分类ID显示商品列表
     *
     * @param CategoryId
     */
    private void showItemsByCategoryId(long CategoryId) {
        try {
            // region 处理分类的按钮选择
            for (Category category : mListCategories) {
                if (category.Selected) {
                    category.tvObject.setBackgroundResource(R.drawable.pos_type);
                    category.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    category.tvObject.setPadding(0, 0, 0, 8);
                    category.Selected = false;
                }
                if (CategoryId == category.Id) {
                    category.tvObject.setBackgroundResource(R.drawable.pos_type_press);
                    category.tvObject.setTextColor(getResources().getColor(R.color.white_color));
                    category.Selected = true;
                    category.tvObject.setPadding(0, 0, 0, 8);
                    mCurrentCategoryId = CategoryId;
                }

            }

            mListItemInfo.clear();
            DbSQLite.queryItemByCategoryId(CategoryId, mListItemInfo,EnumSheetType.SALE);
            ViewNotify();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
        }
    }


    private void ViewNotify() {
        mStrings = new ArrayList<>();
        listStr = new ArrayList<>();
        for (int i = 0; i < mListItemInfo.size(); i++) {
            mStrings.add("" + i);
            listStr.add("" + i);
        }
        mMenuAdapter = new MenuAdapter(mContext, mStrings, mListItemInfo);
        mMenuAdapter.setOnItemClickListener(onItemClickListener);
        swipeMenuRecyclerView.setAdapter(mMenuAdapter);
    }


  private void showMoreFunc(View v) {
      MoreFuncDialogFragment.newInstance(new AsyncCompleteBlockWithParcelable<Integer>() {
          @Override
          public int describeContents() {
              return 0;
          }

          @Override
          public void writeToParcel(Parcel dest, int flags) {

          }

          @Override
          public void onComplete(boolean ok, Integer parcelable, String errorString) {
              switch (parcelable) {
                  case 0:
                      new PosAddSaleDialog(PosMainActivity.this,myMessageHandler)
                              .show();


                      break;
                  case 1: {
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      Intent intent = new Intent(PosMainActivity.this, SearchSaleActivity.class);
                      startActivityForResult(intent, 5);
                      break;
                  }
                  case 2:
                      if (ButtonUtil.isFastDoubleClick()&&!isHotKeyGo){//双击事件的处理,已经使用热键情况下不需要屏蔽
                          return;
                      }
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }

                      String spreaderType = DbSQLite.GetSysParm("spreadertype", "0");
                      if ("1".equals(spreaderType)) {
                          initUsbDevice();
                      }
                      Member mem=mBillInfo.MemberInfo;
                      new PosMainMemberDialog(PosMainActivity.this,
                              mem, new PosMainMemberDialog.onMemberConsumeListener() {
                          @Override
                          public void onMemberConsume(PosMainMemberDialog dialog, MemberInfo memberInfo, boolean isClose) {

                          }
                      }, R.style.MyTransparent, null,true).show();

                      break;
                  case 3:
                      onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));

                      break;
                  case 5: {
                      if (!ExtFunc.checkNetwork(mContext)) {

                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      onDownload();
                      break;

                  }
                  case 4:
                      Intent intente = new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intente.putExtra("url", "/Rtm/RptSalePayFlow?menuId=2202");
                      startActivity(intente);
                      break;
                  case 6:
                     Intent intent=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                     intent.putExtra("url","/Pur/PI?menuId=5202");
                     startActivity(intent);
                      break;
                  case 7:
                      Intent intent1=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent1.putExtra("url","/Pur/RO?menuId=5203");
                      startActivity(intent1);
                      break;
                  case 8:
                      Intent intent2=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent2.putExtra("url","/Pur/RPD?menuId=5206");
                      startActivity(intent2);
                      break;
                  case 9:
                      if (!ExtFunc.checkNetwork(mContext)) {
                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                    //增加退货
                      Boolean isUpSales=checkHasDataToUpload();
                      if (isUpSales) {
                          ShowAlertMessage.showAlertDialogTwoBtn(
                                  mContext,
                                  "检测到有断网数据存在,是否先进行上传?",
                                  1,
                                  (dialog, whichButton) -> new NotNetDataSearchDialog(R.style.MyTransparent, mContext,PosMainActivity.this).show(),
                                  "确定",
                                  (dialog, whichButton) -> {
                                  },
                                  "取消", false);
                      } else {
                          doReturnByBillNo(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.ReturnByBill.getValue()));
                      }


                      break;
                  case 10:
                      Intent intent4=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent4.putExtra("url", "/Rtm/RptSaleFlow?menuId=2201");
                      startActivity(intent4);
                      break;
                  case 11:

                      //重置断网数据
                      Context context=mContext;
                      new NotNetDataSearchDialog(R.style.MyTransparent, context,PosMainActivity.this).show();
                      break;
                  case 12:
                      Intent intent5=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent5.putExtra("url", "/Dcm/YH?menuId=6106");
                      startActivity(intent5);
                      break;
                  case 13:
                      Intent intent6=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent6.putExtra("url", "/Dcm/DB?menuId=6103");
                      startActivity(intent6);
                      break;
                  case 14:
                      Intent intent7=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent7.putExtra("url", "/Dcm/RptDB?menuId=6207");
                      startActivity(intent7);
                      break;

                  //销售日报表
                  case 15:
                      Intent intent9=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent9.putExtra("url", "/Rtm/RptSaleDaily?menuId=2203");
                      startActivity(intent9);
                      break;

                  //销售毛利分析
                  case 16:
                      Intent intent11=new Intent(PosMainActivity.this, OrdersMsnPcAty.class);
                      intent11.putExtra("url", "/Rtm/RptSaleGrossAnalysis?menuId=2207");
                      startActivity(intent11);
                      break;
                  case 17:
                      if (!ExtFunc.checkNetwork(mContext)) {
                          ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.notnetnotuse), 1);
                          return;
                      }
                      gotToBackStage();
                      break;
                  case 18:
                      //库存盘点
                      Intent intent12=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent12.putExtra("url", "/Stm/CR?menuId=6104");
                      startActivity(intent12);
                      break;
                      //库存查询
                  case 19:
                      Intent intent13=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent13.putExtra("url", "/Stm/RptStockQty?menuId=6202");
                      startActivity(intent13);
                      break;

                   //商品动销表
                  case 20:
                      Intent intent14=new Intent(PosMainActivity.this,OrdersMsnPcAty.class);
                      intent14.putExtra("url", "/Stm/RptStmIO?menuId=6203");
                      startActivity(intent14);
                      break;
                    case 21:
                       //设置快捷键
                       gotoSetKeys();
                      break;

              case 22:
                    onSetting();
                      break;


                  default:
                      break;
              }
          }

      }).show(getFragmentManager(), null);
  }



}

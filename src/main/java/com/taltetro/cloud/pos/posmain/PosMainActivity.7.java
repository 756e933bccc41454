package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ctrl.gpio.Ioctl;
import com.gprinter.io.GpEquipmentPort;
import com.landicorp.android.eptapi.device.Digled;
import com.quarovel.device.SDK;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.db.Salesman;
import com.taltetro.cloud.pos.display.HDXDisplay;
import com.taltetro.cloud.pos.display.HSDisplay;
import com.taltetro.cloud.pos.display.JieBaoDisplay;
import com.taltetro.cloud.pos.display.PosinDisplay;
import com.taltetro.cloud.pos.display.PosinM102Display;
import com.taltetro.cloud.pos.display.RSTDisplay;
import com.taltetro.cloud.pos.display.STDisplay;
import com.taltetro.cloud.pos.display.YXDisplay;
import com.taltetro.cloud.pos.display.ZsrtDisplay;
import com.taltetro.cloud.pos.print.WoyouPrinter;
import com.taltetro.cloud.pos.util.Constant;
import com.taltetro.cloud.pos.util.DataFTUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.FontFitTextView;
import com.taltetro.cloud.pos.util.GuestDispInfo;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import org.json.JSONObject;

import sunmi.ds.data.DataPacket;
import tools.LedJBInterface;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback,
		View.OnClickListener {
	private static final String TAG = PosMainMoreFuncMenu.class.getSimpleName();
	private Context mContext;
	public WoyouPrinter wPrinter;
	// 是否执行自动累加数量
	private boolean isAutoSumItemQnty;
	// 当前小票号
	public String mCurrentBillNo = "";
	// 小票信息
	public final BillInfo mBillInfo;
	// 当前营业员信息
	public final Salesman mSalesmanInfo;
	// 商品小票明细
	public final ArrayList<SaleFlow> mListSaleFlow;
	// 商品小票明细适配器
	public PosMainSaleFlowListAdapter mSaleFlowAdapter;
	// 支付明细
	public final ArrayList<PayFlow> mListPayFlow;
	private ListView mSaleFlowListView;
	private TextView tvBillNo;
	private TextView tvSaleWay, tvReturnName;
	private FontFitTextView tvTotalAmt;
	private TextView tvChooseOperator;
	private TextView tvChooseMember;

	private Button btnCancelReturn;

	private GuestDispInfo mCustDisp;

	private LinearLayout BtnPay;

	private LinearLayout llWOrder, layoutRight, llCash;

	private View d, v2;

	private TextView listNum;


	private String mLedPort;

	private JieBaoDisplay jieBaoDisplay;

	private Boolean isJbOpne;

	Display display;


	private Boolean isWOrderShow;

	// 收银机型号
	String isPosin;

	public static NativeViceScreenDispay nativeViceScreenDispay;





	/**
	 * 初始化销售界面
	 */
	private void initPosMain() {
		try {
			this.isAutoSumItemQnty = DbSQLite.GetSysParm("autoAddGoods", "N").equalsIgnoreCase("Y");
			tvBillNo.setText("");
			tvTotalAmt.setAmtStr("0");
			tvTotalAmt.postInvalidate();

			showItemCategories();

			DbSQLite.querySaleFlows(this.mListSaleFlow);
			DbSQLite.queryPayFlows(this.mListPayFlow);

			DbSQLite.getCurrentBillInfo(this.mBillInfo);
			if (this.mBillInfo.BillNo.length() > 0) {
				this.mCurrentBillNo = this.mBillInfo.BillNo;
				DbSQLite.SetSysParm("LastBillNo", this.mCurrentBillNo);
			} else {
				String lastBillNo = DbSQLite.GetSysParm("LastBillNo", "");
				String branchCode = DbSQLite.GetSysParm("BranchCode", "");
				String clientCode = DbSQLite.GetSysParm("ClientCode", "");
				String yyyyMMdd = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd"));

				final String startStr = branchCode + clientCode + yyyyMMdd.substring(2);

				if (lastBillNo.length() != 21 || !lastBillNo.startsWith(startStr)) {
					lastBillNo = "";
				}
				if (lastBillNo.length() != 0) {
					this.mCurrentBillNo = lastBillNo;
				}
			}
			Log.v("小票号：", mCurrentBillNo);

			if (this.mListSaleFlow.size() > 0) {

				this.mSaleFlowAdapter.setCurrentRow(this.mListSaleFlow.size() - 1); // 设置当前行

			} else {
				if (this.mListPayFlow.size() > 0) {
					DbSQLite.deleteCurrentBillData();
					this.mListPayFlow.clear();
				}
				DbSQLite.setCurrentBillInfo(this.mBillInfo); // 保存当前小票信息
			}
			if (this.mListSaleFlow.size() > 0) {
				this.mSaleFlowAdapter.notifyDataSetChanged();
				this.mSaleFlowListView.setSelection(this.mListSaleFlow.size() - 1);
				if (this.mBillInfo.MemberInfo.MemberId != 0) {
					this.showMemberInfo();
				}
			} else if (this.mBillInfo.MemberInfo.MemberId != 0) {// 清除会员信息
				posmainMorefuncMemberCleaned(1);
				this.showMemberInfo();
			}
			showSaleWay();
			showBillNo();
			showTotalInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成新的小票号
	 *
	 * @throws Exception
	 */
	public String getNewBillNo() throws Exception {

		SissLog.writeLog("getNewBillNo");
		Boolean requireResetSerialNo = false;
		String lastBillDate = "";
		String serialNo = "";
		int serialNoVal = 0;
		String branchCode = DbSQLite.GetSysParm("BranchCode", "");
		String clientCode = DbSQLite.GetSysParm("ClientCode", "");
		String billDate = DbSQLite.GetSysParm("BillDate", "");
		String serialNoSys = DbSQLite.GetSysParm("BillMaxNo", "");
		String nowDate = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd"));

		String localDateTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"));
		serialNo = getDbMostNo(billDate);
		if (nowDate.compareToIgnoreCase(billDate) <= 0) {
			lastBillDate = localDateTime.replace("-", "").substring(2);
			serialNoVal = ExtFunc.ParseInt(serialNoSys);
		} else {
			requireResetSerialNo = true;
			DbSQLite.SetSysParm("BillDate", nowDate);
			lastBillDate = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMddHHmmss")).substring(2);
		}
		if (!TextUtils.isEmpty(serialNo) && !requireResetSerialNo) {
			String tLastBillMaxNo = serialNo.substring(serialNo.length() - 4);
			if ((serialNoVal = ExtFunc.ParseInt(tLastBillMaxNo)) < ExtFunc.ParseInt(serialNoSys)) {
				serialNoVal = ExtFunc.ParseInt(serialNoSys);
			}
		}
		serialNoVal++;
		if (serialNoVal > 9999) {
			serialNoVal = 1;
		}
		String serialNoStr = branchCode + clientCode + lastBillDate + String.format("%04d", serialNoVal);
		DbSQLite.SetSysParm("BillMaxNo", String.valueOf(serialNoVal));
		DbSQLite.SetSysParm("LastBillNo", serialNoStr);
		SissLog.writeLog("重新生成单号" + serialNoStr);
		return serialNoStr;
	}

	/**
	 * 所读取离线数据库里的小票日期
	 *
	 * @param dbBillDate
	 * @return
	 */
	private String getDbMostNo(String dbBillDate) {
		String lastBillDate = dbBillDate.replace("-", "").substring(2);
		StringBuffer billMostNo = new StringBuffer();
		try {
			NotNetDbSQLite.queryNotNetWrongMostNo(lastBillDate, billMostNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return billMostNo.toString();
	}

	/**
	 * 开始一张新单
	 * 清空支付 及销售分录 并删除数据库
	 * 清空会员信息
	 */
	public void resetNewBill() {
		try {
			DbSQLite.deleteCurrentBillData();
			this.mBillInfo.BillNo = "";
			this.mBillInfo.SaleMoney = 0;
			this.mBillInfo.SourceBillNo = "";
			this.mBillInfo.MemberInfo.MemberId = 0;
			this.mBillInfo.MemberInfo.MemberCode = "";
			this.mBillInfo.MemberInfo.MemberName = "";
			this.mBillInfo.MemberInfo.MemberCategoryId = 0;
			this.mBillInfo.MemberInfo.CategoryCode = "";
			this.mBillInfo.MemberInfo.CategoryName = "";
			this.mBillInfo.MemberInfo.Scheme = "N";
			this.mBillInfo.MemberInfo.DiscountRate = 0;
			this.mBillInfo.MemberInfo.IsCountScore = "N";
			this.mBillInfo.MemberInfo.AccountScore = 0;
			DbSQLite.setCurrentBillInfo(this.mBillInfo);
			tvChooseMember = (TextView) findViewById(R.id.tvChooseMember);
			tvChooseMember.setText(mContext.getString(R.string.choosemember));
			tvChooseOperator = (TextView) findViewById(R.id.tvChooseOperator);
			tvChooseOperator.setText(mContext.getString(R.string.chooseoperator));
			JSONObject jso = new JSONObject();
			jso.put("status", ViceScreenActivity.DoubleScreenStatus_5);
			if( isPosin. equals("17")) {
				DataPacket mData = UPacketFactory.buildShowText(ApplicationExt.PACKAGE_OF_VICE, jso.toString(), null);
				ApplicationExt.mDSKernel.sendData(mData);
			}
			if (isPosin.equals("23") | isPosin.equals("25") | isPosin.equals("26") | isPosin.equals("27") ) {
				if (nativeViceScreenDispay != null) {
					nativeViceScreenDispay.updateData(jso);
				}
			} else if (isPosin.equals("24") ) {
				ApplicationExt.mDualScreen.sendDataBroadcast(Constant.ACTION_landicrop1, DataFTUtil.jso2Bundle(jso), null);
			}
			if(llWOrder.getVisibility() == View.VISIBLE){
				llWOrder.setVisibility(View.GONE);
				layoutRight.setVisibility(View.VISIBLE);
				d.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
				llCash.setVisibility(View.VISIBLE);
			}
			isWOrderShow = false;
		} catch (Exception e) {
			SissLog.writeLog("准备生成新的单号--报错+"+e.getMessage().toString());
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
		}
	}

	public void newBillAfterSuspended() {
		try {

			this.mBillInfo.SaleWay = PosEnumSellWay.SALE;
			this.mBillInfo.BillNo = "";
			this.mBillInfo.SaleMoney = 0;
			this.mBillInfo.SourceBillNo = "";
			this.mBillInfo.MemberInfo.MemberId = 0;
			this.mBillInfo.MemberInfo.MemberCode = "";
			this.mBillInfo.MemberInfo.MemberName = "";
			this.mBillInfo.MemberInfo.MemberCategoryId = 0;
			this.mBillInfo.MemberInfo.CategoryCode = "";
			this.mBillInfo.MemberInfo.CategoryName = "";
			this.mBillInfo.MemberInfo.Scheme = "N";
			this.mBillInfo.MemberInfo.DiscountRate = 0;
			this.mBillInfo.MemberInfo.IsCountScore = "N";
			this.mBillInfo.MemberInfo.AccountScore = 0;
			DbSQLite.setCurrentBillInfo(this.mBillInfo);
		} catch (Exception e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.getMessage(), 3);
		}
	}


	/**
	 * 刷新销售界面
	 *
	 * @param isPosMainSale 是否清空当前营业员信息
	 */
	public void resetNewBillDisplay(boolean isPosMainSale) {
		try {
			this.mListPayFlow.clear();
			this.mListSaleFlow.clear();
			this.mSaleFlowAdapter.notifyDataSetChanged();
			showSaleWay();
			showBillNo();
			showTotalInfo();

			if (isPosMainSale) {
				this.mSalesmanInfo.Id = 0;
				this.mSalesmanInfo.Code = null;
				this.mSalesmanInfo.Name = null;
			}
			btnCancelReturn.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void showReturnNum() {

		// 设置页面文本提示 及颜色
		String returnstr = getString(R.string.tvBillTypeReturn);
		tvSaleWay.setText(returnstr);
		tvSaleWay.setTextColor(getResources().getColor(R.color.myred));

		int red = getResources().getColor(R.color.myred);
		tvBillNo.setTextColor(red);

		BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg_red);
		tvReturnName.setText("取消退货");
	}

	/**
	 * 显示销售方式
	 */
	@SuppressWarnings("deprecation")
	public void showSaleWay() {

		if (this.mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
			//设置页面文本提示 及颜色
			String returnstr = getString(R.string.tvBillTypeReturn);
			tvSaleWay.setText(returnstr);
			tvSaleWay.setTextColor(getResources().getColor(R.color.myred));

			int red = getResources().getColor(R.color.myred);
			tvBillNo.setTextColor(red);
			BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg_red);
			tvReturnName.setText("取消退货");
		} else {
			tvSaleWay.setText(getString(R.string.tvBillTypeSale2));
			int text_color = getResources().getColor(R.color.text_color);
			tvSaleWay.setTextColor(text_color);

			tvBillNo.setTextColor(text_color);
			tvReturnName.setText("退货");
			BtnPay.setBackgroundResource(R.drawable.btn_pos_casher_bg);
		}

	}

	/**
	 * 显示小票号
	 */
	public CharSequence showBillNo() {

		StringBuilder tStr = new StringBuilder(mCurrentBillNo);
		if (tStr.length() >= 12) {
			tStr.insert(mCurrentBillNo.length() - 16, '-');
			tStr.insert(mCurrentBillNo.length() - 4 + 1, '-');
		}
		tvBillNo.setText(tStr);
		return tStr;
	}

	/**
	 * 刷新当前票的销售列表
	 */
	public void refreshBillSaleFlowDisplay() {
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
	}

	/**
	 * 显示合计金额
	 */
	private void showTotalInfo() {
		//开单  显示金额数量
		refreshTotalInfo();
	}

	/**
	 * 刷新合计金额
	 */
	private void refreshTotalInfo() {
		try {
			double totalAmt = 0.0D;
			double totalSaleQty = 0.0D;
			//判断是添加了 折扣 还是不是含有会员
			for (SaleFlow Info : this.mListSaleFlow) {
				if (Info.OriginalPrice > Info.SalePrice) {
					Info.DiscountType = PosEnumDiscountType.DiscountOne;
				}
				if (Info.DiscountType != PosEnumDiscountType.MemberCard) {
					totalAmt += Info.SaleMoney;
				}
				totalSaleQty += Info.SaleQty;
			}
			if (totalAmt != this.mBillInfo.SaleMoney) {
				this.mBillInfo.SaleMoney = totalAmt;
				DbSQLite.setCurrentBillInfo(this.mBillInfo);
			}
			DecimalFormat format = new DecimalFormat();

			format.applyPattern("#,##0.##");

			String strAmt = format.format(totalAmt);

			double dblTotSaleQty = Double.parseDouble(String.valueOf(totalSaleQty));
			tvTotalAmt.setAmtStr(strAmt);
			tvTotalAmt.postInvalidate();
			int tQty = (int) dblTotSaleQty;
			if (dblTotSaleQty == tQty) {
				listNum.setText(tQty + "");
			} else {
				String strTotSaleQty = format.format(dblTotSaleQty);
				listNum.setText(strTotSaleQty);
			}
			// 显示到客显
			showToCustDisp(PosEnumOperatorStatus.PLU, "0.00", String.format("%.2f", totalAmt));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void excutePosinLedDisplay() {
		try {
			SDK.init(this);
		} catch (Throwable e) {
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(this, e.getMessage(), 3);
		}
		// 读取客显串口
		loadSystemProperties();
	}


	private Properties loadSystemProperties() {
		Properties props = new Properties();
		final String PROPERTIES_FILE = "/system/build.prop";
		FileInputStream in = null;
		try {
			in = new FileInputStream(PROPERTIES_FILE);
			props.load(in);

			mLedPort = props.getProperty("ro.customerdisplay.port", "/dev/ttyACM0");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * 将金额显示到顾客显示屏
	 * mCustDisp 用户屏幕对象
	 *
	 * @param status
	 */

	public void showToCustDisp(final PosEnumOperatorStatus status, final String strPrice,
							   final String strTotalPrice) {
		SharedPreferences sp = getSharedPreferences("isPosin", MODE_PRIVATE);
		String isPosin = sp.getString("isPosin", "0");
		if (isPosin.equals("0")) {
			if(mCustDisp==null){
				mCustDisp = new GuestDispInfo();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						boolean isOpen = mCustDisp.open();
						// 客显打开成功
						if (isOpen) {
							mCustDisp.CustDisplay(status, strPrice, strTotalPrice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (isPosin.equals("1")) {
			try {
				SDK.init(this);
				PosinDisplay.display(status, strTotalPrice);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (isPosin.equals("2")) {
			HSDisplay hsDisplsy = HSDisplay.getHSDisplsy();
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("3")) {
			STDisplay stDisplsy = STDisplay.getSTDisplsy();
			if (stDisplsy != null) {
				stDisplsy.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("5")) {
			if (isJbOpne) {
				jbShow(status, strTotalPrice);
			} else {
				openPort();
			}
		} else if (isPosin.equals("6")) {
			HDXDisplay hsDisplsy = HDXDisplay.getHSDisplsy(mContext);
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			} else {
				ShowAlertMessage.ShowAlertDialog(mContext, "串口文件路径错误", 1);
			}
		} else if ("7".equals(isPosin)) {
			Ioctl.convertLed();
			jieBaoDisplay = new JieBaoDisplay();
			if (jieBaoDisplay != null) {
				jieBaoDisplay.openLed();
				jieBaoDisplay.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("11")) {
			RSTDisplay hsDisplsy = RSTDisplay.getHSDisplsy(mContext);
			if (hsDisplsy != null) {
				hsDisplsy.display(status, strTotalPrice);
			} else {
				ShowAlertMessage.ShowAlertDialog(mContext, "串口文件路径错误", 1);
			}
		} else if (isPosin.equals("9")) {
			ZsrtDisplay zsrtDisplay = new ZsrtDisplay();
			zsrtDisplay.display(status, strTotalPrice);
		} else if ("14".equals(isPosin)) {
			LedJBInterface.openLed();
			LedJBInterface.convertLedControl();
			LedJBInterface.ledDisplay(strTotalPrice);
		} else if (isPosin.equals("18")) {
			YXDisplay yxDisplay = YXDisplay.getYXDisplay();
			if (yxDisplay != null) {
				yxDisplay.display(status, strTotalPrice);
			}
		} else if (isPosin.equals("16")) {
			excutePosinLedDisplay();
			PosinM102Display.display(status, strTotalPrice, mLedPort);
		} else if (isPosin.equals("19")) {
			Digled.getInstance().dispaly(1, 49, "%0.2f", Float.parseFloat(strTotalPrice));
		} else if (isPosin.equals("22")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					wPrinter.sendLCDCommand(4);
					if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
						wPrinter.sendLCDString(strTotalPrice);
					}
					if (status == PosEnumOperatorStatus.CHG) {
						wPrinter.sendLCDString("找零" + strTotalPrice);
					}

					Log.i(TAG, "customer show" + Thread.currentThread().getId());
				}
			}).start();

		}
	}




	public void showMessage(String msg) {
		ShowAlertMessage.ShowAlertDialog(mContext, msg,
				1);
	}
}

/*
 * Serves the first page of the navigation screen: a grid of shortcuts to stock sheets, sales,
 * settings, reports, ordering, renewal and exit, plus the remaining licence days. onAttach builds
 * the CloudUtil helper, and onActivityCreated then reads the licence date, wires every button to
 * onClick and either requests a data download or checks that the no-code item exists. onClick
 * funnels into clickedAcition, which checks the operator's sheet or POS grant before opening a
 * screen. The owning NavigationActivity, injected through setOwnerActivity, performs downloads and
 * screen transitions, and those calls are skipped while it is null.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.DialogPosGrantCheck;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorGrant;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.PosSaleCashReportDialog;
import com.taltetro.cloud.pos.report.ActivityReport;
import com.taltetro.cloud.pos.stock.SheetQueryActivity;
import com.taltetro.cloud.pos.stock.enums.EnumSheetGrant;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;

public class NavigationFragmentPage1 extends Fragment implements View.OnClickListener{
    /**
     * Shows the number of days left before the licence date; it is left untouched when the licence
     * is permanent.
     */
    private TextView lastDaysTv;
    /**
     * Set in onAttach and used later as the context for intents and for the error dialog in
     * gotToOrderPcHtml.
     */
    public Context mContext;
	/**
	 * Stays null until setOwnerActivity is called, so every use is guarded by a null check.
	 */
	private NavigationActivity mOwnerActivity=null;
	private  int clickMoreTime=0;
	/**
	 * Assigned in onActivityCreated and read by the exit dialog's reconcile button to check the
	 * cashier-report grant.
	 */
	private ApplicationExt mAppcts=null;
	/**
	 * Created in onAttach, before onActivityCreated runs, so it is ready when gotToOrderPcHtml
	 * asks it for the PKV value.
	 */
	public CloudUtil mUtil=null;

	public NavigationFragmentPage1() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View findViewById = inflater.inflate(R.layout.activity_navigation_fragment0, container,
				false);
		return findViewById;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
        
		mUtil=new CloudUtil(activity);
        mContext=activity;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();

		mAppcts=(ApplicationExt) getActivity().getApplicationContext();
        lastDaysTv = (TextView) view.findViewById(R.id.navigation_last_days_tv);

		TextView tvXF=(TextView)view.findViewById(R.id.tvXF);
		LinearLayout btnRenew=(LinearLayout)view.findViewById(R.id.btnRenew);
		LinearLayout llA = (LinearLayout)view.findViewById(R.id.llA);
		TextView tt=(TextView)view.findViewById(R.id.tt);

		Log.e("MainActivity", "" + ((TextView)view.findViewById(R.id.ss)).getTextSize());
		TextView tvAlways=(TextView)view.findViewById(R.id.tvAlways);

		// The first dash-separated field of ValidDate is treated as a year. A value above 2099,
		// such as 2100, marks a permanent licence: the renew button is hidden and the permanent
		// label is shown. Any other value shows the day count from
		// NavigationActivity.getValidInterval.
		String validDate = DbSQLite.GetSysParm("ValidDate", "");
		String[] mm=validDate.split("-");
		int sdd = ExtFunc.ParseInt(mm[0]);
		if (sdd > 2099){
			btnRenew.setVisibility(View.GONE);
			llA.setVisibility(View.VISIBLE);
			tvAlways.setText("有效期至:永久");
		}else{
			int days = NavigationActivity.getValidInterval(validDate);
			lastDaysTv.setText(String.valueOf(days));
		}

        view.findViewById(R.id.bt_order).setOnClickListener(this);
        view.findViewById(R.id.btnPurchaseIn).setOnClickListener(this);
        view.findViewById(R.id.btnSaleCash).setOnClickListener(this);
        view.findViewById(R.id.btnDownload).setOnClickListener(this);
        view.findViewById(R.id.btnSetting).setOnClickListener(this);
        view.findViewById(R.id.btnPurchaseReturn).setOnClickListener(this);
        view.findViewById(R.id.btnStockCheck).setOnClickListener(this);
        view.findViewById(R.id.btnRenew).setOnClickListener(this);
        view.findViewById(R.id.btnReport).setOnClickListener(this);
        view.findViewById(R.id.btn_nav_back).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);

        // With no item data stored locally, the owner is asked to download it. Otherwise the
        // no-code item check runs, because that check depends on the item table.
        if(!DbSQLite.hasItemsInfo()){
            if(null != mOwnerActivity)mOwnerActivity.onDownload();
        }else{
			checkNoCodeConsume();
        }
    }

	/**
	 * 检查是否有条形价格的商品信息
	 */
	public void checkNoCodeConsume(){
		// The check applies only when IsAutoPriceCreate equals "y" in either case. The alert
		// appears only when no item has the fixed code, and its button also triggers a download
		// through the owner activity. Any exception from the lookup is printed and no alert is
		// shown.
		String AutoPriceCreate = DbSQLite.GetSysParm("IsAutoPriceCreate", "");
		if(AutoPriceCreate.equalsIgnoreCase("y")){
			try {
				if(null == DbSQLite.getItemByCode("99999999")){
					ShowAlertMessage.ShowAlertDialogOneBtn(getActivity(), getResources().getString(R.string.checkNoCodeConsume_msg), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(null != mOwnerActivity) mOwnerActivity.onDownload();
						}
					}, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Every button wired in onActivityCreated lands here and is handled by clickedAcition.
     */
    public void onClick(View v) {
        clickedAcition(v);
    }
    /**
	 * 跳转到订单页面
	 */
	private void gotToOrderPcHtml() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");

		ApplicationExt appContext = (ApplicationExt) mContext.getApplicationContext();
        // shortLogin defaults to "y", so a missing setting selects the tenant login form. The
        // login URL's base and the order page's base are chosen by whether HTTPURL contains
        // "test".
        String shortLogin = DbSQLite.GetSysParm("shortLogin", "y");
        String LastLogin = DbSQLite.GetSysParm("OperatorCode", "");
        String LastLoginPwd = DbSQLite.GetSysParm("OperatorPwd", "");
        String newLogin = LastLoginPwd; // stored encrypted at login
        SissLog.Log("获取密码---> == "+shortLogin);
        String newUrl="";
		String PassportURL;
		String OrderURL;
		if(appContext.HTTPURL.contains("test")){
			PassportURL = "http://passport.test.cloudpos.example/";
			OrderURL = "http://ls.test.cloudpos.example/";
		}else{
			PassportURL = "http://passport.cloudpos.example/";
			OrderURL = "http://ls.cloudpos.example/";
		}
        // "N" builds the account login, type 0 with LastLoginCode. Any other value builds the
        // tenant login, type 1 with TenantCode and OperatorCode. Both forms carry the stored
        // password and the PKV value, and return to the order page's index.
        if(shortLogin.equalsIgnoreCase("N")){
    		newUrl = String.format("%sAccount/Login?LoginType=%s&&UserAccount=%s&&Password=%s&&PKV=%s&&IsPayFor=false&returnUrl=%sIpadProject/index.html"
    				,PassportURL, "0", DbSQLite.GetSysParm("LastLoginCode", ""), newLogin, mUtil.PKV(),OrderURL);
        }else{
    		newUrl = String.format("%sAccount/Login?LoginType=%s&&TenantCode=%s&&UserAccountN=%s&&PasswordN=%s&&PKV=%s&&IsPayFor=false&returnUrl=%sIpadProject/index.html"
    				,PassportURL, "1", DbSQLite.GetSysParm("TenantCode", ""), LastLogin, newLogin, mUtil.PKV(),OrderURL);
        }
		SissLog.Log("续费url---> "+newUrl);
		intent.setData(Uri.parse(newUrl));
		try {
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.showAlertDialogUIMain("页面加载异常！"+e.getMessage(), (Activity)mContext, 1);
		}
	}

	private void clickedAcition(View v) {
	    Intent intent = null;
	    // Each case either returns early or sets an intent. Early returns cover a download, an
	    // exit dialog, renewal and a refused grant, which only shows a toast. The cases that set
	    // an intent fall through to startActivity and the slide transition after the switch.
	    ApplicationExt appContext = (ApplicationExt) getActivity().getApplicationContext();
		switch (v.getId()) {
	        case R.id.btnDownload:
	            if(null != mOwnerActivity)mOwnerActivity.onDownload();
	            return;
			case R.id.btnPurchaseIn:
				if(!ExtFunc.checkGrant(appContext.SheetGrant, EnumSheetGrant.PurchaseIn.getValue())) {
					Toast.makeText(getActivity(), R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
					return;
				} else {
					intent = new Intent(getActivity(), SheetQueryActivity.class);
					intent.putExtra("SheetType", EnumSheetType.PI.getValue());
				}
				break;
			case R.id.btnPurchaseReturn:
				if(!ExtFunc.checkGrant(appContext.SheetGrant, EnumSheetGrant.PurchaseReturn.getValue())) {
					Toast.makeText(getActivity(), R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
					return;
				} else {
					intent = new Intent(getActivity(), SheetQueryActivity.class);
					intent.putExtra("SheetType", EnumSheetType.RO.getValue());
				}
				break;
			case R.id.btn_nav_back:
	        case R.id.exit:
	        	 // Ignores a repeated tap that ButtonUtil reports as a fast double click, so the
	        	 // exit dialog is not stacked twice.
	        	 if(ButtonUtil.isFastDoubleClick()){
	 	            return;
	 	        }
	        	 // One button finishes the activity at once. The other first runs the cash
	        	 // reconciliation, which checks the CashierReport grant.
	        	 ShowAlertMessage.showAlertDialogTwoBtn(getContext(), getResources().getString(R.string.checkcashfirst),1
                         , new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0, int arg1) {
                                 getActivity().finish();
                             }
                         }, "直接退出", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0, int arg1) {
                                 onCashReport(ExtFunc.checkGrant(mAppcts.PosGrant, PosEnumOperatorGrant.CashierReport.getValue()));
                             }
                         }, "对账后退出", false);
	        	 return;
			case R.id.btnSetting:
				if(!ExtFunc.checkGrant(appContext.PosGrant, PosEnumOperatorGrant.PosSetting.getValue())) {
					Toast.makeText(getActivity(), R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
					return;
				} else {
					intent = new Intent(getActivity(), MySettingActivity.class);
				}
				break;
			case R.id.btnSaleCash:
					// Opening the sales screen depends on the IsCashier flag rather than on a
					// grant bit.
					if(!appContext.IsCashier) {
						Toast.makeText(getActivity(), R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
						return;
					} else {
						intent = new Intent(getActivity(), PosMainActivity.class);
					}
				break;
			case R.id.btnStockCheck:
				if(!ExtFunc.checkGrant(appContext.SheetGrant, EnumSheetGrant.StockCheck.getValue())) {
					Toast.makeText(getActivity(), R.string.grant_no_msg, Toast.LENGTH_SHORT).show();
					return;
				} else {
					intent = new Intent(getActivity(), SheetQueryActivity.class);
					intent.putExtra("SheetType", EnumSheetType.GL.getValue());
				}
				break;
			case R.id.btnReport:
				intent = new Intent(getActivity(), ActivityReport.class);
				break;
			case R.id.btnRenew:
				reNewAction();
				return;
		case R.id.bt_order:
			intent = new Intent(mContext,OrdersMsnPcAty.class);
			break;
	    default:
	        break;
	    }
	    // Only reached by cases that assigned an intent; the transition is applied only when an
	    // owner activity is set.
	    startActivity(intent);
	    if(null != mOwnerActivity)mOwnerActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void onCashReport(boolean isGranted ) {
	    // Without the grant, a grant dialog is shown; confirming it calls this method again with
	    // true, which opens the report dialog.
	    if(!isGranted){
	        ExtFunc.grantOperation(getContext(), R.string.grant_title_005, PosEnumOperatorGrant.CashierReport, new DialogPosGrantCheck.OnSureListener() {
	            @Override
	            public void onSure() {
	                onCashReport(true);
	            }
	        });
	        return;
	    }
	    PosSaleCashReportDialog dialog = new PosSaleCashReportDialog(getContext(), R.style.MyTransparent, null);
	    dialog.show();
	}

	/**
	 * Builds the same two login forms as gotToOrderPcHtml, selected by shortLogin, but on the
	 * HTTPURL1 base and with no returnUrl. If no activity can open the URL, the browser-missing
	 * warning is shown.
	 */
	public void reNewAction() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");

        	ApplicationExt appContext = (ApplicationExt) getActivity().getApplicationContext();
        	String newUrl ="";

            String shortLogin = DbSQLite.GetSysParm("shortLogin", "y");
            String LastLogin = DbSQLite.GetSysParm("OperatorCode", "");
    		// This local CloudUtil is built from the current activity and shadows the field for
    		// the rest of the method.
    		CloudUtil mUtil=new CloudUtil(getActivity());
            String LastLoginPwd = DbSQLite.GetSysParm("OperatorPwd", "");
            String newLogin = LastLoginPwd; // stored encrypted at login
            SissLog.Log("获取密码---> == "+shortLogin);
            
            if(shortLogin.equalsIgnoreCase("N")){
    			newUrl = String.format("%sAccount/Login?LoginType=%s&&UserAccount=%s&&Password=%s&&PKV=%s"
    				,appContext.HTTPURL1, "0", DbSQLite.GetSysParm("LastLoginCode", ""), newLogin, mUtil.PKV());
            }else{
    			newUrl = String.format("%sAccount/Login?LoginType=%s&&TenantCode=%s&&UserAccountN=%s&&PasswordN=%s&&PKV=%s"
    				,appContext.HTTPURL1, "1", DbSQLite.GetSysParm("TenantCode", ""), LastLogin, newLogin, mUtil.PKV());
            }
    		SissLog.Log("续费url---> "+newUrl);
    		
    		intent.setData(Uri.parse(newUrl));

		try{
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.showAlertDialogUIMain(getActivity().getResources().getString(R.string.warning_do_not_have_browser), getActivity(), 1);
		}
		
	}

	/**
	 * Until this is called, download requests and the slide transition from this fragment are
	 * skipped.
	 */
	public void setOwnerActivity(NavigationActivity ownerActivity)
	{
		mOwnerActivity=ownerActivity;
	}
	private void setNavigationBarVisibility(boolean isVisible) {
		// Passing false hides the navigation bar with sticky immersive, layout-stable flags;
		// passing true restores the visible state.
		int options = !isVisible ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : View.SYSTEM_UI_FLAG_VISIBLE;
		getActivity().getWindow().getDecorView().setSystemUiVisibility(options);
	}
}

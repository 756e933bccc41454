/*
 * Builds a drop-down popup that lists the cashier's extra functions in a single-column grid and
 * reports each tap as a short function key string. The constructor fills two parallel lists, the
 * visible labels and the keys in funcNams, in the same order, so a grid position indexes both. A
 * tap looks up the key at that position and passes it to the listener supplied by the caller. The
 * popup's content is an inflated layout holding an arrow image above a vertical strip of spacer,
 * grid and spacer.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;

import java.util.ArrayList;
import java.util.List;

public class PosMainMoreFuncMenu extends PopupWindow {
	/**
	 * Callback for the menu's owner; funcName is one of the FuncName constants below, taken from
	 * funcNams.
	 */
	public static interface OnSelectItemListener {
		public void onSelectItem(String funcName);
	}

	private GridView gridView; 
	private LinearLayout layout, layout1;
	private Context context;

	/**
	 * Keys in display order; entry i belongs to grid row i, so it must grow in step with the names
	 * list built in the constructor.
	 */
	private List<String> funcNams = new ArrayList<String>();

	private OnSelectItemListener mSelectItemListener = null;

	public static final String FuncNameOrdermng = "ordermng";// 单据管理
	public static final String FuncNameCashReport = "report";// 收银报表
	public static final String FuncNameRetByBill = "retbybill";// 按单退货
	public static final String FuncNameSaleSearch = "salesearch";// 销售查询
	public static final String FuncNameDownItems = "downitems";// 下载数据
	public static final String FuncNameNotNetData = "notnetdata";//离网数据
	public static final String FuncNameOnline = "Online";//在线数据
	public static final String FuncNameQuickLoginBackStage = "Backstage";// 登陆后台
	public static final String FunNameHotKeys = "hotkeys";//快捷键
	public static final String FuncNameSet = "set";// 系统设置

	public static final String FuncNameMember = "member";// 会员信息
	public static final String FuncNameMemberUpdate = "memberupdate";// 修改密码
	public static final String FuncNameOpenBox = "openbox";// 打开钱箱
	public static final String FuncNameSalesman = "salesman";// 变更营业员
	public static final String FuncNameBillQuery = "billquery";// 单据查询
	public static final String FuncNameSotckQuery = "stock";// 库存查询，对应更多功能中库存查询
	public static final String FuncNameCancelItems = "cancelitems";// 整单取消
	/**
	 * Shares the value "set" with FuncNameSet, so a listener comparing strings treats both the
	 * same.
	 */
	public static final String FuncNameSetting = "set";// 更多设置，对应更多功能的用户设置
	public static final String FuncNameReturn = "return";// 退货,退货原因的选择
	public static final String FuncNamePending = "pending";// 挂单
	public static final String FuncNameReturnMain = "returnmain";// 退货
	public static final String FuncNameForFree = "forFree";//免审核
	
	public static final String FuncNameResetPsd = "resetPsd";//重置密码
	
	public static final String FuncNameUserBind = "userbind";//用户绑定

	/**
	 * The context must be a PosMainActivity, because it is cast to one below; any other Activity
	 * throws ClassCastException.
	 */
	public PosMainMoreFuncMenu(final Activity context,
			OnSelectItemListener selectItemListener) {
		super(context);
		this.context = context;
		mSelectItemListener = selectItemListener;

		// 当前页面可视处理
		layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		layout1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout1.setBackgroundResource(R.drawable.bg_more);

		// The inflated view becomes the popup content, and its child with id layout receives the
		// arrow image and the grid strip.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.morefun, null);
		layout = (LinearLayout) view.findViewById(R.id.layout);

		gridView = new GridView(this.context);
		gridView.setVerticalScrollBarEnabled(false);

		// Reads the current bill's sale way from the main activity.
		PosMainActivity mainmenu = (PosMainActivity) this.context;
		PosEnumSellWay sellway = mainmenu.mBillInfo.SaleWay;
		PosEnumSellWay enumreturn = PosEnumSellWay.RETURN;

		// Labels come from string resources, except two literal Chinese labels; each add is paired
		// with a funcNams add so the indexes stay matched.
		List<String> names = new ArrayList<String>();
		{
			// 收银报表
			names.add(this.context
					.getString(R.string.posmain_morefunc_cashierreport));
			funcNams.add(FuncNameCashReport);
			
			// 按单退货
			names.add(this.context
					.getString(R.string.posmain_morefunc_retbybill));
			funcNams.add(FuncNameRetByBill);

			// 销售查询
			names.add(this.context
					.getString(R.string.posmain_morefunc_salesearch));
			funcNams.add(FuncNameSaleSearch);
			
			// 下载数据
			names.add(this.context
					.getString(R.string.downloaddata));
			funcNams.add(FuncNameDownItems);
			
			// 离网数据
			names.add(this.context
					.getString(R.string.posmain_morefunc_notnetdata));
			funcNams.add(FuncNameNotNetData);
			
			// 在线数据
			names.add(this.context
					.getString(R.string.posmain_morefunc_online));
			funcNams.add(FuncNameOnline);
			
			//是否是快标上面
			if(!DbSQLite.GetSysParm("isKoolpos", "0").equals("1")){//不是快标时显示
				// 登陆后台
				names.add(this.context
						.getString(R.string.posmain_morefunc_login_backstage));
				funcNams.add(FuncNameQuickLoginBackStage);
			}
			
			//快捷键
			names.add("快捷键");
			funcNams.add(FunNameHotKeys);
			
			// 系统设置
			names.add(this.context.getString(R.string.set));
			funcNams.add(FuncNameSet);
			
			//单据管理
			names.add("单据管理");
			funcNams.add(FuncNameOrdermng);
		}

		// 图标
		List<Integer> pics = new ArrayList<Integer>();
		{
			// 收银报表
			pics.add(R.drawable.funcheckcash);

			// 按单退货
			pics.add(R.drawable.funsearchg);
			
			// 销售查询
			pics.add(R.drawable.funsearchb);
			
			// 下载数据
			pics.add(R.drawable.funopen);
			
			// 离网数据
			pics.add(R.drawable.fundownload);
			
			// 在线数据
			pics.add(R.drawable.cut);
			
			// 登陆后台
			pics.add(R.drawable.funstage);
			
			//快捷键
			pics.add(R.drawable.funset);
			
			// 系统设置
			pics.add(R.drawable.funmain);
			
			//单据管理
			pics.add(R.drawable.funcheckcash);
		}

		// Arrow image centred above the list.
		ImageView iv = new ImageView(this.context);
		iv.setBackgroundResource(R.drawable.jianjiao2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		iv.setLayoutParams(params);

		gridView.setAdapter(new MoreFunAdapter(this.context, names, pics));
		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setScrollingCacheEnabled(false);
		gridView.setSmoothScrollbarEnabled(true);
		// Position is the row index, so funcNams.get(position) returns the key added at that same
		// step; for example, row 0 yields "report".
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Log.v("DEBUG2332", position + "");
				// With no listener, taps are only logged.
				if (mSelectItemListener != null)
					mSelectItemListener.onSelectItem(funcNams.get(position));
			}
		});

		// Two empty 20-pixel-high TextViews act as top and bottom padding around the grid.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 20);
		TextView tv1 = new TextView(this.context);
		tv1.setLayoutParams(param);
		TextView tv2 = new TextView(this.context);
		tv2.setLayoutParams(param);

		// Add order sets the vertical stacking: the arrow first, then spacer, grid and spacer
		// inside layout1.
		layout.addView(iv);
		layout1.addView(tv2);
		layout1.addView(gridView);
		layout1.addView(tv1);
		layout.addView(layout1);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so it receives focus while shown.
		setFocusable(true);

	}
}

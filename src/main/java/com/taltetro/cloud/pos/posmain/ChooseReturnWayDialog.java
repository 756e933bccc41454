/*
 * Shows a centered dialog listing payment methods as a grid of icons, lets the user highlight one,
 * and passes that Payment to the listener when the confirm text is tapped. onCreate inflates the
 * layout, then initView wires the grid and both buttons, then getList builds the icon list and
 * attaches the adapter. The selected position is kept in choose and copied into the adapter so it
 * can redraw the highlight.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.Payment;

import java.util.ArrayList;
import java.util.List;

public class ChooseReturnWayDialog extends Dialog{

	private GridView gvReturn;
	private List<Integer> listPic=new ArrayList<Integer>();
	Context mContext;
	private List<Payment>list;
	ChooseReturnWayAdapter adapter;
	/**
	 * Grid position of the picked cell; -1 means nothing is picked yet, and while it stays -1 the
	 * confirm button does nothing.
	 */
	int choose=-1;
	private TextView tvCancel;
	private TextView tvSure;
	public ChooseReturnWayDialog(Context context,int theme,List<Payment> list) {
		super(context,theme);
		this.mContext=context;
		this.list=list;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choosereturnway);
		this.getWindow().setGravity(Gravity.CENTER);
		// initView must run first because getList sets the adapter on gvReturn, which initView
		// looks up.
		initView();
		getList();
	}
	private void getList() {
		Payment sxPay=null;
		Payment memberCardPayment=null;
		// If either lookup throws, the stack trace is printed and the variable stays null, so the
		// matching branch below is skipped and that payment gets icon 0.
		try {
			memberCardPayment = DbSQLite.queryPaymentByCode(PosEnumPayWay.MemberCard.getValue());
			sxPay=DbSQLite.queryPaymentByCode(PosEnumPayWay.SXPay.getValue());
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Icons are added in the same order as list, one per payment, so a grid position is also
		// an index into list. The fixed Ids are tested first, so a looked-up payment whose Id is
		// also one of those fixed values gets the fixed icon.
		for(Payment p:list){
			if(p.Id==1){
				listPic.add(R.drawable.ic_cashpay);
			}else if(p.Id==2){
				listPic.add(R.drawable.ic_bankpay);
			}else if(p.Id==4){
				listPic.add(R.drawable.ic_alipay);
			}else if(p.Id==7){
				listPic.add(R.drawable.ic_wxpay);
			}else if(p.Id==8){
				listPic.add(R.drawable.ic_score);
			}else if(p.Id==6){
				listPic.add(R.drawable.ic_valuecard);
			}else if(p.Id==5){
				listPic.add(R.drawable.ic_kool);
			}else if(sxPay!=null && p.Id==sxPay.Id){
				listPic.add(R.drawable.sixunpay_android);;
			}else if(memberCardPayment!=null && p.Id==memberCardPayment.Id){
				listPic.add(R.drawable.mcpay);;
			}else{
				// A placeholder keeps listPic the same length as list, so positions stay aligned.
				listPic.add(0);
			}
			
		}
		adapter=new ChooseReturnWayAdapter(mContext, listPic);
		gvReturn.setAdapter(adapter);
	}
	private void initView() { 
		gvReturn=(GridView) findViewById(R.id.gvReturn);
		gvReturn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				choose=pos;
				adapter.pos=pos;
				adapter.notifyDataSetChanged();
			}
		});
		tvCancel=(TextView) findViewById(R.id.tvCancel);
		tvSure=(TextView) findViewById(R.id.tvSure);
		tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(choose==-1){
					return;
				}
				// choose indexes list directly because listPic was built in list order.
				Payment pay=list.get(choose);
				listenner.onsure(pay);
				dismiss();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	/**
	 * Set by the caller; it receives the picked Payment just before the dialog closes.
	 */
	public onSureListenner listenner;
	public interface onSureListenner{
		public void onsure(Payment pay);
	}
	
}

package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.gprinter.io.GpEquipmentPort;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.HttpHelper;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.pos.util.SissLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

public class PosMainActivity extends Activity implements GpEquipmentPort.OnDataReceived, SurfaceHolder.Callback, View.OnClickListener {

	private Context mContext;
	private PosPaymentDialog dialog;

	private ApplicationExt mAppcts;
	private TextView tvBillNo;

	public CloudUtil mUtil;
	public final ArrayList<SaleFlow> mListSaleFlow = new ArrayList<SaleFlow>();
	public PosMainSaleFlowListAdapter mSaleFlowAdapter;
	public final BillInfo mBillInfo = new BillInfo();
	private Button btnCancelReturn;
	private ReturnByBillDialog Rdialog;
	private Handler myMessageHandler = null;
	
	/**
	 * 整单改价(选择一根商品时)
	 */
	private void saleFlowPriceChange(final int position,double changeToPrice,boolean isGrant){
		SaleFlow saleFlow = null;
		try{
			saleFlow=mListSaleFlow.get(position);
			if(!isGrant){
				//判断最低允许整单打折权限
				int grant=mAppcts.PosGrant & PosEnumOperatorGrant.ChangePrice.getValue();
				int dtRate=saleFlow.OriginalPrice<=0?100:(int)(changeToPrice/saleFlow.OriginalPrice*100);
				if(grant==0 || mAppcts.DiscountLimit==0 ||  mAppcts.DiscountLimit > dtRate){
					String message="";
					if (grant==0) {
						message=getString(R.string.posmain_Message0008);
					}else{
						if (mAppcts.DiscountLimit==0 || mAppcts.DiscountLimit>dtRate) {
							message=getString(R.string.posmain_Message0007,""+dtRate,""+(int)mAppcts.DiscountLimit);
						}
					}						
					AlertDialog.Builder builder=new AlertDialog.Builder(PosMainActivity.this);
					builder.setTitle(getString(R.string.TITLE)).setMessage(message).
							setNegativeButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DialogPosGrantCheck grantCheckdialog=new DialogPosGrantCheck(
											mContext, 
											R.style.DialogFloating,
											PosEnumOperatorGrant.ChangePrice,dtRate,
											mContext.getString(R.string.posmain_Message0009));
									grantCheckdialog.mSureListener=new DialogPosGrantCheck.OnSureListener() {
										
											@Override
											public void onSure() {
											
												saleFlowPriceChange(position,changeToPrice,true);												
											}
									};
									grantCheckdialog.show();
								}
							}).setPositiveButton(getString(R.string.NO), null);
					Dialog noticeDialog=builder.create();
					noticeDialog.getWindow().setGravity(Gravity.CENTER);
					noticeDialog.show();
					return ;
				}				
			}	
			saleFlow.SalePrice=ExtFunc.round(changeToPrice, 2);						
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice, 2);
			saleFlow.DiscountType=PosEnumDiscountType.ChangePriceOne;
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
		//记录操作日志
		SissLog.writePosOperLog("整单折扣",null ,saleFlow.ItemCode,saleFlow.SaleMoney,saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, "商品改价",null);
		return;
	}
	/**
	 * 单品折扣(选择一根商品时)
	 */
	private void saleFlowItemDiscount(final int position, int doDiscountRate,double changeToPrice, boolean isGrant){
		SaleFlow saleFlow = null;
		try{
			if(mBillInfo.SaleWay.getValue()!=PosEnumSellWay.RETURN.getValue() && !isGrant){//退货时不判断单品折扣权限
				//判断最低允许单品打折权限
				int grant=mAppcts.PosGrant & PosEnumOperatorGrant.DiscountOne.getValue();
				if(grant==0 || mAppcts.DiscountLimit==0 ||  mAppcts.DiscountLimit > doDiscountRate){
					String message="";
					if (grant==0) {
						message=getString(R.string.posmain_Message0010);
					}else{
						if (mAppcts.DiscountLimit==0 || mAppcts.DiscountLimit>doDiscountRate) {
							message=getString(R.string.posmain_Message0007,""+doDiscountRate,""+(int)mAppcts.DiscountLimit);
						}
					}						
					AlertDialog.Builder builder=new AlertDialog.Builder(PosMainActivity.this);
					builder.setTitle(getString(R.string.TITLE)).setMessage(message).
							setNegativeButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String grantReason=String.format(mContext.getString(R.string.posmain_Message0011), doDiscountRate);
									DialogPosGrantCheck grantCheckdialog=new DialogPosGrantCheck(
											mContext, 
											R.style.DialogFloating,
											PosEnumOperatorGrant.DiscountOne,doDiscountRate,
											grantReason);
									grantCheckdialog.mSureListener=new DialogPosGrantCheck.OnSureListener() {
										@Override
										public void onSure() {
										
											saleFlowItemDiscount(position, doDiscountRate, changeToPrice, true);											
										}
									};
									grantCheckdialog.show();
								}
							}).setPositiveButton(getString(R.string.NO), null);
					Dialog noticeDialog=builder.create();
					noticeDialog.getWindow().setGravity(Gravity.CENTER);
					noticeDialog.show();
					return ;
				}				
			}
			saleFlow =mListSaleFlow.get(position) ;
			saleFlow.SalePrice=changeToPrice;
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice, 2);
			saleFlow.DiscountType=PosEnumDiscountType.DiscountOne;
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();			
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
		//记录操作日志
		SissLog.writePosOperLog("整单折扣",null ,saleFlow.ItemCode,saleFlow.SaleMoney,saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, "单品折扣",null);
	}
	/**
	 * 修改数量(选择一根商品时)
	 */
	private void saleFlowQntyChange(){
		try{
			DialogNumberInput dlg=new DialogNumberInput(this, R.style.DialogFloating,getString(R.string.DiologNumberItemQntyInput));
			dlg.mSureListener=new DialogNumberInput.OnSureListener() {
				@Override
				public void onSure(Context context, String data) {
					try{
						double qty = data.length()==0?0:ExtFunc.parseDouble(data);//0<qty<=10000
						qty = ExtFunc.round(qty,2);
						if(qty<=0||qty>10000){
							Toast.makeText(context, R.string.tips_inputed_number_validaty, Toast.LENGTH_SHORT).show();
							return;
						}
						saleFlowQntyChange(qty);
						dlg.dismiss();
					}catch(Exception e){
						e.printStackTrace();
						ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
					}
				}
			};
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();			
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);			
		}
	}
	private void saleFlowQntyChange(double newQnty){
		SaleFlow saleFlow = null;
		try{
			int position = mSaleFlowAdapter.getCurrentRow();
			if (position < 0)
				return;
			saleFlow = mListSaleFlow.get(position);
			saleFlow.SaleQty = mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue() ? newQnty * -1 : newQnty;
			saleFlow.SaleMoney = ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice,2);
			DbSQLite.updateSaleFlow(saleFlow);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		// 记录操作日志
		String operateContent = "将货号为<" + saleFlow.ItemName + ">的商品数量改为<" + String.format("%.2f", saleFlow.SaleQty)+ ">";
		SissLog.writePosOperLog("数量调整", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, operateContent, null);
		mSaleFlowAdapter.notifyDataSetChanged();
		showTotalInfo();
	}

	private void saleFlowQntyChange(double newQnty,int position,TextView num,TextView total,boolean bUpdateMoney){
		if (position<0) {
			return ;
		}
		SaleFlow saleFlow = null;
		try{
			
			saleFlow=mListSaleFlow.get(position);
			saleFlow.SaleQty=mBillInfo.SaleWay.getValue()==PosEnumSellWay.RETURN.getValue()?newQnty*-1:newQnty;
			saleFlow.SaleMoney=ExtFunc.round(saleFlow.SaleQty*saleFlow.SalePrice,2);
			DbSQLite.updateSaleFlow(saleFlow);
			mSaleFlowAdapter.notifyDataSetChanged();
			if (bUpdateMoney) {
				num.setText(mSaleFlowAdapter.getNum(saleFlow));
				total.setText(mSaleFlowAdapter.getTotalPrice(saleFlow));
			}
			// 记录操作日志
			String operateContent = "将货号为<" + saleFlow.ItemName + ">的商品数量改为<" + String.format("%.2f", saleFlow.SaleQty)+ ">";
			SissLog.writePosOperLog("数量调整", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice, mBillInfo.MemberInfo.MemberCode, operateContent, null);
			
			sendDoubleScreenData();
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
			if (saleFlow!=null) {
				DbSQLite.querySaleFlowById(saleFlow);
			}
		}
		showTotalInfo();
	}
	/**
	 * 删除商品
	 */
	private void saleFlowItemDelete(int rowIndex){
		
		if (rowIndex<0) {
			return ;
		}
		try{
			SaleFlow saleFlow=mListSaleFlow.get(rowIndex);
			DbSQLite.deleteSaleFlow(saleFlow);
			mListSaleFlow.remove(rowIndex);
			if(rowIndex <mListSaleFlow.size()){
				for(int i=rowIndex;i<mListSaleFlow.size();i++){
					saleFlow=mListSaleFlow.get(i);
					saleFlow.RowNo=i;
				}
			}
			if (rowIndex>=mListSaleFlow.size()) {
				mSaleFlowAdapter.setCurrentRow(mListSaleFlow.size()-1);
			}
			mSaleFlowAdapter.notifyDataSetChanged();
			showTotalInfo();
			sendDoubleScreenData();
			
			String operateContent="删除商品<"+saleFlow.ItemName+">数量<"+String.format("%.2f", saleFlow.SaleQty)+">";
			SissLog.writePosOperLog("单品取消", null, saleFlow.ItemCode,saleFlow.SaleMoney, saleFlow.SalePrice,mBillInfo.MemberInfo.MemberCode, operateContent, null);
		}catch(Exception e){
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(this, e.toString(), 3);
		}
	}
	
	/**
	 * 切换退货/商品销售状态
	 */
	private void doItemReturn(boolean isGranted){
		
		if(!isGranted){
			ExtFunc.grantOperation(this, R.string.grant_title_007,PosEnumOperatorGrant.ReturnItem, new DialogPosGrantCheck.OnSureListener() {
				
				@Override
				public void onSure() {
					doItemReturn(true);
				}
			});
			return ;
		}		
		try{
			if(mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){			
				DbSQLite.myBeginTransaction();
				for(int i=0;i<mListSaleFlow.size();i++){
					if(mListSaleFlow.get(i).DiscountType == PosEnumDiscountType.MemberCard){
						String cardID = mListSaleFlow.get(i).cardID;
						DbSQLite.updateCardNum(cardID, ExtFunc.ParseInt(DbSQLite.queryCardItemByCardID(cardID).tempUseNum));
					}
				}
				DbSQLite.myCommitTransaction();
				mListSaleFlow.clear();
				mSaleFlowAdapter.notifyDataSetChanged();
				btnCancelReturn.setVisibility(View.GONE);

				//当前为退货状态时，点击退货，切换为商品销售状态
				mBillInfo.SaleWay=PosEnumSellWay.SALE;
				SissLog.writePosOperLog("退货", null, null, 0.0, 0.0, null,"已转为商品销售状态!",null);
			}else{
				if(mListSaleFlow.size()>0){ 
					//当前小票已有商品，不允许退
					showMessage(getString(R.string.posmain_Message0026));
					return ;
				}
				//当前为商品销售状态时，点击退货，切换为退货状态
				mBillInfo.SaleWay=PosEnumSellWay.RETURN;
			}	
			DbSQLite.setCurrentBillInfo(mBillInfo);
			showSaleWay();
			showTotalInfo();
			if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()){
				tvBillNo.setText("");
			}else{
				showBillNo();
			}
		}catch(Exception e){
			DbSQLite.myRollbackTransaction();
			e.printStackTrace();
			ShowAlertMessage.ShowAlertDialog(mContext, e.toString(), 3);
		}
	}
	
	/**
	 * 按小票单号退货
	 */
	private void doReturnByBillNo(boolean isGranted){
		if(!isGranted){
			ExtFunc.grantOperation(this, R.string.grant_title_003,PosEnumOperatorGrant.ReturnByBill, new DialogPosGrantCheck.OnSureListener() {
					
				@Override
				public void onSure() {
					doReturnByBillNo(true);
				}
			});
			return ;
		}		
		Rdialog= new ReturnByBillDialog(R.style.MyTransparent, mContext, this);
		Rdialog.show();
		Rdialog.getRecentBill();
	}
	private synchronized void doSettlementItemCheck() {
		if (mListSaleFlow.size() == 0) {
			showMessage(getString(R.string.posmain_Message0001));
			return;
		}
		if(ProgressBarUtil.progressBar!=null){return;}
		ProgressBarUtil.showBar(this, getString(R.string.posmain_Message0029));				
		new Thread() {
			@Override
			public void run() {
				try {
					for (SaleFlow saleFlow : mListSaleFlow) {//复制原始数据
			 			 saleFlow.BakDiscountType = saleFlow.DiscountType;
			 			 saleFlow.BakSalePrice = saleFlow.SalePrice;
			 			 saleFlow.BakSaleMoney = saleFlow.SaleMoney;
			 			 DbSQLite.updateSaleFlow(saleFlow);
					}
					JSONObject tjson = new JSONObject();
					JSONArray tjsonarr = new JSONArray();
					int j = 0;
					for (SaleFlow saleFlow : mListSaleFlow) {
						JSONObject data = new JSONObject();
						data.put("RowNo", saleFlow.RowNo);
						data.put("HexItemId", Long.toHexString(saleFlow.ItemId));
						data.put("ItemCode", saleFlow.ItemCode);
						data.put("OriginalPrice", saleFlow.OriginalPrice);
						data.put("Price", saleFlow.SalePrice);
						data.put("Qty", saleFlow.SaleQty);
						data.put("Amount", saleFlow.SaleMoney);
						data.put("DiscountType", saleFlow.DiscountType.ordinal());
						tjsonarr.put(j, data);
						j++;
					}
					tjson.put("AppName", mUtil.AppName());
					tjson.put("PKV", mUtil.PKV());
					tjson.put("TenantCode", mUtil.RequestTenantCode());
					tjson.put("SessionKey", mUtil.RequestSessionKey());
					tjson.put("SaleWay", mBillInfo.SaleWay.getValue());
					tjson.put("HexMemberId",Long.toHexString(mBillInfo.MemberInfo.MemberId));
					tjson.put("SaleFlows", tjsonarr);
					JSONObject taskJObj = HttpHelper.RequestWithReturn(PosMainActivity.this,"client/clientbill/checkgetprice", tjson,myMessageHandler);
					if (taskJObj == null) {
						return;
					}
					if (taskJObj.isNull("SaleFlows")) {
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1001;
						myMessageHandler.sendMessage(msg);
						return;
					}
					String ServerDate=taskJObj.getString("ServerDate");
					String ServerTime=taskJObj.getString("ServerTime");
					
					String localBillDate=DbSQLite.GetSysParm("BillDate","");
					if(localBillDate.compareToIgnoreCase(ServerDate)>0){
						String Content=String.format(getString(R.string.posmain_Message0030),ServerDate);
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1002;
						msg.obj=Content;
						myMessageHandler.sendMessage(msg);
						return ;
					}					
					String hour=new SimpleDateFormat("HH").format(new Date()).toString();
					int localTime=Integer.valueOf(hour);
					int serverTime=Integer.valueOf(ServerTime.substring(0, 2));
					SissLog.Log("日期对比---> "+" 服务端: "+ServerTime+" === 客户端: "+hour);
					//只比较小时差
					if(Math.abs(localTime-serverTime) > 1){
						String Content=String.format(getString(R.string.posmain_Message0030),ServerTime);
						Message msg = myMessageHandler.obtainMessage();
						msg.what = 1002;
						msg.obj=Content;
						myMessageHandler.sendMessage(msg);
						return ;
					}					
					JSONArray taskJArr = taskJObj.getJSONArray("SaleFlows");
					int jlen=taskJArr.length();
					SaleFlow saleFlow=new SaleFlow();
					for (int i=0;i<jlen; i++) {
						JSONObject data = taskJArr.getJSONObject(i);
						saleFlow.RowNo=data.getInt("RowNo");
						saleFlow.ItemId=Long.parseLong(data.getString("HexItemId"),16);
						saleFlow.ItemCode=data.getString("ItemCode");
						saleFlow.OriginalPrice=data.getDouble("OriginalPrice");
						saleFlow.SalePrice=data.getDouble("Price");
						saleFlow.SaleQty=data.getDouble("Qty");
						saleFlow.SaleMoney=data.getDouble("Amount");
						int ind=data.getInt("DiscountType");
						saleFlow.DiscountType=PosEnumDiscountType.values()[ind];
						saleFlow.MinPrice=data.getDouble("MinPrice");
						saleFlow.DeductType=data.getString("DeductType");
						saleFlow.DeductValue=data.getDouble("DeductValue");
						
						if (saleFlow.ItemCode.length() > 0) {
							continue;
						}
						for (SaleFlow saleFlow2 : mListSaleFlow) {
							if (saleFlow2.RowNo == saleFlow.RowNo && saleFlow2.ItemId ==saleFlow.ItemId) {
								saleFlow2.OriginalPrice=saleFlow.OriginalPrice;
								saleFlow2.SaleQty=saleFlow.SaleQty;
								saleFlow2.DiscountType=saleFlow.DiscountType;
								saleFlow2.MinPrice=saleFlow.MinPrice;
								saleFlow2.DeductType=saleFlow.DeductType;
								saleFlow2.DeductValue=saleFlow.DeductValue;
								if (saleFlow2.DiscountType != PosEnumDiscountType.ChangePriceOne) {
									saleFlow2.SaleMoney = saleFlow.SaleMoney;
									saleFlow2.SalePrice = saleFlow.SalePrice;
								}
								
								if (saleFlow2.SalePrice <= saleFlow.SalePrice) {
									saleFlow2.SalePrice=saleFlow.SalePrice; //本地价格不高于线上价格时采用线上价格
									saleFlow2.SaleMoney = saleFlow.SaleMoney;
								}
										
								break;
							}
						}						
					}
					Message msg = myMessageHandler.obtainMessage();
					msg.what = 10;
					myMessageHandler.sendMessage(msg);					
				}  catch (Exception e) {
					e.printStackTrace();
					Message msg = myMessageHandler.obtainMessage();
					msg.what = 1002;
					msg.obj=e.toString();
					myMessageHandler.sendMessage(msg);
				}				
			}
		}.start();
				
	}
	
}

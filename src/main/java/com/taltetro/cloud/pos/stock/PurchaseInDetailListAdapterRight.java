/*
 * Feeds a list view of sheet detail rows, showing stock-check columns or purchase and requisition
 * columns depending on the sheet type given at construction. getView builds or reuses a row
 * through a Holder, tags each editable cell with its row position and routes cell clicks back to
 * this adapter. A click opens a number board popup over the cell; on confirm, handDataChange
 * writes the value into the shared detail model, recomputes the dependent quantities and amounts,
 * marks the row added or modified, and calls the data-changed listener with the row index. The
 * verified flag disables rows and cells, and the current row only drives the row highlight. A
 * listener must be set before any edit is confirmed, because it is called without a null check.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.stock.enums.EnumRowEditStatus;
import com.taltetro.cloud.pos.stock.enums.EnumSheetType;
import com.taltetro.cloud.pos.stock.model.SheetDetailModel;
import com.taltetro.cloud.pos.stock.model.StockCheckDetailModel;
import com.taltetro.cloud.pos.stock.model.StockSheetDetailModel;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/*
 * 采购订单明细信息适配器
 */
public class PurchaseInDetailListAdapterRight extends BaseAdapter implements View.OnClickListener{
	/**
	 * The caller's list itself, cast and not copied, so every edit here mutates the caller's
	 * models in place.
	 */
	private ArrayList<SheetDetailModel> mListDetails;
	
	/**
	 * Called after every confirmed numeric edit and after every memo dialog closes; it is never
	 * checked for null.
	 */
	private onDataChangedListener dataChangedListener;
	private Context mContext;
	/**
	 * Highlights the row at this position while the sheet is unverified; -1 matches no row, so
	 * nothing is highlighted.
	 */
	private int mCurrentRow=-1;
	/**
	 * When true, isEnabled returns false for every position, and each bound cell is disabled on
	 * its next bind.
	 */
	private boolean isVerified=false;
	private static final String TAG="PurchaseInDetailListAdapterRight";
	
	/**
	 * Picks the row layout, the model subclass that items are cast to, and the edit rules; GL is
	 * the stock-check case.
	 */
	private EnumSheetType mSheetType;
	
	/**
	 * Replaced by a new popup on each cell edit.
	 */
	private CommonNumberBoardView mNumberBoardView;
	
	/**
	 * Items must be StockCheckDetailModel for GL and StockSheetDetailModel otherwise, or the casts
	 * in the bind and edit code fail. A null type throws InvalidParameterException.
	 */
	public PurchaseInDetailListAdapterRight(Context context,ArrayList<?> listDetails,EnumSheetType type) {
		this.mContext=context;
		this.mListDetails=(ArrayList<SheetDetailModel>)listDetails;
		if(type==null)
			throw new InvalidParameterException();
		
		this.mSheetType=type;
	}

	public int getCount() {
		return mListDetails.size();
	}

	public int getCurrentRow() {
		return mCurrentRow;
	}

	public onDataChangedListener getOnDataChangedListener() {
		return dataChangedListener;
	}

	public Object getItem(int position) {
		return mListDetails.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		return returnView(position, convertView);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled as a whole once the sheet is verified.
		return !isVerified;
	}

	public boolean isVerified() {
		return isVerified;
	}

	/**
	 * 某行-> 各子单元
	 */
	public void onClick(View v) {
		performAction(v);
	}
	
	/**
	 * Only the five numeric cell ids lead to an edit, and any other id is ignored. The view must
	 * be a TextView.
	 */
	private void performAction(View v){
		TextView tv = (TextView)v;
		ExtFunc.d(TAG,"clicked from whick?"+tv.getText());
		
		switch(v.getId()){
		case R.id.tvItemQnty://商品数量
		case R.id.tvLargeQnty://大包装数量
		case R.id.tvSubTotal://小计
		case R.id.tvInPrice://进价
		case R.id.tvGiftQnty:
			this.itemContentAction(tv);
			break;
		}
	}
	
	/**
	 * 单品 数量/小计 修改
	 */
	private void itemContentAction(final TextView v){
		
		// The Integer tag is the row position set during the bind in returnView.
		int position = (Integer)v.getTag();

		//初始化dialog及位置
		//计算正确的位置
		int[] location=new int[2];
		v.getLocationOnScreen(location);//RawX
		// Example on a 1280x800 screen: width 448, height 582 (448 * 1.3 = 582.4), below the cap
		// of 640. With a screen 600 high, the cap of 480 applies instead.
		int width=(int)(ApplicationExt.dm.widthPixels*0.35);//popup的宽
		int height=(int)(width*1.3);//popup的高
		if(height>(int)(ApplicationExt.dm.heightPixels*0.8))
			height=(int)(ApplicationExt.dm.heightPixels*0.8);
		
		final SheetDetailModel model=mListDetails.get(position);
		// A row with no item code gets a toast and no popup.
		if(TextUtils.isEmpty(model.ItemCode)){
			Toast.makeText(mContext, R.string.AlterItemNull, Toast.LENGTH_SHORT).show();
			return;
		}
		
		mNumberBoardView=new CommonNumberBoardView(v, width, height);
		mNumberBoardView.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		// The popup is placed at the cell's top-left corner in raw screen coordinates.
		mNumberBoardView.showAtLocation(v,Gravity.NO_GRAVITY, location[0], location[1]);

		//关闭键盘时，数据处理
		mNumberBoardView.setOnNumberBoardDismissListener(new CommonNumberBoardView.OnNumberBoardDismissListener() {
			public void onNumberBoardDismiss(String contentValue,final boolean isConfirmed) {
				// A cancelled board leaves the model untouched.
				if(isConfirmed){
					handDataChange(v, contentValue, model,position);
				}
				
			}
		});

	}
	
	/**
	 * 处理数值变更
	 * @param contentValue 数值
	 */
	private void handDataChange(final View v,String contentValue,final SheetDetailModel model,int position){
		// Id 0 means the row has not been saved yet, so it counts as new. The status is set before
		// any branch, so even an entry ignored for a zero PackFactor marks the row.
		model.RowStatus=(model.Id==0)?EnumRowEditStatus.AddNew:EnumRowEditStatus.Modified;
		
		switch(v.getId()){
		case R.id.tvItemQnty://数量
			// Stock check by unit quantity. Example: CheckQty 24 and PackFactor 12 give LargeQty
			// 2.00; StockQty 20 gives DiffQty 4; Price 3.5 gives DiffAmtCost 14.0. With a zero
			// PackFactor the entry is dropped, but the listener still fires.
			switch(mSheetType){
			case GL://盘点
				StockCheckDetailModel m11 =(StockCheckDetailModel)model;
				if(m11.PackFactor!=0){
					m11.CheckQty=ExtFunc.parseDouble(contentValue);//数量

					m11.LargeQty=ExtFunc.round(m11.CheckQty/m11.PackFactor,2);//大包装数量
					//差异
					m11.DiffQty=m11.CheckQty-m11.StockQty;
					m11.DiffAmtCost=ExtFunc.round(m11.DiffQty*m11.Price,4);
					m11.DiffAmtSale=ExtFunc.round(m11.DiffQty*m11.SalePrice,4);

				}
				dataChangedListener.onDataChanged(position);

				// Returning here keeps the final listener call from running a second time.
				return;
			default:
				StockSheetDetailModel model1 =(StockSheetDetailModel)model;
				if(model1.PackFactor!=0){
					// Example: Qty 30, PackFactor 12 and Price 1.99 give LargeQty 2.5 and Amount
					// 59.7.
					model1.Qty=ExtFunc.parseDouble(contentValue);//数量
					
					//金额只留2位小数
					model1.LargeQty=ExtFunc.round(model1.Qty/model1.PackFactor,2);//大包装数量
					model1.Amount=ExtFunc.round(model1.Qty*model1.Price,2);//小计金额
					
				}
				dataChangedListener.onDataChanged(position);
				return;
			}
		case R.id.tvLargeQnty://大包装数量
			// This is the reverse of the quantity case: a large quantity of 1.5 with PackFactor 12
			// gives a unit quantity of 18.00, and the differences or the amount follow from that.
			switch(mSheetType){
			case GL://盘点
				StockCheckDetailModel m11 =(StockCheckDetailModel)model;
				if(m11.PackFactor!=0){
					m11.LargeQty=ExtFunc.parseDouble(contentValue);//大包装数量

					m11.CheckQty=ExtFunc.round(m11.LargeQty*m11.PackFactor,2);//数量
					//差异
					m11.DiffQty=m11.CheckQty-m11.StockQty;
					m11.DiffAmtCost=ExtFunc.round(m11.DiffQty*m11.Price,4);
					m11.DiffAmtSale=ExtFunc.round(m11.DiffQty*m11.SalePrice,4);

				}
				dataChangedListener.onDataChanged(position);

				return;
			default:
				StockSheetDetailModel model1 =(StockSheetDetailModel)model;
				if(model1.PackFactor!=0){
					model1.LargeQty=ExtFunc.parseDouble(contentValue);
					model1.Qty=ExtFunc.round(model1.LargeQty*model1.PackFactor,2);
					model1.Amount=ExtFunc.round(model1.Qty*model1.Price,2);
				}
				dataChangedListener.onDataChanged(position);
				return;
			}
		case R.id.tvSubTotal://小计
			StockSheetDetailModel model1 =(StockSheetDetailModel)model;
			// The price is derived back from the subtotal, and the Qty check avoids dividing by
			// zero. Example: Amount 10 and Qty 3 give Price 3.33, and the Amount stays 10 even
			// though 3 * 3.33 is 9.99.
			if(model1.PackFactor!=0 && model1.Qty!=0){
				model1.Amount=ExtFunc.parseDouble(contentValue);
				model1.Price=ExtFunc.round(model1.Amount/model1.Qty,2);
			}
			break;
		case R.id.tvInPrice://进货价
			StockSheetDetailModel model2 =(StockSheetDetailModel)model;
			// Unlike the quantity cases, this one does not check PackFactor.
			model2.Price=ExtFunc.parseDouble(contentValue);
			model2.Amount=ExtFunc.round(model2.Qty*model2.Price,2);
			break;
		
		case R.id.tvGiftQnty://赠品数量
			StockSheetDetailModel model3 =(StockSheetDetailModel)model;
			// The gift quantity does not feed into Amount.
			model3.OtherQty=(ExtFunc.parseDouble(contentValue));
			
			break;
		case R.id.tvMemo://备注
			StockSheetDetailModel model4 =(StockSheetDetailModel)model;
			model4.Memo=(contentValue);
			break;
		}
		// The single notification for the cases that break out of the switch.
		dataChangedListener.onDataChanged(position);
	}
	
	public void setCurrentRow(int currentRow) {
		this.mCurrentRow = currentRow;
	}

	public void setOnDataChangedListener(onDataChangedListener onDataChanged) {
		this.dataChangedListener = onDataChanged;
	}

	public void setVerified(boolean isVerify) {
		this.isVerified = isVerify;
	}
	
	/**
	 * A view is inflated only when there is nothing to recycle. Because the sheet type is fixed
	 * per adapter, every recycled view has the same layout and Holder meaning.
	 */
	private View returnView(final int position,View convertView){
		Holder holder=null;
		View viewLayout=null;
		
		if(convertView==null){
			holder=new Holder();
			//根据单据类型生成view
			switch(mSheetType){
			case GL://盘点
				viewLayout=LayoutInflater.from(mContext).inflate(R.layout.adapter_stockcheck_item_detail_right,null,false);
				
				holder.tvItem1=(TextView)viewLayout.findViewById(R.id.tvItemUnit);//包装单位
				holder.tvItem2=(TextView)viewLayout.findViewById(R.id.tvLargeQnty);//大包装数量
				holder.tvItem3=(TextView)viewLayout.findViewById(R.id.tvItemQnty);//商品数量
				holder.tvItem4=(TextView)viewLayout.findViewById(R.id.tvItemStock);//账面库存
				holder.tvItem5=(TextView)viewLayout.findViewById(R.id.tvBalanceQty);//账面数与实盘数之差
				holder.tvItem6=(TextView)viewLayout.findViewById(R.id.tvBalacePrice);//批发价
				holder.tvItem7=(TextView)viewLayout.findViewById(R.id.tvBalanceTotal);//差异总额
				
				// The difference total is right-aligned.
				holder.tvItem7.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);//最后汇总，不能编辑
	
				//调整底色
				holder.tvItem2.setBackgroundResource(R.drawable.editbox_common_bg);
				holder.tvItem3.setBackgroundResource(R.drawable.editbox_common_bg);
	
				holder.tvItem2.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
				holder.tvItem3.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
				
				break;
			default://采购 要货
				viewLayout=LayoutInflater.from(mContext).inflate(R.layout.adapter_purchasein_item_detail_right,null,false);
				
				holder.tvItem1=(TextView)viewLayout.findViewById(R.id.tvItemUnit);//包装单位
				holder.tvItem2=(TextView)viewLayout.findViewById(R.id.tvLargeQnty);//大包装数量
				holder.tvItem3=(TextView)viewLayout.findViewById(R.id.tvItemQnty);//商品数量
				holder.tvItem4=(TextView)viewLayout.findViewById(R.id.tvGiftQnty);//赠品数量
				holder.tvItem5=(TextView)viewLayout.findViewById(R.id.tvInPrice);//进货价
				holder.tvItem6=(TextView)viewLayout.findViewById(R.id.tvSubTotal);//小计
				holder.tvItem7=(TextView)viewLayout.findViewById(R.id.tvMemo);//备注
				
				holder.tvItem7.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);//备注左对齐
	
				//调整底色
				holder.tvItem2.setBackgroundResource(R.drawable.editbox_common_bg);
				holder.tvItem3.setBackgroundResource(R.drawable.editbox_common_bg);
				holder.tvItem4.setBackgroundResource(R.drawable.editbox_common_bg);
				holder.tvItem5.setBackgroundResource(R.drawable.editbox_common_bg);
				holder.tvItem7.setBackgroundResource(R.drawable.editbox_common_bg);
	
				holder.tvItem2.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
				holder.tvItem3.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
				holder.tvItem4.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
				holder.tvItem5.setTextColor(mContext.getResources().getColor(R.color.sheet_edit_item_text_color));
			}
			
			holder.tvItemPack=(TextView)viewLayout.findViewById(R.id.tvItemPack);//商品规格
			
			// The context's application object must be ApplicationExt, which supplies the minimum
			// row height.
			viewLayout.setMinimumHeight(((ApplicationExt)mContext.getApplicationContext()).LISTVIEW_ITEM_MIN_HEIGHT);//行高
			
			
			holder.tvItem2.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.tvItem3.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.tvItem5.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.tvItem6.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			
			holder.tvItem4.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			
			viewLayout.setTag(holder);
		}else{
			viewLayout=convertView;
			holder=(Holder)convertView.getTag();
		}
		
		//启用/禁用：单据审核后，不能编辑单据
		holder.tvItem2.setEnabled(!isVerified);
		// Enabled state is applied again on every bind, because a recycled row may carry the state
		// from earlier binds.
		holder.tvItem3.setEnabled(!isVerified);
		holder.tvItem4.setEnabled(!isVerified);
		holder.tvItem5.setEnabled(!isVerified);
		holder.tvItem6.setEnabled(!isVerified);
		holder.tvItem7.setEnabled(!isVerified);
		
		// Tags are rebound each time so that a recycled cell reports its current row to
		// itemContentAction.
		holder.tvItem2.setTag(position);
		holder.tvItem3.setTag(position);
		holder.tvItem4.setTag(position);
		holder.tvItem5.setTag(position);
		holder.tvItem6.setTag(position);
		holder.tvItem7.setTag(position);
		
		//赋值 控件事件
		switch(mSheetType){
		case GL://盘点
			// In a stock check only the large quantity and the unit quantity are editable.
			holder.tvItem2.setOnClickListener(this);
			holder.tvItem3.setOnClickListener(this);
			
			showCheckInfo(position,holder);
			break;
		default:
			holder.tvItem2.setOnClickListener(this);
			holder.tvItem3.setOnClickListener(this);
			holder.tvItem4.setOnClickListener(this);
			holder.tvItem5.setOnClickListener(this);
			holder.tvItem6.setOnClickListener(this);
			// The memo cell opens a text dialog instead of the number board. The cell is
			// highlighted while the dialog is open, and its text is copied into the model however
			// the dialog is closed.
			holder.tvItem7.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					v.setBackgroundResource(R.color.blue_color_lighter);
					CommonMemoInputDialog dialog=new CommonMemoInputDialog(mContext,(TextView)v);
					dialog.show();
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							v.setBackgroundResource(R.color.transparent);
							
							// Uses the position captured when this listener was bound.
							SheetDetailModel model1=mListDetails.get(position);
							model1.Memo=((TextView)v).getText().toString();
							model1.RowStatus=(model1.Id==0)?EnumRowEditStatus.AddNew:EnumRowEditStatus.Modified;
							
							ExtFunc.d(TAG, "memo:"+model1.Memo);
							
							dataChangedListener.onDataChanged(position);
						}

						
					});
				}
			});
			
	
			//取单据项，显示
			showPurchaseInfo(position,holder);
		}
		//设置 当前行底色
		viewLayout.setBackgroundResource(mCurrentRow==position && !isVerified?R.color.sheet_master_layout_bg:R.color.transparent);
		
		return viewLayout;
	}
	
	/**
	 * Slot meanings depend on the sheet type. For GL: unit, large quantity, quantity, book stock,
	 * difference quantity, sale price, difference total. Otherwise: unit, large quantity,
	 * quantity, gift quantity, price, subtotal, memo.
	 */
	private class Holder{
		public TextView tvItemPack=null;
		public TextView tvItem1=null;
		public TextView tvItem2=null;
		public TextView tvItem3=null;
		public TextView tvItem4=null;
		public TextView tvItem5=null;
		public TextView tvItem6=null;
		public TextView tvItem7=null;
	}
	
	/**
	 * to show the check Information
	 * @param holder 存放控件touch句柄的类
	 */
	private void showCheckInfo(int position,Holder holder){
		// Numbers are shown with two decimals and a null unit name as empty text. The displayed
		// total is the sale-price difference, not the cost difference.
		StockCheckDetailModel model=(StockCheckDetailModel)mListDetails.get(position);
		
		holder.tvItem1.setText(model.UnitName==null?"":model.UnitName);
		holder.tvItem2.setText(String.format("%.2f", model.LargeQty));
		holder.tvItem3.setText(String.format("%.2f", model.CheckQty));
		holder.tvItem4.setText(String.format("%.2f", model.StockQty));
		//差异数量
		holder.tvItem5.setText(String.format("%.2f", model.DiffQty));
		//批发價
		holder.tvItem6.setText(String.format("%.2f", model.SalePrice));
		//差异总额
		holder.tvItem7.setText(String.format("%.2f", model.DiffAmtSale));
		
		//商品规格
		holder.tvItemPack.setText(model.Specification);
	}

	private void showPurchaseInfo(int position,Holder holder){
		// Displays the purchase row; a null memo shows as empty text so that a recycled cell does
		// not keep old text.
		StockSheetDetailModel model=(StockSheetDetailModel)mListDetails.get(position);
		
		holder.tvItem1.setText(model.UnitName==null?"":model.UnitName);
		holder.tvItem2.setText(String.format("%.2f", model.LargeQty));
		holder.tvItem3.setText(String.format("%.2f", model.Qty));
		holder.tvItem4.setText(String.format("%.2f", model.OtherQty));
		holder.tvItem5.setText(String.format("%.2f", model.Price));
		holder.tvItem6.setText(String.format("%.2f", model.Amount));
		holder.tvItem7.setText(model.Memo!=null?model.Memo:"");
		
		//商品规格
		holder.tvItemPack.setText(model.Specification);
	}
	
	
	/**
	 * Receives the index of the row whose model was just changed, so the caller can refresh its
	 * totals or its view.
	 */
	public interface onDataChangedListener{
		public abstract void onDataChanged(int row);
	}
}

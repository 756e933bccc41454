/*
 * Supplies one list row per sale-flow record, in the order of the list handed to the constructor.
 * getView inflates the row layout only when no recycled view is offered, then caches its text
 * views in a Holder kept as the view's tag. Each row shows a row number counted from 1, the item
 * name with its specification, the code, and the quantity, price and amount to two decimals. A
 * line with the original price appears only when it differs from the sale price.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.SaleFlow;

import java.util.ArrayList;

public class PosBillQuerySaleFlowListAdapter extends BaseAdapter {
	/**
	 * Holds the row's text views, so a recycled row is refilled without searching its view tree
	 * again.
	 */
	class Holder{
	    public TextView tvRowNo=null ;
	    public TextView tvItemName=null ;
	    public TextView tvItemCode=null ;
	    public TextView tvItemQnty=null;
	    public TextView tvItemPrice=null ;
	    public TextView tvItemOrgPrice =null ;
	    public TextView tvSubamt=null ;
	}
	private Context mContext=null ;
	private ArrayList<SaleFlow> mListSaleFlow=null  ;
	public PosBillQuerySaleFlowListAdapter(Context context,
			ArrayList<SaleFlow> list) {
		mContext   = context ;
		mListSaleFlow = list ;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks this adapter for an item.
		if (mListSaleFlow==null) return 0 ;
		return mListSaleFlow.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSaleFlow.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder =null ;
		if (convertView==null){
			// Inflation happens only for a new row; a recycled convertView already carries a
			// Holder in its tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_billquery_lisview_saleflows_item, null);
			holder = new Holder();
			holder.tvRowNo   = (TextView)convertView.findViewById(R.id.tvRowNo);		
			holder.tvItemName= (TextView)convertView.findViewById(R.id.tvItemName);		
			holder.tvItemCode= (TextView)convertView.findViewById(R.id.tvItemCode);
			holder.tvItemQnty= (TextView)convertView.findViewById(R.id.tvItemQnty);
			holder.tvItemPrice= (TextView)convertView.findViewById(R.id.tvItemPrice);
			holder.tvItemOrgPrice=(TextView)convertView.findViewById(R.id.tvItemOrgPrice);
			holder.tvSubamt= (TextView)convertView.findViewById(R.id.tvSubamt);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		SaleFlow saleFlow=mListSaleFlow.get(position) ;
		// The position is zero-based, so the first record is shown as row 1.
		holder.tvRowNo.setText(String.valueOf(position+1));
		String itemName= saleFlow.ItemName ;
		// The specification is appended in parentheses only when it is non-empty, e.g. "Cola" with
		// "500ml" becomes "Cola(500ml)". Specification must not be null.
		if (saleFlow.Specification.length()>0)
			itemName=itemName+"("+saleFlow.Specification+")" ;
		holder.tvItemName.setText(itemName);
		holder.tvItemCode.setText(saleFlow.ItemCode);
		holder.tvItemQnty.setText(String.format("%.2f",saleFlow.SaleQty));
		holder.tvItemPrice.setText(String.format("%.2f", saleFlow.SalePrice));
		holder.tvSubamt.setText(String.format("%.2f", saleFlow.SaleMoney));
		// The prices are compared exactly. When they are equal, the text is also cleared and the
		// view set to GONE, so a recycled row keeps no stale original price and takes no space.
		if(saleFlow.SalePrice==saleFlow.OriginalPrice){
			holder.tvItemOrgPrice.setText("");
			holder.tvItemOrgPrice.setVisibility(View.GONE);	
		}else{
			String strOrgprice=mContext.getString(R.string.posmain_saleflow_orgprice);
			// The label comes from a string resource and the price follows it with two decimals.
			holder.tvItemOrgPrice.setText(String.format("%s%.2f",strOrgprice, saleFlow.OriginalPrice));	
			holder.tvItemOrgPrice.setVisibility(View.VISIBLE);
		}
	    return convertView;
	}
}

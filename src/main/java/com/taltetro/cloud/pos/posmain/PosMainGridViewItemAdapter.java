/*
 * Supplies the cells of a sale-item grid, each showing an item's name, code, price with a currency
 * symbol, and unit. When a cell view is first created, it picks one of three layouts from
 * PosMainActivity's static size state and caches its text views in a Holder stored as the view's
 * tag. Recycled views reuse that holder and are only refilled. Rows alternate between two
 * backgrounds, with the row worked out from PosMainActivity's static column count.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.ItemDisplay;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PosMainGridViewItemAdapter extends BaseAdapter {
	private Activity mActivity     = null ;
	private ArrayList<ItemDisplay> itemList=null   ;
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;
	public PosMainGridViewItemAdapter(Activity context,ArrayList<ItemDisplay> list) {
		mActivity = context ;
		itemList  = list ;
		
		// getDimension returns a pixel float, and the cast truncates it; only the small layout
		// uses this row height.
		mPOSMAIN_GRID_SMALL_ROWHEIGHT = (int)context.getResources().getDimension(R.dimen.POSMAIN_GRID_SMALL_ROWHEIGHT);
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the list index.
		return position;
	}

	private class  Holder {
		int     intState ;
		TextView tvItemName ; //商品名称
		TextView tvItemCode ; //助记符
		TextView tvUnitPrice; //单价
		TextView tvUnitName; //单位
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder =null ;		
		Activity activity =mActivity ;
		if (convertView ==null){
			LayoutInflater inflater=LayoutInflater.from(activity) ;
			// 1 - medium, 2 - large, anything else - small
			switch(PosMainActivity.mGridViewItemSizeState){
			    case 1:	
			    	convertView = inflater.inflate(R.layout.posmain_grid_item_medium,null);
			    	break;
			    case 2:	
			    	convertView = inflater.inflate(R.layout.posmain_grid_item_large,null);
			    	break ;
			    default:
			    	convertView = inflater.inflate(R.layout.posmain_grid_item_small,null);
				    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
				    		                           ,mPOSMAIN_GRID_SMALL_ROWHEIGHT));
			}	
		    holder = new Holder();
		    holder.tvItemName=(TextView)convertView.findViewById(R.id.tvItemName);			    
		    holder.tvItemCode=(TextView)convertView.findViewById(R.id.tvItemCode);	
		    holder.tvUnitPrice=(TextView)convertView.findViewById(R.id.tvUnitPrice);
		    holder.tvUnitName=(android.widget.TextView)convertView.findViewById(R.id.tvUnitName);
		    // Records the size state that was in effect when this view was inflated.
		    holder.intState = PosMainActivity.mGridViewItemSizeState ;
		    convertView.setTag(holder);
		}else{
			// A recycled view keeps the layout it was first inflated with.
			holder=(Holder)convertView.getTag();		
		}
		{
			ItemDisplay item=itemList.get(position) ;	
			holder.tvItemName.setText(item.ItemName);
			holder.tvItemCode.setText(item.ItemCode);
			DecimalFormat myformat =new DecimalFormat();
			// For example, 1234.5 formats as 1,234.50, with separators from the default locale.
			myformat.applyPattern("#,##0.00");
			String strUnitPrice = myformat.format(item.SalePrice);	
			strUnitPrice =mActivity.getString(R.string.CurrencySymbol)+strUnitPrice ;
			holder.tvUnitPrice.setText(strUnitPrice);
			// Null or empty units clear the field, because a recycled view would otherwise keep
			// the previous item's unit.
			if(!TextUtils.isEmpty(item.UnitName))	{	
				holder.tvUnitName.setText("/"+item.UnitName);			
			}
			else{
				holder.tvUnitName.setText("");			
			}	
			
			// The row is position divided by the column count. With 4 columns, position 5 is row
			// 1, which is odd and gets the second background. The column count must be nonzero.
			if ((position / PosMainActivity.mGridViewItemShowColumns) % 2 == 0){	
				convertView.setBackgroundResource(R.drawable.bg_grid_first);			
			}
			else {
				convertView.setBackgroundResource(R.drawable.bg_grid_second);			
			}
		}
		return convertView;	
	}
}

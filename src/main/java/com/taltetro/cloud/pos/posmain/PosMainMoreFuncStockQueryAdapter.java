/*
 * Feeds a ListView with one row per StockRemain. Each row shows its 1-based position, item code,
 * name with specification, unit and quantity. The constructor keeps the list reference it is
 * given, so the owner fills or clears that same list and then calls notifyDataSetChanged to
 * redraw. Row views are inflated once and then reused through a holder kept in each view's tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.StockRemain;

import java.util.ArrayList;

public class PosMainMoreFuncStockQueryAdapter extends BaseAdapter{

	private static final String TAG = "PosMainMoreFuncStockQueryAdapter";
	
	private LayoutInflater mInflater;   
    private ArrayList<StockRemain> mArrayList;
    
    public PosMainMoreFuncStockQueryAdapter(Context context, ArrayList<StockRemain> list) {
    	initView(context, list);
	}
    
    @Override
    public int getCount() {
    	Log.d(TAG, "mArrayList size " + mArrayList.size());
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an item's id shifts when rows before it are added or
        // removed.
        return mArrayList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Log.d(TAG, "getView");
        ItemsHolder holder = null;
        if (convertView == null) 
        {
        	Log.d(TAG, "convertView created");
        	Log.d(TAG, "position" + position);
            // Inflating with a null parent drops the XML root's layout params, so the minimum
            // height set next is what keeps each row at the dialog row height.
            convertView = mInflater.inflate(R.layout.posmain_morefunc_stockquery_listview_item, null);  
            convertView.setMinimumHeight(mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.POSMAIN_DIALOG_LAYOUT_HEIGHT));
            
            holder = new ItemsHolder();
            
            holder.itemOrder = (TextView) convertView.findViewById(R.id.itemOrder);
            
            holder.itemCode = (TextView) convertView.findViewById(R.id.itemCode);
            holder.itemCode.setGravity(Gravity.LEFT);
    		                 
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.itemName.setGravity(Gravity.LEFT);
            
            holder.itemUnit = (TextView) convertView.findViewById(R.id.itemUnit);
            holder.itemQuan = (TextView) convertView.findViewById(R.id.itemQuan);
                        
            // The else branch recovers this holder from the tag, so findViewById runs only when a
            // row is first inflated.
            convertView.setTag(holder);
        } else {
            holder = (ItemsHolder) convertView.getTag();
        }
        
        StockRemain mStockRemain = mArrayList.get(position);
        
        // Positions start at 0, so the first row shows 1.
        String number = "" + (position + 1);
        holder.itemOrder.setText(number);
                
        // An empty specification adds nothing; otherwise it is wrapped in parentheses after the
        // name, so name A with specification 500g shows as A(500g).
        String nameWite = mStockRemain.Specification;
        if (nameWite.equalsIgnoreCase("")) {
        	nameWite = "";
		}else {
			nameWite = "(" + nameWite + ")";
		}
        holder.itemName.setText(mStockRemain.ItemName + nameWite);

		// Only a non-null code is written, and its view is made visible first.
		if (mStockRemain.ItemCode != null)
		{
			holder.itemCode.setVisibility(View.VISIBLE);
			holder.itemCode.setText(mStockRemain.ItemCode);
		}
        
        holder.itemUnit.setText(mStockRemain.UnitName);
                        
        // Qty is a double, so concatenation prints Java's form, e.g. 2 shows as 2.0.
        holder.itemQuan.setText("" + mStockRemain.Qty);
        
        return convertView;
     }
    
   private void initView(Context context, ArrayList<StockRemain> list) {     
        mInflater = LayoutInflater.from(context);  
        mArrayList = list;
    }
   
   private class ItemsHolder {  
	    private TextView itemOrder;
	    private TextView itemCode;  
	    private TextView itemName;
		private TextView itemUnit;
	    private TextView itemQuan;
	}
}

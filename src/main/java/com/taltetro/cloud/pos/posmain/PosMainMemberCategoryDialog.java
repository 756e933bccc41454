/*
 * Shows the member category names from a list the caller supplies. Tapping a row reports its
 * position to the OnCategorySetListener and then closes the dialog; Cancel closes it without a
 * callback. The inner adapter shows each category's Name and reuses row views through a ViewHolder
 * kept in the view tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.MemberCategory;

import java.util.ArrayList;

public class PosMainMemberCategoryDialog extends Dialog {
	private ListView listCategory;
	private Button btnCancel;
	private OnCategorySetListener callBack;
	private ArrayList<MemberCategory> categories;
	private Context mContext;
	public PosMainMemberCategoryDialog(Context context, int theme, 
			OnCategorySetListener callBack,ArrayList<MemberCategory> categories) {
		super(context, theme);
		this.callBack = callBack;
		this.categories=categories;
		this.mContext = context;
		this.setTitle(R.string.MemberDialogMemberType);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posmain_member_category_dialog);
		setCanceledOnTouchOutside(true);
		listCategory = (ListView) findViewById(R.id.listCategory);
		btnCancel = (Button) findViewById(R.id.listCategoryCancel);
		
		// The adapter holds the caller's list, so the position passed to onCategorySet indexes
		// that same list.
		PosMainMemberCategoryAdpter adpter = new PosMainMemberCategoryAdpter(mContext, categories);
		listCategory.setAdapter(adpter);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null callBack is allowed: the row tap then only closes the dialog.
				if (callBack != null) {
					callBack.onCategorySet(position);
				}
				PosMainMemberCategoryDialog.this.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PosMainMemberCategoryDialog.this.dismiss();
			}
		});
	}
	
	
	private class PosMainMemberCategoryAdpter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private ArrayList<MemberCategory> categories;
		public PosMainMemberCategoryAdpter(Context context,
				ArrayList<MemberCategory> categories) {
			this.inflater = LayoutInflater.from(context);
			this.categories = categories;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, and getItem then returns null.
			if(categories == null){
				return 0;
			}
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			if(categories == null){
				return null;
			}
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			if(categories == null){
				return 0;
			}
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Logs only when a row is inflated; a recycled row is refilled through its cached
				// holder below.
				Log.d("ViewHolder", "ViewHolder");
				convertView = inflater.inflate(R.layout.list_category_item, null);
				holder = new ViewHolder();
				holder.item = (TextView) convertView.findViewById(R.id.listCategoryItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the category's Name is shown; position 0 is the list's first category.
			holder.item.setText(categories.get(position).Name);
			return convertView;
		}
		
		private class ViewHolder{
			private TextView item;
		}
		
	}

	/**
	 * 选择会员类别的回调函数，调用onCategorySet（）重写这个接口就行了
	 */
	public interface OnCategorySetListener {
		/**
		 * 选择会员类别时调用
		 */
		public void onCategorySet(int position);
	}
}

/*
 * Base list adapter that serves rows from an ArrayList and leaves row binding to subclasses.
 * getView inflates the row layout only when no recycled view is passed in. It then lets
 * bindingItemViews gather TextView references into a SparseArray, which it stores as the view's
 * tag. On reuse it reads that array back, and setItemData fills it for the current position each
 * time.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 一个通用的适配器
 * 
 * 泛型中存放适配器所绑定的数据对象
 * @param <E>
 * 泛型中存放是适配器所绑定的数据的类型
 */
public abstract class MyAdapter<E> extends BaseAdapter {
	protected Context mContext;
	/**适配器的数据源--一个泛型的ArrayList*/
	protected ArrayList<E> mArrayList;
	/**ListView列表项的布局文件*/
	private int mRes = 0;
	/**
	 * 通用适配器类的构造方法
	 */
	public MyAdapter(Context ctx, ArrayList<E> eArrayList, int rs) {
		mContext = ctx;
		mArrayList = eArrayList;
		// A zero layout id falls back to the platform's one-line text row.
		if (rs == 0) {
			rs = android.R.layout.simple_list_item_1;
		}
		mRes = rs;
	}
	/**返回列表项的数量*/
	@Override
	public int getCount() {
		return mArrayList.size();
	}
	/**获取列表项对应的数据*/
	@Override
	public Object getItem(int pos) {
		return mArrayList.get(pos);
	}
	/**获取列表项ID*/
	@Override
	public long getItemId(int pos) {
		// The position is the id, so an item's id shifts when earlier items change.
		return pos;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SparseArray<TextView> itemViews = null;
		if (convertView == null) {
			/*创建存放TextView引用的itemViews*/
			itemViews = new SparseArray<TextView>();
			convertView = LayoutInflater.from(mContext).inflate(mRes, null);
			bindingItemViews(itemViews, pos, convertView);
			/*将itemViews绑定到convertView*/
			convertView.setTag(itemViews);
		} else {
			/*从convertView中获取itemViews*/
			itemViews = (SparseArray<TextView>)convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must overwrite every view it uses or data
		// from an earlier position stays visible.
		setItemData(itemViews, pos);
		return convertView;
	}
	/**将列表项中的TextView组件引用都放入itemViews中*/
	protected abstract void bindingItemViews(SparseArray<TextView> its, int pos,
			View cv);
	/**为TextView组件设置相应的数据项*/
	protected abstract void setItemData(SparseArray<TextView> its, int pos);
}

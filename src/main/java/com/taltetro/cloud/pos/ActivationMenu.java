/*
 * Builds a full-width popup holding a single-column grid of the Value strings from a list of
 * Activation items, and reports the Value of the tapped item to an OnSelectItemListener. The
 * constructor fills the adapter list and funcNams in the same order, so a click position maps
 * straight back to its Value. getDefaultHeight estimates a height from the item count.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltetro.cloud.pos.db.Activation;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出式单列菜单，列出各项的值
 */
public class ActivationMenu extends PopupWindow {

	private List<Activation> list;
	private Context context;
	private LinearLayout layout;
	private GridView gridView;
	/**
	 * Holds the same Values as the adapter, in the same order, so a click position indexes it
	 * directly.
	 */
	private List<String> funcNams = new ArrayList<String>();

	public interface OnSelectItemListener {
		void onSelectItem(String name);
	}

	private OnSelectItemListener mSelectItemListener = null;

	public ActivationMenu(Context context,
			OnSelectItemListener onSelectItemListener, List<Activation> list) {
		super(context);
		this.context = context;
		this.list = list;
		mSelectItemListener = onSelectItemListener;
		// 外层布局
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundResource(R.color.white_color);

		// 按钮部分
		gridView = new GridView(this.context);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(Color.TRANSPARENT);

		// menu内容设定
		List<String> listText = new ArrayList<String>();
		for (Activation activation : list) {
			listText.add(activation.value);
			funcNams.add(activation.value);
		}
		
		gridView.setAdapter(new ArrayAdapter<String>(this.context,
				R.layout.posmain_morefunc_listview_item, R.id.tvFuncName,
				listText));

		gridView.setNumColumns(1);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setScrollingCacheEnabled(false);
		gridView.setSmoothScrollbarEnabled(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("DEBUG",String.valueOf(position));
				// With a null listener, a click only logs the position.
				if (mSelectItemListener != null) {
					mSelectItemListener.onSelectItem(funcNams.get(position));
				}
			}
		});
		layout.addView(gridView);
		setContentView(layout);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * Counts rows of three, rounding up, multiplies them by POSMAIN_TOP_HEIGHT and adds 30. For
	 * example, 7 items give 7/3+1 = 3 rows; if the dimension were 40 px the result is 3*40+30 =
	 * 150. An empty list gives 0 rows and returns 30.
	 */
	public int getDefaultHeight() {
		int height = 0;
		if (funcNams.size() % 3 == 0) {
			height = funcNams.size() / 3;
		} else {
			height = funcNams.size() / 3 + 1;
		}
		int defaultHeight = (int) (context.getResources().getDimension(
				R.dimen.POSMAIN_TOP_HEIGHT) * height);
		return defaultHeight+30;
	}
}

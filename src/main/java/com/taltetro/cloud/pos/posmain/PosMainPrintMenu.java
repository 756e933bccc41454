/*
 * Popup that shows and toggles the billPrint system parameter and offers a row that reports back
 * to the caller. The switch and its label start from the stored value, which defaults to Y when
 * unset. Each toggle writes Y or N back at once. The popup spans the full width, fits its height
 * to content and is focusable.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;

import java.util.ArrayList;
import java.util.List;

public class PosMainPrintMenu extends PopupWindow {

	private TextView tvStatus;
	private SwitchButton sw;
	private RelativeLayout rlGoSet;
	
	private Context context;

	public static final String FuncNameprintSet = "printset";
	public static final String FuncNameStop = "stop";
	public static final String FuncNameStart = "start";
	private List<String> funcNams = new ArrayList<String>();

	private OnSelectItemListener mSelectItemListener = null;

	private static final int SET_OK = 1406161815;
	/**
	 * Callback the owner supplies to hear which entry was picked.
	 */
	public static interface OnSelectItemListener {
		public void onSelectItem(String funcName);
	}

	public PosMainPrintMenu(final Activity context,
			OnSelectItemListener selectItemListener) {
		super(context);
		this.context = context;
		mSelectItemListener = selectItemListener;

		View view = LayoutInflater.from(context).inflate(R.layout.layout_print, null);
		tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		sw = (SwitchButton) view.findViewById(R.id.sw);
		
		// Only Y, ignoring case, turns the switch on; any other stored value shows it off.
		if (DbSQLite.GetSysParm("billPrint", "Y").equalsIgnoreCase("Y")) {
			sw.setChecked(true);
			tvStatus.setText("开启");
		}else {
			sw.setChecked(false);
			tvStatus.setText("关闭");
		}
		rlGoSet = (RelativeLayout) view.findViewById(R.id.rlGoSet);
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvStatus.setText("开启");
					// Write errors are printed, not rethrown; the label has already changed by
					// then.
					try {
						DbSQLite.SetSysParm("billPrint", "Y");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					tvStatus.setText("关闭");
					try {
						DbSQLite.SetSysParm("billPrint", "N");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		rlGoSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The settings row passes an empty string, not a FuncName constant. A null
				// listener makes the tap do nothing.
				if (mSelectItemListener != null)
					mSelectItemListener.onSelectItem("");
			}
		});
		
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * Height is one POSMAIN_TOP_HEIGHT per funcNams entry plus 10 pixels, e.g. 3 entries at 48 px
	 * give 154.
	 */
	public int getDefaultHeight() {
		return ((int) (funcNams.size() * this.context.getResources()
				.getDimension(R.dimen.POSMAIN_TOP_HEIGHT))) + 10;
	}

}

/*
 * Adapter that lists printers in a settings list, one row per ModelPrinterInfo, showing factory,
 * name and model.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.ArrayList;

/**
 * 设置-外围设备-打印机适配器
 *
 */
public class SettingAdapterPrinters extends BaseAdapter {

	private ArrayList<ModelPrinterInfo>	mPrinterInfos;
	private Context						mContext;

	/**
	 * The list is kept by reference, so changes to it appear only after the adapter is notified.
	 */
	public SettingAdapterPrinters(Context context, ArrayList<ModelPrinterInfo> printerInfos) {
		mContext = context;
		mPrinterInfos = printerInfos;
	}

	@Override
	public int getCount() {
		return mPrinterInfos.size();
	}

	@Override
	public Object getItem(int index) {
		return mPrinterInfos.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the position itself, so ids are not stable if the list is reordered.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no recycled view. Its TextView is stored as the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.peripheral_item, null);

			TextView textView = (TextView) convertView.findViewById(R.id.peripheralItem);
			convertView.setTag(textView);
		}

		TextView textView = (TextView) convertView.getTag();
		ModelPrinterInfo printerInfo = mPrinterInfos.get(index);
		ExtFunc.d("printerinfo", printerInfo.Name);
		// Fields are joined with single spaces, for example "Acme TP80 X1". A null field prints as
		// "null".
		textView.setText(printerInfo.Factory + " " + printerInfo.Name + " " + printerInfo.Model);

		return convertView;
	}
}

/*
 * Binds each sold line of a bill to a row that shows its name, code, sold quantity, price,
 * discount percent and amount, plus an editable return quantity. getView fills a recycled row from
 * the SaleFlow at that position. Through addTextWatch it wires the return-quantity field so every
 * edit is parsed and written into that same SaleFlow object's CurrentReturnQty, which the caller
 * then sees in its own list. The add and decrease buttons (Lis) only change the field's text, so
 * their effect also reaches the model through that watcher.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.List;

/**
 * 按小票退货适配器
 * 
 */
public class ReturnByBillFlowAdapter extends BaseAdapter {
	private Context mContext;

	private List<SaleFlow> listFlow;

	/**
	 * Only 0 is checked: it hides the already-returned quantity and the add/decrease buttons, and
	 * any other value keeps them.
	 */
	private int type = 1;

	public ReturnByBillFlowAdapter(Context context, List<SaleFlow> listFlow,
			int type) {
		super();
		this.mContext = context;
		this.listFlow = listFlow;
		this.type = type;
	}

	public int getCount() {
		return listFlow == null ? 0 : listFlow.size();
	}

	public Object getItem(int arg0) {
		return listFlow.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Shared by every row; it clears the field when its text equals the input prompt string,
	 * ignoring case, so the prompt need not be deleted by hand. It runs on both gaining and losing
	 * focus, since hasFocus is not checked.
	 */
	private View.OnFocusChangeListener listenner = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText et = (EditText)v;
			if(et.getText().toString().equalsIgnoreCase(mContext.getString(R.string.inputReturnQty))){
				et.setText("");//清空提示文字
			}
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_returnbybill_flow, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
			holder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvDiscount = (TextView) convertView
					.findViewById(R.id.tvDiscount);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvReturnNo = (EditText) convertView.findViewById(R.id.tvReturnNo);
			holder.tvAReturnNo = (TextView) convertView.findViewById(R.id.tvAReturnNo);
			holder.llAD = (LinearLayout) convertView.findViewById(R.id.llAD);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
			// The hiding happens only when a row is first inflated and recycled rows keep it,
			// which holds because type never changes after construction.
			if(type==0){
				holder.tvAReturnNo.setVisibility(View.GONE);
				holder.llAD.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvReturnNo.setOnFocusChangeListener(listenner);
		if (listFlow != null && listFlow.size() > 0) {
			SaleFlow model = listFlow.get(position);
			// The watcher is attached before the text is set below, so setting the text fires it
			// and writes the parsed displayed value back into this model.
			addTextWatch(holder.tvReturnNo, model, position);
			holder.tvName.setText(model.ItemName);
			holder.tvCode.setVisibility(View.VISIBLE);
			holder.tvCode.setText(model.ItemCode);
			int discount = 100;
			if(model.OriginalPrice==0){
				discount = 100;
			}else{
				// Discount is the sale price as a truncated whole-number percent of the original:
				// a sale price of 8.5 over an original of 10 gives 85. An original price of 0
				// keeps 100 so nothing is divided by zero.
				discount = (int)(model.SalePrice*100/model.OriginalPrice);
			}
			holder.tvAmount.setText(""+model.SaleMoney);
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvReturnNo.setEnabled(true);
			if(model.CurrentReturnQty==0){
				holder.tvReturnNo.setText("0");
			}else{
				holder.tvReturnNo.setText(""+ExtFunc.round(model.CurrentReturnQty, 2));
			}
			holder.tvPrice.setText(""+model.SalePrice);
			holder.tvDiscount.setText(""+discount);
			holder.tvNo.setText(""+model.SaleQty);
			holder.tvAmount.setTextSize(mContext.getResources().getDimension(R.dimen.POSMAIN_DIALOG_TEXT_SIZE));
			holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.textg));
			holder.tvAReturnNo.setText(""+model.ReturnQty);
		}
		// A new listener is made on each bind and tied to this row's return field.
		Lis lis = new Lis(holder.tvReturnNo);
		holder.tvAdd.setOnClickListener(lis);
		holder.tvDes.setOnClickListener(lis);
		return convertView;
	}

	/**
	 * 给输入框增加事件监听器
	 * @param tv 输入框
	 * @param saleFlow 模型
	 * @param index 位置
	 */
	private void addTextWatch(final TextView tv, final SaleFlow saleFlow, final int index) {
		// The previous watcher is kept in the field's own tag, while the holder lives on
		// convertView's tag. Removing it first stops a recycled field from still writing into the
		// SaleFlow of the row it showed before.
		tv.removeTextChangedListener((TextWatcher) tv.getTag());
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Every text change, including the programmatic ones from getView and Lis, overwrites
			// CurrentReturnQty with the parsed text.
			public void afterTextChanged(Editable s) {
				double num = ExtFunc.parseDouble(s.toString());
				saleFlow.CurrentReturnQty = num;
			}
		};
		tv.addTextChangedListener(watcher);
		tv.setTag(watcher);
	}

	class Lis implements android.view.View.OnClickListener {
		EditText etReturnNo;

		public Lis(EditText etReturnNo) {
			super();
			this.etReturnNo = etReturnNo;
		}

		@Override
		public void onClick(View v) {
			String num = etReturnNo.getText().toString();
			// The text is parsed as an int; add raises it by 1 and decrease lowers it by 1 but
			// never below 0, so "2" becomes "3" or "1" and "0" stays "0". The new text then
			// reaches the model through the row's watcher.
			int curNum = ExtFunc.ParseInt(num);
			switch (v.getId()) {
			case R.id.tvAdd:
				curNum += 1;
				break;
			case R.id.tvDes:
				if (curNum >= 1)
					curNum -= 1;
				break;
			}
			etReturnNo.setText(curNum +"");
		}

	}
	
	private class Holder {
		private TextView tvName;
		private TextView tvCode;
		private TextView tvNo;
		private TextView tvPrice;
		private TextView tvDiscount;
		private TextView tvAmount;
		private EditText tvReturnNo;
		private TextView tvAReturnNo;
		private LinearLayout llAD;
		private TextView tvAdd;
		private TextView tvDes;
	}

}

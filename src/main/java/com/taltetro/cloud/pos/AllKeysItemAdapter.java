/*
 * Lists hotkeys as rows, each with a name label and an editable key field, and records edits per
 * row in a string array that callers read through getChangekeyVaule. getView binds each row and
 * gives its field a focus listener that carries the row position. When a field gains focus, that
 * listener removes the text watcher from the previously focused field and attaches a new one, so
 * only one field is watched at a time. The watcher checks the typed key against two string
 * resources and stores accepted text at the row's index.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.ItemHotkey;
import com.taltetro.cloud.pos.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class AllKeysItemAdapter extends BaseAdapter {
	private ArrayList<ItemHotkey> itemHotkeys = new ArrayList<ItemHotkey>();
	private Context mContext;
	/**
	 * One slot per entry of Constant.keyVaule, indexed by row position; slots of rows never edited
	 * stay null.
	 */
	private String newkeyVaule[] = new String [Constant.keyVaule.length];
	/**
	 * Together with listWatch, this holds at most one entry: the focused field and the watcher
	 * attached to it.
	 */
	private List<EditText> listEdit = new ArrayList<EditText>();
	private List<TextWatcher> listWatch = new ArrayList<TextWatcher>();
	
			
	public AllKeysItemAdapter(Context context,
			ArrayList<ItemHotkey> Hotkeys) {
		mContext = context;
		itemHotkeys.clear();
		// Copies the entries, so later changes to the caller's list do not reach the adapter.
		itemHotkeys.addAll(Hotkeys);
	}

	public int getCount() {
		return itemHotkeys.size();
	}

	public ItemHotkey getItem(int position) {
		return itemHotkeys.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final  int position, View convertView , ViewGroup parent) {
		// 一个优化小技巧加载控件
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_allkeys_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.etVaule = (EditText) convertView
					.findViewById(R.id.et_key);
			convertView.setTag(viewHolder);
			viewHolder.etVaule.setOnFocusChangeListener(new MyFou(viewHolder.etVaule, position));
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may now show a different position, so the listener is replaced to
			// capture the current one.
			viewHolder.etVaule.setOnFocusChangeListener(new MyFou(viewHolder.etVaule, position));
		}
		//给加载的控件赋值
		ItemHotkey itemHotkey = getItem(position);
		viewHolder.tvName.setText(itemHotkey.getKeyName());
		viewHolder.etVaule.setText(itemHotkey.getKeyVaule());
		viewHolder.etVaule.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvName;
		private EditText etVaule;
	}
	
	/**
	 * 焦点改变
	 *
	 */
	private class MyFou implements View.OnFocusChangeListener{
		private EditText et;
		private int position;
		public MyFou(EditText et,int position){
			this.et= et;
			this.position = position;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// 只保留当前获得焦点的输入框上的监听
				if (listWatch.size() > 0 && listEdit.size() > 0) {
					// Removes the old watcher before the clears below drop the only reference to
					// it.
					listEdit.get(0).removeTextChangedListener(listWatch.get(0));
				}
				listEdit.clear();
				listWatch.clear();
				TextWatcher mTextWatcher =  new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {

						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String input= mContext.getResources().getString(R.string.code_input3);
						String digitInput= mContext.getResources().getString(R.string.code_input2);
						if ("".equals(s.toString().trim())) {
							et.setError("请输入快捷键");
						}
						if (!"".equals(s.toString().trim())) {
							// Trimmed text that is a substring of the code_input3 resource is
							// rewritten in lower case.
							if (input.contains(s.toString().trim())) {
								et.setText(s.toString().toLowerCase());
							}
						}
						if (!"".equals(s.toString().trim())) {
							if (digitInput.contains(s.toString().trim())) {
								et.setError("快捷键不能为数字和.");
								// Returning here leaves the stored slot unchanged for text found
								// in the code_input2 resource.
								return;
							}
						}
						if (position != -1) {
							// Empty text also reaches this point and is stored, after the error
							// hint is shown.
							newkeyVaule[position] = et.getText().toString();
						}
					}
				};
				listWatch.add(mTextWatcher);
				listEdit.add(et);
				et.addTextChangedListener(mTextWatcher);
				
			}
		
		}
		
	}

	public String[] getChangekeyVaule(){
		// Returns the adapter's own array, not a copy, so the caller sees later edits.
		return newkeyVaule;
	}
}

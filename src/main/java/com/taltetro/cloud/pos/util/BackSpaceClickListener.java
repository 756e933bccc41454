/*
 * Handles a backspace button for an EditText: a click drops the last character, a long click
 * clears the field, and both leave the cursor at the end. In number-only mode the field shows "0"
 * rather than staying empty.
 */
package com.taltetro.cloud.pos.util;

import android.view.View;
import android.widget.EditText;

public class BackSpaceClickListener implements View.OnClickListener,View.OnLongClickListener{
	private static final String TAG = "BackSpaceClickListener";
	private EditText et = null;
	private boolean isOnlyNumber = true;

	public BackSpaceClickListener(EditText et,boolean isOnlyNumber){
		this.et = et;
		this.isOnlyNumber = isOnlyNumber;
	}

	public BackSpaceClickListener(EditText et){
		this(et,true);
	}

	@Override
	public void onClick(View arg0) {
		if(et == null)
			return ;
		ExtFunc.e(TAG,String.format("getSelectionStart():%d,getSelectionEnd():%d",et.getSelectionStart(),et.getSelectionEnd()));
		if(isOnlyNumber){
			// When all the text is selected, for example "125", it becomes "0", the delete below
			// empties it, and the empty check restores "0".
			if ((et.getSelectionEnd()-et.getSelectionStart())==et.length()){
				et.setText("0");
			}
		}
		int len = et.length();
		if(len>0)
		{
			// Always removes the final character, whatever the cursor position.
			et.setText(et.getText().delete(len-1, len));
		}
		len = et.length();
		if (isOnlyNumber&&(len == 0)){
			et.setText("0");
		}
		et.setSelection(et.length());
	}

	@Override
	public boolean onLongClick(View arg0) {
		if(et == null)
			return false;
		if(isOnlyNumber){
			et.setText("0");
		}
		else{
			et.setText(null);
		}
		et.setSelection(et.length());
		return  true;
	}

}

/*
 * Turns presses on an on-screen keypad into typed text: each key's label is appended to the bound
 * EditText and the cursor is moved to the end. In number-only mode, amount rules are checked
 * first: a leading zero is replaced, a dot may be entered only once, at most two decimals are
 * allowed, and the whole-number part is capped.
 */
package com.taltetro.cloud.pos.util;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @title:数字键盘事件类
 */
public class NumkeyOnClickListener implements View.OnClickListener {
    private static final String TAG = "NumkeyOnClickListener";
    private EditText et;
    private boolean isOnlyNumber = true;
    public NumkeyOnClickListener(EditText editText, boolean isOnlyNumber) {
        this.et = editText;
        this.isOnlyNumber = isOnlyNumber;
    }
    public NumkeyOnClickListener(EditText editText) {
        this(editText,true);
    }
    @Override
    public void onClick(View v) {
        // The pressed view must be a TextView, because its label is the text that gets appended.
        String vv = ((TextView) v).getText().toString();
        if (et == null)return;
        if(isOnlyNumber){
            //如果整个数据被选中，直接将数据重置为0
            if (et.getSelectionEnd()-et.getSelectionStart() == et.length()){
                et.setText("0");
            }
            // This value is captured before the text may be cleared below, so the length and dot
            // checks that follow use it.
            String indexText =et.getText().toString();
            //如果第一个字符为0且没有小数点，即如果第一位为0，则只能为点或者清空数据
            if (indexText.indexOf("0")==0 && !indexText.contains(".")){
                if (vv.equals("0"))return;
                if (!vv.equals(".")){
                    et.setText("");
                }
            }
            //获取小数点位置
            int dotIndex = indexText.indexOf(".");
            ExtFunc.d(TAG,"dot position:%d"+dotIndex);
            //没有小数点时，只能为六位整数，除非为点
            if (dotIndex == -1){
                // With no dot, once the text has 7 characters only "." is accepted.
                if(indexText.length()>6 && !vv.equals("."))return;
            }//小数点存在时，小数点后只能输入两位
            else if(dotIndex<9 && indexText.subSequence(dotIndex,indexText.length()).length()>2){
                return;
            }
            if (indexText.contains(".") && vv.equals(".")){
                return;
            }
        }
        // The character is added to the end, not at the cursor.
        et.setText(et.getText().append(vv));
        et.setSelection(et.length());
    }
}

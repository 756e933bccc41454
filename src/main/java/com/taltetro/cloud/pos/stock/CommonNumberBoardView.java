/*
 * Popup number pad that keeps its text in mInputString and copies it to tvInputView after every
 * change. The first digit or dot typed replaces the starting value, while backspace instead edits
 * that value in place, and a long press on backspace clears it. However the popup closes,
 * onDismiss passes the current text and the isConfirmed flag to the listener. The listener must
 * therefore be set before dismissal to receive anything.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

/**
 * 单据明细的数字小键盘(弹出窗口):
 * 初始值取被点击单元格的内容, 按[确定]后关闭并回传 isConfirmed=true,
 * 点击窗口外关闭时 isConfirmed=false。
 */
public class CommonNumberBoardView extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    // FIELDS *****************************************************************
    private final StringBuffer mInputString = new StringBuffer("");
    private TextView tvInputView;
    /**
     * Set only by the confirm key; closing the popup any other way leaves it false.
     */
    private boolean isConfirmed = false;
    /**
     * Stays true until the first key other than confirm. It decides whether the next digit
     * replaces the starting text or extends it.
     */
    private boolean isFirstInput = true;
    private OnNumberBoardDismissListener onNumberBoardDismissListener;

    // METHODS ****************************************************************
    /**
     * @param anchor 被编辑的单元格(TextView), 其内容为初始值
     * @param width  键盘宽
     * @param height 键盘高
     */
    public CommonNumberBoardView(View anchor, int width, int height) {
        // The popup is built from the anchor's context; showing it is left to the caller.
        super(anchor.getContext());
        onInit(anchor, width, height);
    }

    public void setOnNumberBoardDismissListener(OnNumberBoardDismissListener onNumberBoardDismissListener) {
        this.onNumberBoardDismissListener = onNumberBoardDismissListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSure:
                isConfirmed = true;
                dismiss();
                break;
            case R.id.btnBackspace:
                isFirstInput = false;
                // On empty text backspace does nothing; otherwise it removes the last character,
                // so "12.5" becomes "12.".
                if (mInputString.length() > 0) {
                    mInputString.delete(mInputString.length() - 1, mInputString.length());
                    tvInputView.setText(mInputString.toString());
                }
                break;
            default:
                // Every other key with this listener is a digit or the dot, so the button label is
                // the character to add.
                onNumberClicked(((Button) v).getText().toString());
                break;
        }
    }

    @Override
    public void onDismiss() {
        if (onNumberBoardDismissListener != null) {
            onNumberBoardDismissListener.onNumberBoardDismiss(mInputString.toString(), isConfirmed);
        }
    }

    private void onInit(View anchor, int width, int height) {
        Context context = anchor.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_number, null);
        view.setBackgroundResource(R.color.white_color);
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // Focusable plus outside-touchable lets a touch outside the popup close it, which reaches
        // onDismiss with isConfirmed still false.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopUpSlide_anim);
        setOnDismissListener(this);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.sheet_number_board_title);
        tvInputView = view.findViewById(R.id.tvInputView);
        tvInputView.setHint(R.string.tips_inputed_number_validaty);
        // Only a TextView anchor gives a starting value; any other view starts empty.
        if (anchor instanceof TextView) {
            mInputString.append(((TextView) anchor).getText().toString().trim());
        }
        tvInputView.setText(mInputString.toString());

        int[] keys = {R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
                R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9,
                R.id.buttonDot, R.id.buttonSure, R.id.btnBackspace};
        for (int key : keys) {
            view.findViewById(key).setOnClickListener(this);
        }
        // A long press clears all the text, and returning true stops the normal backspace click
        // from also firing.
        view.findViewById(R.id.btnBackspace).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isFirstInput = false;
                mInputString.delete(0, mInputString.length());
                tvInputView.setText("");
                return true;
            }
        });
    }

    /**
     * 输入数字或小数点: 第一次输入时替换原值, 只允许一个小数点
     */
    private void onNumberClicked(String key) {
        if (isFirstInput) {
            isFirstInput = false;
            mInputString.delete(0, mInputString.length());
        }
        // A second dot is ignored, and a dot typed into empty text gets a leading zero, so "."
        // then "5" gives "0.5".
        if (".".equals(key)) {
            if (mInputString.indexOf(".") >= 0)
                return;
            if (mInputString.length() == 0)
                mInputString.append("0");
        }
        mInputString.append(key);
        tvInputView.setText(mInputString.toString());
    }

    // INTERFACE **************************************************************
    // 键盘关闭时回传输入的数值, isConfirmed 表示是否按了[确定]
    public interface OnNumberBoardDismissListener {
        void onNumberBoardDismiss(String contentValue, boolean isConfirmed);
    }
}

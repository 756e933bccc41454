/*
 * An on-screen keypad that, once inflated, collects every leaf view under keyBoardView as a key
 * and registers itself as each key's click and long-click listener. Clicking the delete key
 * removes the last character of the attached EditText, and any other key appends its own text.
 * Long-pressing delete clears the box. setEditBox must be called before any key is pressed.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import com.taltetro.cloud.pos.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class KeyBoardView extends TableLayout implements View.OnClickListener, View.OnLongClickListener {

    // FIELDS *****************************************************************
    private final ArrayList<Button> mKeys = new ArrayList<Button>();
    private EditText et;

    // METHODS ****************************************************************
    public KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_keyboard, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keys are collected and wired only after inflation, because before that the layout's
        // children do not exist.
        getKeys(findViewById(R.id.keyBoardView));
        setKeyActions();
    }

    private void setKeyActions() {
        for (Button key : mKeys) {
            if (key != null) {
                key.setOnClickListener(this);
                key.setOnLongClickListener(this);
            }
        }
    }

    /**
     * Walks depth first, descending into every ViewGroup and casting each leaf to Button, so keys
     * are added in layout order and the layout may contain only Buttons as leaves.
     */
    private void getKeys(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                getKeys(vg.getChildAt(i));
            }
        } else {
            mKeys.add((Button) v);
        }
    }

    public void setEditBox(EditText et) {
        this.et = et;
    }

    public EditText getEditBox() {
        return et;
    }

    @Override
    public void onClick(View v) {
        performClick((Button) v);
    }

    private void performClick(Button key) {
        // A click with no box attached fails here instead of editing nothing.
        if (et == null) {
            throw new InvalidParameterException("please hook an edittext to this keyBoardView");
        }

        switch (key.getId()) {
            case R.id.keycode_del:
                // The length check makes delete on empty text do nothing; for "123" it removes the
                // range 2 to 3 and leaves "12".
                if (et.length() > 0) {
                    et.getText().delete(et.length() - 1, et.length()); //删除最后一个字符
                }
                break;
            default:
                // The whole text is rebuilt and set again, for example "12" plus key "3" gives
                // "123", so the cursor is moved to the end explicitly afterwards.
                String oldStr = et.getText().toString();
                String newStr = oldStr + key.getText();
                et.setText(newStr);
                et.setSelection(et.length());// set cursor to the end
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so the delete click does not also fire, while
        // returning false for other keys lets their normal click append text.
        if (v.getId() == R.id.keycode_del) {
            et.setText(null);
            return true;
        }
        return false;
    }

}

/*
 * A numeric keypad that inflates dialog_number1 into this LinearLayout and passes taps to the
 * public listenner field. Whenever the view is attached, initView looks up the ten digit buttons
 * plus the dot button and gives them one shared listener. That listener hands the button's label
 * to getInput, and the confirm button calls sure(). If listenner is null, taps do nothing.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.ExtFunc;

public class MyKeyView extends LinearLayout {
    public MyKeyView(Context context) {
        this(context, null);
    }

    public MyKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses this view as the inflation root, so the keypad buttons end up as its children and
        // can be found by id in initView.
        LayoutInflater.from(context).inflate(R.layout.dialog_number1, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ExtFunc.w("", " onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExtFunc.w("", " onAttachedToWindow");
        // Listeners are attached here, not in the constructor, and again on each reattach, which
        // reassigns the same objects.
        initView();
    }

    private void initView() {
        // All these ids must be present in dialog_number1; a missing one gives null and the
        // setOnClickListener call for it below throws.
        Button buttonNum0 = findViewById(R.id.buttonNum0);
        Button buttonNum1 = findViewById(R.id.buttonNum1);
        Button buttonNum2 = findViewById(R.id.buttonNum2);
        Button buttonNum3 = findViewById(R.id.buttonNum3);
        Button buttonNum4 = findViewById(R.id.buttonNum4);
        Button buttonNum5 = findViewById(R.id.buttonNum5);
        Button buttonNum6 = findViewById(R.id.buttonNum6);
        Button buttonNum7 = findViewById(R.id.buttonNum7);
        Button buttonNum8 = findViewById(R.id.buttonNum8);
        Button buttonNum9 = findViewById(R.id.buttonNum9);
        Button buttonDot = findViewById(R.id.buttonDot);

        Button buttonSure = findViewById(R.id.buttonSure);

        buttonNum0.setOnClickListener(btnNumOnClickListener);
        buttonNum1.setOnClickListener(btnNumOnClickListener);
        buttonNum2.setOnClickListener(btnNumOnClickListener);
        buttonNum3.setOnClickListener(btnNumOnClickListener);
        buttonNum4.setOnClickListener(btnNumOnClickListener);
        buttonNum5.setOnClickListener(btnNumOnClickListener);
        buttonNum6.setOnClickListener(btnNumOnClickListener);
        buttonNum7.setOnClickListener(btnNumOnClickListener);
        buttonNum8.setOnClickListener(btnNumOnClickListener);
        buttonNum9.setOnClickListener(btnNumOnClickListener);
        buttonDot.setOnClickListener(btnNumOnClickListener);

        buttonSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listenner!=null)
                {
                    listenner.sure();
                }
            }
        });
    }

    //0-9按钮的点击事件
    OnClickListener btnNumOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
            // Sends the button's label as the input, so tapping the one showing 0 calls
            // getInput("0"); a failed cast or an exception from getInput is printed rather than
            // rethrown.
            Button btn = (Button) view;
            String text = btn.getText().toString();
            onNumberClicked(text);}catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    //数字按钮的点击事件回调
    private void onNumberClicked(String num)
    {
        if(listenner!=null)
        {
            listenner.getInput(num);
        }
    }

    /**
     * Assigned by the host and consulted only on each click, so it may be set before or after the
     * view is attached.
     */
    public onInputListenner listenner;

    public interface onInputListenner
    {
        void getInput(String input);
        void sure();
    }
}

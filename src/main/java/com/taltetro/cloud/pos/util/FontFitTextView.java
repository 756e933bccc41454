/*
 * Shrinks the font until the text fits on one line. refitText starts from the remembered maximum
 * size and steps down one pixel at a time until the measured width fits between the paddings or
 * the 8sp floor is reached. It runs whenever the text or the view's width changes and whenever a
 * new size is set, so a shorter text can grow back to the maximum.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字体自适应的TextView：文字超出宽度时缩小字号，使其在一行内显示完整
 * （设置的字号为最大字号）
 */
public class FontFitTextView extends TextView {

    private Paint mTestPaint;
    private float mMaxTextSize;
    private float mMinTextSize;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * 设置金额文字
     */
    public void setAmtStr(String amtStr) {
        setText(amtStr);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    /**
     * 按可用宽度调整字号
     */
    private void refitText(String text, int textWidth) {
        // The paint can still be null when the base TextView constructor sets text before
        // initialise runs, and the width is 0 before layout; onSizeChanged refits once a width
        // arrives.
        if (mTestPaint == null || textWidth <= 0) {
            return;
        }
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        while (size > mMinTextSize && mTestPaint.measureText(text) > targetWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // The base setter is called directly because this class's setTextSize would overwrite
            // mMaxTextSize with the shrunk size and start another refit.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}

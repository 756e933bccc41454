/*
 * Draws an amount string over the normal TextView rendering, using a fixed 35px size and the
 * colour in ColorId. The amount is centred horizontally, or drawn flush left when noleftpading is
 * set, and an empty or null amount is drawn as 0.
 */
package com.taltetro.cloud.pos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context) {
		super(context);
	}

	public String AmtStr;
	public int ColorId;
	public boolean noleftpading;


	public String getAmtStr() {
		return AmtStr;
	}

	public void setAmtStr(String amtStr) {
		AmtStr = amtStr;
	}

	public int getColorId() {
		return ColorId;
	}

	public void setColorId(int colorId) {
		ColorId = colorId;
	}

	public boolean isNoleftpading() {
		return noleftpading;
	}

	public void setNoleftpading(boolean noleftpading) {
		this.noleftpading = noleftpading;
	}

	/**
	 * 重写onDraw方法 绘制金额文字
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = this.getPaint();
		paint.setTextSize(35);
		paint.setColor(ColorId);

		int x = this.getWidth() / 2;
		// Replaces a null or empty amount with "0" in the field itself, so getAmtStr returns "0"
		// after the first draw.
		if ("".equals(AmtStr) | (AmtStr == null)) {
			AmtStr = "0";
		}

		float widthm = paint.measureText(AmtStr);
		// 使text居中处理
		float textX = widthm / 2;

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Baseline offset below the vertical centre: with descent 9 and top -37, ceil(46)+2 = 48,
		// divided by 4 gives 12.
		double dy = Math.ceil(fm.descent - fm.top) + 2;
		dy = dy / 4;

		int y = this.getMeasuredHeight() / 2;

		if (noleftpading)
			canvas.drawText(AmtStr, 0, (float) (y + dy), paint);
		else
			canvas.drawText(AmtStr, x - textX, (float) (y + dy), paint);
	}
}

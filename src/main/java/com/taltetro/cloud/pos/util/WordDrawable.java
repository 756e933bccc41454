package com.taltetro.cloud.pos.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in art for the product's icons that carry their own word (pay ways, add, delete, light): a solid shape,
 * read like {@code <shape>}, with its android:text drawn in the middle unless the view it backs shows text itself.
 * res/drawable-v24 names it with {@code <drawable class="...">}; res/drawable holds the same shapes without the word.
 */
public class WordDrawable extends GradientDrawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String word = "";

	public WordDrawable() {
		paint.setColor(0xFF212121);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
			throws XmlPullParserException, IOException {
		TypedArray a = r.obtainAttributes(attrs, new int[] { android.R.attr.text });
		word = String.valueOf(a.getText(0));
		a.recycle();
		super.inflate(r, parser, attrs, theme);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A TextView that shows its own text gets only the shape, so the word is not drawn twice.
		if (getCallback() instanceof TextView && ((TextView) getCallback()).length() > 0)
			return;
		Rect b = getBounds();
		// Size is 40% of the height, reduced so the word fits 80% of the width at about one size
		// unit per character. 100x60 bounds with 4 characters give min(24, 20) = 20. An empty word
		// divides to infinity, leaving the height limit.
		paint.setTextSize(Math.min(b.height() * 0.4f, b.width() * 0.8f / word.length()));
		// Shifting by half of ascent + descent centres the glyphs vertically on the bounds.
		canvas.drawText(word, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public ConstantState getConstantState() {
		return null; // the shared shape state would come back without the word
	}
}

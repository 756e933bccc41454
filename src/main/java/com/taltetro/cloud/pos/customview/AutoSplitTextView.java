/*
 * TextView that inserts its own line breaks. onMeasure splits the current text to the content
 * width with autoSplitText and stores the result with setText before the normal measure runs. The
 * inserted newlines become part of the text, so getText returns the split version.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 自动换行的TextView：按实际宽度逐字断行，避免中英文混排时整词换行造成的右侧空白
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            float width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            String rawText = getText().toString();
            String newText = autoSplitText(rawText, width);
            // setText runs only on a change, so a later measure of the already split text at the
            // same width leaves it alone.
            if (!newText.equals(rawText)) {
                setText(newText);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String autoSplitText(String rawText, float width) {
        if (width <= 0 || rawText.length() == 0) {
            return rawText;
        }
        Paint paint = getPaint();
        // Carriage returns are dropped; the -1 limit keeps trailing empty lines.
        String[] rawLines = rawText.replaceAll("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rawLines.length; i++) {
            String line = rawLines[i];
            if (paint.measureText(line) <= width) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int cnt = 0; cnt < line.length(); cnt++) {
                    char ch = line.charAt(cnt);
                    float chWidth = paint.measureText(String.valueOf(ch));
                    // A break goes before the character that would overflow, but only after at
                    // least one character, so a glyph wider than the line is still placed. At
                    // width 100, 30-pixel characters fit three per line.
                    if (lineWidth + chWidth > width && lineWidth > 0) {
                        sb.append('\n');
                        lineWidth = 0;
                    }
                    sb.append(ch);
                    lineWidth += chWidth;
                }
            }
            if (i < rawLines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}

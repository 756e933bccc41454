/*
 * Draws gray divider lines on the right and bottom edge of each list item. getItemOffsets reserves
 * a gap of mDividerSize there, and onDraw fills that gap for every visible child.
 */
package com.yanzhenjie.swiperecyclerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 商品列表的分割线：每项的右边和下边各画一条线
 */
public class ListViewDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mDividerSize;

    public ListViewDecoration(Context context) {
        // One device pixel per density unit, truncated, with a minimum of 1; for example, density
        // 1.5 gives 1 and 3.0 gives 3.
        mDividerSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserving right and bottom space keeps the lines in the gap instead of under item
        // content.
        outRect.set(0, 0, mDividerSize, mDividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are included so the lines sit just outside each child's margin box.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            // The bottom bar drawn next runs to right + mDividerSize, so it also fills the corner
            // square where the two lines meet.
            int bottom = child.getBottom() + params.bottomMargin;
            // 下边线
            c.drawRect(left, bottom, right + mDividerSize, bottom + mDividerSize, mPaint);
            // 右边线
            c.drawRect(right, top, right + mDividerSize, bottom, mPaint);
        }
    }
}

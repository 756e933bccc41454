/*
 * Tracks one pinch gesture. onScaleBegin resets mScale, onScale multiplies in each step factor,
 * and onScaleEnd compares the product with the threshold to report a zoom type.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.ScaleGestureDetector;

/**
 * 商品网格的双指缩放手势：一次手势结束时按累计的缩放比例回调
 * scaleType 0 - 放大（两指张开），1 - 缩小（两指合拢）
 */
public class PosMainScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    public interface OnScaleEndListener {
        void onScaleEnd(int scaleType);
    }

    // 缩放比例变化不超过此值时不算一次缩放
    private static final float SCALE_THRESHOLD = 0.1f;

    public OnScaleEndListener mOnScaleListener = null;
    private float mScale = 1.0f;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScale = 1.0f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScale *= detector.getScaleFactor();
        // Returning true makes the detector measure the next factor from this event, so the
        // product equals the total scale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (mOnScaleListener == null) {
            return;
        }
        // Steps 1.05 and 1.08 give 1.134 and report 0; steps 0.95 and 0.9 give 0.855 and report 1;
        // a product from 0.9 to 1.1 reports nothing.
        if (mScale > 1.0f + SCALE_THRESHOLD) {
            mOnScaleListener.onScaleEnd(0);
        } else if (mScale < 1.0f - SCALE_THRESHOLD) {
            mOnScaleListener.onScaleEnd(1);
        }
    }
}

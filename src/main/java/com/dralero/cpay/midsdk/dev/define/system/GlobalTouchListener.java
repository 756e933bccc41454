package com.dralero.cpay.midsdk.dev.define.system;

/**
 * 用户触摸屏幕后（任意）触发该监听
 */

public interface GlobalTouchListener {

    /**
     * 用户触摸屏幕时触发
     * @param action
     *     MotionEvent.ACTION_DOWN   =  0,
     *     MotionEvent.ACTION_UP     =  1,
     *     MotionEvent.ACTION_MOVE   =  2,
     *     MotionEvent.ACTION_CANCEL =  3
     */
    void onTouch(int action);


}

/*
 * Drives one CountDownTimer for a button. start disables the button and restarts the timer, and
 * each tick rewrites the label with the seconds left. onFinish re-enables the button, restores the
 * label and calls the listener. The listener is read only when the countdown ends, so it can be
 * set after start.
 */
package com.taltetro.cloud.pos.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮上的倒计时:倒计时期间按钮显示"文字(剩余秒数)",结束后恢复文字并回调OnFinishListener
 */
public class CountDownButtonHelper {
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private Button button;

    /**
     * @param button        显示倒计时的按钮
     * @param defaultString 按钮文字
     * @param max           倒计时总时间(秒)
     * @param interval      刷新间隔(秒)
     */
    public CountDownButtonHelper(final Button button, final String defaultString, int max, int interval) {
        this.button = button;
        // 减去10毫秒,避免最后一次onTick被跳过
        countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    // Adding 15 ms before dividing rounds up a tick that arrives slightly early.
                    // With max 60 the first tick reports a little under 60000 ms, e.g. 59995, and
                    // (59995+15)/1000 shows 60 rather than 59.
                    button.setText(defaultString + "(" + ((millisUntilFinished + 15) / 1000) + "秒)");
                }
            }

            @Override
            public void onFinish() {
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(defaultString);
                }
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    /** 开始(重新开始)倒计时 */
    public void start() {
        if (button != null) {
            button.setEnabled(false);
        }
        // Cancelling first drops any pending ticks, so calling start again during a countdown
        // restarts from the full time.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }

}

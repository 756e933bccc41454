package com.taltetro.cloud.pos.print;

import android.util.Log;

import com.ctrl.gpio.Ioctl;

import java.io.File;

/**
 * 捷宝POS: 打印机和客显共用一个串口(/dev/ttyS3), 通过 /dev/ctrl_gpio 切换串口的输出对象.
 */
public class CtrlGpio {

    private static final String TAG = "CtrlGpio";
    private static final String CTRL_GPIO_PATH = "/dev/ctrl_gpio";

    /**
     * 选择串口输出
     *
     * @param uart 1: 客显, 0: 打印机
     * @return 0: 切换成功, 其它: 失败
     */
    public static int SEL_UART(int uart) {
        if (!new File(CTRL_GPIO_PATH).exists()) {
            // 非捷宝设备, 无需切换
            return -1;
        }
        int ret;
        if (uart == 1) {
            ret = Ioctl.convertLed();
        } else {
            ret = Ioctl.convertPrinter();
        }
        Log.d(TAG, "SEL_UART(" + uart + ") = " + ret);
        return ret;
    }
}

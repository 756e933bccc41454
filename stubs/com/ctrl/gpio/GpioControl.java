/*
 * Stand-in for the JieBao POS GPIO JNI class com.ctrl.gpio.GpioControl (LED indicator control
 * through /dev/ctrl_gpio). The device and native library are absent: LED_CTL reports -1 (failure;
 * callers treat 0 as success).
 */
package com.ctrl.gpio;

public class GpioControl {

    public static int LED_CTL(boolean on) {
        return -1;
    }
}

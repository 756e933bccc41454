/*
 * Stand-in for the JieBao POS GPIO JNI class com.ctrl.gpio.Ioctl, which switches the shared
 * serial line between the printer and the LED display via /dev/ctrl_gpio. The device and native
 * library are absent: both calls report -1 (failure; 0 would be success).
 */
package com.ctrl.gpio;

public class Ioctl {

    public static int convertPrinter() {
        return -1;
    }

    public static int convertLed() {
        return -1;
    }
}

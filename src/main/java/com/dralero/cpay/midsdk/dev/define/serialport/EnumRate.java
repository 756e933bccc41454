/*
 * Serial port baud rates from 300 to 115200; each constant's getValue returns its rate in bits per
 * second.
 */
package com.dralero.cpay.midsdk.dev.define.serialport;

/**
 * 串口波特
 */
public enum EnumRate {
    R115200(115200),
    R38400(38400),
    R19200(19200),
    R9600(9600),
    R4800(4800),
    R2400(2400),
    R1200(1200),
    R300(300),
    ;

    private int value;

    EnumRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

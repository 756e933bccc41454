/*
 * Bundles a baud rate, device string and open flag as public, mutable fields set by the
 * constructor.
 */
package com.syvavel.lib.serial;

public class SerialParam {
    public int baudrate;
    public String device;
    public int openFlag;

    public SerialParam(int baudrate, String device, int openFlag) {
        this.baudrate = baudrate;
        this.device = device;
        this.openFlag = openFlag;
    }
}

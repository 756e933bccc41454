/*
 * Stand-in for the briletro print SDK's USB transport. The vendor USB printer driver is absent,
 * so the device never opens: openDevice() reports -1 and nothing is written.
 */
package com.briletro.print.io;

import android.content.Context;

public class USBAPI implements InterfaceAPI {

    public USBAPI(Context context) {
    }

    @Override
    public int openDevice() {
        return -1;
    }

    @Override
    public void closeDevice() {
    }

    @Override
    public int writeBuffer(byte[] data, int offset, int length) {
        return -1;
    }
}

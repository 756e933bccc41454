/*
 * Stand-in for the briletro print SDK's native (JNI) USB transport. The native library is
 * absent, so the device never opens: openDevice() reports -1 and nothing is written.
 */
package com.briletro.print.io;

public class UsbNativeAPI implements InterfaceAPI {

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

/*
 * Stand-in for the briletro print SDK's transport interface (USB, native USB, ...)
 * that PrinterAPI connects through and writes ESC/POS bytes to.
 */
package com.briletro.print.io;

public interface InterfaceAPI {

    /** @return 0 when the device is open, a negative value otherwise */
    int openDevice();

    void closeDevice();

    /** @return number of bytes written, a negative value on failure */
    int writeBuffer(byte[] data, int offset, int length);
}

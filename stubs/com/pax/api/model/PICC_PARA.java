/*
 * Stand-in for the PAX SDK's PICC_PARA: contactless reader setup parameters,
 * exchanged with the reader as a byte buffer. The code here only sets bytes
 * of the reserved block.
 */
package com.pax.api.model;

public class PICC_PARA {
    public byte[] reserved = new byte[92];

    public byte[] serialToBuffer() {
        byte[] buf = new byte[reserved.length];
        System.arraycopy(reserved, 0, buf, 0, reserved.length);
        return buf;
    }

    public void serialFromBuffer(byte[] readBuff) {
        System.arraycopy(readBuff, 0, reserved, 0, Math.min(readBuff.length, reserved.length));
    }
}

/*
 * Stand-in for the PAX SDK's APDU_RESP: a response APDU (length, data, SW1 SW2)
 * serialized little-endian for the card reader commands.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class APDU_RESP {
    public short LenOut;
    public byte[] DataOut = new byte[512];
    public byte SWA;
    public byte SWB;

    public byte[] serialToBuffer() {
        ByteBuffer buf = ByteBuffer.allocate(2 + 512 + 2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(LenOut);
        buf.put(DataOut, 0, 512);
        buf.put(SWA);
        buf.put(SWB);
        return buf.array();
    }

    public void serialFromBuffer(byte[] readBuff) {
        ByteBuffer buf = ByteBuffer.wrap(readBuff);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        LenOut = buf.getShort();
        buf.get(DataOut, 0, 512);
        SWA = buf.get();
        SWB = buf.get();
    }
}

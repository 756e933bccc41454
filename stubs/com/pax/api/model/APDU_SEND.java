/*
 * Stand-in for the PAX SDK's APDU_SEND: a command APDU (CLA INS P1 P2, Lc,
 * data, Le) serialized little-endian for the card reader commands.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class APDU_SEND {
    public byte[] Command = new byte[4];
    public short Lc;
    public byte[] DataIn = new byte[512];
    public short Le;

    public byte[] serialToBuffer() {
        ByteBuffer buf = ByteBuffer.allocate(4 + 2 + 512 + 2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(Command, 0, 4);
        buf.putShort(Lc);
        buf.put(DataIn, 0, 512);
        buf.putShort(Le);
        return buf.array();
    }
}

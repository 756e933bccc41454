/*
 * Stand-in for the PAX SDK's ST_FONT: a font description (character set, size,
 * bold, italic), five little-endian ints (20 bytes) as the device reports them.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ST_FONT {
    public int charSet;
    public int width;
    public int height;
    public int bold;
    public int italic;

    public void serialFromBuffer(byte[] readBuff) {
        ByteBuffer buf = ByteBuffer.wrap(readBuff);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        charSet = buf.getInt();
        width = buf.getInt();
        height = buf.getInt();
        bold = buf.getInt();
        italic = buf.getInt();
    }
}

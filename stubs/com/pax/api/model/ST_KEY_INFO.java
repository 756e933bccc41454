/*
 * Stand-in for the PAX SDK's ST_KEY_INFO: a key to write into the PIN entry
 * device (source key type/index, destination key type/index, key value).
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ST_KEY_INFO {
    public byte ucSrcKeyType;
    public byte ucSrcKeyIdx;
    public byte ucDstKeyType;
    public byte ucDstKeyIdx;
    public int iDstKeyLen;
    public byte[] aucDstKeyValue = new byte[24];

    public byte[] serialToBuffer() {
        ByteBuffer buf = ByteBuffer.allocate(4 + 4 + aucDstKeyValue.length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(ucSrcKeyType);
        buf.put(ucSrcKeyIdx);
        buf.put(ucDstKeyType);
        buf.put(ucDstKeyIdx);
        buf.putInt(iDstKeyLen);
        buf.put(aucDstKeyValue);
        return buf.array();
    }
}

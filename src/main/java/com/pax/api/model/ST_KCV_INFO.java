/*
 * Carries a check mode and a 128-byte check buffer, serialized little-endian as a 4-byte int and
 * then the buffer, 132 bytes, and read back in that order.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * reserved information for wk check
 *
 */
public class ST_KCV_INFO {
	// check method
	public int iCheckMode;
	// as method description
	public byte[] aucCheckBuf;
	public ST_KCV_INFO() {
		aucCheckBuf = new byte[128];
	}

	public byte[] serialToBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(1024);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.putInt(iCheckMode);
		buf.put(aucCheckBuf);

		buf.flip();
		byte[] writeBuff = new byte[buf.limit()];
		buf.get(writeBuff);
		return writeBuff;
	}
	/**
	 * A buffer shorter than 132 bytes throws BufferUnderflowException, and any extra bytes are
	 * ignored.
	 */
	public void serialFromBuffer(byte[] readBuff) {
		ByteBuffer buf = ByteBuffer.wrap(readBuff);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		iCheckMode = buf.getInt();
		buf.get(aucCheckBuf);
	}
}

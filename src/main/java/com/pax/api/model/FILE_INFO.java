/*
 * Converts a file record to and from a fixed 24-byte little-endian layout: one-byte id, attribute
 * and type, a 17-byte name, then a four-byte length. Writing truncates or zero-pads the name, and
 * reading restores the id as unsigned.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FILE_INFO {
	public int fid;
	private byte fidB;
	public byte attr;
	public byte type;
	private byte[] nameByte = new byte[17];
	// ASCII string
	public String name;
	public int length;

	public byte[] serialToBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);

		fidB = (byte) fid;
		buf.put(fidB);
		buf.put(attr);
		buf.put(type);
		// A fresh array keeps bytes of an earlier, longer name out of the output.
		nameByte = new byte[nameByte.length];
		if (name != null) {
			byte[] nb = name.getBytes();
			System.arraycopy(nb, 0, nameByte, 0, Math.min(nb.length, nameByte.length));
		}
		buf.put(nameByte);
		buf.putInt(length);

		buf.flip();
		byte[] writeBuff = new byte[buf.limit()];
		buf.get(writeBuff);
		return writeBuff;
	}

	public void serialFromBuffer(byte[] readBuff) {
		ByteBuffer buf = ByteBuffer.wrap(readBuff);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		fidB = buf.get();
		attr = buf.get();
		type = buf.get();
		fid = toInt(fidB);
		buf.get(nameByte);
		name = new String(nameByte).trim();
		length = buf.getInt();
	}

	private int toInt(byte by) {
		// For example, byte -56 becomes 200.
		return by >= 0 ? by : by + 256;
	}
}

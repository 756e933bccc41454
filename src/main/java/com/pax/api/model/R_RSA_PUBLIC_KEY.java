/*
 * Holds an RSA public key as a bit length plus 256-byte modulus and exponent arrays, with inputs
 * copied left-aligned and zero-padded. It serializes them little-endian as a 2-byte length and
 * then the two arrays, 514 bytes in all, and reads them back in the same order.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * RSA PUBLIC key information
 */
public class R_RSA_PUBLIC_KEY {
	private static final int MAX_RSA_MODULUS_BITS = 2048;
	private static final int MAX_RSA_MODULUS_LEN = ((MAX_RSA_MODULUS_BITS + 7) / 8);

	/**length of modulus*/
	public short uiBitLen;
	/**pubkey buffer*/
	public byte[] aucModulus;
	/**R_RSA always is 0x010001*/
	public byte[] aucExponent;

	public R_RSA_PUBLIC_KEY() {
		aucModulus = new byte[MAX_RSA_MODULUS_LEN];
		aucExponent = new byte[MAX_RSA_MODULUS_LEN];
	}

	/**
	 * A longer input array throws IndexOutOfBoundsException, and a shorter one leaves trailing
	 * zeros.
	 */
	public R_RSA_PUBLIC_KEY(int uiBitLen, byte[] modulus, byte[] exponent) {
		this.uiBitLen = (short)uiBitLen;
		aucModulus = new byte[MAX_RSA_MODULUS_LEN];
		aucExponent = new byte[MAX_RSA_MODULUS_LEN];

		Arrays.fill(aucModulus, (byte) 0x00);
		Arrays.fill(aucExponent, (byte) 0x00);

		System.arraycopy(modulus, 0, aucModulus, 0, modulus.length);
		System.arraycopy(exponent, 0, aucExponent, 0, exponent.length);

	}

	public byte[] serialToBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(1024);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.putShort(uiBitLen);
		buf.put(aucModulus);
		buf.put(aucExponent);

		buf.flip();
		byte[] writeBuff = new byte[buf.limit()];
		buf.get(writeBuff);
		return writeBuff;
	}
	/**
	 * Needs at least 514 bytes, or a get throws BufferUnderflowException.
	 */
	public void serialFromBuffer(byte[] readBuff) {
		ByteBuffer buf = ByteBuffer.wrap(readBuff);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		uiBitLen = buf.getShort();
		buf.get(aucModulus);
		buf.get(aucExponent);
	}
}

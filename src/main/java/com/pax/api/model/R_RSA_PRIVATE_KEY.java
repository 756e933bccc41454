/*
 * Holds an RSA private key in fixed-size arrays sized for a 2048-bit modulus and converts it to
 * and from a little-endian byte layout. Both constructors allocate the same sizes. The full
 * constructor copies each input to the start of its array, so shorter values are left-aligned with
 * trailing zeros. serialToBuffer writes a 2-byte bit length and then every array in a fixed order.
 * serialFromBuffer reads them back in the same order into the existing arrays, so the two methods
 * must change together.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * RSA private key information
 */
public class R_RSA_PRIVATE_KEY {
	private static final int MAX_RSA_MODULUS_BITS = 2048;
	/**
	 * Rounds bits up to whole bytes: (2048 + 7) / 8 = 256.
	 */
	private static final int MAX_RSA_MODULUS_LEN = ((MAX_RSA_MODULUS_BITS + 7) / 8);
	/**
	 * Half the modulus, (2048 + 1) / 2 = 1024 bits, so MAX_RSA_PRIME_LEN works out to (1024 + 7) /
	 * 8 = 128 bytes.
	 */
	private static final int MAX_RSA_PRIME_BITS = ((MAX_RSA_MODULUS_BITS + 1) / 2);
	private static final int MAX_RSA_PRIME_LEN = ((MAX_RSA_PRIME_BITS + 7) / 8);
	/**length of modulus*/
	public short uiBitLen;

	public byte[] aucModulus;
	/** always be 0x010001 */
	public byte[] aucPublicExponent;
	public byte[] aucExponent;
	public byte[][] aucPrime;
	public byte[][] aucPrimeExponent;

	public byte[] aucCoefficient;
	public R_RSA_PRIVATE_KEY() {
		aucModulus = new byte[MAX_RSA_MODULUS_LEN];
		aucPublicExponent = new byte[MAX_RSA_MODULUS_LEN];
		aucExponent = new byte[MAX_RSA_MODULUS_LEN];
		aucPrime = new byte[2][MAX_RSA_PRIME_LEN];
		aucPrimeExponent = new byte[2][MAX_RSA_PRIME_LEN];
		aucCoefficient = new byte[MAX_RSA_PRIME_LEN];
	}

	/**
	 * The bit length is cast to short, so values above 32767 wrap. An input longer than its target
	 * array makes System.arraycopy throw IndexOutOfBoundsException, and a null input throws
	 * NullPointerException.
	 */
	public R_RSA_PRIVATE_KEY(int uiBitLen, byte[] modulus, byte[] publicExponent, byte[] exponent, byte[][] prime,
			byte[][] primeExponent, byte[] coefficient) {
		this.uiBitLen = (short)uiBitLen;
		aucModulus = new byte[MAX_RSA_MODULUS_LEN];
		aucPublicExponent = new byte[MAX_RSA_MODULUS_LEN];
		aucExponent = new byte[MAX_RSA_MODULUS_LEN];
		aucPrime = new byte[2][MAX_RSA_PRIME_LEN];
		aucPrimeExponent = new byte[2][MAX_RSA_PRIME_LEN];
		aucCoefficient = new byte[MAX_RSA_PRIME_LEN];

		Arrays.fill(aucModulus, (byte) 0x00);
		Arrays.fill(aucPublicExponent, (byte) 0x00);
		Arrays.fill(aucExponent, (byte) 0x00);
		Arrays.fill(aucPrime[0], (byte) 0x00);
		Arrays.fill(aucPrime[1], (byte) 0x00);
		Arrays.fill(aucPrimeExponent[0], (byte) 0x00);
		Arrays.fill(aucPrimeExponent[1], (byte) 0x00);
		Arrays.fill(aucCoefficient, (byte) 0x00);

		// For example, a 128-byte modulus fills aucModulus[0..127] and leaves bytes 128 to 255
		// zero.
		System.arraycopy(modulus, 0, aucModulus, 0, modulus.length);
		System.arraycopy(publicExponent, 0, aucPublicExponent, 0, publicExponent.length);
		System.arraycopy(exponent, 0, aucExponent, 0, exponent.length);
		System.arraycopy(prime[0], 0, aucPrime[0], 0, prime[0].length);
		System.arraycopy(prime[1], 0, aucPrime[1], 0, prime[1].length);
		System.arraycopy(primeExponent[0], 0, aucPrimeExponent[0], 0, primeExponent[0].length);
		System.arraycopy(primeExponent[1], 0, aucPrimeExponent[1], 0, primeExponent[1].length);
		System.arraycopy(coefficient, 0, aucCoefficient, 0, coefficient.length);

	}

	public byte[] serialToBuffer() {
		// The layout is 2 + 3 × 256 + 5 × 128 = 1410 bytes, which fits in the 2048-byte buffer.
		ByteBuffer buf = ByteBuffer.allocate(2048);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.putShort(uiBitLen);
		buf.put(aucModulus);
		buf.put(aucPublicExponent);
		buf.put(aucExponent);
		buf.put(aucPrime[0]);
		buf.put(aucPrime[1]);
		buf.put(aucPrimeExponent[0]);
		buf.put(aucPrimeExponent[1]);
		buf.put(aucCoefficient);

		// Flip sets the limit to the bytes written, so the result is 1410 bytes long rather than
		// 2048.
		buf.flip();
		byte[] writeBuff = new byte[buf.limit()];
		buf.get(writeBuff);
		return writeBuff;
	}
	/**
	 * readBuff needs at least 1410 bytes, or a get throws BufferUnderflowException; any extra
	 * bytes are ignored.
	 */
	public void serialFromBuffer(byte[] readBuff) {
		ByteBuffer buf = ByteBuffer.wrap(readBuff);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		uiBitLen = buf.getShort();
		buf.get(aucModulus);
		buf.get(aucPublicExponent);
		buf.get(aucExponent);
		buf.get(aucPrime[0]);
		buf.get(aucPrime[1]);
		buf.get(aucPrimeExponent[0]);
		buf.get(aucPrimeExponent[1]);
		buf.get(aucCoefficient);
	}

}

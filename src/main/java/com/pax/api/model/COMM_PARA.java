package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * used to define one group of serial port parameters
 */
public class COMM_PARA {
	/***PORT_PARA*/
	/**add prefix or postfix for communication */
	public byte DP;
	/** 00: RTU, 01: ASCII */
	public byte CHDT;
	/**11: 11 bits per character, 10: 10 bits per character, 9: 9 bits per character, 8: 8bits per character */
	public byte DT1;
	/** control character handling selection , 1: processing the control characters 0, avoid handling the control characters, it is the control characters, only the character 0x13 is indicated in the ASCII mode. */
	public byte DT2;
	/** header of the super field time calculation, or ASCII first character time  */
	public byte HT;
	/** calculated between the characters */
	public byte WT;
	/** serial setup parameters: bit 7 - bit 2: the specific baud rate
							                 00 -110; 
							                 01 - 300; 
							                 02 - 600; 
							                 03 - 1200; 
							                 04 - 1800; 
							                 05 - 2400; 
							                 06 - 3600; 
							                 07 - 4800; 
							                 08 - 7200; 
							                 09 - 9600; 
							                 10 -14400; 
							                 11 -1920; 
							                 12 -28800; 
							                 13 -38400; 
							                 14 -57600; 
							                 15 -115200; 
							                 bit 1 - bit 0: 
							                 00 - F_ parity:		    bit 1- bit 0 = 0 None
							                 01 - no parity: 		bit 1- bit 0 = 0 Even parity: 
							                 02 - parity: 		    bit 1- bit 0 = 0 Odd parity:  				*/
	public byte SSETUP;
	/** connection timeout */
	public byte DTIMES;
	// TCP IP TIMEOUT
	public byte TimeOut;
	// interface selection and indicates a mask, the value of the default 0xff
	public byte AsMode;

	public byte[] serialToBuffer() {
		ByteBuffer buf = ByteBuffer.allocate(1024);
		buf.clear();
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.put(DP);
		buf.put(CHDT);
		buf.put(DT1);
		buf.put(DT2);
		buf.put(HT);
		buf.put(WT);
		buf.put(SSETUP);
		buf.put(DTIMES);
		buf.put(TimeOut);
		buf.put(AsMode);

		buf.flip();
		byte[] writeBuff = new byte[buf.limit()];
		buf.get(writeBuff);
		return writeBuff;
	}

	public void serialFromBuffer(byte[] readBuff) {
		ByteBuffer buf = ByteBuffer.wrap(readBuff);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		DP = buf.get();
		CHDT = buf.get();
		DT1 = buf.get();
		DT2 = buf.get();
		HT = buf.get();
		WT = buf.get();
		SSETUP = buf.get();
		DTIMES = buf.get();
		TimeOut = buf.get();
		AsMode = buf.get();
	}
}

/*
 * Runs a framed request/reply protocol with a card reader over a SerialPort, one write and one
 * blocking read per operation. open() creates one shared instance and close() clears it. Each
 * public operation builds a frame with packDataToCommand, sends it with sendCommand, reads the
 * reply into a buffer with getCommandResult and tests the leading reply bytes. A short or
 * unmatched reply gives false, an empty string or null, while I/O errors propagate.
 */
package com.taltetro.cloud.mifare;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.IOException;
import java.util.Arrays;

public class TBoxRFCardReader {
	private static TBoxRFCardReader tBoxRFCardReader;
	private SerialPort serialPort;


	public interface ReaderCmd {

		public static final byte FIND_CARD_CMD = (byte) 0x80;
		public static final byte READ_CARD_CMD = (byte) 0x81;
		public static final byte WRITE_CARD_CMD = (byte) 0x82;
		public static final byte MODIFY_PASS_WORD_CMD = (byte) 0x83;
		public static final byte CHECK_PASS_WORD_CMD = (byte) 0x84;

		public static final byte CMD_CICARD = (byte) 0xB0;

		public static final byte CMD_SEARCHCARD = (byte) 0x80;
		public static final byte CMD_LOADPWD = (byte) 0x84;
		public static final byte READ_BLOCK_CMD = (byte) 0x91;
		public static final byte WRITE_BLOCK_CMD = (byte) 0x92;
		public static final byte MODIFY_PASS_WORD_AREA_CMD = (byte) 0x93;

	}

	/**
	 * Only the first call's serialPort is kept. Later calls ignore their argument and return the
	 * existing instance until close() clears it.
	 */
	public static TBoxRFCardReader open(SerialPort serialPort) {
		if (tBoxRFCardReader == null) {
			tBoxRFCardReader = new TBoxRFCardReader(serialPort);
		}
		return tBoxRFCardReader;
	}

	private TBoxRFCardReader(SerialPort serialPort) {
		this.serialPort = serialPort;
	}

	/**
	 * Performs one CMD_CICARD exchange. It returns the whole 64-byte reply as UTF-8 when the
	 * two-byte header test passes, otherwise null.
	 */
	public String findMsCard() throws IOException {
		byte[] outBuffer;
		byte[] find_card_response;
		outBuffer = new byte[64];
		find_card_response = packDataToCommand(

				ReaderCmd.CMD_CICARD, outBuffer, null);

		serialPort.getOutputStream().write(find_card_response);


		Arrays.fill(outBuffer, (byte) 0x00);
		int lent = 0;
		lent = serialPort.getInputStream().read(outBuffer);

		if (lent < 2) {
			outBuffer[0] = ' ';
			outBuffer[1] = ' ';
		}
		byte flag[] = new byte[] { outBuffer[0], outBuffer[1], };

		try {
			if (new String(flag, "utf-8").equals("")) {
				return new String(outBuffer, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Succeeds only when at least 4 bytes come back and they are 0x4F 0x4B 0x00 0x09. The 32-byte
	 * buffer holds the request and then the reply.
	 */
	public boolean findRfCard() throws IOException {
		boolean result = false;
		byte[] outBuffer;
		byte[] find_card_response;
		outBuffer = new byte[32];
		find_card_response = packDataToCommand(ReaderCmd.FIND_CARD_CMD,
				outBuffer, null);

		sendCommand(find_card_response);
		int readLength = getCommandResult(outBuffer);
		if (readLength < 4) {
			result = false;
		} else if ((outBuffer[0] == 0x4F && outBuffer[1] == 0x4B)
				&& (outBuffer[2] == 0x00 && outBuffer[3] == 0x09)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * A 6-byte password makes a 5+6+2 = 13-byte frame inside the 14-byte buffer. Success needs
	 * 0x4F 0x4B 0x00 0x04 in the first four reply bytes.
	 */
	public boolean CheckPassWord(byte[] pass_word) throws IOException {
		byte[] outBuffer = new byte[14];
		boolean result = false;
		byte[] check_pass_word_response = packDataToCommand(
				ReaderCmd.CHECK_PASS_WORD_CMD, outBuffer, pass_word);

		sendCommand(check_pass_word_response);
		int readLength = getCommandResult(outBuffer);
		if (readLength < 4) {
			result = false;
		} else if ((outBuffer[0] == 0x4F && outBuffer[1] == 0x4B)
				&& outBuffer[2] == 0x00) {
			result = (outBuffer[3] == 0x04);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns an empty string unless at least 7 bytes arrive, the reply starts 0x4F 0x4B and byte
	 * 3 equals the bytes read minus 2.
	 */
	public String ReadData() throws IOException {
		byte[] outBuffer = new byte[64];
		String cardCode = "";
		byte[] read_card_response = packDataToCommand(

		ReaderCmd.READ_BLOCK_CMD, outBuffer, new byte[] {});
		sendCommand(read_card_response);
		int readLength = getCommandResult(outBuffer);
		if (readLength < 7) {
		} else if ((outBuffer[0] == 0x4F && outBuffer[1] == 0x4B)
				&& (outBuffer[3] == (readLength - 2))) {
			// Byte 4 gives the result length, and copying also starts at index 4 and stops at the
			// first zero byte. trim() then drops the unfilled zero slots along with spaces.
			byte[] result = new byte[outBuffer[4]];
			for (int i = 0, j = 4; (i < result.length) && (outBuffer[j] != 0); j++, i++) {
				result[i] = outBuffer[j];
			}
			cardCode = new String(result).trim();
		}
		return cardCode;
	}

	/**
	 * The reply is read back into the same array that held the frame. Success needs 0x00 0x04 at
	 * bytes 2-3 after the 0x4F 0x4B header.
	 */
	public boolean WriteData(byte[] data_buffer) throws IOException {
		boolean result = false;
		if (data_buffer.length > 64) {
			return false;
		}
		byte[] data = new byte[] {};

		byte[] outBuffer = packDataToCommand(
				ReaderCmd.WRITE_BLOCK_CMD, null,  byteMerger(data,
								data_buffer));


		sendCommand(outBuffer);
		int readLength = getCommandResult(outBuffer);
		if (readLength < 4) {
			result = false;
		} else if ((outBuffer[0] == 0x4F && outBuffer[1] == 0x4B)
				&& (outBuffer[2] == 0x00 && outBuffer[3] == 0x04)) {
			result = true;
		}
		return result;
	}

	/**
	 * Only 6-byte passwords are sent. The data is 0x02 plus the password, 7 bytes, so the length
	 * byte is 12 and the checksum sits at indexes 12 and 13 of a 64-byte buffer.
	 */
	public boolean ModifyPassWord(byte[] new_pass_word) throws IOException {
		boolean result = false;
		byte[] outBuffer;
		if (new_pass_word.length != 6) {
			return false;
		}

		outBuffer = packDataToCommand(ReaderCmd.MODIFY_PASS_WORD_AREA_CMD,
				null, byteMerger(  new byte[]{(byte) 0x02},
								new_pass_word));
		sendCommand(outBuffer);
		int readLength = getCommandResult(outBuffer);
		if (readLength < 4) {
			result = false;
		} else if ((outBuffer[0] == 0x4F && outBuffer[1] == 0x4B)
				&& (outBuffer[2] == 0x00 && outBuffer[3] == 0x04)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Closes the port and drops the shared instance, so the next open() builds a new one with its
	 * own port.
	 */
	public void close() {
		if (tBoxRFCardReader != null) {
			serialPort.close();
			serialPort = null;
			tBoxRFCardReader = null;
		}
	}

	/**
	 * Uses the same frame layout and checksum as the builder in TBReader, but a null buffer gets a
	 * fixed 64 bytes whatever the data length.
	 */
	private byte[] packDataToCommand(byte cmd_word, byte[] cmd_buffer,
			byte[] cmd_data) {

		int dataLength = (cmd_data == null) ? 0 : cmd_data.length;
		if (cmd_buffer == null) {
			cmd_buffer = new byte[64];
		}
		Arrays.fill(cmd_buffer, (byte) 0x00);
		int arrayLength = dataLength + 5;
		int indexFrontByte = 2;
		cmd_buffer[0] = 0x1B;
		cmd_buffer[1] = 0x10;
		cmd_buffer[indexFrontByte] = cmd_word;
		cmd_buffer[indexFrontByte + 1] = 0x00;
		cmd_buffer[indexFrontByte + 2] = (byte) arrayLength;

		if (dataLength == 0) {
			cmd_buffer[5] = 0x00;
		} else {
			for (int i = 0; i < dataLength; i++) {
				cmd_buffer[i + indexFrontByte + 3] = cmd_data[i];
			}
		}
		int noCodeValue = getCheckCode(cmd_buffer);
		cmd_buffer[arrayLength] = (byte) ((0xFF00 & noCodeValue) >> 8);
		cmd_buffer[arrayLength + 1] = (byte) (0x00FF & noCodeValue);
		return cmd_buffer;
	}

	private int getCheckCode(byte[] cmd_buffer) {
		int checkCode = 0;
		int noCodeLength = cmd_buffer.length;
		for (int i = 0; i < noCodeLength; i++) {
			int val = cmd_buffer[i];
			if (val < 0) {
				val += 256;
			}
			checkCode += val;
		}
		return checkCode;
	}

	private void sendCommand(byte[] cmd_buffer) throws IOException {
		serialPort.getOutputStream().write(cmd_buffer);
	}

	/**
	 * Clears the buffer first so bytes this read does not fill stay zero. It returns the count
	 * from a single read, which can be less than a full reply, or -1.
	 */
	private int getCommandResult(byte[] data_buffer) throws IOException {
		Arrays.fill(data_buffer, (byte) 0x00);
		return serialPort.getInputStream().read(data_buffer);
	}

	/**
	 * Returns a new array of byte_1 followed by byte_2. For example, {0x02} plus a 6-byte password
	 * gives 7 bytes.
	 */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

}

/*
 * Drives a contactless card reader over a SerialPort through one static instance that open
 * creates. Each operation builds a frame with packDataToCommand and writes the whole buffer with
 * sendCommand. It then reuses the same buffer for the reply through getCommandResult, so the
 * buffer size caps the reply length. A reply counts as valid only when it starts with 0x4F 0x4B.
 * Status commands also check the next two bytes; reads check byte 3 against the received length
 * and take a length byte at offset 4, with data from offset 5. close releases the port and clears
 * the singleton.
 */
package com.taltetro.cloud.pos.cards;

import android.util.Log;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.IOException;
import java.util.Arrays;

public class TBoxRFCardReader {
    private static TBoxRFCardReader tBoxRFCardReader;

    /**
     * Later calls return the first instance and ignore their argument until close has cleared it.
     */
    public static TBoxRFCardReader open(SerialPort serialPort) {
        if (tBoxRFCardReader == null) {
            tBoxRFCardReader = new TBoxRFCardReader(serialPort);
        }
        return tBoxRFCardReader;
    }

    private SerialPort serialPort;
    private TBoxRFCardReader(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    public int findCard() throws IOException {
        byte[] cmd_buffer = new byte[32];

        // Gives 1B 10 80 00 05 plus the checksum 27 + 16 + 128 + 0 + 5 = 176, so bytes 5 and 6 are
        // 0x00 and 0xB0 and the other 25 bytes are zero.
        cmd_buffer = packDataToCommand(ReaderCmd.FIND_CARD_CMD, cmd_buffer, null); //Build send data

        sendCommand(cmd_buffer);

        int result_len = getCommandResult(cmd_buffer);

        // A short or failed read, including -1 at end of stream, counts as no card found.
        if (result_len < 4) return 1;

        // OK09
        if (cmd_buffer[0] == 0x4F && cmd_buffer[1] == 0x4B && cmd_buffer[2] == 0x00
                && cmd_buffer[3] == 0x09) {
            return 0; // 找到卡
        }

        return 1; // 未找到卡
    }

    /**
     * Check card password for read card
     *
     * @param pass_word
     *            6Byte password is necessary
     * @return Return true if check password success
     * @throws IOException
     */
    public boolean CheckOldPassWord(byte[] pass_word) throws IOException {
        // With a null buffer, packDataToCommand allocates password length + 64 bytes, so the
        // password has no size cap here and the reply may be that long.
        byte[] cmd_buffer = packDataToCommand(ReaderCmd.CHECK_PASS_WORD_CMD, null, pass_word); //Build send data

        sendCommand(cmd_buffer);

        int result_len = getCommandResult(cmd_buffer);

        if (result_len < 4)
            return false;

        Log.d("CheckPassWord result", String.format("", cmd_buffer[0], cmd_buffer[1], cmd_buffer[2], cmd_buffer[3]));

        // OK04
        if (cmd_buffer[0] == 0x4F && cmd_buffer[1] == 0x4B && cmd_buffer[2] == 0x00 && cmd_buffer[3] == 0x04) {
            return true;
        }

        return false;
    }

    public boolean CheckPassWord(byte[] pass_word) throws IOException {
        // Five header bytes, the password and two checksum bytes must fit in 14, so the password
        // may be at most 7 bytes or indexing goes out of bounds; the reply is also capped at 14
        // bytes.
        byte[] cmd_buffer = new byte[14];

        cmd_buffer = packDataToCommand(ReaderCmd.CHECK_PASS_WORD_CMD, cmd_buffer, pass_word);

        sendCommand(cmd_buffer);

        int result_len = getCommandResult(cmd_buffer);

        if (result_len < 4) return false;

        // OK04
        if (cmd_buffer[0] == 0x4F && cmd_buffer[1] == 0x4B && cmd_buffer[2] == 0x00 && cmd_buffer[3] == 0x04) {
            return true;
        }

        return false;
    }

    public String ReadOldData() throws IOException {
        byte[] cmd_buffer = new byte[136];

        byte[] data = {};
        cmd_buffer = packDataToCommand(ReaderCmd.READ_CARD_CMD, cmd_buffer, data);

        sendCommand(cmd_buffer);
        int return_len = getCommandResult(cmd_buffer);

        if (return_len < 7) return "";

        // Byte 3 must equal the number of bytes read minus 2; a 12-byte reply needs byte 3 equal
        // to 10. Byte 2 is not checked.
        if (cmd_buffer[0] != 0x4F || cmd_buffer[1] != 0x4B ||
            cmd_buffer[3] != return_len - 2 ) return "";

        int len = cmd_buffer[4];

        // len comes from the signed byte at offset 4; that many bytes from offset 5 are decoded as
        // UTF-8, and trim removes padding.
        return new String(cmd_buffer, 5, len, "UTF-8").trim();
    }

    public String ReadData() throws IOException {
        byte[] data;
        byte[] cmd_buffer = new byte[64];

        data = new byte[] { };
        cmd_buffer = packDataToCommand(ReaderCmd.READ_BLOCK_CMD, cmd_buffer, data);

        sendCommand(cmd_buffer);

        int return_len = getCommandResult(cmd_buffer);
        if (return_len < 7) return "";

        StringBuffer sb = new StringBuffer();
        // Logs all 64 buffer bytes, not just the return_len bytes that were read.
        for (int i = 0; i < cmd_buffer.length; i++) {
            sb.append("[" + String.format("", cmd_buffer[i]) + "]");
        }
        Log.d("CommandResult #2", sb.toString());

        // OK ch data
        if (cmd_buffer[0] != 0x4F || cmd_buffer[1] != 0x4B ||
                cmd_buffer[3] != return_len - 2 ) return "";

        int len = cmd_buffer[4];

        data = new byte[len];
        // Copying stops after len bytes or at the first zero byte, whichever comes first; unfilled
        // slots stay zero and trim removes them because String.trim drops characters up to U+0020.
        // The decoding uses the platform default charset.
        for (int i = 5, j = 0; j < len && cmd_buffer[i] != 0x00; i++, j++)
            data[j] = cmd_buffer[i];

        return new String(data).trim();
    }

    /**
     * Write data to card
     *
     * @param data
     *            The data which need to write to card
     * @return Return true if write success
     * @throws IOException
     */
    public boolean WriteData(byte[] data) throws IOException {
        // Payloads over 64 bytes are refused before anything is sent.
        if (data.length > 64) return false;

        data = byteMerger(new byte[] {  }, data);

        // A null buffer makes packDataToCommand allocate data.length + 64 bytes.
        byte[] cmd_buffer = packDataToCommand(ReaderCmd.WRITE_BLOCK_CMD, null, data);

        sendCommand(cmd_buffer);
        int return_len = getCommandResult(cmd_buffer);

        if (return_len < 4) return false;

        // OK04
        if (cmd_buffer[0] == 0x4F && cmd_buffer[1] == 0x4B && cmd_buffer[2] == 0x00
                && cmd_buffer[3] == 0x04) {
            return true;
        }

        return false;
    }

    public boolean ModifyPassWord(byte[] new_pass_word) throws IOException {
        // Only a 6-byte password is accepted; the leading byte 2 added below makes the payload 7
        // bytes.
        if( new_pass_word.length != 6 ) return false;

        byte[] cmd_buffer = packDataToCommand(ReaderCmd.MODIFY_PASS_WORD_AREA_CMD, null,
                byteMerger(new byte[] { 2 }, new_pass_word));

        sendCommand(cmd_buffer);
        int return_len = getCommandResult(cmd_buffer);

        if (return_len < 4) return false;

        // OK04
        if (cmd_buffer[0] == 0x4F && cmd_buffer[1] == 0x4B && cmd_buffer[2] == 0x00 && cmd_buffer[3] == 0x04) {
            return true;
        }

        return false;
    }

    public void close() {
        if (tBoxRFCardReader != null) {
            serialPort.Close();
            tBoxRFCardReader = null;
            serialPort = null;
        }
    }

    /**
     * A caller-supplied buffer must hold at least 7 + data length bytes; a null one is replaced by
     * a new array of data length + 64. Byte 3 is always 0 and byte 4 is data length + 5.
     */
    private byte[] packDataToCommand(byte cmd_word, byte[] cmd_buffer, byte[] cmd_data) {
        int length = 0;
        if (cmd_data == null) {
            length = 0;
        } else {
            length = cmd_data.length;
        }

        if (cmd_buffer == null) {
            cmd_buffer = new byte[length + 64];
        }
        // Clearing matters because getCheckCode sums the entire buffer and sendCommand sends all
        // of it, so leftover bytes would change the checksum and the frame.
        Arrays.fill(cmd_buffer, (byte) 0);

        cmd_buffer[0] = 0x1B;
        cmd_buffer[1] = 0x10;
        cmd_buffer[2] = cmd_word;
        cmd_buffer[3] = 0;
        cmd_buffer[4] = (byte) (length + 5);
        //没有数据时填充一个0字节
        if (length == 0) {
            cmd_buffer[5] = 0;
        } else {
            for (int i = 0; i < length; i++) {
                cmd_buffer[5 + i] = cmd_data[i];
            }
        }

        // The checksum slots are still zero at this point, so the sum covers only the header and
        // data; only its low 16 bits are stored.
        int check_code = getCheckCode(cmd_buffer);
        cmd_buffer[5 + length] = (byte) ((check_code & 0xFF00) >> 8);
        cmd_buffer[5 + length + 1] = (byte) (0xFF & check_code);

        return cmd_buffer;
    }

    /**
     * Sums the unsigned value of every byte in the buffer; (byte) 0x80, which reads as -128,
     * counts as 128.
     */
    private int getCheckCode(byte[] cmd_buffer) {
        int result = 0;
        int len = cmd_buffer.length;
        for (int i = 0; i < len; i++) {
            int value;
            if (cmd_buffer[i] < 0) {
                value = cmd_buffer[i] + 256;
            } else {
                value = cmd_buffer[i];
            }
            result += value;
        }
        return result;
    }

    private void sendCommand(byte[] cmd_buffer) throws IOException {
        serialPort.getOutputStream().write(cmd_buffer);
    }

    private int getCommandResult(byte[] data_buffer) throws IOException {
        // Zeroing first keeps bytes past the reply from still holding the sent frame; a single
        // read returns the count received, or -1 at end of stream.
        Arrays.fill(data_buffer, (byte) 0);

        return serialPort.getInputStream().read(data_buffer);
    }

    /**
     * 连接两个byte
     *
     * @param byte_1
     *            head array
     * @param byte_2
     *            last array
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // The result holds byte_1 followed by byte_2; an empty head simply yields a new copy of
        // byte_2.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Command bytes placed at frame offset 2; FIND_CARD_CMD and CMD_SEARCHCARD share 0x80, and
     * CHECK_PASS_WORD_CMD and CMD_LOADPWD share 0x84.
     */
    public interface ReaderCmd {
        byte FIND_CARD_CMD = (byte) 0x80;

        byte CMD_SEARCHCARD = (byte) 0x80;
        byte CMD_LOADPWD = (byte) 0x84;
        byte CMD_CICARD = (byte) 0xB0;

        byte CHECK_PASS_WORD_CMD = (byte) 0x84;

        byte READ_CARD_CMD = (byte) 0x81;
        byte WRITE_CARD_CMD = (byte) 0x82;
        byte MODIFY_PASS_WORD_CMD = (byte) 0x83;

        byte READ_BLOCK_CMD = (byte) 0x91;
        byte WRITE_BLOCK_CMD = (byte) 0x92;
        // 修改读写密码
        byte MODIFY_PASS_WORD_AREA_CMD = (byte) 0x93;
    }
}

/*
 * Talks to a card reader over a SerialPort through one static instance that open creates. findCard
 * builds a frame with send_package and writes it, then does a single read of up to 64 bytes and
 * returns only the bytes received. getCICardFromString pulls the card number out of text delimited
 * by ';' and '?'. close closes the port and clears the singleton so that a later open can bind a
 * new port.
 */
package com.taltetro.cloud.pos.cards;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.IOException;
import java.util.Arrays;

public class TBoxCICardReader {
    private static TBoxCICardReader tBoxCICardReader;

    /**
     * After the first call the stored instance is returned and the new serialPort is ignored until
     * close clears it.
     */
    public static TBoxCICardReader open(SerialPort serialPort) {
        if (tBoxCICardReader == null) {
            tBoxCICardReader = new TBoxCICardReader(serialPort);
        }
        return tBoxCICardReader;
    }

    private SerialPort serialPort;
    private TBoxCICardReader(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    /**
     * Values placed at offset 2 of a frame; only CMD_CICARD is sent in this class.
     */
    int CMD_SEARCHCARD = 0x80;
    int CMD_LOADPWD = 0x84;
    int CMD_CICARD = 0xB0;


    public byte[] findCard() throws IOException {
        byte[] send_buffer = send_package(CMD_CICARD, null, 0, 0);//发送读卡指令
        try {
            // The whole 64-byte buffer is written, trailing zeros included.
            serialPort.getOutputStream().write(send_buffer);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        byte[] data_buffer = new byte[64];
        int read_len;
        try {
            // One read only: a reply split across reads comes back partial, and a return of -1 at
            // end of stream is clamped to 0 below, giving an empty array.
            read_len = serialPort.getInputStream().read(data_buffer);//获取buffer
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return Arrays.copyOf(data_buffer, Math.max(read_len, 0));//只返回读到的字节
    }

    public String getCICardFromString(String CI_CardNum) {
        // Takes the text after the last ';' and then the text before the last '?', so "abc;12345?"
        // gives "12345?" and then "12345".
        return get_cicard_from_string(get_cicard_from_string(CI_CardNum, ";", false), "?", true);
    }

    public String get_cicard_from_string(String data, String conduce, Boolean choose) {//错了返回值是""，正确值是输出的字符
        int i;
        int len = data.length();
        String str_temp = "";
        String str_temp1 = "";
        String data_string = null;
        // Every match overwrites both parts, so the last occurrence of the delimiter wins; with no
        // delimiter both stay empty and so does the result.
        for (i = 0; i < data.length(); i++) {
            if (data.substring(i, i + 1).equals(conduce)) {
                str_temp = data.substring(0, i).trim();//分隔符之前的值
                str_temp1 = data.substring(i + 1, len).trim();//分隔符之后的值
            }
        }
        if (choose) {
            data_string = str_temp;
        } else {
            data_string = str_temp1;
        }
        return data_string;
    }

    /**
     * Frame layout: two header bytes, command, num, 5 + length, the data (or one zero byte), then
     * a two-byte big-endian checksum over the first 5 + length bytes; everything after that stays
     * zero.
     */
    public byte[] send_package(int CMD, byte[] CMD_DATA, int num, int length) {
        byte[] send_buffer = new byte[64];
        send_buffer[0] = 0x1B;
        send_buffer[1] = 0x10;
        send_buffer[2] = (byte) CMD;
        send_buffer[3] = (byte) num;
        send_buffer[4] = (byte) (5 + length);
        if (length == 0)
            send_buffer[5] = 0;
        else {
            for (int k = 0; k < length; k++)
                send_buffer[5 + k] = CMD_DATA[k];
        }
        int check_num = 0;
        // For CMD_CICARD with no data the sum is 0x1B + 0x10 + 0xB0 + 0 + 5 = 224, so bytes 5 and
        // 6 become 0x00 and 0xE0, overwriting the filler zero.
        check_num = get_check_num(send_buffer, 5 + length);
        send_buffer[5 + length] = (byte) ((0xff00 & check_num) >> 8);
        send_buffer[5 + length + 1] = (byte) (0xff & check_num);
        return send_buffer;
    }

    /**
     * 以一种方式计算和校验码
     *
     * @param send_bffer
     *            传入的buffer
     * @param buf_length
     *            buffer的长度
     * @return 计算并返回校验码
     */
    private int get_check_num(byte[] send_bffer, int buf_length) {
        int k, check_num = 0;
        for (k = 0; k < buf_length; k++) {
            // Adding 256 turns a negative signed byte into its unsigned value, so (byte) 0xB0 =
            // -80 counts as 176.
            if (send_bffer[k] < 0) {
                check_num += send_bffer[k] + 256;
            } else {
                check_num += send_bffer[k];
            }
        }
        return check_num;
    }

    public void close() {
        // Calling it again after the singleton is cleared does nothing.
        if (tBoxCICardReader != null) {
            serialPort.close();
            tBoxCICardReader = null;
            serialPort = null;
        }
    }
}

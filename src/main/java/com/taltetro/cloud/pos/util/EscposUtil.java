/*
 * Turns a whitespace-separated command script into printer bytes in one left-to-right pass. Quoted
 * items are unescaped and encoded as GBK, known control names map through CONTROL_CODES, and any
 * other item is parsed as one decimal or 0x-prefixed hex byte. Any malformed item makes the whole
 * conversion return null, with nothing partial kept; an empty or all-blank script gives an empty
 * array. For example "ESC '@' 'Hi' LF" becomes 27, 64, 72, 105, 10.
 */
package com.taltetro.cloud.pos.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 把文本形式的 ESC/POS(或 TSPL)指令转换为发送给打印机的字节.
 * 指令由空白分隔的各项组成:
 * 'text' 或 "text" : 文本(GBK编码, 支持 \n \r \t \\ \' \" 转义);
 * ESC GS LF CR ... : 控制字符名称;
 * 0x1B / 27         : 十六进制或十进制的单个字节(0-255).
 * 例: "ESC '@' 'Hello' LF GS 'V' 1"
 */
public class EscposUtil {

    private static final String TAG = "EscposUtil";
    private static final String CHARSET = "GBK";

    /**
     * Maps the ASCII control names to their codes. Each name's position in the list below is its
     * value (NUL 0, LF 10, ESC 27, GS 29, US 31), and SP 32 and DEL 127 are added separately.
     */
    private static final HashMap<String, Integer> CONTROL_CODES = new HashMap<String, Integer>();

    static {
        String[] names = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL",
                "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
                "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB",
                "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US"};
        for (int i = 0; i < names.length; i++) {
            CONTROL_CODES.put(names[i], i);
        }
        CONTROL_CODES.put("SP", 0x20);
        CONTROL_CODES.put("DEL", 0x7F);
    }

    /**
     * @param escpos 文本形式的指令
     * @return 指令字节, 指令有误时返回 null
     */
    public static byte[] convertEscposToBinary(String escpos) {
        if (escpos == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = escpos.length();
        int i = 0;
        try {
            while (i < len) {
                char c = escpos.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                if (c == '\'' || c == '"') {
                    // 文本
                    StringBuilder text = new StringBuilder();
                    int j = i + 1;
                    boolean closed = false;
                    // Only the quote that opened the text can close it, so 'say "hi"' keeps the
                    // double quotes as text.
                    while (j < len) {
                        char t = escpos.charAt(j);
                        if (t == c) {
                            closed = true;
                            break;
                        }
                        // Any other escaped character is kept as is, so \\ gives a backslash and
                        // \' gives a quote without closing the text. A backslash that is the last
                        // character of the script is kept literally, and the text is then
                        // unclosed.
                        if (t == '\\' && j + 1 < len) {
                            char e = escpos.charAt(j + 1);
                            switch (e) {
                                case 'n':
                                    text.append('\n');
                                    break;
                                case 'r':
                                    text.append('\r');
                                    break;
                                case 't':
                                    text.append('\t');
                                    break;
                                default:
                                    text.append(e);
                                    break;
                            }
                            j += 2;
                            continue;
                        }
                        text.append(t);
                        j++;
                    }
                    if (!closed) {
                        Log.e(TAG, "文本缺少结束引号: " + escpos.substring(i));
                        return null;
                    }
                    byte[] bs = text.toString().getBytes(CHARSET);
                    out.write(bs, 0, bs.length);
                    i = j + 1;
                    continue;
                }

                // 控制字符名称或数字
                int j = i;
                // An item ends only at whitespace, so a name must be separated from a quote that
                // follows it. LF'a' is read as one word, fails to parse and yields null, while
                // 'a'LF works because the text ends at its quote.
                while (j < len && !Character.isWhitespace(escpos.charAt(j))) {
                    j++;
                }
                String word = escpos.substring(i, j);
                // Names are matched without regard to case, so esc and Esc both give 27.
                Integer code = CONTROL_CODES.get(word.toUpperCase());
                if (code == null) {
                    int value;
                    if (word.startsWith("0x") || word.startsWith("0X")) {
                        value = Integer.parseInt(word.substring(2), 16);
                    } else {
                        value = Integer.parseInt(word);
                    }
                    // Negative values such as -1 or 0x-1 parse successfully but fail this range
                    // check.
                    if (value < 0 || value > 255) {
                        Log.e(TAG, "字节超出范围: " + word);
                        return null;
                    }
                    code = value;
                }
                out.write(code);
                i = j;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "无法识别的指令: " + e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
        return out.toByteArray();
    }
}

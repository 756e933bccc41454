// Stand-in for the POS cloud backend: the server half of the client's field cipher.
// The native JniUtil (src/main/jni/JniUtil.c) sends Encrypt(s) / UsrEncrypt(s) as upper-case hex of
// UTF-8(s) XOR-ed with a key stream whose byte i is key[i % len] ^ (i * 7 & 0xff); Encrypt uses the
// application key, UsrEncrypt the tenant key that login handed out. The server reverses it here.
package backend;

import java.nio.charset.StandardCharsets;

public final class Crypto {

    public static final String APP_KEY = "TaltetroCloudPos";

    private Crypto() {
    }

    /** Same result as the client's Encrypt (key = APP_KEY) or UsrEncrypt (key = TenantKey). */
    public static String encrypt(String text, String key) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        byte[] k = keyBytes(key);
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = (b[i] ^ k[i % k.length] ^ (i * 7 & 0xff)) & 0xff;
            sb.append(Character.toUpperCase(Character.forDigit(v >> 4, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(v & 15, 16)));
        }
        return sb.toString();
    }

    /** The reverse of encrypt; null when the value is not a hex string. */
    public static String decrypt(String hex, String key) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] k = keyBytes(key);
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) ((hi << 4 | lo) ^ k[i % k.length] ^ (i * 7 & 0xff));
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] keyBytes(String key) {
        // like the native UsrEncrypt: an empty user key falls back to the application key
        return (key == null || key.isEmpty() ? APP_KEY : key).getBytes(StandardCharsets.UTF_8);
    }
}

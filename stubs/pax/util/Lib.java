/*
 * Stand-in for the PAX SDK's pax.util.Lib: byte conversions used when
 * exchanging lengths with the device service (little-endian, as the
 * com.pax.api.model structures are).
 */
package pax.util;

public class Lib {

    public static byte[] Serail2ByteArray(short value) {
        return new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF) };
    }

    public static short byteArray2Short(byte[] data) {
        return (short) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
    }
}

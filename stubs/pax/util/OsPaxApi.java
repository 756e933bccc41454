/*
 * Stand-in for the PAX SDK's pax.util.OsPaxApi: the native (JNI) calls that
 * reach the terminal's device service over RPC. There is no PAX device service
 * here: open_rpc() answers ERROR_DATA_CONNECT, so RpcClient and every
 * com.pax.api manager report "RPC I/O error"; each device call throws
 * IOException, which the managers turn into their CONN_ERROR code. The pure
 * computations (DES, triple DES, SHA-1, RSA recover) are done in Java.
 */
package pax.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OsPaxApi {

    /** RPC link could not be connected (see RpcClient). */
    private static final int ERROR_DATA_CONNECT = 0x80010000;

    private static IOException noDevice() {
        return new IOException("no PAX device service");
    }

    public static int open_rpc() {
        return ERROR_DATA_CONNECT;
    }

    /**
     * The body is empty because open_rpc never opens a link, so there is nothing to close.
     */
    public static void close_rpc() {
    }

    /**
     * DES (ECB, no padding) of len bytes of in into out; mode 1 encrypts, 0 decrypts.
     */
    public static void Des(byte[] in, byte[] out, int len, byte[] key, byte mode) throws IOException {
        byte[] k = new byte[8];
        System.arraycopy(key, 0, k, 0, 8);
        crypt("DES", in, out, len, k, mode);
    }

    /**
     * Triple DES (ECB, no padding) with a 16- or 24-byte key; mode 1 encrypts, 0 decrypts.
     */
    public static void Tdes(byte[] in, byte[] out, int len, byte[] key, int keyLen, byte mode) throws IOException {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, keyLen >= 24 ? 16 : 0, k, 16, 8);
        crypt("DESede", in, out, len, k, mode);
    }

    private static void crypt(String algo, byte[] in, byte[] out, int len, byte[] key, byte mode) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(algo + "/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algo));
            cipher.doFinal(in, 0, len, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * SHA-1 of the first len bytes of in, written to out (20 bytes).
     */
    public static void Hash(byte[] in, int len, byte[] out) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(in, 0, len);
            byte[] digest = md.digest();
            System.arraycopy(digest, 0, out, 0, digest.length);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * out = in ^ exp mod modulus (big-endian numbers), left-padded to the
     * modulus length. Returns 0, or -2 for an empty modulus/exponent,
     * -4 if in is not below the modulus, -5 if the exponent is longer than the modulus.
     */
    public static int RSARecover(byte[] modulus, int modLen, byte[] exp, int expLen, byte[] in, byte[] out)
            throws IOException {
        if (modLen == 0 || expLen == 0) {
            return -2;
        }
        if (expLen > modLen) {
            return -5;
        }
        BigInteger n = new BigInteger(1, Arrays.copyOf(modulus, modLen));
        BigInteger e = new BigInteger(1, Arrays.copyOf(exp, expLen));
        BigInteger m = new BigInteger(1, in);
        if (m.compareTo(n) >= 0) {
            return -4;
        }
        byte[] r = m.modPow(e, n).toByteArray();
        int copy = Math.min(r.length, out.length);
        Arrays.fill(out, (byte) 0);
        System.arraycopy(r, r.length - copy, out, out.length - copy, copy);
        return 0;
    }

    public static int kbhit() throws IOException {
        throw noDevice();
    }

    public static int getkey() throws IOException {
        throw noDevice();
    }

    public static void kbflush() throws IOException {
        throw noDevice();
    }

    public static void kbmute(byte onOff) throws IOException {
        throw noDevice();
    }

    public static byte ModemReset() throws IOException {
        throw noDevice();
    }

    public static byte ModemDial(byte[] commPara, byte[] telNo, byte waitToneTime) throws IOException {
        throw noDevice();
    }

    public static byte ModemCheck() throws IOException {
        throw noDevice();
    }

    public static byte ModemTxd(byte[] data, short len) throws IOException {
        throw noDevice();
    }

    public static byte ModemRxd(byte[] data, byte[] len) throws IOException {
        throw noDevice();
    }

    public static byte OnHook() throws IOException {
        throw noDevice();
    }

    public static byte HangOff() throws IOException {
        throw noDevice();
    }

    public static byte ModemAsyncGet(byte[] data) throws IOException {
        throw noDevice();
    }

    public static byte ModemExCommand(byte[] cmd, byte[] resp, byte[] respLen, short waitTime) throws IOException {
        throw noDevice();
    }

    public static byte PiccOpen() throws IOException {
        throw noDevice();
    }

    public static byte PiccSetup(byte mode, byte[] para) throws IOException {
        throw noDevice();
    }

    public static byte PiccDetect(byte mode, byte[] cardType, byte[] serialInfo, byte[] cid, byte[] other) throws IOException {
        throw noDevice();
    }

    public static byte PiccIsoCommand(byte cid, byte[] apduSend, byte[] apduResp) throws IOException {
        throw noDevice();
    }

    public static byte PiccRemove(byte mode, byte cid) throws IOException {
        throw noDevice();
    }

    public static void PiccClose() throws IOException {
        throw noDevice();
    }

    public static byte M1Authority(byte type, byte blkNo, byte[] pwd, byte[] serialNo) throws IOException {
        throw noDevice();
    }

    public static byte M1ReadBlock(byte blkNo, byte[] blkValue) throws IOException {
        throw noDevice();
    }

    public static byte M1WriteBlock(byte blkNo, byte[] blkValue) throws IOException {
        throw noDevice();
    }

    public static byte M1Operate(byte type, byte blkNo, byte[] value, byte updateBlkNo) throws IOException {
        throw noDevice();
    }

    public static void PiccLight(byte lightNo, byte onOff) throws IOException {
        throw noDevice();
    }

    public static byte PiccInitFelica(byte rate, byte pol) throws IOException {
        throw noDevice();
    }

    public static byte PiccCmdExchange(int sendLen, byte[] sendData, int[] recvLen, byte[] recvData) throws IOException {
        throw noDevice();
    }

    public static void Beep() throws IOException {
        throw noDevice();
    }

    public static void Beef(byte mode, int durationMs) throws IOException {
        throw noDevice();
    }

    public static void BeepF(byte freq, int durationMs) throws IOException {
        throw noDevice();
    }

    public static byte SetTime(byte[] bcdTime) throws IOException {
        throw noDevice();
    }

    public static void GetTime(byte[] bcdTime) throws IOException {
        throw noDevice();
    }

    public static void TimerSet(byte timerNo, int time) throws IOException {
        throw noDevice();
    }

    public static int TimerCheck(byte timerNo) throws IOException {
        throw noDevice();
    }

    public static int GetTimerCount() throws IOException {
        throw noDevice();
    }

    public static void ReadSN(byte[] sn) throws IOException {
        throw noDevice();
    }

    public static void EXReadSN(byte[] sn) throws IOException {
        throw noDevice();
    }

    public static void ReadVerInfo(byte[] ver) throws IOException {
        throw noDevice();
    }

    public static int GetTermInfo(byte[] info) throws IOException {
        throw noDevice();
    }

    public static int GetTermInfoExt(byte[] info, int infoLen) throws IOException {
        throw noDevice();
    }

    public static void PciGetRandom(byte[] random) throws IOException {
        throw noDevice();
    }

    public static byte GetEnv(byte[] name, byte[] value) throws IOException {
        throw noDevice();
    }

    public static byte PutEnv(byte[] name, byte[] value) throws IOException {
        throw noDevice();
    }

    public static int ReadFontLib(int offset, byte[] data, int len) throws IOException {
        throw noDevice();
    }

    public static int EnumFont(byte[] fonts, int maxCount) throws IOException {
        throw noDevice();
    }

    public static void s_GetMatrixDot(byte[] str, byte[] dot, byte[] dotLen, byte fontSize) throws IOException {
        throw noDevice();
    }

    public static int RSAKeyPairGen(byte[] publicKey, byte[] privateKey, int protoKeyBit, int pubEType) throws IOException {
        throw noDevice();
    }

    public static int RSAKeyPairVerify(byte[] publicKey, byte[] privateKey) throws IOException {
        throw noDevice();
    }

    public static int IccInit(byte slot, byte[] atr) throws IOException {
        throw noDevice();
    }

    public static void IccClose(byte slot) throws IOException {
        throw noDevice();
    }

    public static void IccAutoResp(byte slot, byte autoResp) throws IOException {
        throw noDevice();
    }

    public static int IccIsoCommand(byte slot, byte[] apduSend, byte[] apduResp) throws IOException {
        throw noDevice();
    }

    public static int IccDetect(byte slot) throws IOException {
        throw noDevice();
    }

    public static int open(byte[] fileName, int mode) throws IOException {
        throw noDevice();
    }

    public static int read(int fd, byte[] data, int len) throws IOException {
        throw noDevice();
    }

    public static int write(int fd, byte[] data, int len) throws IOException {
        throw noDevice();
    }

    public static int close(int fd) throws IOException {
        throw noDevice();
    }

    public static int tell(int fd) throws IOException {
        throw noDevice();
    }

    public static int seek(int fd, int offset, int origin) throws IOException {
        throw noDevice();
    }

    public static int filesize(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int freesize() throws IOException {
        throw noDevice();
    }

    public static int truncate(int fd, int len) throws IOException {
        throw noDevice();
    }

    public static int fexist(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int GetFileInfo(byte[] fileInfo) throws IOException {
        throw noDevice();
    }

    public static int remove(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int FileToApp(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int FileToMonitor(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int FileToParam(byte[] fileName, byte[] appName, int partition) throws IOException {
        throw noDevice();
    }

    public static int FileToFont(byte[] fileName) throws IOException {
        throw noDevice();
    }

    public static int GetLastError() throws IOException {
        throw noDevice();
    }

    public static void FsRecycle(int fd) throws IOException {
        throw noDevice();
    }

    public static void MagReset() throws IOException {
        throw noDevice();
    }

    public static void MagOpen() throws IOException {
        throw noDevice();
    }

    public static void MagClose() throws IOException {
        throw noDevice();
    }

    public static byte MagSwiped() throws IOException {
        throw noDevice();
    }

    public static byte MagRead(byte[] track1, byte[] track2, byte[] track3) throws IOException {
        throw noDevice();
    }
}

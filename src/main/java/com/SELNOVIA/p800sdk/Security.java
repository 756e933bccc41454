/*
 * Defines integer and byte code constants for secure key operations, plus plain data classes that
 * bundle the parameters for key control, data encryption, MAC, PIN entry, key-block loading and
 * key storage. The constants fill the numeric fields of those classes: key usage and algorithm
 * codes, direction, cipher mode, DUKPT key selector, control code and key type. No method in the
 * classes does any work beyond get and set, and no value is checked or copied. Every data class is
 * a non-static inner class, so each instance needs an enclosing Security object, as in
 * security.new ST_KEY_Attr(...).
 */
package com.SELNOVIA.p800sdk;

public class Security {

    /**
     * Key usage codes are ints, which matches the int usage field of ST_KEY_Attr.
     */
    public static final int SEC_KU_MASTER_KEY = 0x4B30;
    public static final int SEC_KU_KBPK = 0x4B31;
    public static final int SEC_KU_PIN_KEY = 0x5030;
    public static final int SEC_KU_MAC_KEY = 0x4D5A;
    public static final int SEC_KU_DATA_KEY = 0x4430;
    /**
     * Algorithm codes are declared as int but fit in a byte, since 0x54 and 0x41 are both below
     * 0x80. Passing one to the byte key_alg parameter of ST_KEY_Attr still needs an explicit
     * (byte) cast, because Java does not narrow constants in method arguments.
     */
    public static final int SEC_KA_TDEA = 0x54;
    public static final int SEC_KA_AES = 0x41;

    /**
     * Direction flags for the enc_or_dec field of ST_API_DataCalc_Key; these bytes widen to int
     * without a cast.
     */
    public static final byte DATA_DEC = 0;
    public static final byte DATA_ENC = 1;
    /**
     * Cipher mode codes 0 to 3 for the int mode field of ST_API_DataCalc_Key.
     */
    public static final byte DATA_MODE_ECB = 0;
    public static final byte DATA_MODE_CBC = 1;
    public static final byte DATA_MODE_OFB = 2;
    public static final byte DATA_MODE_CFB = 3;

    /**
     * Serves only as a namespace for constants. Compile-time static final constants are legal in
     * an inner class, so Security.KEY_BLOCK_FMT.KEY_FMT_TR31 can be read without any instance.
     */
    public class KEY_BLOCK_FMT {
        public static final byte KEY_FMT_NORMAL = 0;
        public static final byte KEY_FMT_TR31 = 1;
    }

    /**
     * Selector values 0 to 4 for the dukpt_key_select fields of ST_API_DataCalc_Key and
     * ST_API_MAC_KEY.
     */
    public class SEC_DUKPT_KEY_SELECT {
        public static final byte DUKPT_KEY_PIN = 0;
        public static final byte DUKPT_KEY_MAC_BOTH = 1;
        public static final byte DUKPT_KEY_MAC_RS = 2;
        public static final byte DUKPT_KEY_DATA_BOTH = 3;
        public static final byte DUKPT_KEY_DATA_RSP = 4;
    }

    /**
     * Package-private inner class that groups a version, a control code object and a key index for
     * one control request.
     */
    class ST_API_CTRL_KEY {
        int version;
        EM_SEC_CTRL_CODE ctrl_CODE;
        int keyindex;
        /**
         * Stores all three arguments as given; a null ctrl_CODE is accepted.
         */
        public ST_API_CTRL_KEY(int version, EM_SEC_CTRL_CODE ctrl_CODE, int keyindex) {
            this.version = version;
            this.ctrl_CODE = ctrl_CODE;
            this.keyindex = keyindex;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public EM_SEC_CTRL_CODE getCtrl_CODE() {
            return ctrl_CODE;
        }

        public void setCtrl_CODE(EM_SEC_CTRL_CODE ctrl_CODE) {
            this.ctrl_CODE = ctrl_CODE;
        }

        public int getKeyindex() {
            return keyindex;
        }

        public void setKeyindex(int keyindex) {
            this.keyindex = keyindex;
        }
    }

    /**
     * Parameters for one data encryption or decryption call, all stored as given.
     */
    class ST_API_DataCalc_Key {
        int version;
        int keyindex;
        /**
         * The IV array is kept by reference, so later changes the caller makes to it show through
         * getIv.
         */
        byte[]iv;
        /**
         * Any int is accepted here; nothing restricts enc_or_dec to DATA_DEC or DATA_ENC, or mode
         * to the DATA_MODE codes.
         */
        int enc_or_dec;
        int mode;
        int dukpt_key_select;

        public ST_API_DataCalc_Key(int version, int keyindex, byte[] iv, int enc_or_dec, int mode, int dukpt_key_select) {
            this.version = version;
            this.keyindex = keyindex;
            this.iv = iv;
            this.enc_or_dec = enc_or_dec;
            this.mode = mode;
            this.dukpt_key_select = dukpt_key_select;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getKeyindex() {
            return keyindex;
        }

        public void setKeyindex(int keyindex) {
            this.keyindex = keyindex;
        }

        public byte[] getIv() {
            return iv;
        }

        public void setIv(byte[] iv) {
            this.iv = iv;
        }

        public int getEnc_or_dec() {
            return enc_or_dec;
        }

        public void setEnc_or_dec(int enc_or_dec) {
            this.enc_or_dec = enc_or_dec;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getDukpt_key_select() {
            return dukpt_key_select;
        }

        public void setDukpt_key_select(int dukpt_key_select) {
            this.dukpt_key_select = dukpt_key_select;
        }
    }

    /**
     * Parameters for one MAC generate-or-verify call. gen_or_verify, mac_alg and mac_padding are
     * plain ints with no matching constants in this class.
     */
    class ST_API_MAC_KEY {
        int version;
        int keyindex;
        int gen_or_verify;
        int mac_alg;
        int mac_padding;
        /**
         * Both arrays are held by reference and are not copied in the constructor or in the
         * setters.
         */
        byte[] mac_iv;
        byte[] mac;
        int dukpt_key_select;

        public ST_API_MAC_KEY(int version, int keyindex, int gen_or_verify, int mac_alg, int mac_padding, byte[] mac_iv, byte[] mac, int dukpt_key_select) {
            this.version = version;
            this.keyindex = keyindex;
            this.gen_or_verify = gen_or_verify;
            this.mac_alg = mac_alg;
            this.mac_padding = mac_padding;
            this.mac_iv = mac_iv;
            this.mac = mac;
            this.dukpt_key_select = dukpt_key_select;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getKeyindex() {
            return keyindex;
        }

        public void setKeyindex(int keyindex) {
            this.keyindex = keyindex;
        }

        public int getGen_or_verify() {
            return gen_or_verify;
        }

        public void setGen_or_verify(int gen_or_verify) {
            this.gen_or_verify = gen_or_verify;
        }

        public int getMac_alg() {
            return mac_alg;
        }

        public void setMac_alg(int mac_alg) {
            this.mac_alg = mac_alg;
        }

        public int getMac_padding() {
            return mac_padding;
        }

        public void setMac_padding(int mac_padding) {
            this.mac_padding = mac_padding;
        }

        public byte[] getMac_iv() {
            return mac_iv;
        }

        public void setMac_iv(byte[] mac_iv) {
            this.mac_iv = mac_iv;
        }

        public byte[] getMac() {
            return mac;
        }

        public void setMac(byte[] mac) {
            this.mac = mac;
        }

        public int getDukpt_key_select() {
            return dukpt_key_select;
        }

        public void setDukpt_key_select(int dukpt_key_select) {
            this.dukpt_key_select = dukpt_key_select;
        }
    }

    /**
     * Parameters for one PIN-entry call: key index, the len_sets bytes, the block format code,
     * timeoutms and the pinblock array.
     */
    class ST_API_PIN_KEY {
        int version;
        int keyindex;
        byte[] len_sets;
        int pinblock_fmt;
        int timeoutms;
        /**
         * pinblock is stored by reference like the other arrays, so the caller and this object
         * share one buffer.
         */
        byte[] pinblock;

        public ST_API_PIN_KEY(int version, int keyindex, byte[] len_sets, int pinblock_fmt, int timeoutms, byte[] pinblock) {
            this.version = version;
            this.keyindex = keyindex;
            this.len_sets = len_sets;
            this.pinblock_fmt = pinblock_fmt;
            this.timeoutms = timeoutms;
            this.pinblock = pinblock;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getKeyindex() {
            return keyindex;
        }

        public void setKeyindex(int keyindex) {
            this.keyindex = keyindex;
        }

        public byte[] getLen_sets() {
            return len_sets;
        }

        public void setLen_sets(byte[] len_sets) {
            this.len_sets = len_sets;
        }

        public int getPinblock_fmt() {
            return pinblock_fmt;
        }

        public void setPinblock_fmt(int pinblock_fmt) {
            this.pinblock_fmt = pinblock_fmt;
        }

        public int getTimeoutms() {
            return timeoutms;
        }

        public void setTimeoutms(int timeoutms) {
            this.timeoutms = timeoutms;
        }

        public byte[] getPinblock() {
            return pinblock;
        }

        public void setPinblock(byte[] pinblock) {
            this.pinblock = pinblock;
        }
    }

    /**
     * Key material for the KEY_FMT_NORMAL format. Its lengths are kept apart from its arrays.
     */
    class ST_API_FMT_NORMAL_KEY_Block {
        /**
         * Nothing ties keylen to keydata.length, or kcvlen to kcv.length; the caller must keep
         * each pair in step.
         */
        int keylen;
        byte[] keydata;
        int kcvmode;
        int kcvlen;
        byte[] kcv;
        /**
         * iksn is stored by reference with no length check.
         */
        byte[] iksn;

        public ST_API_FMT_NORMAL_KEY_Block(int keylen, byte[] keydata, int kcvmode, int kcvlen, byte[] kcv, byte[] iksn) {
            this.keylen = keylen;
            this.keydata = keydata;
            this.kcvmode = kcvmode;
            this.kcvlen = kcvlen;
            this.kcv = kcv;
            this.iksn = iksn;
        }

        public int getKeylen() {
            return keylen;
        }

        public void setKeylen(int keylen) {
            this.keylen = keylen;
        }

        public byte[] getKeydata() {
            return keydata;
        }

        public void setKeydata(byte[] keydata) {
            this.keydata = keydata;
        }

        public int getKcvmode() {
            return kcvmode;
        }

        public void setKcvmode(int kcvmode) {
            this.kcvmode = kcvmode;
        }

        public int getKcvlen() {
            return kcvlen;
        }

        public void setKcvlen(int kcvlen) {
            this.kcvlen = kcvlen;
        }

        public byte[] getKcv() {
            return kcv;
        }

        public void setKcv(byte[] kcv) {
            this.kcv = kcv;
        }

        public byte[] getIksn() {
            return iksn;
        }

        public void setIksn(byte[] iksn) {
            this.iksn = iksn;
        }
    }

    /**
     * Combines a version, the depend_type and depend_id pair, a key-block format object and the
     * ST_KEY_Attr of the key being stored.
     */
    class ST_API_Store_Key {
        int version;
        int depend_type;
        int depend_id;
        /**
         * Both object fields hold references, so one ST_KEY_Attr instance can be shared between
         * several store requests.
         */
        KEY_BLOCK_FMT formt;
        ST_KEY_Attr key_Attr;

        public ST_API_Store_Key(int version, int depend_type, int depend_id, KEY_BLOCK_FMT formt, ST_KEY_Attr key_Attr) {
            this.version = version;
            this.depend_type = depend_type;
            this.depend_id = depend_id;
            this.formt = formt;
            this.key_Attr = key_Attr;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getDepend_type() {
            return depend_type;
        }

        public void setDepend_type(int depend_type) {
            this.depend_type = depend_type;
        }

        public int getDepend_id() {
            return depend_id;
        }

        public void setDepend_id(int depend_id) {
            this.depend_id = depend_id;
        }

        public KEY_BLOCK_FMT getFormt() {
            return formt;
        }

        public void setFormt(KEY_BLOCK_FMT formt) {
            this.formt = formt;
        }

        public ST_KEY_Attr getKey_Attr() {
            return key_Attr;
        }

        public void setKey_Attr(ST_KEY_Attr key_Attr) {
            this.key_Attr = key_Attr;
        }
    }

    /**
     * Public inner class pairing a usage code with an algorithm byte.
     */
    public class ST_KEY_Attr {
        int usage;
        byte key_alg;

        /**
         * For example, new ST_KEY_Attr(Security.SEC_KU_PIN_KEY, (byte) Security.SEC_KA_AES)
         * compiles and keeps 0x41 unchanged. Without the cast, the call does not compile.
         */
        public ST_KEY_Attr(int usage, byte key_alg) {
            this.usage = usage;
            this.key_alg = key_alg;
        }

        public int getUsage() {
            return usage;
        }

        public void setUsage(int usage) {
            this.usage = usage;
        }

        public byte getKey_alg() {
            return key_alg;
        }

        public void setKey_alg(byte key_alg) {
            this.key_alg = key_alg;
        }
    }
    /**
     * Control code values 0 to 2. The class holds only constants, yet ST_API_CTRL_KEY stores an
     * instance of this type rather than a byte.
     */
    public class EM_SEC_CTRL_CODE {
        public static final byte SEC_CTRL_GETKCV = 0;
        public static final byte SEC_CTRL_DUKPT_ADD_KSN = 1;
        public static final byte SEC_CTRL_DUKPT_GET_KSN = 2;
    }

    /**
     * Key type codes 0 to 2, declared as byte constants like the other groups.
     */
    public class SEC_KEY_TYPE {
        public static final byte SEC_MKSK = 0;//MasterSessionKey
        public static final byte SEC_DUKPT = 1;
        public static final byte SEC_RSA_KEY = 2;
    }
}

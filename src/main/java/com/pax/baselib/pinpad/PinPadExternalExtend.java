/*
 * Drives a native pin pad library to load keys, compute MACs and DES results, capture PIN blocks,
 * and print or read text on the device. Public methods check their input, fill ST_KEY_INFO and
 * ST_KCV_INFO structures or turn enum modes into byte mode codes, then hand them to private native
 * methods bound by the static block. The constructor is private, so callers get the one shared
 * instance from getInstance, which also sets the static field many wrappers call the natives
 * through. getPinBlock sorts the supportPinLen array in place and keeps its smallest and largest
 * value in pinLen.
 */
package com.pax.baselib.pinpad;

import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;
import com.pax.baselib.exception.GeneralException;
import com.pax.commonlib.convert.Convert;
import com.pax.commonlib.log.AppDebug;

public class PinPadExternalExtend {
    private static final String TAG = "PinPadExternalExtend";
    /**
     * Shared instance, created on the first getInstance call; the wrappers call natives through it
     * rather than through this.
     */
    private static PinPadExternalExtend pinPadExternalExtend;
    /**
     * Two bytes built by getPinBlock on each call: the smallest and largest allowed PIN length,
     * handed to the native getPinBlock.
     */
    private byte[] pinLen;
    /**
     * Allowed PIN lengths in any order; getPinBlock sorts it and uses only its first and last
     * entries, so the default gives the range 0 to 6.
     */
    private int[] supportPinLen = new int[]{0,4,6};
    private PinPadExternalExtend(){ }

    /**
     * Returns the same instance on every call after the first.
     */
    public static PinPadExternalExtend getInstance() {
        if (pinPadExternalExtend == null) {
            pinPadExternalExtend = new PinPadExternalExtend();
        }
        return pinPadExternalExtend;
    }

    /**
     * Write tmk
     * @param mode
     *            plaintext or ciphertext mode
     * @param ucDstKeyIdx
     *            tmk index
     * @param keyValue
     *            man component of tmk
     * @param checkValue
     *            check value of tmk
     * @throws PinPadException
     * @see IPinPad.KeyMode
     */
    public void writeTMK(IPinPad.KeyMode mode, byte ucDstKeyIdx, byte[] keyValue, byte[] checkValue)
            throws PinPadException, GeneralException {

        // A null key is rejected with code -2 before any structure is filled.
        if (keyValue == null) {
            throw new GeneralException(-2);
        }
        ST_KEY_INFO keyInfo = new ST_KEY_INFO();
        ST_KCV_INFO kcv_Info = new ST_KCV_INFO();

        // Plaintext mode uses source index 0; cipher mode uses source index 1 of source type 1,
        // the code the other overload uses for SrcKeyType.PED_TLK.
        keyInfo.ucSrcKeyIdx = 0;
        if (mode == IPinPad.KeyMode.CIPHER) {
            keyInfo.ucSrcKeyIdx = 1;
        }
        keyInfo.ucSrcKeyType = 1;
        keyInfo.ucDstKeyIdx = ucDstKeyIdx;
        // Destination type 2 is the code writeDesKey, writeMacKey and writePinKey use as their
        // source type.
        keyInfo.ucDstKeyType = 2;

        keyInfo.iDstKeyLen = keyValue.length;
        // If keyValue is longer than the structure's key buffer, System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(keyValue, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

        // The check buffer holds a length byte and then the check bytes: a 4-byte value {a,b,c,d}
        // becomes {4,a,b,c,d} with iCheckMode 1; a null or empty value sets iCheckMode 0.
        if (checkValue != null && checkValue.length > 0) {
            kcv_Info.aucCheckBuf[0] = (byte) checkValue.length;
            System.arraycopy(checkValue, 0, kcv_Info.aucCheckBuf, 1, checkValue.length);
            kcv_Info.iCheckMode = 1;
        } else {
            kcv_Info.iCheckMode = 0;
        }
        pinPadExternalExtend.writeMKey(keyInfo, kcv_Info);
    }

    /**
     * Same as the overload above, except the caller picks the source key type and, in cipher mode,
     * the source index.
     */
    public void writeTMK(IPinPad.KeyMode mode, byte ucDstKeyIdx, IPinPad.SrcKeyType srcKeyType, byte ucSrcKeyIdx, byte[] keyValue, byte[] checkValue)
            throws PinPadException, GeneralException {

        if (keyValue == null) {
            throw new GeneralException(-2);
        }
        ST_KEY_INFO keyInfo = new ST_KEY_INFO();
        ST_KCV_INFO kcv_Info = new ST_KCV_INFO();

        keyInfo.ucSrcKeyIdx = 0;
        // In plaintext mode ucSrcKeyIdx is ignored and index 0 is sent.
        if (mode == IPinPad.KeyMode.CIPHER) {
            keyInfo.ucSrcKeyIdx = ucSrcKeyIdx;
        }
        // A srcKeyType other than PED_TLK or PED_TMK leaves ucSrcKeyType unset here.
        if (srcKeyType == IPinPad.SrcKeyType.PED_TLK) {
            keyInfo.ucSrcKeyType = 1;
        } else if (srcKeyType == IPinPad.SrcKeyType.PED_TMK) {
            keyInfo.ucSrcKeyType = 2;
        }
        keyInfo.ucDstKeyIdx = ucDstKeyIdx;
        keyInfo.ucDstKeyType = 2;

        keyInfo.iDstKeyLen = keyValue.length;
        System.arraycopy(keyValue, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

        if (checkValue != null && checkValue.length > 0) {
            kcv_Info.aucCheckBuf[0] = (byte) checkValue.length;
            System.arraycopy(checkValue, 0, kcv_Info.aucCheckBuf, 1, checkValue.length);
            kcv_Info.iCheckMode = 1;
        } else {
            kcv_Info.iCheckMode = 0;
        }
        pinPadExternalExtend.writeMKey(keyInfo, kcv_Info);
    }

    /**
     * <p>Write des key</p>
     *
     * @param ucSrcKeyIdx src key index
     * @param ucDstKeyIdx dst key index
     * @param keyValue key value
     * @param checkValue key's check value
     * @param mode operation mode
     * @throws PinPadException
     * @throws GeneralException
     * @see IPinPad.EppWKeyMode
     */
    public void writeDesKey(byte ucSrcKeyIdx, byte ucDstKeyIdx, byte[] keyValue, byte[] checkValue, IPinPad.EppWKeyMode mode)
            throws PinPadException, GeneralException {
        // Unlike the MAC and PIN key writers, any non-empty length is accepted.
        if (keyValue == null || keyValue.length == 0) {
            throw new GeneralException(-2);
        }

        ST_KEY_INFO keyInfo = new ST_KEY_INFO();
        ST_KCV_INFO kcv_Info = new ST_KCV_INFO();

        keyInfo.ucSrcKeyIdx = ucSrcKeyIdx;
        keyInfo.ucSrcKeyType = 2;
        keyInfo.ucDstKeyIdx = ucDstKeyIdx;
        keyInfo.ucDstKeyType = 5; /* DES KEY */
        keyInfo.iDstKeyLen = keyValue.length;
        System.arraycopy(keyValue, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

        if (checkValue != null && checkValue.length > 0) {
            kcv_Info.aucCheckBuf[0] = (byte) checkValue.length;
            System.arraycopy(checkValue, 0, kcv_Info.aucCheckBuf, 1, checkValue.length);
            kcv_Info.iCheckMode = 1;
        } else {
            kcv_Info.iCheckMode = 0;
        }

        // The key's encryption mode goes to the native as a separate byte from getModeValue.
        writeWKey(keyInfo, kcv_Info, getModeValue(mode));
        AppDebug.i(TAG, "WRITE TDK OK");
    }

    /**
     * Maps the enum to the native mode byte; each decrypt code is its encrypt code with 0x80 set,
     * e.g. ENCRYPT_M16W8 0x03 and DECRYPT_M16W8 0x83. Constants without a case give 0xB3, and a
     * null mode throws NullPointerException at the switch.
     */
    private byte getModeValue(IPinPad.EppWKeyMode mode) {
        byte modeValue = (byte) 0xB3;
        switch (mode) {
            case ENCRYPT_M8W8:
                modeValue = 0x01;
                break;
            case DECRYPT_M8W8:
                modeValue = (byte) 0x81;
                break;
            case ENCRYPT_M16W8:
                modeValue = 0x03;
                break;
            case DECRYPT_M16W8:
                modeValue = (byte) 0x83;
                break;
            case ENCRYPT_M24W8:
                modeValue = 0x07;
                break;
            case DECRYPT_M24W8:
                modeValue = (byte) 0x87;
                break;
            case ENCRYPT_M16W16:
                modeValue = (byte) 0x33;
                break;
            case ENCRYPT_M24W16:
                modeValue = (byte) 0x73;
                break;
            case DECRYPT_M24W16:
                modeValue = (byte) 0xF3;
                break;
            case ENCRYPT_M24W24:
                modeValue = (byte) 0x77;
                break;
            case DECRYPT_M24W24:
                modeValue = (byte) 0xF7;
                break;
        }
        return modeValue;
    }

    /**
     * <p>Write mac key</p>
     *
     * @param ucSrcKeyIdx src key index
     * @param ucDstKeyIdx dst key index
     * @param keyValue key value
     * @param checkValue key's check value
     * @param mode operation mode
     * @throws PinPadException
     * @throws GeneralException
     * @see IPinPad.EppWKeyMode
     */
    public void writeMacKey(byte ucSrcKeyIdx, byte ucDstKeyIdx, byte[] keyValue, byte[] checkValue, IPinPad.EppWKeyMode mode) throws PinPadException, GeneralException {
        ST_KEY_INFO keyInfo = new ST_KEY_INFO();
        ST_KCV_INFO kcv_Info = new ST_KCV_INFO();

        // Only 8- or 16-byte MAC keys pass; the check runs after the structures are created but
        // before they are filled.
        if (keyValue == null || (keyValue.length != 8 && keyValue.length != 16)) {
            throw new GeneralException(-2);
        }

        int keyLen = keyValue.length;

        keyInfo.ucSrcKeyIdx = ucSrcKeyIdx;
        keyInfo.ucSrcKeyType = 2;
        keyInfo.ucDstKeyIdx = ucDstKeyIdx;
        keyInfo.ucDstKeyType = 4; /* MAC KEY */

        // The byte cast cannot change the value, since the length is 8 or 16.
        keyInfo.iDstKeyLen = (byte) keyLen;
        System.arraycopy(keyValue, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

        if (checkValue != null && checkValue.length > 0) {
            kcv_Info.aucCheckBuf[0] = (byte) checkValue.length;
            System.arraycopy(checkValue, 0, kcv_Info.aucCheckBuf, 1, checkValue.length);
            kcv_Info.iCheckMode = 1;
        } else {
            kcv_Info.iCheckMode = 0;
        }

        writeWKey(keyInfo, kcv_Info, getModeValue(mode));
        AppDebug.i(TAG, "WRITE　TAK OK");
    }

    /**
     * <p>Write pin key</p>
     *
     * @param ucSrcKeyIdx src key index
     * @param ucDstKeyIdx dst key index
     * @param keyValue key value
     * @param checkValue key's check value
     * @param mode operation mode
     * @throws GeneralException
     * @throws PinPadException
     * @see IPinPad.EppWKeyMode
     */
    public void writePinKey(byte ucSrcKeyIdx, byte ucDstKeyIdx, byte[] keyValue, byte[] checkValue, IPinPad.EppWKeyMode mode) throws GeneralException, PinPadException {
        ST_KEY_INFO keyInfo = new ST_KEY_INFO();
        ST_KCV_INFO kcv_Info = new ST_KCV_INFO();

        // Only 8- or 16-byte PIN keys pass, as in writeMacKey.
        if (keyValue == null || (keyValue.length != 8 && keyValue.length != 16)) {
            throw new GeneralException(-2);
        }

        int keyLen = keyValue.length;

        keyInfo.ucSrcKeyIdx = ucSrcKeyIdx;
        keyInfo.ucSrcKeyType = 2;
        keyInfo.ucDstKeyIdx = ucDstKeyIdx;
        // Destination type 3 differs from the MAC key's 4 and the DES key's 5.
        keyInfo.ucDstKeyType = 3;

        keyInfo.iDstKeyLen = (byte) keyLen;
        System.arraycopy(keyValue, 0, keyInfo.aucDstKeyValue, 0, keyInfo.iDstKeyLen);

        if (checkValue != null && checkValue.length > 0) {
            kcv_Info.aucCheckBuf[0] = (byte) checkValue.length;
            System.arraycopy(checkValue, 0, kcv_Info.aucCheckBuf, 1, checkValue.length);
            kcv_Info.iCheckMode = 1;
        } else {
            kcv_Info.iCheckMode = 0;
        }

        writeWKey(keyInfo, kcv_Info, getModeValue(mode));
        AppDebug.i(TAG, "WRITE　TPK OK");
    }

    /**
     * <p>calculate Cup mac</p>
     * @param cupKeyIdx index of cup mac key
     * @param data data to be calculated
     * @throws PinPadException
     * @throws GeneralException
     */
    public byte[] calcCupMac(byte cupKeyIdx, byte[] data) throws PinPadException, GeneralException {
        // For 20 bytes of data this gives 3 blocks covering bytes 0 to 23 of lstBuffer; for 16
        // bytes it also gives 3, and the third block is all padding zeros, which leave the XOR
        // unchanged.
        int days = data.length / 8 + 1; /* number of 8 byte blocks, zero padded */

        byte[] macBuffer = new byte[8];
        byte[] lstBuffer = new byte[data.length + 8];

        System.arraycopy(data, 0, lstBuffer, 0, data.length);

        // XORs every 8-byte block together, so macBuffer ends as the column-wise XOR of the padded
        // data.
        for (int i = 0; i < days; i++) {
            for (int j = 0; j < 8; j++) {
                macBuffer[j] = (byte) (macBuffer[j] ^ lstBuffer[i * 8 + j]);
            }
        }

        /* To encrypt macBuffer, length should be 16 byte */
        String strTmp1 = Convert.bcd2Str(macBuffer);
        byte[] bTmp1 = strTmp1.getBytes();
        // The hex text itself, not the 8 raw bytes, is what the native MAC call receives, with its
        // character count as the length.
        int retLen = strTmp1.length();

        // Mode 0x03 is the code calcMac's enum overload uses for EPP_ENCRYPT_TDES_KEY16.
        byte[] bTmp2 = pinPadExternalExtend.getMac(cupKeyIdx, bTmp1, retLen, (byte) 0x03);
        String strTmp2 = Convert.bcd2Str(bTmp2);
        // Keeps the first 8 hex characters of the native result, so the returned 8 bytes are ASCII
        // text, not binary MAC bytes.
        strTmp2 = strTmp2.substring(0, 8);

        return strTmp2.getBytes();
    }

    /**
     * Passes ucMode to the native unchanged, for codes the MacMode enum does not cover.
     */
    public byte[] calcMac(byte ucKeyIdx, byte[] input, byte ucMode)
            throws PinPadException {
        byte[] output;
        output = pinPadExternalExtend.getMac(ucKeyIdx, input, input.length, ucMode);
        return output;
    }

    /**
     * calculate mac
     * @param ucKeyIdx Index of key for calculating mac.
     * @param input Data to be calculated.
     * @param mode Operation algorithm.
     * @return Mac.
     * @throws PinPadException
     * @see IPinPad.MacMode
     */
    public byte[] calcMac(byte ucKeyIdx, byte[] input, IPinPad.MacMode mode) throws PinPadException {
        byte[] output;
        byte iMode;
        // Maps the enum to codes 1, 3 and 7; any other constant returns null without calling the
        // native.
        switch (mode) {
            case EPP_ENCRYPT_DES:
                iMode = 1;
                break;
            case EPP_ENCRYPT_TDES_KEY16:
                iMode = 3;
                break;
            case EPP_ENCRYPT_TDES_KEY24:
                iMode = 7;
                break;
            default:
                return null;
        }
        output = pinPadExternalExtend.getMac(ucKeyIdx, input, input.length, iMode);
        return output;
    }

    /**
     * <p>calculate des data</p>
     *
     * @param ucKeyIdx index of the key
     * @param input data to be calculated
     * @param mode operation algorithm
     * @throws PinPadException
     * @see IPinPad.DesMode
     */
    public byte[] calcDes(byte ucKeyIdx, byte[] input, IPinPad.DesMode mode) throws PinPadException {
        byte iMode;
        // Decrypt codes are the encrypt codes with 0x80 set, the same values getModeValue gives
        // for the M8W8, M16W8 and M24W8 modes; any other constant returns null.
        switch (mode) {
            case EPP_ENCRYPT_DES:
                iMode = 1;
                break;
            case EPP_DECRYPT_DES:
                iMode = (byte) 0x81;
                break;
            case EPP_ENCRYPT_TDES_KEY16:
                iMode = 3;
                break;
            case EPP_DECRYPT_TDES_KEY16:
                iMode = (byte) 0x83;
                break;
            case EPP_ENCRYPT_TDES_KEY24:
                iMode = 7;
                break;
            case EPP_DECRYPT_TDES_KEY24:
                iMode = (byte) 0x87;
                break;
            default:
                return null;
        }
        byte[] output;
        int ulDataLen;
        ulDataLen = input.length;
        output = pinPadExternalExtend.calcDes(ucKeyIdx, input, ulDataLen, iMode);
        return output;
    }

    /**
     * Get pin block.
     *
     * @param pan card number
     * @param timeout timeout in units of 100 ms.
     * @param ucKeyIdx the index of the key.
     * @param mode mode
     * @throws PinPadException
     */
    public byte[] getPinBlock(String pan, int timeout, byte ucKeyIdx, IPinPad.PinAlgoMode mode) throws PinPadException {
        int getPinMode;
        // Constants without a case fall back to mode 0x01.
        switch (mode) {
            case EPP16ANSIX98:
                getPinMode = 0x31;//49
                break;
            case EPP24ANSIX98:
                getPinMode = 0x71;//113
                break;
            case EPPTDESANSIX98:
                getPinMode = 0x04;
                break;
            case EPPANSIX92:
                getPinMode = 0x02;//2
                break;
            case EPP16ANSIX92:
                getPinMode = 0x32;//50
                break;
            case EPP24ANSIX92:
                getPinMode = 0x72;//114
                break;
            default:
                getPinMode = 0x01;//1
                break;
        }
        // Sorts supportPinLen ascending in place with an XOR swap, which is correct because i and
        // j always differ; {6,0,4} becomes {0,4,6}. This reorders the array passed to
        // setSupportPinLen.
        for(int i=0; i<supportPinLen.length; i++){
            for(int j=i+1; j<supportPinLen.length; j++){
                if(supportPinLen[i]>supportPinLen[j]){
                    supportPinLen[i] ^= supportPinLen[j];
                    supportPinLen[j] = supportPinLen[i] ^ supportPinLen[j];
                    supportPinLen[i] ^= supportPinLen[j];
                }
            }
        }
        // An empty supportPinLen throws ArrayIndexOutOfBoundsException here, and values above 127
        // wrap when cast to byte.
        pinLen = new byte[]{(byte) supportPinLen[0], (byte) supportPinLen[supportPinLen.length-1]};
        // timeout is in units of 100 ms and is multiplied to milliseconds, so 300 becomes 30000;
        // the PAN is encoded with the platform default charset.
        byte[] output = pinPadExternalExtend.getPinBlock(ucKeyIdx, pinLen, pan.getBytes(), (byte) getPinMode, timeout * 100);
        return output;
    }

    /**
     * Stores the caller's array itself, so later getPinBlock calls sort that array.
     */
    public void setSupportPinLen(int[] supportPinLen) {
        this.supportPinLen = supportPinLen;
    }

    /**
     * Native entry points bound by the static block; the private ones are reached only through the
     * public wrappers in this class.
     */
    private native void writeMKey(ST_KEY_INFO key_info, ST_KCV_INFO kcv_info);

    private native void writeWKey(ST_KEY_INFO key_info, ST_KCV_INFO kcv_info, byte ucModel);

    private native byte[] getMac(byte ucKeyIdx, byte[] input, int dataLen, byte iMode);

    private native byte[] calcDes(byte keyIndx, byte[] inData, int inDataLen, byte iMode);

    private native byte[] getPinBlock(byte keyIdx, byte[] pinLenIn, byte[] pszPAN, byte algoMode, int timeout);

    public native byte scrClrLine(byte lineNo);

    private native byte[] inputString(byte ucMode, byte ucMinLen, byte ucMaxLen);

    private native byte srcPrint(byte ucFlags, byte ucFontSize, byte[] psData);

    static {
        // Runs at class initialization, before getInstance can return, so the natives are bound
        // before any wrapper calls them; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("paxapi");
        System.loadLibrary("pinpad");
    }

    /**
     * A null string is ignored; otherwise a NUL terminator is appended so the native receives a
     * terminated byte string in the default charset.
     */
    public void srcPrint(byte ucFlags, byte ucFontSize, String output) {
        if(output == null){
            return ;
        }
        srcPrint(ucFlags, ucFontSize, (output + "\0").getBytes());
    }

    public String inputStr(byte ucMode, byte ucMinLen, byte ucMaxLen)
            throws PinPadException {
        // A null result from the native is passed on as null; other bytes are decoded with the
        // platform default charset.
        byte[] outData = inputString(ucMode, ucMinLen, ucMaxLen);
        return outData!=null?new String(outData):null;
    }
}

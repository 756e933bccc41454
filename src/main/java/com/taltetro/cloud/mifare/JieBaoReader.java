/*
 * Handles MIFARE Classic cards through Android's NFC API, keeping a member number in block 8 of
 * sector 2 and managing that sector's key A. init reports whether NFC is present and enabled.
 * connectedCard must then bind a discovered Tag before any read, write or authentication, and
 * close releases it. Issuing or wiping a card first authenticates sector 2 with key A, trying the
 * stored RFRWPASS password and then fallback keys. changePassword rewrites the key in the sector
 * trailer, block 11. Toasts report both status and failures.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.cards.Utility;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.IOException;

/**
 * 针对捷宝读写器读写S50M1卡的操作
 */
public class JieBaoReader {

    /**
     * These are the status codes from initNFC; init compares against the raw values 0 and 2.
     */
    public static final int OK = 1;
    public static final int NOTOPENNFC = 2;
    public static final int NONFC = 0;

    private static final String TAG = "nfcreader";

    private NfcAdapter nfcAdapter;
    private Context mContext;
    private MifareClassic mifareClassic;
    private byte[] buffer = new byte[] {};

    public JieBaoReader(Context mContext) {
        this.mContext = mContext;
    }

    private int initNFC(){
        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        int nfcAble;
        if (nfcAdapter == null) {
            nfcAble = JieBaoReader.NONFC;
        } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            nfcAble = JieBaoReader.NOTOPENNFC;
        } else {
            nfcAble = JieBaoReader.OK;
        }

        return nfcAble;
    }

    /**
     * Returns "1" when NFC is ready. Otherwise it returns the same message it shows as a long
     * Toast, so callers must compare the result with "1".
     */
    public String init(){
        int nfcAble = initNFC();
        String nfcStatus;

        if (nfcAble == 0){
            nfcStatus = "该设备没有NFC功能，请手动输入手机号/会员号";
            Toast.makeText(mContext, "该设备没有NFC功能，请手动输入手机号/会员号", Toast.LENGTH_LONG).show();
        }else if (nfcAble == 2){
            nfcStatus = "NFC功能未打开，请在系统设置中启用";
            Toast.makeText(mContext, "NFC功能未打开，请在系统设置中启用", Toast.LENGTH_LONG).show();
        }else{
            nfcStatus = "1";

        }
        return nfcStatus;
    }


    public void recyle()
    {
        // The 16 spaces and the password are both fixed here, before the confirmation dialog
        // appears, not when the user clicks.
        final byte[] bData = addSpaceData(" ").getBytes();
        final String password = getPassword();

        ShowAlertMessage.showOkeyDialog(mContext, R.string.tip_recycle_member_card_msg, 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Authentication runs only after the user confirms, so the card must still be
                // connected at that moment.
                if (!isVerfyCard(password)) {
                    Toast.makeText(mContext, "抹卡失败", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    mifareClassic.writeBlock(8, bData);
                    Toast.makeText(mContext, "抹卡成功", Toast.LENGTH_LONG).show();
                }catch (IOException e){
                    e.printStackTrace();
                    Toast.makeText(mContext, "抹卡失败", Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    private String getPassword()
    {
        CloudUtil cloudUtil = new CloudUtil(mContext);
        String password = cloudUtil.GetUserData("RFRWPASS");

        return password;
    }
    /*
     * 是否验证成功的卡
     */
    public boolean isVerfyCard(String password) {
        return verifyPinMemory(password);
    }

    /**
     * 验证扇区2的密码A：依次尝试给定密码、000000000000、FFFFFFFFFFFF
     */
    private boolean verifyPinMemory(String password) {
        boolean authKeyA = false;
        // An empty or wrong-length password is replaced by the second fallback string, and the
        // first two attempts then use the same key.
        if (TextUtils.isEmpty(password) || password.length() != 12) {
            password = "000000000000";
        }
        byte[] byPassword = Utility.Str2Bcd(password);
        byte[] bPassword = Utility.Str2Bcd("000000000000");
        // An IOException on any attempt skips the remaining keys and leaves authKeyA false, which
        // still shows the error Toast below.
        try {
            authKeyA = mifareClassic.authenticateSectorWithKeyA(2, byPassword);
            Log.e(TAG, "password=***" + "---------------------authKeyA=" + authKeyA);
            if (!authKeyA) {
                authKeyA = mifareClassic.authenticateSectorWithKeyA(2, bPassword);
                Log.e(TAG, "defauPassword=000000000000" + "---------------------authKeyA=" + authKeyA);
            }
            if (!authKeyA) {
                authKeyA = mifareClassic.authenticateSectorWithKeyA(2, MifareClassic.KEY_DEFAULT);
                Log.e(TAG, "password=FFFFFFFFFFFF" + "---------------------authKeyA=" + authKeyA);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!authKeyA) {
            Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
        }
        return authKeyA;
    }

    /**
     * 发卡
     *
     * @param memberNo
     */
    public void generateCard(final String memberNo) {
        // writeBlock requires exactly 16 bytes, so memberNo must fit in 16 single-byte characters;
        // addSpaceData pads but never trims.
        final byte[] bMemberNo = addSpaceData(memberNo).getBytes();

        final String password = getPassword();

        // Unlike recyle, authentication runs before the dialog. The block 8 write happens later,
        // on the button press, and relies on the sector still being authenticated.
        boolean isVerfyPin = isVerfyCard(password);

        if (!isVerfyPin) return;

        ShowAlertMessage.ShowAlertDialogOneBtn(mContext, mContext.getString(R.string.putKycard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mifareClassic.writeBlock(8, bMemberNo);
                    Toast.makeText(mContext, "发卡成功", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "-----发卡失败-----" + e.getMessage());
                    Toast.makeText(mContext, "发卡失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /**
     * Right-pads with spaces to 16 characters. For example, "12345" (5 characters) gets 11 spaces,
     * giving a length of 16. Strings of 16 or more characters come back unchanged.
     */
    public String addSpaceData(String strContent) {
        StringBuilder sb = new StringBuilder();
        sb.append(strContent);
        if (strContent.length() < 16) {
            for (int i = 0; i < 16 - strContent.length(); i++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Stores the MifareClassic that every other card method uses, so this must succeed before
     * them.
     */
    public boolean connectedCard(Tag tag) {
        if (tag == null) {
            Toast.makeText(mContext, "请重新放卡", Toast.LENGTH_SHORT).show();
            return false;
        }

        mifareClassic = MifareClassic.get(tag);
        if (mifareClassic == null) {
            Toast.makeText(mContext, "连接失败，请重新刷卡", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The handle is closed first so that connect always starts from a closed state when
            // the same tag comes back.
            mifareClassic.close();
            mifareClassic.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (!mifareClassic.isConnected()) {
            Toast.makeText(mContext, "连接失败，请重新刷卡", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        if (mifareClassic == null) {
            return false;
        }

        if (mifareClassic.getTag() == null) {
            return false;
        }
        return mifareClassic.isConnected();
    }

    /**
     * Returns the 16-byte block 8 on success. If readBlock throws, the 6-byte zero array is
     * returned instead, so a failed read shows up as length 6.
     */
    public byte[] readCardNumber() {
        byte[] bufferRead = new byte[6];

        try {
            bufferRead = mifareClassic.readBlock(8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bufferRead;
    }

    /*
    * 修改卡密码
    */
    public boolean changePassword(String password) {
        byte[] bufferRead;
        // 读块11 得到密码所在
        try {
            // Block 11 is sector 2's trailer. In the MIFARE Classic layout, bytes 0-5 hold key A,
            // bytes 6-9 the access bits and bytes 10-15 key B.
            bufferRead = mifareClassic.readBlock(11);
            for (int i = 0; i < bufferRead.length; i++) {
                Log.i(TAG, "block11----------------keyAkeyB=" + bufferRead[i]);
            }
            String readStr = Utility.bytesToHexString(bufferRead);
            Log.i(TAG, "block11----------------keyAkeyB=" + readStr);
            byte[] hextobyte = Utility.hexStringToBytes(readStr);
            for (int i = 0; i < hextobyte.length; i++) {
                Log.i(TAG, "block11----------------hexStringToBytes=" + hextobyte[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        // 将读出来的数据中的密码数据修改为想要的密码
        byte[] byPassword = Utility.Str2Bcd(password);
        for (int u = 0; u < byPassword.length; u++) {
            bufferRead[u] = byPassword[u];
        }

        // 写入密码数据
        try {
            mifareClassic.writeBlock(11, bufferRead);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // 验证该块密码
        @SuppressWarnings("unused")
        boolean keyA = false;
        try {
            // Authenticating again with the new key confirms the write took effect, and that
            // result is what the method returns.
            keyA = mifareClassic.authenticateSectorWithKeyA(2, byPassword);
            Log.i(TAG, "++++++++++++++++keyA=" + keyA);
            return keyA;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Does nothing if connectedCard never obtained a MifareClassic.
     */
    public void close() {
        if (mifareClassic != null) {
            try {
                mifareClassic.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

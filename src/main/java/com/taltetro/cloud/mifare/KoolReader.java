/*
 * Drives a contactless card device through the native ContactlessInterface to issue, read and wipe
 * a member number held in sector 2 of a Mifare card. getKoolReader hands out one shared instance,
 * and only when the system parameter "isKoolpos" is "1"; the constructor opens the device, and
 * bOpenFlag then gates every card operation. search() starts a background poll thread that
 * forwards each card event to memberQueryHandler as a KOOL_READ message. The write, read and
 * recycle paths authenticate with the stored "RFRWPASS" key or the default all-F key, then move a
 * 16-byte block. close() undoes the open and the search and releases the shared instance.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.calmero.jni.ContactlessEvent;
import cn.calmero.jni.ContactlessInterface;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.cards.Utility;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.nio.ByteBuffer;

public class KoolReader {

    private static final String LOG_TAG = "[NfcMifareActivity]";

    /**
     * Set only by openContactlessCard from the result of ContactlessInterface.open(); while false,
     * search, verifyCard, writeMifare, readMifare and stopSearch return at once.
     */
    private boolean bOpenFlag = false;
    private int iSectorId = 2;             // sector number for read, write
    private int iBlockId = 0;              // block number for read, write
    private Context mContext;

    private static final int KOOL_READ = 0x84;
    private Handler memberQueryHandler;

    /**
     * Volatile so that close() on one thread can end the poll loop running on the search thread.
     */
    private volatile boolean searchingRun;
    private boolean dialogRun;
    private Thread thread;
    private static KoolReader reader;
    private Thread thad;

    /**
     * Reuses the cached instance and rebinds its context and handler to the caller's. A new one is
     * only built when "isKoolpos" is "1"; otherwise null is returned, so callers must null-check.
     */
    public static KoolReader getKoolReader(Context context, Handler memberQueryHandler) {
        if (reader == null) {
            String poskoolpos = DbSQLite.GetSysParm("isKoolpos", "0");
            if (poskoolpos.equalsIgnoreCase("1")) {
                reader = new KoolReader(context, memberQueryHandler);
            } else {
                return null;
            }
        } else {
            reader.mContext = context;
            reader.memberQueryHandler = memberQueryHandler;
        }
        return reader;
    }

    /**
     * Opens the device only under the same "isKoolpos" check as getKoolReader, so a directly built
     * instance can have bOpenFlag false.
     */
    public KoolReader(Context context, Handler memberQueryHandler) {
        this.mContext = context;
        this.memberQueryHandler = memberQueryHandler;
        String poskoolpos = DbSQLite.GetSysParm("isKoolpos", "0");
        if (poskoolpos.equalsIgnoreCase("1")) {
            openContactlessCard();
        }
    }


    /**
     * To open some device for contactless card
     */
    public void openContactlessCard() {
        int iRet = ContactlessInterface.open();
        if (iRet < 0) {
            bOpenFlag = false;
        } else {
            bOpenFlag = true;
        }
    }

    /**
     * To listen the touch card event
     */
    public void search() {

        if (!bOpenFlag) {
            return;
        }

        int iRet;
        // Ends any earlier target search before a new one starts, so repeated calls don't stack
        // searches.
        ContactlessInterface.searchTargetEnd();

        searchingRun = true;
        // A live poll thread is reused, so calling search() again starts at most one loop.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread() {
                public void run() {
                    while (searchingRun) {
                        ContactlessEvent event = new ContactlessEvent();
                        // searchingRun is checked again after the blocking poll returns, so an
                        // event that arrives just as close() clears the flag is dropped, not
                        // posted.
                        int iRet = ContactlessInterface.pollEvent(-1, event);
                        if (iRet >= 0 && searchingRun) {
                            NotifyEvent(event);
                        }
                    }
                }
            };
            thread.start();
        }

        // Arms the hardware search after the poll thread exists, so the first card event already
        // has a listener waiting for it.
        iRet = ContactlessInterface.searchTargetBegin(ContactlessInterface.CONTACTLESS_CARD_MODE_AUTO, 1, -1);
        if (iRet >= 0) {
            Log.i(LOG_TAG, "searchTargetBegin() succ");
        } else {
            Log.i(LOG_TAG, "searchTargetBegin() fail");
        }

    }

    /**
     * To receive message from the  listen card event of device
     *
     * @param eEventData the event of listen card
     */
    public void NotifyEvent(ContactlessEvent eEventData) {

        // 将从KoolPOS读到的数据返回给主线程
        Log.e("读卡 ", "传送过来了  内容正确 ");
        // Copies the event id, its length and its raw bytes into a Bundle, so the handler thread
        // reads its own copy of the fields and not the event object.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("nEventID", eEventData.nEventID);
        data.putInt("nEventDataLength", eEventData.nEventDataLength);
        data.putByteArray("arryEventData", eEventData.arryEventData);
        msg.setData(data);

        Log.e(LOG_TAG, "发送信息 ： ");
        msg.what = KOOL_READ;


        memberQueryHandler.sendMessage(msg);

    }

    /**
     * To verify the card whether it is legal card or not.
     */
    public Boolean verifyCard() {
        if (!bOpenFlag) {
            return false;
        }
        return verifyPinMemory();
    }

    /**
     * To verify the pin of memory card
     *
     * @return if the pin of memory card is legal, it will return true, else return false
     */
    public boolean verifyPinMemory() {
        CloudUtil cloudUtil = new CloudUtil(mContext);
        String pwdpass = cloudUtil.GetUserData("RFRWPASS");
        byte[] pin = null;
        // A stored key counts only if it is exactly 12 hex digits (6 bytes); anything else falls
        // back to "FFFFFFFFFFFF".
        if (TextUtils.isEmpty(pwdpass) || pwdpass.length() != 12) {
            pin = Utility.Str2Bcd("FFFFFFFFFFFF");
        } else {
            pin = Utility.Str2Bcd(pwdpass);
        }
        int iRet = ContactlessInterface.verifyPinMifare(iSectorId, 0, pin, pin.length);
        // On failure the default key is tried as well, so a card that never had its key changed
        // still passes verification.
        if (iRet < 0) {
            byte[] initPin = Utility.Str2Bcd("FFFFFFFFFFFF");
            iRet = ContactlessInterface.verifyPinMifare(iSectorId, 0, initPin, initPin.length);
            if (iRet < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * To write data to the card.
     */
    public void writeMifare(final String memberNo) {
        if (!bOpenFlag) {
            return;
        }
        // The key is written to block 3 of the sector before the dialog asks for the card, so this
        // step runs against whatever card is on the reader at that moment.
        changePwd();

        ShowAlertMessage.ShowAlertDialogOneBtn(mContext, mContext.getString(R.string.putKycard), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                byte[] inData = Utility.Str2Bcd(memberNo);
                String memberNoStr = new String(memberNo);

                byte[] cardNo = null;

                // The member number is written as raw string bytes, zero-padded to the 16-byte
                // block. For example "12345" gives 5 ASCII bytes followed by 11 zero bytes. More
                // than 16 bytes makes ByteBuffer.put throw.
                cardNo = memberNoStr.getBytes();
                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                byteBuffer.put(cardNo);
                if (!write(iSectorId, iBlockId, byteBuffer.array())) {
                    Toast.makeText(mContext, "写数据失败！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "写数据成功！", Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
    }

    private void changePwd() {

        CloudUtil cloudUtil = new CloudUtil(mContext);
        //更换密码
        String pwd = cloudUtil.GetUserData("RFRWPASS");
        byte[] newPin = null;
        // Uses the same 12-digit check and default key as verifyPinMemory, so the key written here
        // matches what later verification tries first.
        if (TextUtils.isEmpty(pwd) || pwd.length() != 12) {
            pwd = "FFFFFFFFFFFF";
        }
        try {
            newPin = Utility.Str2Bcd(pwd);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        boolean iRet = write(iSectorId, 3, newPin);
        if (!iRet) {
            Toast.makeText(mContext, "修改密码失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean write(int SectorId, int BlockId, byte[] cardNo) {
        boolean flag;
        // Passes the array's own length as the size, and any negative native result counts as
        // failure.
        int iRet = ContactlessInterface.writeMifare(SectorId, BlockId, cardNo, cardNo.length);
        Log.d(LOG_TAG, "write result = " + iRet);
        if (iRet >= 0) {
            Log.i(LOG_TAG, "write succ");
            flag = true;
        } else {
            Log.i(LOG_TAG, "write fail");
            flag = false;
        }

        return flag;
    }

    /**
     * To read data from the card.
     */
    public String readMifare() {
        if (!bOpenFlag) {
            return "";
        }
        String strPrompt = null;
        // Undoes the zero padding used by writeMifare by copying bytes up to the first zero byte.
        // "12345" plus 11 zeros gives i = 5 and returns "12345".
        final byte[] cardNo = read(iSectorId, iBlockId);
        int cardLen = 16;
        int i = 0;
        byte[] tempNo = new byte[cardLen];
        while (i < cardNo.length && cardNo[i] != 0) {
            tempNo[i] = cardNo[i];
            i++;
        }
        // A block whose first byte is zero leaves strPrompt null, which is reported as a read
        // failure and returns "".
        if (i > 0) {
            strPrompt = new String(tempNo, 0, i);
            Log.i("RFID Read Raw Data", strPrompt);
        }


        if (null == strPrompt) {
            Toast.makeText(mContext, "读数据失败！", Toast.LENGTH_SHORT).show();
            return "";
        }
        return strPrompt;
    }

    /**
     * Stops at the first zero byte, so {0x1A, 0x00, 0x2B} gives "1A". A null array gives the text
     * "null".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "null";
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if ((b & 0xFF) == 0) {
                break;
            }
            hex.append(bitsToHex((b >> 4) & 0x0f));
            hex.append(bitsToHex(b & 0x0f));
        }
        return hex.toString();
    }

    /**
     * Maps one nibble to an upper-case hex digit, so 11 gives 'B'. Values outside 0..15 give '-'.
     */
    public static char bitsToHex(int bits) {
        if (bits >= 0 && bits <= 9) {
            return (char) (bits + '0');
        } else if (bits >= 10 && bits <= 15) {
            return (char) (bits + 'A' - 10);
        }
        return '-';
    }

    private byte[] read(int SectorId, int BlockId) {

        byte[] inData = new byte[16];

        // The buffer is returned whatever iRet is; outputMessage only feeds the log line.
        int iRet = ContactlessInterface.readMifare(SectorId, BlockId, inData, 16);
        String outputMessage = null;
        if (iRet >= 0) {
            for (int i = 0; i < 16; i++) {
                outputMessage += " " + (int) inData[i];
            }
            outputMessage = getFormatString(inData);
        }
        Log.i(LOG_TAG, "ReadMemory " + outputMessage + ", result = " + iRet);

        return inData;
    }

    public String getFormatString(byte[] data) {
        // Format data as hex separated by spaces
        String formatString = "";
        for (byte byeData : data) {
            // Two upper-case hex digits and a space per byte, trailing space included: {0x0A,
            // (byte) 0xFF} gives "0A FF ".
            formatString += String.format("%02X ", byeData);
        }

        return formatString;
    }

    public void close() {
        // The device is closed before stopSearch runs. stopSearch still sees bOpenFlag true here,
        // because the flag is cleared only afterwards.
        if (bOpenFlag) {
            ContactlessInterface.close();
        }
        stopSearch();
        bOpenFlag = false;
        // The shared instance is cleared only if it is this one, so closing a separately built
        // reader leaves getKoolReader's cache intact.
        if (reader == this) {
            reader = null;
        }
        searchingRun = false;
        dialogRun = false;
        if (thread != null) {
            // Each step is in its own try, so a throw from interrupt() or stop() does not skip the
            // rest of the cleanup.
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                thread.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            thread = null;
        }

        if (thad != null) {
            try {
                thad.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                thad.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            thad = null;
        }
    }

    public void stopSearch() {
        if (!bOpenFlag) {
            return;
        }

        // Cancelling the poll first wakes the pollEvent call blocked on the search thread, then
        // the target search is ended.
        ContactlessInterface.cancelPoll();
        ContactlessInterface.searchTargetEnd();
    }

    public void recyle() {
        ShowAlertMessage.showOkeyDialog(mContext, R.string.tip_recycle_member_card_msg, 2,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recycling runs only after the card accepts the stored or default key.
                        // The key goes back to "FFFFFFFFFFFF" first, and the data block is zeroed
                        // only if that write succeeds.
                        if (verifyCard()) { //检测密码是否正确
                            //恢复密码
                            byte[] newPin = null;

                            try {
                                newPin = Utility.Str2Bcd("FFFFFFFFFFFF");
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            boolean iRet = write(iSectorId, 3, newPin);
                            if (!iRet) {
                                Toast.makeText(mContext, mContext.getString(R.string.recylefail), Toast.LENGTH_SHORT).show();
                            } else {

                                // An empty string in a 16-byte buffer writes 16 zero bytes, which
                                // readMifare then treats as an empty card.
                                byte[] cardNo = "".getBytes();
                                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                                byteBuffer.put(cardNo);
                                if (!write(iSectorId, iBlockId, byteBuffer.array())) {
                                    Toast.makeText(mContext, mContext.getString(R.string.recylefail), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.recylesuccess), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            ShowAlertMessage.ShowAlertDialog(mContext, mContext.getString(R.string.pwdWrong), Toast.LENGTH_SHORT);
                        }
                    }
                }, false);
    }

    public byte[] bytesFroi98imHex(String strIn, int max) throws Throwable {
        // Returns the whole backing array of max bytes, with unfilled bytes left zero: "1A 2B"
        // with max 4 gives {0x1A, 0x2B, 0, 0}. More than max pairs makes put throw.
        ByteBuffer bsrc = ByteBuffer.allocate(max);
        char[] in = strIn.toCharArray();

        byte out = 0;

        for (int i = 0; i < in.length; i++) {
            // A space is skipped only where a pair would start. A space inside a pair, as in "1
            // A", reaches valueFromHex and throws.
            if (in[i] == ' ')
                continue;
            // An odd digit left at the end has no partner, so the whole conversion fails.
            if ((i + 1) >= in.length) {
                throw new Exception("failed to convert hex string.");
            }

            char highChar = in[i];
            char nextChar = in[++i];
            out = (byte) (this.valueFromHex(highChar) * 16 + this.valueFromHex(nextChar));
            bsrc.put(out);
        }

        byte[] b = null;
        if (bsrc.hasArray()) {
            b = bsrc.array();
        }
        return b;
    }

    /**
     * Accepts both cases of hex letter: 'b' and 'B' both give 11. Any other character throws.
     */
    public int valueFromHex(char c) throws Exception {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else {
            throw new Exception("failed to convert hex.");
        }
    }

}

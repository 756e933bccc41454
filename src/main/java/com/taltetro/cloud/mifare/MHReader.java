/*
 * Runs a USB Mifare reader through the HCRFU library to issue, read and clear a member number
 * stored in block 8, with the sector key in trailer block 11. initUsbDevice must first find a
 * supported, permitted device and set myReader and the shared fd. operate() then records the
 * operation type and data and calls authCard, which resets the reader, selects the card and
 * authenticates on a background thread. The result comes back to the han handler, which on success
 * runs readCard, writeCard or clearCard according to OType. Read results go to the caller's
 * handler as message 10, and failures and outcomes are shown in dialogs.
 */
package com.taltetro.cloud.mifare;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.HCRFU.Reader;
import com.HCRFU.ReaderAndroidUsb;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.HashMap;
import java.util.Iterator;

public class MHReader {
    public Reader myReader;
    /**
     * Static, so the reader and the descriptor from hc_init are shared by all instances; fd stays
     * -1 until an init succeeds.
     */
    public static ReaderAndroidUsb readerAndroidUsb;
    public static long fd = -1;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbDevice device;
    private UsbDeviceConnection usbconn;
    private Boolean hasDevice = false;
    private Context mContext;
    private Handler hander;
    private static MHReader reader;
    private static final int EMPTY_SERVCER = 1200;
    UsbManager manager;
    /**
     * Written by operate and read later by han once authentication succeeds: 1 read, 2 write, 3
     * clear.
     */
    private int OType = 0;
    private String cardNo = "";
    private final int Block = 0;
    private final int section = 2;


    /**
     * The permission broadcast is built once here and reused by each requestPermission call in
     * initUsbDevice.
     */
    public MHReader(Context context, Handler result) {
        this.mContext = context;
        this.hander = result;
        this.mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    /**
     * 检查连接的设备是否是目标设备
     *
     * @param device 外接Usb设备
     * @return 如果支持就返回true，否则返回false
     */
    public static boolean isSupported(UsbDevice device) {
        // Matches only one vendor and product id pair.
        int vid = device.getVendorId();
        int pid = device.getProductId();

        if (vid == 4292 && pid == 33485)
            return true;
        else
            return false;
    }

    /**
     * 初始化USB设备
     *
     * @return 返回0说明读卡器已连接上，否则返回1或初始化失败时的返回值
     */
    public int initUsbDevice() {
        manager = (UsbManager) mContext
                .getSystemService(Context.USB_SERVICE);
        // Stays 1 when no supported device is found or permission still has to be granted; the
        // caller must call again after the user grants access.
        int nStep = 1;
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        Boolean returnFlag = false;
        while (!returnFlag && deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            if (ReaderAndroidUsb.isSupported(usbDevice)) {
                // Requesting permission does not wait, so that device is skipped on this pass and
                // the loop moves on to the next one.
                if (!manager.hasPermission(usbDevice)) {
                    manager.requestPermission(usbDevice, mPermissionIntent);
                } else {
                    readerAndroidUsb = new ReaderAndroidUsb(manager);
                    try {
                        // A non-negative result is kept as fd and reported as 0. A negative result
                        // is left in nStep, so with no later success the last failing hc_init
                        // value is returned.
                        nStep = (int) readerAndroidUsb.hc_init(usbDevice);
                        if (nStep >= 0) {
                            myReader = readerAndroidUsb;
                            fd = nStep;
//							返回 0 说明读卡器已连接上
                            nStep = 0;
                            returnFlag = true;
                        } else {
                            continue;
                        }
                    } catch (Exception localException) {
                        continue;
                    }
                }
            }
        }
        return nStep;
    }

    /**
     * 对外的操作卡片的方法，从这里开始读卡 写卡 清除卡片数据
     *
     * @param oType      操作类型
     * @param information 需要写的数据，如果不是写的话，进行读取操作的话传NULL
     */
    public void operate(int oType, String information) {
        // OType and cardNo are stored before the null check, so they are already set when the
        // authentication result reaches han.
        OType = oType;
        this.cardNo = information;
        if (myReader == null)
            return;
        authCard(oType);
    }

    /**
     * 写卡
     *
     * @param information 写卡信息
     */
    public void writeCard(String information) {
        String changedData = changeData(information);
        int iResult = 1;
        try {
            // The member number goes to block 8 first; the trailer with the key is written only if
            // that succeeds, and the success dialog needs both writes to return 0.
            iResult = this.myReader.rf_write(fd, 8, changedData);
            if (iResult == 0) {
                CloudUtil cloudUtil = new CloudUtil(mContext);
                String pwd = cloudUtil.GetUserData("RFRWPASS");//读取参数
                if (TextUtils.isEmpty(pwd) || pwd.length() != 12) {
                    pwd = "FFFFFFFFFFFF";
                }
                // The 12-digit key fills the first 6 bytes of the 32-digit trailer, and the fixed
                // 20-digit suffix fills the rest.
                pwd = pwd + "FF078069FFFFFFFFFFFF";
                iResult = myReader.rf_write(fd, 11, pwd);
                if (iResult == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "发卡成功", 1);
                }
            } else {
                ShowAlertMessage.ShowAlertDialog(mContext, "写卡失败", 1);
            }
        } catch (Exception e) {
            ShowAlertMessage.ShowAlertDialog(mContext, "写卡失败" + e.getMessage(), 1);

        }

    }

    /**
     * 要写入的Information数据变形，最前面添1，补0
     */
    private static String changeData(String information) {
        // Adds a marker "1", then puts zeros in front until the length is 32. "12345" becomes
        // "112345", then 26 zeros plus that string.
        information = "1" + information; // 卡号前面加1，再在最前面补0到32位

        while (true) {
            information = "0" + information;
            if (information.length() == 32) break;
        }

        return information;
    }

    /**
     * 读卡
     */
    public void readCard() {
        int iResult = 1;
        try {
            iResult = this.myReader.rf_read(fd, 8);
            if (iResult == 0) {
                String data = myReader.getCardData();
                // All 32 zero digits is what clearCard leaves, so it is reported as an unissued
                // card and nothing goes to the handler.
                if (data.equals("00000000000000000000000000000000")) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "卡内容为空，请先发卡", 1);
                    return;
                }
                // Message 10 carries the decoded member number to the handler given to the
                // constructor.
                String result = getchangeData(data);
                Message msg = hander.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                hander.sendMessage(msg);
            } else {
                ShowAlertMessage.ShowAlertDialog(mContext, "读卡失败", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowAlertMessage.ShowAlertDialog(mContext, "读卡失败" + e.getMessage(), 1);
        }
    }

    /**
     * 清卡
     */
    public void clearCard() {
        int iResult = 1;
        try {
            // Zeros the data block first, then rewrites the trailer with the default all-F key so
            // the card can be issued again.
            iResult = this.myReader.rf_write(fd, 8, "00000000000000000000000000000000");
            if (iResult == 0) {
                iResult = myReader.rf_write(fd, 11, "FFFFFFFFFFFFFF078069FFFFFFFFFFFF");
                if (iResult == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "抹卡成功", 1);
                }
            } else {
                ShowAlertMessage.ShowAlertDialog(mContext, "抹卡失败", 1);
            }
        } catch (Exception e) {
            ShowAlertMessage.ShowAlertDialog(mContext, "抹卡失败" + e.getMessage(), 1);

        }
    }

    /**
     * 取得真正的卡数据，去掉前导0和标志位1
     */
    private static String getchangeData(String information) {
        // Drops leading characters until the rest no longer starts with "0", then drops the "1"
        // marker. With the example from changeData, the 26 zeros and the first "1" go, leaving
        // "12345". At least one leading zero is assumed.
        while (true) {
            information = information.substring(1, information.length());

            if (information.startsWith("0")) continue;
            information = information.substring(1, information.length());
            break;
        }

        return information;
    }

    public void authCard(final int flag) {

        try {
            // The pause and the progress bar run on the calling thread; only the card steps below
            // run on the background thread.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ProgressBarUtil.showBar(mContext, "正在验证,请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iResult = 0;
                try {
                    myReader.rf_reset(fd, 10);
                    if (myReader.rf_card(fd, 1) == 0) {

                        // 发卡时使用初始密码FFFFFFFFFFFF，其余操作使用保存的密码
                        String password = "FFFFFFFFFFFF";
                        // Issuing (flag 2) authenticates with the default key, because a blank
                        // card still has it; reading and clearing use the stored key, or the
                        // default one if none is valid.
                        if (flag != 2) {
                            CloudUtil cloudUtil = new CloudUtil(mContext);
                            password = cloudUtil.GetUserData("RFRWPASS");
                            if (TextUtils.isEmpty(password) || password.length() != 12) {
                                password = "FFFFFFFFFFFF";
                            }
                        }
                        // Authenticates block 8 with the chosen key. The outcome is posted to han
                        // as message 1 or 2, because dialogs and the follow-up card work are
                        // handled by han rather than this worker thread.
                        iResult = myReader.rf_authentication_key(fd, 0, 8, password.toString());
                        if (iResult == 0) {
                            Message msggg = han.obtainMessage();
                            msggg.what = 1;
                            han.sendMessage(msggg);
                        } else {
                            Message msggg = han.obtainMessage();
                            msggg.what = 2;
                            msggg.obj = "认证失败或者卡数据为空";
                            han.sendMessage(msggg);
                            return;
                        }
                    } else {
                        Message msggg = han.obtainMessage();
                        msggg.what = 2;
                        msggg.obj = "打开卡片失败，请把卡放在读卡器上";
                        han.sendMessage(msggg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msggg = han.obtainMessage();
                    msggg.what = 2;
                    msggg.obj = "卡认证失败" + e.getMessage();
                    han.sendMessage(msggg);
                }
            }

        }).start();
    }

    /**
     * Every message first dismisses the progress bar started in authCard, then shows the error or
     * runs the stored operation.
     */
    private Handler han = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case EMPTY_SERVCER:
                    ShowAlertMessage.ShowAlertDialog(mContext, "请先连接设备!", 1);
                    break;
                case 2:

                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString(), 1);

                    break;
                case 1:

                    // Any OType other than 1, 2 or 3 falls through with no action.
                    if (OType == 1) readCard();

                    else if (OType == 2) writeCard(cardNo);

                    else if (OType == 3) clearCard();

                    break;

                default:
                    break;

            }

        }

    };

    /**
     * hc_exit is called with 0, not with the stored fd.
     */
    public void stop() {
        if (myReader != null)
            myReader.hc_exit(0);
    }
}

/*
 * Finds a USB device whose vendor and product IDs match the constructor arguments, takes its first
 * interface and that interface's bulk endpoints, then gets permission and opens a connection that
 * claims the interface. Permission is either already held, in which case the device is opened at
 * once, or asked of the user, and the broadcast receiver finishes the work later. The
 * isNeedOpenDevice flag decides whether that receiver opens the device or only posts
 * MESSAGE_GET_PERMISSION to the handler. The label methods build text commands with coordinates
 * scaled by mul, convert them through EscposUtil and push the bytes with bulkTransfer on the OUT
 * endpoint, so a connection must be open before SendData runs.
 */
package com.taltetro.cloud.pos.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.util.EscposUtil;
import com.taltetro.cloud.pos.util.SissLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

// USB打印类
public class USBPrinter extends PrintFunc {

    private String TAG = "USBPrinter";
    private UsbManager usbManager; // USB管理类
    private UsbDevice usbDevice = null; // USB设备类
    private UsbInterface interface1;// USB设备接口类
    private UsbDeviceConnection usbDeviceConnection; // USB连接通道类
    private UsbEndpoint epBulkIn, epBulkOut;// USB读取端点，写入端点
    private Handler handler;

    private Context context;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";  //用于USB权限的广播

    private boolean hasPermission = false;
    /**
     * Message codes posted to the optional handler: 1001 once permission is known to be granted,
     * 1002 when initPermission runs with no matching device.
     */
    public final static int MESSAGE_GET_PERMISSION = 1001;
    public final static int MESSAGE_CAN_NOT_FIND_DEVICE = 1002;
    /**
     * Compared against each attached device in enumerateDevice; both must match for the device to
     * be chosen.
     */
    private int vendorID;
    private int productID;

    //根据产品ID和厂商ID来同时初始化USB设备
    public USBPrinter(Context context, int productId, int vendorId) {
        super(context);
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.vendorID = vendorId;
        this.productID = productId;
        this.context = context;
        // The constructor runs the same chain as ConnectPrinter: find device, take interface, pick
        // endpoints, then permission and open; if no device matched, interface1 stays null and
        // nothing is opened.
        enumerateDevice(usbManager);
        getDeviceInterface();// 获得设备接口
        if (null != interface1) {
            assignEndpoint(interface1);// 分配端点
            requestPermission();
        }
    }

    //根据产品ID和厂商ID，和Handler来同时初始化USB设备
    public USBPrinter(Context context, int productId, int vendorId, Handler handler) {
        super(context);
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE); // 获取UsbManager
        this.context = context;
        this.handler = handler;
        this.vendorID = vendorId;
        this.productID = productId;
        enumerateDevice(usbManager);
        getDeviceInterface();// 获得设备接口
        if (null != interface1) {
            assignEndpoint(interface1);// 分配端点
            requestPermission();
        }
    }

    //初始化权限
    public void getPermission() {
        initPermission();
    }

    //获取USB权限的方法
    private void initPermission() {
        // Without a device there is nothing to ask permission for, so the handler is told and the
        // method returns.
        if (usbDevice == null) {
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_CAN_NOT_FIND_DEVICE);
            }
            return;
        }
        // 判断这个设备有没有权限使用
        if (!usbManager.hasPermission(usbDevice)) {
            // isNeedOpenDevice is not set here, so when the grant arrives the receiver posts
            // MESSAGE_GET_PERMISSION instead of opening the device.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        } else {
            //已经获取了USB权限，因此发送信息
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_GET_PERMISSION);
            }
        }
    }

    public boolean ishavePermission() {
        boolean bret = false;
        // False whenever no device was found, without asking UsbManager.
        if (usbDevice != null) {
            bret = usbManager.hasPermission(usbDevice);
        }
        return bret;
    }

    //枚举USB设备的方法
    //会将所有的USB设备全部都枚举出来
    private void enumerateDevice(UsbManager mUsbManager) {
        if (mUsbManager == null) {
            SissLog.Log("创建UsbManager失败，请重新启动应用！");
            return;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        if (!deviceList.isEmpty()) { // deviceList不为空
            System.out.println("deviceList is not null!");
            // 即当前设备是USB host（主机），其他设备为从机
            for (UsbDevice device : deviceList.values()) {
                int vendorId = device.getVendorId();
                int productId = device.getProductId();
                {
                    if (productID == productId && vendorID == vendorId) {
                        usbDevice = device;
                        SissLog.Log(TAG + "DeviceInfo: " + device.getVendorId() + " , " + device.getProductId());
                    }
                }
            }
        }
    }

    // 获得设备接口
    private void getDeviceInterface() {
        if (null != usbDevice) {
            Log.d(TAG, "interfaceCounts : " + usbDevice.getInterfaceCount());
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface intf = usbDevice.getInterface(i);
                // Only index 0 is stored; the loop continues over the other interfaces but only
                // logs. A device with no interfaces leaves interface1 unchanged.
                if (i == 0) { // 一般来说第一个Interface的端点数量为2，对应着两个端点：分别为UsbConstants.USB_DIR_OUT和UsbConstants.USB_DIR_IN
                    interface1 = intf;
                    SissLog.Log("成功获得设备接口:" + interface1.getId());
                }
            }
        } else {
            SissLog.Log("设备为空！");
        }
    }

    //分配端点，读取和写出
    private void assignEndpoint(UsbInterface mInterface) {
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            // Non-bulk endpoints are ignored; any bulk endpoint that is not OUT is taken as IN,
            // and a later endpoint of the same direction replaces an earlier one.
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) { // 批量类型
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) { // 输出
                    epBulkOut = ep;
                    SissLog.Log("Find the BulkEndpointOut,index:" + i + ",使用端点号：" + epBulkOut.getEndpointNumber());
                } else { // 输入
                    epBulkIn = ep;
                    SissLog.Log("Find the BulkEndpointIn:index:" + i + ",使用端点号：" + epBulkIn.getEndpointNumber());
                }
            }
        }
    }

    public boolean openDevice(UsbInterface mInterface) {
        boolean bret = false;
        if (mInterface != null) {
            UsbDeviceConnection conn = null;
            // 在open前判断是否有连接权限
            if (usbManager.hasPermission(usbDevice)) {
                conn = usbManager.openDevice(usbDevice);
            }

            if (null == conn) {
                return bret;
            }

            // The true argument forces the claim, detaching any kernel driver bound to the
            // interface; a failed claim closes the new connection so it is not left open.
            if (conn.claimInterface(mInterface, true)) {
                usbDeviceConnection = conn;
                if (usbDeviceConnection != null) {
                    SissLog.Log("open设备成功！");
                }
                final String mySerial = usbDeviceConnection.getSerial();
                System.out.println("设备serial number：" + mySerial);
                bret = true;
            } else {
                SissLog.Log("无法打开连接通道。");
                conn.close();
                bret= false;
            }
        }
        return bret;
    }


    // 用来判断用户是否允许应用获得访问USB设备的权限
    private void requestPermission() {

        try {
            // 保存打印头命令参数
            DbSQLite.SetSysParm("PrintHeadCom","29,33,1,d,29,33,0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (usbManager.hasPermission(usbDevice)) {
            // if has already got permission, just goto connect it
            openDevice(interface1);
        } else {
            // Set before the request so that the receiver, on a grant, opens the device itself
            // instead of only notifying the handler.
            isNeedOpenDevice = true;
            // this line will let android popup window, ask user whether to allow this app to have permission to operate this usb device
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    public boolean isNeedOpenDevice = false;// 被动方式，必须要点击过权限窗口
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // This usbDevice is the one named in the broadcast and shadows the field;
                    // openDevice still uses the field and interface1.
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            // call method to set up device communication
                            if (isNeedOpenDevice) {
                                openDevice(interface1);
                                isNeedOpenDevice = false;
                            } else {
                                //已经获取了USB权限，因此发送信息
                                if (handler != null){
                                    handler.sendEmptyMessage(MESSAGE_GET_PERMISSION);
                                    // The handler is cleared after the first notification, so
                                    // later grants post nothing.
                                    handler = null;
                                }
                            }
                            // 如果连接成功，那么要注销广播：避免广播的浪费
                            context.unregisterReceiver(mUsbReceiver);
                        }
                    } else {
                        SissLog.Log(TAG + "permission denied for device " + usbDevice);
                    }
                }
            }
        }
    };

    //连接打印机的方法
    @Override
    protected boolean ConnectPrinter() {
        // Closes any old connection first, then repeats the constructor's steps, so a printer
        // attached after construction can be found here.
        ClosePrinter();
        enumerateDevice(usbManager);// 枚举设备
        getDeviceInterface();// 获取设备接口
        if (null != interface1) {
            assignEndpoint(interface1);// 分配端点
            requestPermission();
        }
        // Returns true whatever happened above; when permission has to be asked, the device is
        // opened later in the receiver.
        return true;
    }

    //释放与打印机的连接
    @Override
    protected void ClosePrinter() {
        if (usbDeviceConnection != null) {
            usbDeviceConnection.close();
        }
    }

    @Override
    protected void SendData(byte[] sendBytes) {
        // 返回值小于0表示发送失败
        int ret = usbDeviceConnection.bulkTransfer(epBulkOut, sendBytes, sendBytes.length, 0);

        if (ret < 0) {
            SissLog.Log(TAG + "发送数据失败");
        } else {
            SissLog.Log(TAG + "发送数据成功");
        }

    }

    public void usbPrintLabel2(USBPrinter prt, int LabelX, int LabelY, int mul, ItemDisplay printItem, int needPrintCount) {
        try {
            int fs = mul;
            // Coordinates are label millimetres times mul. Example: LabelX 40, LabelY 30, mul 8
            // gives sx = 25*8 = 200 and sy = 22*8 = 176; the specification line then sits at sy
            // 176-56 = 120.
            int sx = (LabelX - 15) * fs;
            int sy = (LabelY - 8) * fs;
            String printString = "";
            printString = "TEXT " + sx + "," + sy + ",\"TSS24.BF2\",180,1,1," + "\"" + printItem.ItemName + "\"" + "\\n";
            sy = sy - fs * 7;
            printString = printString + "TEXT " + sx + "," + sy + ",\"TSS24.BF2\",180,1,1," + "\"" + printItem.Specification + "\"" + "\\n";
            // Continuing the example: fs1 = 120, fy = 0, fx = 200-176 = 24, so the unit name goes
            // at (24,0). The VIP price is placed 160 dots further at (-136,0), and the sale price
            // at (-96,120) in font "4".
            int fs1 = fs * 15;
            int fy = sy - fs1;
            int fx = sx - fs * 22;
            printString = printString + "TEXT " + fx + "," + fy + ",\"TSS24.BF2\",180,1,1," + "\"" + printItem.UnitName + "\"" + "\\n";
            fx = fx - fs * 20;
            printString = printString + "TEXT " + fx + "," + fy + ",\"TSS24.BF2\",180,1,1," + "\"" + printItem.VipPrice + "\"" + "\\n";
            printString = printString + "TEXT " + (fx + fs * 5) + "," + (fy + fs1) + ",\"4\",180,1,1," + "\"" + printItem.SalePrice + "\"" + "\\n";
            // Each "\\n" puts a backslash and an n into the string, not a line break; the whole
            // text is handed to printString as one command.
            String command = "SIZE " + LabelX + " mm," + LabelY + " mm\\n" + "GAP 3 mm,0\\n" + "DENSITY 4\\n" + "SPEED " + "5" + "\\n" + "CLS\\n" + printString + "PRINT " + needPrintCount + ",1";
            Log.e("USBPrinter", command);
            printString(command);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The printer passed in is released and closed even after an error, so a later print
            // needs ConnectPrinter to open a connection again.
            if (prt != null) {
                prt.close();
            }
        }
    }

    public void printString(String command) throws IOException {
        byte[] bs = EscposUtil.convertEscposToBinary("");
        if (bs != null) {
            SendData(bs);
        }
        // The command is wrapped in single quotes and followed by LF before conversion; a null
        // result from the converter means nothing is sent.
        bs = EscposUtil.convertEscposToBinary(String.format("'%s' LF", command));
        if (bs != null) {
            SendData(bs);
        }
    }

    public void close() {
        if (usbDeviceConnection != null) {
            // Releases the claimed interface before closing, unlike ClosePrinter, which only
            // closes.
            usbDeviceConnection.releaseInterface(interface1);
            usbDeviceConnection.close();
        }
    }

    public void usbPrintLabel(USBPrinter prt, int LabelX, int LabelY, int mul, ArrayList<String> alList, String norm, String ItemCode, int needPrintCount) {
        try {

            // Example with LabelX 40, LabelY 30, mul 8: fh = 240, w = 320, so the left column is
            // at x 318, the right column at x 160, and the first row starts at y 240.
            int fh = LabelY * mul;
            int w = LabelX * mul;
            int fy = w - 2;
            int sy = w / 2;
            int fx = fh;
            int printStringLength = 1;
            String printString = "";
            printString = "TEXT " + (fy) + "," + (fh) + ",\"TSS24.BF2\",180,1,1," + "\"" + norm + "\"" + "\\n";

            StringBuilder sb = new StringBuilder();
            sb.append(printString);
            int a = alList.size();
            // The norm line is appended a second time here, so it appears twice in the command.
            sb.append(printString);
            for (int i = 0; i < a; i++) {
                String ss = alList.get(i);
                // Items are laid out in pairs: an even index moves fx down by LabelY and uses the
                // x 318 column, and the next odd index shares that row at x 160. In the example,
                // items 0 and 1 both land at y 210 and item 2 at y 180.
                if (i % 2 == 0) {
                    fx = fx - LabelY;// 偶数行,右侧下移
                    printString = "TEXT " + (fy) + "," + (fx) + ",\"TSS24.BF2\",180,1,1," + "\"" + ss + "\"" + "\\n";
                } else {
                    printString = "TEXT " + (sy) + "," + (fx) + ",\"TSS24.BF2\",180,1,1," + "\"" + ss + "\"" + "\\n";
                }
                sb.append(printString);
            }
            // The barcode goes one LabelY step below the last text row, at x = w.
            fx = fx - LabelY;
            // The only difference for 30 mm labels is the next-to-last numeric field, 2 instead of
            // 3.
            if (LabelY == 30) {
                printString = "BARCODE " + (w) + "," + (fx) + ",\"128\"," + LabelY + "," + printStringLength + ",180,2,3,\"" + ItemCode + "\"" + "\\n";
            } else {
                printString = "BARCODE " + (w) + "," + (fx) + ",\"128\"," + LabelY + "," + printStringLength + ",180,3,3,\"" + ItemCode + "\"" + "\\n";
            }

            printString = sb.append(printString).toString();
            // The header sets size, a 2 mm gap, density 9 and speed 4, clears the buffer, adds the
            // text and barcode lines, and then prints needPrintCount copies.
            String command = "SIZE " + (LabelX) + " mm," + (LabelY) + " mm\\n" +
                    "GAP 2 mm,0\\n" +
                    "DENSITY 9\\n" +
                    "SPEED 4\\n" +
                    "CLS\\n" +
                    printString +
                    "PRINT " + needPrintCount + ",1";

            Log.e("SampleCodeActivity", command);
            printString(command);

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (prt != null) {
                prt.close();
            }
        }
    }

}

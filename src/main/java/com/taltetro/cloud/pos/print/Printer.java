/*
 * Picks a receipt printer backend and forwards print jobs to it. The constructor reads the printer
 * kind, network address, serial settings and USB IDs from the system settings table, and the
 * Set*Test methods overwrite them for a trial print. Each public method then reads the device mode
 * stored under the shared preference "isPosin". It may rewrite printerType and the USB IDs on this
 * instance, then either hands the job to a vendor-specific printer or builds a PrintFunc for
 * Wi-Fi, Bluetooth, serial or USB. Most failures become a false result, plus text appended to the
 * caller's StringBuilder.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.display.PosinCashDrawer;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.SissLog;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    /**
     * Public, and rewritten by the print methods, so a value forced by one call (for example 6 for
     * device mode "5") stays for later calls on the same instance. Types 7 and 8 are also handled
     * below: 8 becomes 7 on POSIN devices.
     */
    public int printerType = 0;            // 0没打印，1=wifi打印，2=蓝牙打印，3=串口打印，6=Usb口打印
    private String mPrinterIp = "";
    private String mPrinterPort = "";
    private int mPortNum = 0;            // 串口号
    private int mBuadrate = 9600;        // 波特率

    private int productID;
    private int vendorID;



    public Printer() {
        // 打印机类型 , 默认是串口打印
        printerType = ExtFunc.ParseInt(DbSQLite.GetSysParm("UsePrinter", "3"));

        mPrinterIp = DbSQLite.GetSysParm("PrinterIp", "");
        // Port defaults to "9100" when no setting exists.
        mPrinterPort = DbSQLite.GetSysParm("PrinterPort", "9100");
        // A Wi-Fi printer with a blank IP or port counts as no printer, so the print methods then
        // report success without printing.
        if (printerType == 1 &&
                (mPrinterIp.trim().length() == 0 || mPrinterPort.trim().length() == 0)) {
            printerType = 0;
        }

        mPortNum = ExtFunc.ParseInt(DbSQLite.GetSysParm("SerialPort", ""));
        mBuadrate = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrinterBaudrate", "9600"));
        // Only checked here and not kept; the Bluetooth printer gets its connection from the
        // BluetoothCommunication passed to each call.
        String btAddress = DbSQLite.GetSysParm("BluePrinterAddress", "");
        if (printerType == 2 &&
                (btAddress.trim().length() == 0)) {
            printerType = 0;
        }

        // Used by the USB path; when productID is zero, PrintBill and printCardBuy read both IDs
        // again with default "0".
        vendorID = ExtFunc.ParseInt(DbSQLite.GetSysParm("VendorID", ""));
        productID = ExtFunc.ParseInt(DbSQLite.GetSysParm("ProductID", ""));

    }

    public int getPrinterType() {
        return printerType;
    }

    /**
     * Forces Wi-Fi mode with the given address for a test print, without the blank-value check the
     * constructor applies.
     */
    public void SetWifiTest(String printIp, String port) {
        printerType = 1;
        mPrinterIp = printIp;
        mPrinterPort = port;
    }

    /**
     * Unlike the constructor, does not check that a Bluetooth address is configured.
     */
    public void SetBluetoothTest() {
        printerType = 2;
    }

    public void SetSerialTest(int portNumber, int buadrate) {
        printerType = 3;
        mPortNum = portNumber;
        mBuadrate = buadrate;
    }

    /**
     * Parameters come as product ID then vendor ID, the same order USBPrinter receives them in.
     */
    public void SetUSBTest(int PID, int VID) {
        printerType = 6;
        productID = PID;
        vendorID = VID;
    }

    /**
     * 打印销售小票
     */
    public boolean PrintBill(Context ctx,
                             BluetoothCommunication bluetoothComm,
                             double needAmount,
                             boolean flagSaveChangeAmtData,
                             boolean flagPrintAgainText,
                             BillInfo billInfo,
                             ArrayList<SaleFlow> listSaleFlow,
                             ArrayList<PayFlow> listPayFlow,
                             StringBuilder errMsg) {

        // Device mode string: "1" and "16" mark POSIN devices, and "4", "5" and "10" select the
        // special paths below; any other value, including the default "0", leaves the choice to
        // printerType.
        String isVtmPos = ctx.getSharedPreferences("isPosin" + "",Context.MODE_PRIVATE).getString("isPosin", "0");
        // POSIN 设备先打开钱箱
        if(isVtmPos.equals("1") || isVtmPos.equals("16")){
            // The drawer opens before the try block and before the printer check, so it opens even
            // when printerType is 0, and an exception from it reaches the caller instead of
            // errMsg.
            openCashBox(ctx);
        }
        try {

            // NOTE 这里重新 获取一下打印机
            if (isVtmPos.equals("5")) {
                // Mode "5" always prints over USB with this fixed ID pair, overriding the
                // configured type and IDs on this instance.
                productID = 0x500;
                vendorID = 0x6848;
                this.printerType = 6;
            }
            // No printer counts as success, so a sale finishes without a receipt.
            if (printerType == 0) {
                return true;
            }

            SissLog.Log("打印类型printerType---> " + printerType);
            if(isVtmPos.equals("1") || isVtmPos.equals("16")){
                // 如果是POSIN设备，修改为内置打印机;
                if(printerType == 8) {
                    printerType = 7;
                }
            }
            PrintFunc print = null;
            // 根据各打印机厂家提供的 api 去打印!
            if (isVtmPos.equals("4")) {     //快远 设备
                KyPrinter kyPrint = new KyPrinter(ctx);
                // Printers receive the amount without sign, e.g. -12.5 and 12.5 both print as
                // 12.5.
                kyPrint.needAmount = Math.abs(needAmount);
                kyPrint.flagSaveChangeAmtData = flagSaveChangeAmtData;
                kyPrint.showPrintAgainText = flagPrintAgainText;
                kyPrint.PrintBill(billInfo, listSaleFlow, listPayFlow);
                return true;

            } else if (printerType == 7) {
                /**
                 * 自助机内置打印机
                 */
                PosinPrinter posinPrinter = new PosinPrinter(ctx);
                posinPrinter.needAmount = Math.abs(needAmount);
                posinPrinter.flagSaveChangeAmtData = flagSaveChangeAmtData;
                posinPrinter.showPrintAgainText = flagPrintAgainText;
                // The built-in printer's result is not checked; the method returns true unless it
                // throws.
                posinPrinter.PrintBill(billInfo, listSaleFlow, listPayFlow);

            } else {
                if (printerType == 1) { // WIFI 打印机
                    print = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
                } else if (printerType == 2) { // 蓝牙打印机
                    print = new BluetoothPrinter(ctx, bluetoothComm);
                } else if (printerType == 3) { // 串口打印机
                    print = new SerialPortPrinter(ctx, mPortNum, mBuadrate);
                } else if (printerType == 6) {/* USB 接口打印机*/
                    // Zero IDs, e.g. from an empty setting, are read again from the settings
                    // before the USB printer is built.
                    if(productID ==0 ){
                        productID=ExtFunc.ParseInt(DbSQLite.GetSysParm("ProductID", "0"));
                        vendorID=ExtFunc.ParseInt(DbSQLite.GetSysParm("VendorID", "0"));
                    }
                    print = new USBPrinter(ctx,productID,vendorID);
                    // Waits half a second after creating the USB printer and before sending the
                    // bill.
                    Thread.sleep(500);
                }
                // Any other type, such as 8 on a non-POSIN device, leaves print null and gives
                // false with nothing added to errMsg.
                if (print == null) return false;
                print.needAmount = Math.abs(needAmount);
                print.flagSaveChangeAmtData = flagSaveChangeAmtData;
                print.showPrintAgainText = flagPrintAgainText;
                print.PrintBill(billInfo, listSaleFlow, listPayFlow);
            }
        } catch (Exception ex) {
            String msg;
            // Uses the exception text unless it is null or the literal word "null"; then the
            // localized no-printer message is used. Example: an exception with no message yields
            // that resource string.
            if (ex != null && ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("null")) {
                msg = ex.getMessage();
            } else {
                msg = ctx.getString(R.string.BillQueryMessageNoPrinter);
            }
            errMsg.append(msg);
            ex.printStackTrace();
            return false;
        }

        return true;
    }
    /**
     * 打开 POSIN 设备钱箱
     */
    private void openCashBox(Context ctx){
        PosinCashDrawer cashDrawer=new PosinCashDrawer(ctx);
        cashDrawer.open();
    }

    /**
     * Prints free text lines through the same printer selection as PrintBill but never opens the
     * drawer; only the mode "4" path returns the printer's own result, the others return true
     * unless an exception is thrown.
     */
    public boolean PrintStringArray(Context ctx, BluetoothCommunication bluetoothComm, ArrayList<String> printStringList, StringBuilder errMsg) {

        String isVtmPos = ctx.getSharedPreferences("isPosin" + "",Context.MODE_PRIVATE).getString("isPosin", "0");
        try {

            if (isVtmPos.equals("5")) {
                productID = 0x500;
                vendorID = 0x6848;
                this.printerType = 6;
            }
            if (printerType == 0) {
                return true;
            }

            if (isVtmPos.equals("4")) {   //  快远 设备
                KyPrinter kyPrint = new KyPrinter(ctx);
                return kyPrint.PrintReport(printStringList, errMsg);
            }

            // Here the 8-to-7 rewrite runs after the mode "4" check, which returns early.
            if(printerType == 8 && (isVtmPos.equals("1") || isVtmPos.equals("16"))) {
                // 如果是POSIN设备，修改为内置打印机;
                printerType = 7;
            }

            PrintFunc print = null;
            if (printerType == 7) {
                // 自助机内置打印机
                PosinPrinter posinPrinter = new PosinPrinter(ctx);
                posinPrinter.PrintReport(printStringList, errMsg);

            } else {
                if (printerType == 1) { // WIFI 打印机
                    print = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
                } else if (printerType == 2) { // 蓝牙打印机
                    print = new BluetoothPrinter(ctx, bluetoothComm);
                } else if (printerType == 3) { // 串口打印机
                    print = new SerialPortPrinter(ctx, mPortNum, mBuadrate);
                } else if (printerType == 6) {  //usb 打印机
                    // No reload of zero IDs and no wait here, unlike the bill path.
                    print = new USBPrinter(ctx, productID, vendorID);
                }

                if (print == null) return false;
                print.PrintReport(printStringList, errMsg);
            }
        } catch (Exception ex) {
            // Appends the raw exception message with no fallback text.
            errMsg.append(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Prints a card purchase slip for a member; Difference reaches only the generic PrintFunc
     * path, while the mode "4" and built-in printers always get true.
     */
    public boolean printCardBuy(Context ctx, BluetoothCommunication bluetoothComm, List<CardItem> cardItemlist, String memberid, String memberName, StringBuilder errMsg, boolean Difference) {
        String isVtmPos = ctx.getSharedPreferences("isPosin" + "",Context.MODE_PRIVATE).getString("isPosin", "0");
        try {
            if (isVtmPos.equals("5")) {
                productID = 0x500;
                vendorID = 0x6848;
                this.printerType = 6;
            }
            if (printerType == 0) return true;

            SissLog.Log("打印类型printerType---> "+printerType);
            if(isVtmPos.equals("1") || isVtmPos.equals("16")){
                // 如果是POSIN设备，修改为内置打印机;
                if(printerType == 8) {
                    printerType = 7;
                }
            }

            if (isVtmPos.equals("4")) {  //快远 设备
                KyPrinter kyPrint = new KyPrinter(ctx);
                // Mode "4" returns that printer's own result; errMsg is not passed to it.
                return kyPrint.printCardBuy(cardItemlist, memberid, memberName, true);

            }

            PrintFunc print = null;
            if (printerType == 7) {
                // 自助机内置打印机
                PosinPrinter posinPrinter = new PosinPrinter(ctx);
                posinPrinter.printCardBuy(cardItemlist, memberid, memberName, true);
            } else {
                if (printerType == 1) { // WIFI 打印机
                    print = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
                } else if (printerType == 2) { // 蓝牙打印机
                    print = new BluetoothPrinter(ctx, bluetoothComm);
                } else if (printerType == 3) { // 串口打印机
                    print = new SerialPortPrinter(ctx, mPortNum, mBuadrate);
                } else if (printerType == 6) {  //usb 打印机
                    if(productID ==0 ){
                        productID=ExtFunc.ParseInt(DbSQLite.GetSysParm("ProductID", "0"));
                        vendorID=ExtFunc.ParseInt(DbSQLite.GetSysParm("VendorID", "0"));
                    }
                    print = new USBPrinter(ctx, productID, vendorID);
                    Thread.sleep(500);
                }
                if (print == null) return false;
                // Only this path receives errMsg, so printer-side messages appear only for Wi-Fi,
                // Bluetooth, serial and USB.
                print.printCardBuy(cardItemlist, memberid, memberName, errMsg,Difference);
            }
        } catch (Exception ex) {
            String msg;
            if (ex != null && ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("null")) {
                msg = ex.getMessage();
            } else {
                msg = ctx.getString(R.string.BillQueryMessageNoPrinter);
            }
            errMsg.append(msg);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the drawer through the printer; returns true whenever a printer object was created,
     * even if opening throws, and false when no printer type matches.
     */
    public boolean openCashbox(Context ctx, BluetoothCommunication bluetoothComm) {
        String isVtmPos = ctx.getSharedPreferences("isPosin" + "",Context.MODE_PRIVATE).getString("isPosin", "0");
        if (isVtmPos.equals("5")) {
            // Setting type 3 only lets mode "5" pass the zero check; the USB printer below is used
            // regardless, and the field keeps 3 afterwards.
            this.printerType = 3;
        }
        if (printerType == 0) return true;

        PrintFunc print = null;
        if (isVtmPos.equals("5")){
             // 1280 and 26728 are 0x500 and 0x6848 written in decimal, the same IDs the other
             // methods force for mode "5".
             print = new USBPrinter(ctx, 1280, 26728);
            try {
                // Stores the drawer command setting before opening; a failed write is only logged
                // and the drawer is still tried.
                DbSQLite.SetSysParm("OpenCashBox", "16,20,1,0,2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            if (printerType == 1) { // WIFI 打印机
                print = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
            } else if (printerType == 2) { // 蓝牙打印机
                print = new BluetoothPrinter(ctx, bluetoothComm);
            } else if (printerType == 3) { // 串口打印机
                // The serial drawer uses SerialPortPrinter1, not the SerialPortPrinter used for
                // printing.
                print = new SerialPortPrinter1(ctx, mPortNum, mBuadrate);
            } else if (printerType == 6) {  //usb 打印机
                print = new USBPrinter(ctx, productID, vendorID);
            }
        }
        if (print == null) return false;
        try {
            print.openMyCashBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prints a member top-up receipt. The order differs from the other methods: mode "4" prints
     * before the zero check, so it prints even with no printer configured, and the 8-to-7 rewrite
     * happens before that check.
     */
    public boolean PrintRechargeBill(Context ctx, BluetoothCommunication bluetoothComm, String PaymentId, MemberInfo memberInfo, String addMoney, String sumMoney, StringBuilder ErrMsg) {
        String isVtmPos = ctx.getSharedPreferences("isPosin" + "",Context.MODE_PRIVATE).getString("isPosin", "0");
        try {

            if (isVtmPos.equals("5")) {
                productID = 0x500;
                vendorID = 0x6848;
                this.printerType = 6;
            } else if (isVtmPos.equals("4")) { // 快远
                KyPrinter kyPrint = new KyPrinter(ctx);
                kyPrint.PrintRechargeBill(PaymentId, memberInfo, addMoney, sumMoney);
                return true;
            }
            if (printerType == 8 && (isVtmPos.equals("1") || isVtmPos.equals("16"))) {
                // 如果是POSIN设备，修改为内置打印机;
                printerType = 7;
            }
            if (printerType == 0) return true;
            // Mode "10" is handled only here; its printer is closed right after printing, and a
            // throw while printing skips close and goes to the catch.
            if (isVtmPos.equals("10")){
                BaiFuPrinter baiFuPrinter = new BaiFuPrinter(ctx);
                baiFuPrinter.PrintRechargeBill(PaymentId, memberInfo, addMoney, sumMoney);
                baiFuPrinter.close();
                return true;
            }


            SissLog.Log("打印类型printerType---> "+printerType);
            PrintFunc printFunc = null;
            if (printerType == 7) {
                //自助机内置打印机
                PosinPrinter posinPrinter = new PosinPrinter(ctx);
                posinPrinter.PrintRechargeBill(PaymentId, memberInfo, addMoney, sumMoney);

            } else {

                if (printerType == 1) { // WIFI 打印机
                    printFunc = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
                } else if (printerType == 2) { // 蓝牙打印机
                    printFunc = new BluetoothPrinter(ctx, bluetoothComm);
                } else if (printerType == 3) { // 串口打印机
                    printFunc = new SerialPortPrinter(ctx, mPortNum, mBuadrate);
                } else if (printerType == 6) {  //usb 打印机
                    // No ID reload or wait here, unlike PrintBill and printCardBuy.
                    printFunc = new USBPrinter(ctx, productID, vendorID);
                }


                if (printFunc == null) return false;
                printFunc.PrintRechargeBill(PaymentId, memberInfo, addMoney, sumMoney);
            }
        } catch (Exception ex) {
            String msg;
            if (ex != null && ex.getMessage() != null && !ex.getMessage().equalsIgnoreCase("null")) {
                msg = ex.getMessage();
            } else {
                msg = ctx.getString(R.string.BillQueryMessageNoPrinter);
            }
            ErrMsg.append(msg);
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}

/*
 * Sends an item list to a network barcode scale over a socket. DownloadItem connects if needed,
 * sends one header frame, then one frame per item built by BarCodeUtil, and closes the connection
 * in its finally block, including on the empty-IP early return. The isConnected flag is shared.
 * Only ConnectPrinter sets it true, and ClosePrinter clears it, so each DownloadItem after the
 * first opens its own connection.
 */
package com.taltetro.cloud.weight;

import android.content.Context;
import android.util.Log;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.ItemDisplay;
import com.taltetro.cloud.pos.print.SocketClient;
import com.taltetro.cloud.pos.util.BarCodeUtil;

import java.util.ArrayList;

public class WifiBarecode
{
    private static final String TAG = "WifiPrinter";

	private String printerIp = "";
	private String printerPort = "4001";
	private boolean isConnected = false;
	private SocketClient sockClient;

    private Context mContext;
    public WifiBarecode(Context mContext,String ip)
    {
        this.mContext = mContext;
        this.sockClient = new SocketClient();
        this.printerIp = ip;
        Log.d(TAG,"WifiBarecode");
    }

    public void DownloadItem(ArrayList<ItemDisplay> mListItemInfo) throws  Exception 
    {
        try
        {
        	if (printerIp == null || printerIp.equalsIgnoreCase(""))
            {
                return;
            }
            // Short-circuit: when ConnectPrinter has already connected, no second connect is
            // attempted; a successful connect here does not set isConnected.
            if(!isConnected && !sockClient.connectToServer(printerIp,printerPort))
            {
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));//打印机无法连接,
            }
            Log.e(TAG,"连接成功!");

            BarCodeUtil barCodeUtil = new BarCodeUtil();
            String strBarCodeValue = "";

            //区分多种语言 21：多种 22：单种
            String barFlag = DbSQLite.GetSysParm("barFlag","22");
            //电子秤类型：1 BS2.0   0 OS1.5
            String mFormat = DbSQLite.GetSysParm("codeFormat","0");

            DbSQLite.SetSysParm("WifiToBarcode","Y");
            strBarCodeValue = "!" + "0O0105000105";
            // A codeFormat of "0" ends the header in "01"; any other stored value gives "02",
            // before the fixed "0101" suffix.
            if("0".equals(mFormat)) {
                // OS1.5
                strBarCodeValue = strBarCodeValue + "01";
            }else{
                // BS2.0
                strBarCodeValue = strBarCodeValue + "02";
            }
            strBarCodeValue = strBarCodeValue + "0101";
            SendData(strBarCodeValue.getBytes());

            for(ItemDisplay item : mListItemInfo){
                // A BarcodeKey that is not numeric after trimming throws NumberFormatException,
                // which aborts the remaining items.
                strBarCodeValue = barCodeUtil.getSendData(item,Integer.parseInt(item.BarcodeKey.trim()),barFlag,mContext);
                Log.e(TAG,"准备发送数据!" + strBarCodeValue);

                SendData(strBarCodeValue.getBytes());
                // Runs once per item, so with an empty list the flag stays "Y".
                DbSQLite.SetSysParm("WifiToBarcode","N");
            }
        } catch (Exception e)
        {
            throw  e;
        }finally {
        	ClosePrinter();
        }
    }

    /**
     * 发送打印数据.
     *
     * @param sendBytes
     */
    protected void SendData(byte[] sendBytes)
    {
        try
        {
        	Log.e(TAG, "进入SendData!");
            sockClient.socketSend(sendBytes, sendBytes.length);
        } catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
            // Rethrowing unchecked lets a send failure escape the item loop in DownloadItem.
            throw new RuntimeException(ex);
        }
    }

    public boolean ConnectPrinter()
    {
    	try
        {
        	// Closing first means every call starts from a fresh socket. An empty IP returns true
        	// while isConnected stays false.
        	ClosePrinter();

        	if (printerIp != null && !printerIp.equalsIgnoreCase(""))
	        {
	            isConnected = sockClient.connectToServer(printerIp,printerPort);
	        }else{
                return true;
            }
            return isConnected;
        } catch (Exception ex)
        {
        	mContext.getString(R.string.PrinterBasePrintBillFailed);//打印连接失败

	        return false;
        }
    }


    public void  ClosePrinter()
    {
    	Log.d(TAG,"ClosePrinter");
    	try
        {
			sockClient.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Cleared even when close throws, so the next DownloadItem reconnects.
    	isConnected =false;
    }
}

/*
 * Static LED helpers: GPIO calls switch all indicators, returning true on 0; display calls
 * delegate to LedTools.
 */
package tools;

import android.util.Log;

public class LedJBInterface {

	//打开led全部指示灯
	public static boolean openLed() {
		int result = GpioControl.LED_CTL(true);
		return result == 0;
	}
	
	//关闭led全部指示灯
	public static boolean closeLed() { 
		int result = GpioControl.LED_CTL(false);
		Log.i("info","result == " + result);
		return result == 0;
	}


	/**
	 * 0 是转换成功；
	 * 转换后改用串口控制LED
	 */
	public static boolean convertLedControl(){
		// The serial tool is built from C's port settings even when conversion returns nonzero.
		int convertLed = GpioControl.convertLed();
		C.ledSerialPortTools = new LedSerialPortTools(C.ledPort, C.ledBaudrate);
		return convertLed == 0;
	}

	public static void ledDisplay(String strNums)
	{
		LedTools.printNums(strNums);
	}

	public static void showNums(String strNums)
	{
		LedTools.showNums(strNums);
	}


}

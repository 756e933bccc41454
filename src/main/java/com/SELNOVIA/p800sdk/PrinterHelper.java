/*
 * Drives a receipt printer through a POSSDK_2 instance. init selects print mode 0, resets, and
 * sets alignment 1; print then lays out a sample receipt of magnified and normal text, a 1D
 * barcode and a QR code. A separate query reads raw status bytes and folds them into one summary
 * byte. The static ret field holds the last SDK result and is shared by every instance.
 */
package com.SELNOVIA.p800sdk;

import POSSDK.POSSDK_2;

import java.io.UnsupportedEncodingException;

public class PrinterHelper {
	private POSSDK_2 mPos_sdk;
	public PrinterHelper(POSSDK_2 pos_sdk){
		mPos_sdk = pos_sdk;
	}
	/**
	 * Uses the pos_sdk argument, not the stored one, to read 4 status bytes into a 64-byte buffer.
	 * It then sets or clears one bit of pcStatus[0] per condition and leaves other bits and bytes
	 * untouched. On failure it returns the SDK code with pcStatus unchanged, so pcStatus needs at
	 * least one element. For example, baData[0]=0x0C sets bits 0x01 and 0x02.
	 */
	public int POSNETQueryStatus(POSSDK_2 pos_sdk, byte[] pcStatus, int nTimeout)
	{
		byte[] baData = new byte[64];
		
		int nRet = pos_sdk.systemQueryStatus(baData, 4, nTimeout);
		if (nRet != POS_SUCCESS)
			return nRet;
	
		if((baData[0] & 0x04) == 0x04)								// Cover open
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x01);
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xfe);

		if ((baData[0] & 0x08) == 0x08)								// Cutter Fault
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x02);
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xFD);

		if ((baData[0] & 0x20) == 0x20)								// Cutter temperature
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x04);
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xFB);

		if ((baData[0] & 0x40) == 0x40)								// Receive Buffer Full
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x08);
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xF7);
	
		if ((baData[1] & 0x40) == 0x40)								// Battery Change
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x10);
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xEF);	
	
		if ((baData[1] & 0x08) == 0x08)													// Battery low
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x20);	
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xDF);	

		// Both bits of the mask must be set, so baData[2]=0x02 alone clears bit 0x40.
		if ((baData[2] & 0x03) == 0x03)								// Fault condition of thermal head out of the control range.
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x40);	
		else
			pcStatus[0] = (byte) (pcStatus[0]&0xBF);	
	
		if ((baData[2] & 0x0C) == 0x0C)							// Head type
			pcStatus[0] = (byte) (pcStatus[0]|(byte)0x80);	
		else
			pcStatus[0] = (byte) (pcStatus[0]&0x7F);
	
		return POS_SUCCESS;
		
	}
	
	/**
	 * Static, so concurrent helpers overwrite each other's last result.
	 */
	static private int ret;
	
	public void init(){
		// Without an SDK instance, init and print silently do nothing.
		if (mPos_sdk == null)
			return;
		ret = mPos_sdk.systemSelectPrintMode(0);		
		mPos_sdk.systemReset();
		ret = mPos_sdk.textStandardModeAlignment(1);
	}
	/**
	 * If GB18030 encoding fails, the stack trace is printed and the empty array is sent instead.
	 */
	private void printText(String data){
		byte[] byText = new byte[0];
        try {
			byText = data.getBytes("GB18030");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        mPos_sdk.textPrint(byText, byText.length);	
	}
	public void print(){
		if (mPos_sdk == null)
			return;
		// Runs init first so every receipt starts from a reset printer.
		init();
		ret = mPos_sdk.textSetCharacterSpace(0, 2, 0);
		mPos_sdk.pageModeSetPrintArea(0, 10, 640, 300, 0);
		mPos_sdk.textSelectFontMagnifyTimes(2, 2);
		mPos_sdk.textSetLineHeight(40);
		mPos_sdk.textSelectFont(0, 128);
		printText("BH");
		mPos_sdk.textSelectFont(0, 0);
		printText("友谊商店AB店\n");
		mPos_sdk.textSelectFontMagnifyTimes(1, 1);
		mPos_sdk.textSetLineHeight(0);
		printText("(顾 客 联)CUSTOMER COPY\n");
		printText("337-2047                 2015.08.10   17:12:52\n");
		printText("2700104-2070888-98110401                   (1)\n");
		printText("ITEM/PRICE                   QTY        AMOUNT\n");
		printText("----------------------------------------------\n");
		printText("829905    屈臣氏                             \n");
		// Page mode 1 means the barcode and the QR code each set their own print area starting at
		// (20, 100), print the page, and then clear the page buffer.
		printBarCode(1, "12345678901", 11, 65, 3, 100, 0, 2);
		printText("温馨提示:                                     \n");
		printText("发票请在一个月内凭此票及销售票开具\n");
		printText("----------------------------------------------\n");
		TestPrintQR(1, "12345688", 8, 0, 10, 1, 0);
	}
	/**
	 * Returns early with the first failing code from the area, start-position or barcode step.
	 * Otherwise it returns the last call's result: pageModeClearBuffer in page mode, or
	 * systemFeedLine in any other mode.
	 */
	private int printBarCode(int pageMode, String barcode, int barcodetype, int width, int height, int locationofHRI,
			int fontofHRI, int align) {
		if(pageMode == 1){
			ret = mPos_sdk.pageModeSetPrintArea(0, 0, 640, 200, 0);
			if (ret != POS_SUCCESS)
				return ret;
			ret = mPos_sdk.pageModeSetStartingPosition(20, 100);
			if (ret != POS_SUCCESS)
				return ret;
		}
	
		ret = mPos_sdk.barcodePrint1Dimension(barcode, barcodetype, width, height, locationofHRI, fontofHRI, align);
		if (ret != POS_SUCCESS)
			return ret;
		ret = mPos_sdk.systemFeedLine(1);
		if(pageMode == 1){
			ret = mPos_sdk.pageModePrint();
			ret = mPos_sdk.pageModeClearBuffer();
		}
		return ret;
	}
	/**
	 * Same flow as printBarCode, but with a 300-dot-high area, a QR code, and two fed lines.
	 */
	public int TestPrintQR(int pageMode, String barcode, int Model, int level, int size, int type, int align) {
	
		if(pageMode == 1){
			ret = mPos_sdk.pageModeSetPrintArea(0, 0, 640, 300, 0);
			if (ret != POS_SUCCESS)
				return ret;
			ret = mPos_sdk.pageModeSetStartingPosition(20, 100);
			if (ret != POS_SUCCESS)
				return ret;
		}
	
		ret = mPos_sdk.barcodePrintQR(barcode, Model, level, size, type, align);
		if(ret!=POS_SUCCESS)
			return ret;
		ret = mPos_sdk.systemFeedLine(2);
		if(pageMode == 1){
			ret = mPos_sdk.pageModePrint();
			ret = mPos_sdk.pageModeClearBuffer();
		}
		return ret;
	}
	/**
	 * Codes that SDK return values are compared against; any other value is passed back as an
	 * error.
	 */
	public static final int POS_SUCCESS = 1000; /**< Function call successful */
	public static final int ERR_PROCESSING = 1001;/**< Processing in progress */
	public static final int ERR_PARAM = 1002;	/**< Invalid parameter	*/
}

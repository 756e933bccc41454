/*
 * Drives an LED customer display on a port passed in by the caller. display stores the port in a
 * static field, clears the screen, then shows the total for PAY or PLU or the change for CHG. Each
 * LED method opens its own LedCustomerDisplay on the stored port, performs one action and closes
 * it in finally, printing and swallowing any error.
 */
package com.taltetro.cloud.pos.display;

import com.taltetro.cloud.pos.LedCustomerDisplay;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;

public class PosinM102Display {
    public static final String TAG = "PosinDisplay";
    private static String mLedPort;
    /**
     * Left-pads with spaces up to maxLength; padLeft("5", 3) returns two spaces then "5", and text
     * at or over maxLength is returned as is.
     */
    public static String padLeft(String txt, int maxLength) {
        if (txt.length() < maxLength) {
            StringBuffer appendedTxt = new StringBuffer();

            int neededBlanks = maxLength - txt.length();
            for (; neededBlanks > 0; --neededBlanks) {
                appendedTxt.append(' ');
            }
            appendedTxt.append(txt);
            return appendedTxt.toString();
        } else
            return txt;
    }

    /**
     * 显示
     */
    public static void display(PosEnumOperatorStatus status, String number, String ledPort) {
        // Must be set before the LED methods run, since they all read this port; ledDisplayPrice
        // and ledDisplayPayment use whatever port the last display call stored.
        mLedPort = ledPort;
        // Clearing opens and closes the port once, then the amount call opens it again.
        ledClear();
        if (status == PosEnumOperatorStatus.PAY || status == PosEnumOperatorStatus.PLU) {
            ledDisplayTotal(number);
        }
        if (status == PosEnumOperatorStatus.CHG) {
            ledDisplayChange(number);
        }
    }
    /**
     * 清屏
     */
    public static void ledClear() {
        LedCustomerDisplay lcd = null;
        try {
            lcd = new LedCustomerDisplay(mLedPort);
            lcd.clear();
        }
        catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closed only if construction succeeded, so a failed open does not raise a second
            // error here.
            if (lcd != null)
                lcd.close();
        }
    }

    /**
     * 显示价格
     */
    public void ledDisplayPrice(String value) {
        LedCustomerDisplay lcd = null;
        try {
            lcd = new LedCustomerDisplay(mLedPort);
            lcd.displayPrice(value);
        }catch(Throwable e){
            e.printStackTrace();
        }finally {
            if(lcd!=null)lcd.close();
        }
    }

    /**
     * 显示总金额
     */
    public static void ledDisplayTotal(String value){
        LedCustomerDisplay lcd = null;
        try {
            lcd = new LedCustomerDisplay(mLedPort);
            lcd.displayTotal(value);
        }catch(Throwable e){
            e.printStackTrace();
        }finally {
            if(lcd!=null)lcd.close();
        }
    }

    /**
     * 显示收款金额
     */
    public void ledDisplayPayment(String value){
        LedCustomerDisplay lcd = null;
        try {
            lcd = new LedCustomerDisplay(mLedPort);
            lcd.displayPayment(value);
        }catch(Throwable e){
            e.printStackTrace();
        }finally {
            if(lcd!=null)lcd.close();
        }
    }
    /**
	 * 显示找零
	 */
	public static void ledDisplayChange(String value) {
        LedCustomerDisplay lcd = null;
        try {
            lcd = new LedCustomerDisplay(mLedPort);
            lcd.displayChange(value);
        }catch(Throwable e){
            e.printStackTrace();
        }finally {
            if(lcd!=null)lcd.close();
        }
	}
}

/*
 * Static helpers that drive point-of-sale hardware by writing to device files and opening serial
 * ports. The beep and reader-opening methods act only when the marker directory checked by isTBox
 * exists. Opening the drawer writes '1' to a device node and then sounds a beep. Each beep pulses
 * a GPIO value file high, sleeps, then pulls it low. Each card reader lives in a static field that
 * is opened once and reused. The card methods return false or null while that field is null, so
 * callers must open first, then find, read, write or check passwords, and close last.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import com.taltetro.cloud.pos.cards.TBoxCICardReader;
import com.taltetro.cloud.pos.cards.TBoxRFCardReader;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SissTBox {
    private static final String TAG = SissTBox.class.getSimpleName();


    public final static String printer_path = "/dev/ttymxc3";
    public final static String displayer_path = "/dev/ttymxc4";

    public final static String drawer_gpio_path = "/dev/cashbox";
    /**
     * The pulse length is the sleep between writing ASCII '1' and '0' to this sysfs value file.
     */
    public final static String beep_gpio_path = "/sys/class/gpio/gpio85/value";




    public final static String RF_RWCARD_DEV = "/dev/ttyACM0";
    public static final int DEV_BR = 9600;

    /**
     * Shared RF reader, where null means not opened. Every card method below checks it and returns
     * its failure value instead of throwing.
     */
    private static TBoxRFCardReader tBoxRFCardReader;
    private static final String DEV_URI = "/dev/ttyACM0";

    public final static int CI_BPS = 9600;
    public static TBoxCICardReader tBoxCICardReader;

    /**
     * Detection rests only on whether this directory exists. Any exception raised by the check is
     * printed and treated as not matching.
     */
    public static boolean isTBox(){
        try {
            File direct = new File("/system/lib/longfly");
            if (direct.exists()) {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Does not call isTBox itself. If opening or writing the node throws, the IOException branch
     * logs it and sounds the long error beep instead of the short one.
     */
    public static void OpenDrawer(){
            byte [] buffer = {'1'};
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream( new File(drawer_gpio_path));
                fos.write(buffer);
                // The confirmation beep sounds only after the write succeeds. The finally block
                // closes the stream again, which has no effect on a FileOutputStream that is
                // already closed.
                Beep();
                fos.close();
            }
            catch (IOException e) {
                Log.v("打印机开启异常", e.getMessage());
                BeepError();
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    /**
     * Blocks the calling thread for about 100 ms, the length of the high pulse.
     */
    public static void Beep(){

        if(!isTBox()){
            return;
        }
        byte [] buffer_h = {'1'};   //拉高
        byte [] buffer_l = {'0'};   //拉低
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( new File(beep_gpio_path));
            fos.write(buffer_h);
            // An interrupt is swallowed and only cuts the high period short. The line is still
            // pulled low afterwards.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fos.write(buffer_l);
            fos.close();
        }
        catch (Exception e) {
            Log.v("Beep异常", e.getMessage());
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Three pulses back to back with no pause between them, so about 300 ms of sound in total.
     */
    public static void beepWarn(){
        for(int i = 0; i < 3; i++) {
            Beep();
        }
    }

    /**
     * Same sequence as Beep but held high for 500 ms, five times as long, to mark an error.
     */
    public static void BeepError(){
        if(!isTBox()){
            return;
        }
        byte [] buffer_h = {'1'};   //拉高
        byte [] buffer_l = {'0'};   //拉低
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( new File(beep_gpio_path));
            fos.write(buffer_h);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fos.write(buffer_l);
            fos.close();
        }
        catch (Exception e) {
            Log.v("打印机开启异常", e.getMessage());
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true whenever a reader exists after the call. A second call while the reader is open
     * returns true without reopening it. Returns false on a non-matching device or when opening
     * throws.
     */
    public static boolean openTBoxRFCardReader(){
        boolean result = false;
        if(!isTBox()){
            return result;
        }
        try {
            if(tBoxRFCardReader == null) {
                // Opens DEV_URI at DEV_BR (9600), with 0 as the third SerialPort argument.
                tBoxRFCardReader = TBoxRFCardReader.open(new SerialPort(new File(DEV_URI), DEV_BR, 0));
            }
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "openTBoxRFCardReader Error!");
        }
        return result;
    }

    /**
     * Nulling the field lets the next openTBoxRFCardReader build a fresh reader.
     */
    public static void closeTBoxRFCardReader(){
        if (tBoxRFCardReader != null) {
            tBoxRFCardReader.close();
            tBoxRFCardReader = null;
        }
    }

    /**
     * Only a findCard result of 0 counts as a card found. Any other code, no open reader, or an
     * IOException all give false.
     */
    public static boolean findSupportedCard() {
        try {
            if(tBoxRFCardReader != null){
                if(tBoxRFCardReader.findCard() == 0){
                    return true;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "findSupportedCard Error!");
        }
        return false;
    }

    /**
     * A null result covers both the no-reader case and an I/O failure, and only the log tells them
     * apart.
     */
    public static String readSupportedCard(){
        try {
            if(tBoxRFCardReader != null) {
                return tBoxRFCardReader.ReadOldData();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "readSupportedCard Error!");
        }
        return null;
    }

    /**
     * Same contract as readSupportedCard, but calls ReadData instead of ReadOldData.
     */
    public static String readNewSupportedCard(){
        try {
            if(tBoxRFCardReader != null) {
                return tBoxRFCardReader.ReadData();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "readSupportedCard Error!");
        }
        return null;
    }

    /**
     * Passes WriteData's own result through. Returns false when no reader is open or the write
     * throws.
     */
    public static boolean writeSupportedCard(byte [] send_data) {
        try {
            if(tBoxRFCardReader != null){
                return tBoxRFCardReader.WriteData(send_data);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "readSupportedCard Error!");
        }
        return false;
    }

    /**
     * Tries CheckOldPassWord first and falls back to CheckPassWord only when the first returns
     * false. An IOException from the first check skips the second, and the method returns false.
     */
    public static boolean checkPassWord(byte[] pass_word){
        try {
            if(tBoxRFCardReader != null) {
                if(tBoxRFCardReader.CheckOldPassWord(pass_word)){
                    return true;
                }
                else{
                    if(tBoxRFCardReader.CheckPassWord(pass_word)){
                        return true;
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "checkPassWord Error!");
        }
        return false;
    }

    /**
     * Uses only CheckPassWord, with no fallback to CheckOldPassWord.
     */
    public static boolean checkNewPassWord(byte[] pass_word){
        try {
            if(tBoxRFCardReader != null) {
                return tBoxRFCardReader.CheckPassWord(pass_word);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "checkPassWord Error!");
        }
        return false;
    }

    /**
     * The new password bytes go to the reader unchecked here. The result is false when no reader
     * is open or on an IOException.
     */
    public static boolean modifyPassWord( byte[] new_pass_word){
        try {
            if(tBoxRFCardReader != null) {
                return tBoxRFCardReader.ModifyPassWord(new_pass_word);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "checkPassWord Error!");
        }
        return false;
    }



    /**
     * Follows the same open rules as openTBoxRFCardReader, but for the CI reader field.
     */
    public static boolean openTBoxCICardReader(){
        boolean result = false;
        if(!isTBox()){
            return result;
        }
        try {
            if(tBoxCICardReader == null) {
                tBoxCICardReader = TBoxCICardReader.open(new SerialPort(new File(DEV_URI), DEV_BR, 0));
            }
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            ExtFunc.e(TAG, "openTBoxCICardReader Error!");
        }
        return result;
    }

    /**
     * Nulls the field so a later openTBoxCICardReader creates a new reader.
     */
    public static void closeTBoxCICardReader(){
        if (tBoxCICardReader != null) {
            tBoxCICardReader.close();
            tBoxCICardReader = null;
        }
    }
}

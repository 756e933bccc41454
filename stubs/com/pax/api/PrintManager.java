/*
 * Stand-in for the PAX SDK's PrintManager (built-in thermal printer). Like the
 * other PAX managers it works through the RPC link of pax.util.RpcClient; the
 * terminal's device service is absent, so getInstance() throws
 * PrintException(CONN_ERROR) ("RPC I/O error"), and the print commands report
 * the same error.
 */
package com.pax.api;

import android.graphics.Bitmap;

import com.pax.api.model.ST_FONT;

import java.io.UnsupportedEncodingException;

import pax.util.RpcClient;

/**
 * Each print method ignores its arguments and throws a new CONN_ERROR PrintException without using
 * mRpcClient, whereas the SDK's PrintManager passes each command to the printer over the RPC link.
 * Only the constructor and finalize() touch RpcClient: they register and unregister this instance
 * with synManagersStatus.
 */
public class PrintManager {

    private static PrintManager uniqueInstance;
    private RpcClient mRpcClient;

    private PrintManager() throws PrintException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new PrintException(PrintException.CONN_ERROR);
        }
        RpcClient.synManagersStatus(this, true);
    }

    public static PrintManager getInstance() throws PrintException {
        if (uniqueInstance == null) {
            uniqueInstance = new PrintManager();
        }
        return uniqueInstance;
    }

    private PrintException noPrinter() {
        return new PrintException(PrintException.CONN_ERROR);
    }

    public void prnInit() throws PrintException {
        throw noPrinter();
    }

    public void prnSelectFont(ST_FONT asciiFont, ST_FONT cFont) throws PrintException {
        throw noPrinter();
    }

    public void prnFontSet(byte asciiFontType, byte cFontType) throws PrintException {
        throw noPrinter();
    }

    public void prnSpaceSet(byte wordSpace, byte lineSpace) throws PrintException {
        throw noPrinter();
    }

    public void prnStep(short pixel) throws PrintException {
        throw noPrinter();
    }

    public void prnStr(String str, String charset) throws PrintException {
        throw noPrinter();
    }

    public void prnBitmap(Bitmap bitmap) throws PrintException {
        throw noPrinter();
    }

    public void prnStart() throws PrintException {
        throw noPrinter();
    }

    public byte prnStatus() throws PrintException {
        throw noPrinter();
    }

    public void prnLeftIndent(short indent) throws PrintException {
        throw noPrinter();
    }

    public int prnGetDotLine() throws PrintException {
        throw noPrinter();
    }

    public void prnSetGray(int level) throws PrintException {
        throw noPrinter();
    }

    public byte[] prnGetFontDot(int typeface, String str) throws UnsupportedEncodingException, PrintException {
        throw noPrinter();
    }

    public void prnDoubleWidth(int ascii, int cChar) throws PrintException {
        throw noPrinter();
    }

    public void prnDoubleHeight(int ascii, int cChar) throws PrintException {
        throw noPrinter();
    }

    public void prnAttrSet(int reverse) throws PrintException {
        throw noPrinter();
    }

    @Override
    public void finalize() throws PrintException {
        try {
            if (mRpcClient != null) {
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new PrintException(PrintException.CONN_ERROR);
        }
    }
}

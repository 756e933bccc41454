/*
 * Stand-in for the SELNOVIA P800 printer SDK class POSSDK.POSSDK_2 (used by
 * com.SELNOVIA.p800sdk.PrinterHelper). The P800 printer is absent: every command returns
 * ERR_NO_DEVICE and sends nothing; systemQueryStatus leaves the status buffer untouched.
 */
package POSSDK;

public class POSSDK_2 {

    /** Returned by every call: the printer is not present (PrinterHelper.POS_SUCCESS is 1000). */
    public static final int ERR_NO_DEVICE = -1;

    public int systemQueryStatus(byte[] status, int length, int timeout) {
        return ERR_NO_DEVICE;
    }

    public int systemSelectPrintMode(int mode) {
        return ERR_NO_DEVICE;
    }

    public int systemReset() {
        return ERR_NO_DEVICE;
    }

    public int systemFeedLine(int lines) {
        return ERR_NO_DEVICE;
    }

    public int textStandardModeAlignment(int align) {
        return ERR_NO_DEVICE;
    }

    public int textSetCharacterSpace(int leftSpace, int rightSpace, int mode) {
        return ERR_NO_DEVICE;
    }

    public int textSelectFontMagnifyTimes(int widthTimes, int heightTimes) {
        return ERR_NO_DEVICE;
    }

    public int textSetLineHeight(int height) {
        return ERR_NO_DEVICE;
    }

    public int textSelectFont(int font, int style) {
        return ERR_NO_DEVICE;
    }

    public int textPrint(byte[] text, int length) {
        return ERR_NO_DEVICE;
    }

    public int pageModeSetPrintArea(int x, int y, int width, int height, int direction) {
        return ERR_NO_DEVICE;
    }

    public int pageModeSetStartingPosition(int x, int y) {
        return ERR_NO_DEVICE;
    }

    public int pageModePrint() {
        return ERR_NO_DEVICE;
    }

    public int pageModeClearBuffer() {
        return ERR_NO_DEVICE;
    }

    public int barcodePrint1Dimension(String data, int type, int width, int height,
                                      int hriPosition, int hriFont, int align) {
        return ERR_NO_DEVICE;
    }

    public int barcodePrintQR(String data, int model, int level, int size, int type, int align) {
        return ERR_NO_DEVICE;
    }
}

package pax.util;

public interface ScannerGunConst {

    /**成功*/
    int SUCCESS = 0;
    /**失败，设备忙，无法进行扫描*/
    int EX_SCANNER_ISBUSY = -2;
    /**退出或扫码错误*/
    int CANCEL_SCAN_OR_SCAN_ERROR = -1;
    /**未知条码类型*/
    int SCAN_SDT_UNKNOWN = 0x00;
    /**UPC-A*/
    int SCAN_SDT_UPCA = 0x65;
    /**UPC-E*/
    int SCAN_SDT_UPCE =  0x66;
    /**EAN8*/
    int SCAN_SDT_EAN8 =  0x67;
    /**EAN13*/
    int SCAN_SDT_EAN13 = 0x68;
    int SCAN_SDT_TF = 0x69;
    /**Code ITF*/
    int SCAN_SDT_ITF =  0x6A;
    /**CODABAR*/
    int SCAN_SDT_Codabar = 0x6B;
    /**CODE39*/
    int SCAN_SDT_Code39 = 0x6C;
    /**CODE93*/
    int SCAN_SDT_Code93 = 0x6D;
    /**CODE128*/
    int SCAN_SDT_Code128 = 0x6E;

    int SCAN_SDT_UPCE_S =  0x70;
    int SCAN_SDT_EAN13_S = 0x77;
    /** GS1-128 / EAN-128 */
    int SCAN_SDT_EAN128 =  0x78;

    /** Bookland-EAN */
    int SCAN_SDT_BOOKLAND_EAN = 0x1F8;
    /** COUPON CODE */
    int SCAN_SDT_COUPON_CODE = 0x1F9;
    /** MSI */
    int SCAN_SDT_MSI = 0x1F7;
    /** IATA */
    int SCAN_SDT_IATA = 0x1F6;

    /** RSS-14 */
    int SCAN_SDT_RSS14 = 0x83;
    /** RSS Expanded */
    int SCAN_SDT_RSS_EXPANDED = 0x84;
    /** 时间无效 */
    int EX_TIME_INVALID = -5;
    /** 扫描器未打开 */
    int EX_SCANNER_NOT_OPEN = -6;

    int FOREVER = -1;

    /**面板与扫描模块usb通讯失败*/
    int EX_OPEN_FAIL_USB_COMMUNICATION_ERROR = -3;
    /**读取模块版本错误*/
    int EX_OPEN_FAIL_READ_SCANNER_VERSION_ERROR = -4;


    int STATUS_ISIDLE = 1;
    int STATUS_ISSCAN = 2;
    int STATUS_GETRESULT_SUCCESS = 3;
}

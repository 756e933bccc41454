/*
 * Carries a byte error code for file operations, and either resolves a message for it through
 * searchMessage or takes the caller's message as given.
 */
package com.pax.api;

public class FileOperateException extends Exception {

    /**
     * Codes 0x01 to 0x0d are positive byte values; TOO_MANY_FILES (0x04) is declared in this run
     * but matched further down in searchMessage, and switch case order does not affect the result.
     */
    public static final byte FILE_EXIST = 0x01;
    public static final byte FILE_NOEXIST = 0x02;
    public static final byte MEM_OVERFLOW = 0x03;
    public static final byte TOO_MANY_FILES = 0x04;
    public static final byte INVALID_FILEID = 0x05;
    public static final byte INVALID_MODE = 0x06;
    public static final byte NO_FILESYS = 0x07;
    public static final byte FILE_NOT_OPENED = 0x08;
    public static final byte FILE_OPENED = 0x09;
    public static final byte END_OVERFLOW = 0x0a;
    public static final byte TOP_OVERFLOW = 0x0b;
    public static final byte NO_PERMISSION = 0x0c;
    public static final byte FS_CORRUPT = 0x0d;
    /**
     * CONN_ERROR is 0x63 (99) and ERR_NULL_POINT is 0x62 (98); CONN_ERROR is also the default
     * code.
     */
    public static final byte CONN_ERROR = 0x63;
    public static final byte ERR_NULL_POINT = 0x62;

    /**
     * These values exceed the byte range and are cast, so they are negative at run time: 0xFF
     * becomes -1 and 0xF2 becomes -14. An int result must be narrowed to a byte before it can
     * match them.
     */
    public static final byte FTO_RET_APPINFO_ERR = (byte) 0xFF;
    public static final byte FTO_RET_FILE_NO_EXIST = (byte) 0xFE;
    public static final byte FTO_RET_SIG_ERR = (byte) 0xFD;
    public static final byte FTO_RET_TOOMANY_APP = (byte) 0xFC;
    public static final byte FTO_RET_NAME_DEUPT = (byte) 0xFB;
    public static final byte FTO_RET_APP_TYPE_ERR = (byte) 0xFA;
    public static final byte FTO_RET_WRITE_FILE_ERR = (byte) 0xF9;
    public static final byte FTO_RET_READ_FILE_ERR = (byte) 0xF8;
    public static final byte FTO_RET_WITHOUT_APP_NAME = (byte) 0xF7;
    public static final byte FTO_RET_TOOMANY_FILE = (byte) 0xF6;
    public static final byte FTO_RET_NO_APP = (byte) 0xF5;
    public static final byte FTO_RET_PARAM_ERR = (byte) 0xF4;
    public static final byte FTO_RET_FONT_ERR = (byte) 0xF3;
    public static final byte FTO_RET_FILE_TOOBIG = (byte) 0xF2;

    private static final long serialVersionUID = 1L;
    /**
     * Both code-taking constructors overwrite this field. FileOperateException(String) leaves it
     * at CONN_ERROR, so such an exception reports that code whatever its message says.
     */
    public byte exceptionCode = CONN_ERROR;



    /**
     * The message is chosen from the code, so new FileOperateException(FILE_NOEXIST) gets the
     * message "File does not exist." and code 0x02.
     */
    public FileOperateException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * The code is stored as given and is not checked against the known constants; the message
     * replaces searchMessage's text.
     */
    public FileOperateException(byte exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public FileOperateException(String msg) {
        super(msg);
    }

    /**
     * Each known code maps to one fixed string; message starts as null, but every path, including
     * default, assigns a value before the return.
     */
    private static String searchMessage(byte exceptionCode) {
        String message = null;
        // Matching is on the signed byte, so (byte) 0xFE and -2 select the same case.
        switch (exceptionCode) {
            case FILE_EXIST:
                message = "Open as O_CREATE method if the file exist.";
                break;
            case FILE_NOEXIST:
                message = "File does not exist.";
                break;
            case MEM_OVERFLOW:
                message = "No enough space";
                break;
            case INVALID_FILEID:
                message = "Invalid file handle.";
                break;
            case INVALID_MODE:
                message = "mode is not O_RDWR or O_CREATE";
                break;
            case NO_FILESYS:
                message = "No file system";
                break;
            case FILE_NOT_OPENED:
                message = "File not opened";
                break;
            case FILE_OPENED:
                message = "File opened";
                break;
            case END_OVERFLOW:
                message = "Exceeding total length of file in backward moving";
                break;
            case TOP_OVERFLOW:
                message = "Overflow in forward moving";
                break;
            case TOO_MANY_FILES:
                message = "Too many file handles, over 255, Can not create new files.";
                break;
            case NO_PERMISSION:
                message = "No permission";
                break;
            case FS_CORRUPT:
                message = "FS corrupt";
                break;
            case CONN_ERROR:
                message = "RPC I/O error";
                break;
            case ERR_NULL_POINT:
                message = "parameter cannot be null";
                break;
            case FTO_RET_APPINFO_ERR:
                message = "Get application info error";
                break;
            case FTO_RET_FILE_NO_EXIST:
                message = "File Not exist";
                break;
            case FTO_RET_SIG_ERR:
                message = "File signature error";
                break;
            case FTO_RET_TOOMANY_APP:
                message = "Too many application";
                break;
            case FTO_RET_NAME_DEUPT:
                message = "Sub application has same name with application manager";
                break;
            case FTO_RET_APP_TYPE_ERR:
                message = "File type error";
                break;
            case FTO_RET_WRITE_FILE_ERR:
                message = "Write file error";
                break;
            case FTO_RET_READ_FILE_ERR:
                message = "Read file error";
                break;
            case FTO_RET_WITHOUT_APP_NAME:
                message = "No application name";
                break;
            case FTO_RET_TOOMANY_FILE:
                message = "Too many file";
                break;
            case FTO_RET_NO_APP:
                message = "application not found";
                break;
            case FTO_RET_PARAM_ERR:
                message = "Param error";
                break;
            case FTO_RET_FONT_ERR:
                message = "Font error";
                break;
            case FTO_RET_FILE_TOOBIG:
                message = "File too big";
                break;
            // Any unlisted code, for example 0x00 or 0x0e, yields an empty message.
            default:
                message = "";
                break;
        }
        return message;
    }

}

/*
 * Carries a numeric PIN pad error code through the CommonException base and defines the codes this
 * package reports. The ERR_* constants sit just below ERR_BASE, and sdkExceptionToPinPadException
 * turns the small negative codes of the PED service (-301 to -349) into those constants, falling
 * back to ERR_OTHER for anything it does not list. A converted service code can then be passed to
 * the int constructor to build the exception.
 */
package com.pax.baselib.pinpad;

import com.pax.commonlib.exception.CommonException;

/**
 * PIN Pad Exception. It is returned when some PIN pad exception occurs. 
 * 
 */
public class PinPadException extends CommonException {
	
	private static final long serialVersionUID = 1L;
	
	// 错误码基准，pedService错误码 -3xx 映射为 ERR_BASE - (|错误码| - 300)
	public static final int ERR_BASE = -393216;
	/**
	 * Lies exactly 256 below ERR_BASE (-393216 - 256 = -393472), so ERR_OTHER, at EPP_ERR_BASE + 1
	 * = -393471, stays clear of every ERR_BASE-relative code in the table below.
	 */
	public static final int EPP_ERR_BASE = -393472;
	
	public static final int PED_ERR_COMMON = -458751;
	
	/**
	 * Hands the code unchanged to CommonException; pass a value already mapped through
	 * sdkExceptionToPinPadException when it comes from the PED service.
	 */
	public PinPadException(int errCode) {
		super(errCode);
	}
	
	/**
	 * The string must hold a decimal integer such as "-393217"; Integer.parseInt throws
	 * NumberFormatException for null, empty or non-numeric text, before any exception object is
	 * built.
	 */
	public PinPadException(String errCode) {
		super(Integer.parseInt(errCode));
	}
	
    // trans service error code
	/** 其他错误*/
	public static final int ERR_OTHER 				= EPP_ERR_BASE + 1;
	/** 非法密钥索引*/
	public static final int ERR_KEY_INDEX       	= -393218;
	/** 校验模式错误*/
	public static final int ERR_CHECK_MODE      	= -393224;
	/** 校验密钥错误*/
	public static final int ERR_CHECK_KEY       	= -393220;
	/** 密钥推导错误*/
	public static final int ERR_DERIVE				= -393219;
	/** 无对应密钥*/
	public static final int ERR_NO_KEY          	= -393217;
	/** 非法pin长度*/
	public static final int ERR_EXPLEN          	= -393227;
	/** 源密钥索引错误*/
	public static final int ERR_SRCKEY_INDEX    	= -393229;
	/** 目标密钥索引错误*/
	public static final int ERR_DSTKEY_INDEX    	= -393228;
	/** 密钥类型错误*/
	public static final int ERR_KEY_TYPE        	= -393226;
	/** 密钥使用时权限错误*/
	public static final int ERR_NO_RIGHT_USE    	= -393225;
	/** 等待间隔错误*/
	public static final int ERR_WAIT_INTERVAL      	= -393223;
	/** 密码输入取消*/
	public static final int ERR_INPUT_CANCEL    	= -393222;
	/** 键盘没有输入*/
	public static final int ERR_NO_PIN_INPUT    	= -393221;
	/** 功能键跳过PIN输入*/
	public static final int ERR_PIN_PYBASS_BY_FUNCKEY = -393256;
	/** DUKPT密钥无KCV*/
    public static final int ERR_DUKPT_NO_KCV    	= -393255;
	/** 密钥校验模式错误*/
    public static final int ERR_KCV_MODE        	= -393254;
	/** DUKPT需要递增KSN*/
	public static final int ERR_DUPKT_NEED_INC_KSN  = -393253;
	/** CRC校验错误*/
    public static final int ERR_CRC             	= -393258;
	/** Flash空间不足*/
	public static final int ERR_NO_FREE_FLASH       = -393252;
	/** 输入被清除*/
    public static final int ERR_INPUT_CLEAR         = -393251;
	/** IC卡命令错误*/
    public static final int ERR_ICC_CMD             = -393250;
    /** PED数据读写错误*/
	public static final int ERR_PED_DATA_RW         = -393249;
	/** KCV奇校验错误*/
	public static final int ERR_KCV_ODD_CHECK       = -393248;
	/** 下载模式非激活态*/
	public static final int ERR_DOWNLOAD_DISACTIVE  = -393247;
	/** 管理员错误*/
    public static final int ERR_ADMIN          	    = -393246;
	/** 无UAPUK*/
	public static final int ERR_NO_UAPUK            = -393245;
	/** 通信错误*/
    public static final int ERR_COMM               	= -393244;
	/** 非法指令*/
	public static final int ERR_UNSUPPORT_CMD       = -393243;
	/** 源密钥类型错误*/
	public static final int ERR_SRCKEY_TYPE         = -393242;
	/** KCV校验错误*/
    public static final int ERR_KCV_CEHECK         	= -393241;
	/** DUKPT 密钥溢出*/
    public static final int ERR_DUKPT_OVERFLOW     	= -393240;
	/** 需要管理员权限*/
	public static final int ERR_NEED_ADMIN          = -393239;
	/** 缓冲区不足*/
    public static final int ERR_NOMORE_BUF          = -393238;
	/** 返回错误*/
	public static final int ERR_RET_ERROR           = -393237;
	/** 已锁定*/
    public static final int ERR_LOCKED             	= -393236;
	/** 指针空*/
	public static final int ERR_PARAM_PTR_NULL      = -393235;
	/** 组索引错误*/
    public static final int ERR_GROUP_INDEX        	= -393234;
	/** 无IC卡*/
    public static final int ERR_NO_ICC            	= -393232;
	/** IC卡未初始化*/
	public static final int ERR_ICC_NO_INIT         = -393233;
	/** 输入超时*/
    public static final int ERR_INPUT_TIMEOUT      	= -393231;
	/** 密钥长度错误*/
    public static final int ERR_KEY_LEN           	= -393230;
	/** MAC错误*/
    public static final int ERR_MAC             	= -393257;

    /**
     * Maps a PED service error code to this class's constant with one switch and no arithmetic, so
     * each supported code must appear as its own case. For -301 through -334 the result equals
     * ERR_BASE - (|code| - 300), e.g. -314 gives -393216 - 14 = -393230 (ERR_KEY_LEN). The later
     * codes do not follow that offset: -339 and -343 to -349 land on ERR_BASE - 35 to ERR_BASE -
     * 42, e.g. -348 gives -393257 (ERR_MAC).
     */
    public static int sdkExceptionToPinPadException(int sdkServerErrCode) {
    	// The initial 0 is never returned, because every path through the switch, including
    	// default, assigns a value.
    	int sdkErrCode = 0;
		switch (sdkServerErrCode) {
			case -301:
				sdkErrCode = ERR_NO_KEY;
				break;
			case -302:
				sdkErrCode = ERR_KEY_INDEX;
				break;
			case -303:
				sdkErrCode = ERR_DERIVE;
				break;
			case -304:
				sdkErrCode = ERR_CHECK_KEY;
				break;
			case -305:
				sdkErrCode = ERR_NO_PIN_INPUT;
				break;
			case -306:
				sdkErrCode = ERR_INPUT_CANCEL;
				break;
			case -307:
				sdkErrCode = ERR_WAIT_INTERVAL;
				break;
			case -308:
				sdkErrCode = ERR_CHECK_MODE;
				break;
			case -309:
				sdkErrCode = ERR_NO_RIGHT_USE;
				break;
			case -310:
				sdkErrCode = ERR_KEY_TYPE;
				break;
			case -311:
				sdkErrCode = ERR_EXPLEN;
				break;
			case -312:
				sdkErrCode = ERR_DSTKEY_INDEX;
				break;
			case -313:
				sdkErrCode = ERR_SRCKEY_INDEX;
				break;
			case -314:
				sdkErrCode = ERR_KEY_LEN;
				break;
			case -315:
				sdkErrCode = ERR_INPUT_TIMEOUT;
				break;
			case -316:
				sdkErrCode = ERR_NO_ICC;
				break;
			case -317:
				sdkErrCode = ERR_ICC_NO_INIT;
				break;
			case -318:
				sdkErrCode = ERR_GROUP_INDEX;
				break;
			case -319:
				sdkErrCode = ERR_PARAM_PTR_NULL;
				break;
			case -320:
				sdkErrCode = ERR_LOCKED;
				break;
			case -321:
				sdkErrCode = ERR_RET_ERROR;
				break;
			case -322:
				sdkErrCode = ERR_NOMORE_BUF;
				break;
			case -323:
				sdkErrCode = ERR_NEED_ADMIN;
				break;
			case -324:
				sdkErrCode = ERR_DUKPT_OVERFLOW;
				break;
			case -325:
				sdkErrCode = ERR_KCV_CEHECK;
				break;
			case -326:
				sdkErrCode = ERR_SRCKEY_TYPE;
				break;
			case -327:
				sdkErrCode = ERR_UNSUPPORT_CMD;
				break;
			case -328:
				sdkErrCode = ERR_COMM;
				break;
			case -329:
				sdkErrCode = ERR_NO_UAPUK;
				break;
			case -330:
				sdkErrCode = ERR_ADMIN;
				break;
			case -331:
				sdkErrCode = ERR_DOWNLOAD_DISACTIVE;
				break;
			case -332:
				sdkErrCode = ERR_KCV_ODD_CHECK;
				break;
			case -333:
				sdkErrCode = ERR_PED_DATA_RW;
				break;
			case -334:
				sdkErrCode = ERR_ICC_CMD;
				break;
			// Codes -335 to -338 and -340 to -342 have no case and fall through to default.
			case -339:
				sdkErrCode = ERR_INPUT_CLEAR;
				break;
			case -343:
				sdkErrCode = ERR_NO_FREE_FLASH;
				break;
			case -344:
				sdkErrCode = ERR_DUPKT_NEED_INC_KSN;
				break;
			case -345:
				sdkErrCode = ERR_KCV_MODE;
				break;
			case -346:
				sdkErrCode = ERR_DUKPT_NO_KCV;
				break;
			case -347:
				sdkErrCode = ERR_PIN_PYBASS_BY_FUNCKEY;
				break;
			case -348:
				sdkErrCode = ERR_MAC;
				break;
			case -349:
				sdkErrCode = ERR_CRC;
				break;
			// Any unlisted input, including 0, positive values and codes outside -301 to -349,
			// becomes ERR_OTHER (-393471) rather than an error.
			default:
				sdkErrCode = ERR_OTHER;
		}
		return sdkErrCode;
    }
}

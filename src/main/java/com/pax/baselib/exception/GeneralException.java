package com.pax.baselib.exception;

import com.pax.commonlib.exception.CommonException;

/**
 * General SDK Exception. It is returned when general exception occurs, such
 * as communication error with device server.
 * 
 */
public class GeneralException extends CommonException {	
	
	private static final long serialVersionUID = 1L;
	
	public GeneralException(int errCode) {
		super(errCode);
	}
	
	// start part
	/** 开始异常*/
	public static final int GENERAL_ERR_START = -1;
	/** 调用服务错误*/ 
	public static final int GENERAL_ERR_RPC = GENERAL_ERR_START;
	/** 参数非法*/
	public static final int GENERAL_ERR_PARAM = GENERAL_ERR_START + -1;
	
}

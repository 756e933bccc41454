package com.taltetro.cloud.weight;

public class ErrorCode {
    
    
    
    /*************错误信息代码************************/
    public static final int
    ERR_OK = 0,                    // OK
    ERR_SP_FAILED = 1,                // failed to open serial port
    ERR_CONN_FAILED = 2,            //连接打印机失败
    ERR_NO_WEIGHT_TABLE = 4,		//重量表为空
    ERR_SERVICE_DISCONNECTED = 0x100,//服务异常
    ERR_INCORRECT_AD = 8;			//AD错误

}

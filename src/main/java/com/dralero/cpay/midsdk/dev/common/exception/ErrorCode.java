package com.dralero.cpay.midsdk.dev.common.exception;

/**
 * <pre>
 * [功 能]定义公共错误码
 *
 * [备 注]
 * 修当前模块的扩展错误码，则请在类的命名空间内对应定义子错误码表
 *
 * </pre>
 */
public class ErrorCode
{
    /** 未知错误 */
    public static final int ERR_UNKNOWN = -1;
    /** 未定义错误 */
    public static final int ERR_UNDEFINED = -2;
    /** 远程服务异常 */
    public static final int ERR_REMOTE_EXP = 256;
    /** 参数错误 */
    public static final int ERR_PARAMS_ERROR = 257;
    /** 文件不存在 */
    public static final int ERR_FILE_NOT_EXISTS = 258;
    /** 应用未安装 */
    public static final int ERR_APP_NOT_INSTALLED = 259;

    /** 密码键盘错误码 */
    public static class PINPAD_ERROR
    {
    }

    /** 打印机错误码 */
    public static class PRINTER_ERROR
    {
        /** 缺纸 */
        public static final int ERR_NO_PAPER = 513;
    }
}

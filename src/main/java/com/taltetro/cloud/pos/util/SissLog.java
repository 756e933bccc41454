/*
 * Logs operator actions and errors for the POS app: operator actions go to the local database,
 * timestamped error entries are appended to a text file on external storage, and info messages go
 * to the Android log. Every file write first calls initLogFile, which resolves the path, creates
 * the directory and file if needed, and stores the resolved path in the shared static
 * _logAbsolutePath. writeErrorLog and writeMyErrorLog then open that path for appending, so they
 * depend on initLogFile having just succeeded. The public writeLog overloads catch IO exceptions
 * and print their stack traces, so callers never see a write failure.
 */
package com.taltetro.cloud.pos.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OperatorLogModel;
import com.taltetro.cloud.pos.db.DbSQLite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class SissLog {
    private static final String TAG = "SissLog";

    public static boolean isEasyDebug = true;//日志显示开关--总开关
    public static boolean RecordAtServer;//开启把操作画面记录到服务器的开关
    public static boolean IsLogBillPrint;//日志显示开关--小票日志记录开关
    public static boolean IsLogLocalFlow;//日志显示开关--本地销售记录日志记录开关
    public static boolean IsLogLocalOper = true;//日志显示开关--本地操作日志记录开关


    public static boolean MonitorPLUStart;//监控商品的开关
    public static boolean MonitorTOTStart;//监控合计是否一致的开关
    public static String LogFilePath = "\\Log";//日志文件存放路径

    public static boolean MorOpen; //使用临时文件的开关
    public static int MorTimeLimit; //使用临时文件的超时时长
    public static int MorMaxRecordCount; //最多记录条数


    public static String SavePosOperType; //需要记录到本地操作日志的类型
    /**
     * Copies the arguments into an OperatorLogModel, logs its text form, and passes it to
     * DbSQLite.writePosOperLog. The return value is true on every path through this method.
     */
    public static boolean writePosOperLog(String operType, String billno, String itemNo,
                                          double money, double price, String MemberCode, String memo
            , String awardGrant) {
        OperatorLogModel log = new OperatorLogModel();
        log.OperType = operType;
        log.BillNo = billno;
        // For the "授权" type, the granter value takes the item code slot. AwardGranter is filled
        // for every type. A null operType throws NullPointerException here.
        if (operType.toUpperCase().equals("授权")) {
            log.ItemCode = awardGrant;
        } else {
            log.ItemCode = itemNo;
        }
        log.Money = money;
        log.MemberCode = MemberCode;
        log.Price = price;
        log.Memo = memo;
        log.AwardGranter = awardGrant;

        ExtFunc.e(TAG, log.toString());


        DbSQLite.writePosOperLog(log);
        return true;
    }


    /**
     * Overwritten by each initLogFile call while storage is mounted. The writers read it right
     * after initLogFile returns true, and all callers share it.
     */
    private static String _logAbsolutePath;

    /**
     * Returns true only when external storage is mounted and the file already exists or was just
     * created. An empty path falls back to the package name as the directory. An empty name
     * becomes the package name plus "_", an eight-digit yyyyMMdd date and ".txt", so default logs
     * roll over to a new file each day.
     */
    public static boolean initLogFile(String logFilePath, String logFileName) {

        boolean hasFile = false;
        //首先监测SD卡
        String sdCardState = Environment.getExternalStorageState();
        ExtFunc.w(TAG, sdCardState);
        boolean hasSdCard = sdCardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (hasSdCard) {
            StringBuilder sb;
            File logFile;
            String localDateTime = null;
            //如果参数为空，则使用默认值
            if (TextUtils.isEmpty(logFilePath)) {
                logFilePath = ApplicationExt.class.getPackage().getName();
            }
            if (TextUtils.isEmpty(logFileName)) {
                String logTime = "yyyyMMdd";
                SimpleDateFormat simpleFormat = new SimpleDateFormat(logTime);
                localDateTime = DateUtil.getLocalDateTime(simpleFormat);
                logFileName = ApplicationExt.class.getPackage().getName() + "_" + localDateTime + ".txt";
            }
            //日志目录路径
            sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator).append(logFilePath);
            logFile = new File(sb.toString(), logFileName);
            _logAbsolutePath = logFile.getAbsolutePath();
            ExtFunc.w(TAG, "log file path:" + _logAbsolutePath);

            hasFile = logFile.exists();
            if (!hasFile) {
                File logDir = logFile.getParentFile();
                if (!logDir.exists()) {
                    // A failed mkdirs is only logged. The createNewFile call below then fails or
                    // throws, leaving hasFile false.
                    if (!logDir.mkdirs()) {
                        ExtFunc.e(TAG, "create log dir failed!");
                    }
                }
                try {
                    hasFile = logFile.createNewFile();
                    if (!hasFile) {
                        ExtFunc.e(TAG, "create log file failed!");
                    }
                } catch (IOException e) {
                    ExtFunc.e(TAG, "create log file failed!ps:%s" + e.toString());
                    e.printStackTrace();
                }
            }
        }
        //如果无SD卡 不做提示
        return hasFile;
    }

    /**
     * 检查log日志目录是否存在
     *
     * @param logFilePath 保存文件的目录
     * @return 目录是否存在
     */
    public static boolean clearLogFiles(String logFilePath) {
        boolean isSucc = false;
        //首先监测SD卡
        String sdCardState = Environment.getExternalStorageState();
        ExtFunc.w(TAG, sdCardState);
        boolean hasSdCard = sdCardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        if (hasSdCard) {
            StringBuilder sb;
            File logFile;
            //如果参数为空，则使用默认值
            if (TextUtils.isEmpty(logFilePath)) {
                logFilePath = ApplicationExt.class.getPackage().getName();
            }
            //日志目录路径
            sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator).append(logFilePath);
            logFile = new File(sb.toString());

            isSucc = logFile.exists();

        }
        //如果无SD卡 不做提示
        return isSucc;
    }

    /**
     * write the log file whith specific exception.
     *
     * @param logFilePath the log file save path.
     * @param logFileName the log file name which want to save.
     * @param logObj      the log info.
     */
    public static void writeLog(String logFilePath, String logFileName, final Object logObj) {
        // Any object that is not an ErrorLogInfo, including null, is ignored without output.
        if (logObj instanceof ErrorLogInfo) {
            try {
                writeErrorLog(logFilePath, logFileName, (ErrorLogInfo) logObj);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * write the info into logfile
     *
     * @param info the info need to write.
     */
    public static void writeLog(String info) {
        try {
            writeMyErrorLog(info);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * write the log file whith specific exception.
     *
     * @param logObj the log info.
     */
    public static void writeLog(final Object logObj) {
        // Null path and name make initLogFile use its default directory and daily file name.
        writeLog(null, null, logObj);
    }

    /**
     * Appends a block made of a header, "Reasons:", the stack trace of logInfo.causes and a star
     * separator line. Nothing is written unless initLogFile reports the file present.
     */
    private static void writeErrorLog(String logFilePath, String logFileName, ErrorLogInfo logInfo) throws IOException {
        if (initLogFile(logFilePath, logFileName)) {
            if (TextUtils.isEmpty(_logAbsolutePath)) return;
            // Opening in append mode (second argument true) keeps earlier entries in the file.
            FileWriter fileWriter = new FileWriter(_logAbsolutePath, true);
            PrintWriter logWriter = new PrintWriter(fileWriter, true);
            //if the log header not set then use local date-time as default.
            if (logInfo.header == null) {
                String logTime = "yyyyMMdd HH:mm:ss";
                SimpleDateFormat simpleFormat = new SimpleDateFormat(logTime);
                String localDateTime = DateUtil.getLocalDateTime(simpleFormat);
                StringBuilder newHeader = new StringBuilder(localDateTime);
                newHeader.append("\n");
                logInfo.header = newHeader;
            }
            logWriter.append(logInfo.header.toString()).append("Reasons:\n");
            logInfo.causes.printStackTrace(logWriter);
            logWriter.append("***********************\n");
            logWriter.close();
        }

    }

    /**
     * Empty arguments make initLogFile pick the default directory and the daily file.
     */
    private static void writeMyErrorLog(String logInfo) throws IOException {
        if (initLogFile("", "")) {
            if (TextUtils.isEmpty(_logAbsolutePath)) return;
            FileWriter fileWriter = new FileWriter(_logAbsolutePath, true);
            PrintWriter logWriter = new PrintWriter(fileWriter, true);

            String logTime = "yyyyMMdd HH:mm:ss";
            SimpleDateFormat simpleFormat = new SimpleDateFormat(logTime);
            String localDateTime = DateUtil.getLocalDateTime(simpleFormat);

            // The timestamp is followed directly by the message with no space or newline. Only the
            // separator line ends with a newline.
            logWriter.append(localDateTime);
            logWriter.append(logInfo);
            logWriter.append("***********************\n");
            logWriter.close();
        }

    }

    /**
     * 打印级别INFO日志
     * @param strMessage
     */
    public static void Log(String strMessage) {
        // Only this method checks the isEasyDebug master switch. When the switch is false, nothing
        // is printed.
        if (isEasyDebug) {
            Log.i(TAG, strMessage);
        }
    }

}

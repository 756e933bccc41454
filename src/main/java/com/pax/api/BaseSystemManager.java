package com.pax.api;

import android.os.SystemClock;
import android.util.Log;

import com.pax.api.model.ST_FONT;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * Base System Manager provides interfaces for some common and basic functions, such as beep, delay,
 * timer and other base system functions.
 */
public class BaseSystemManager {
    private static final String TAG = "BaseSystemManager";
    private RpcClient mRpcClient = null;
    private static BaseSystemManager uniqueInstance = null;

    private BaseSystemManager() throws BaseSystemException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new BaseSystemException(BaseSystemException.CONN_ERROR);
        }
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * Gets BaseSystemManager instance.
     *
     * @return BaseSystemManager instance
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public static BaseSystemManager getInstance() throws BaseSystemException {

        if (uniqueInstance == null)
            uniqueInstance = new BaseSystemManager();

        return uniqueInstance;
    }

    /**
     * Pause or delay program.
     *
     * @param time the duration of delay time (unit: ms)
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void delayMs(int time) throws BaseSystemException {
        SystemClock.sleep(time);
    }

    /**
     * Beeps the speaker.
     *
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void beep() throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.Beep();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * Beeps the speaker with specific time.
     *
     * @param byTimes  beep parameter passed to the device
     * @param timeOnMs the duration of beep
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void beef(byte byTimes, int timeOnMs) throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.Beef(byTimes, timeOnMs);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * Beeps the speaker with specific frequency.
     *
     * @param timeOnMs    the duration of beep
     * @param wFreq       the frequency of the sound
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void beepF(byte wFreq, int timeOnMs) throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.BeepF(wFreq, timeOnMs);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * 把原始bcd码数组转换为字符串
     *
     * @param bcd 转换bcd码数组
     * @return 转换后的数字字符串
     */
    private String bcd2Str(byte[] bcd) {

        StringBuffer sb = new StringBuffer(bcd.length * 2);

        for (int i = 0; i < bcd.length; i++) {
            sb.append((byte) ((bcd[i] & 0xf0) >>> 4));
            sb.append((byte) (bcd[i] & 0x0f));
        }

        return sb.toString();
    }

    /**
     * Set the system time.
     *
     * @param timeStr the System current time ,the pattern is"yyMMddhhmmss"
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void setTime(String timeStr) throws BaseSystemException {
        if (timeStr == null)
            throw new BaseSystemException(BaseSystemException.ERR_NULL_POINT);
        synchronized (mRpcClient.mLock) {

            try {
                byte[] curTime = timeStr.getBytes();
                if (curTime.length != 12) {
                    throw new BaseSystemException(BaseSystemException.ERROR_TIME_LENGTH);
                }
                
                byte[] bcdTime = new byte[curTime.length];
                for (int i = 0; i < curTime.length / 2; i++) {
                    if ((curTime[i * 2] < '0' || curTime[i * 2] > '9')
                            || ((curTime[i * 2 + 1] < '0') || (curTime[i * 2 + 1] > '9'))) {
                        throw new BaseSystemException((byte) (i + 1));
                    }
                    bcdTime[i] = (byte) ((byte) ((curTime[i * 2] - '0') << 4) | ((byte) (curTime[i * 2 + 1] - '0')));
                }
                byte ret = OsPaxApi.SetTime(bcdTime);
                if (ret != 0) {
                    throw new BaseSystemException(ret);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * Get the system time.
     *
     * @return current time on the machine embedded with device, starting with "YYYYMMDDhhmmss"
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public String getTime() throws BaseSystemException {
        byte[] timeBuf = new byte[7];
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.GetTime(timeBuf);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            String date = bcd2Str(timeBuf);
            StringBuffer returnString = new StringBuffer();

            //YY range 50-99 -> 1950-1999   range 0-49 -> 2000-2049
            int year = Integer.parseInt(date.substring(0, 2));
            if (year >= 0 && year <= 49) {
                returnString.append("20");
            } else {
                returnString.append("19");
            }
            returnString.append(date);
            return returnString.toString();
        }
    }

    /**
     * Sets system timer.
     *
     * @param tmrNum timer number
     * @param time   time elapsed (unit: ms)
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void timerSet(final byte tmrNum, int time) throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.TimerSet(tmrNum, time);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * Checks the current remaining time of timer.
     *
     * @param tmrNum timer number
     * @return remaining time (unit: ms)
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public int timerCheck(final byte tmrNum) throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                return OsPaxApi.TimerCheck(tmrNum);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    /**
     * Gets the total number of timers.
     *
     * @return Count of timers
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public int getTimerCount() throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                return OsPaxApi.GetTimerCount();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }


    /**
     * Reads serial number of terminal.
     * If the first byte of the serial number buffer is 0, "" is returned.
     * 
     * @return serial number string built from the whole 32-byte buffer
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public String readSN() throws BaseSystemException {
        final byte[] sn = new byte[32];
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.ReadSN(sn);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            if (sn[0] == 0) {
                return "";
            }
            return new String(sn);
        }
    }

    /**
     * Reads serial number of terminal.
     * If the serial number is not programmed, the first byte of buffer will be '\0' and return ""
     * @return serial number string, trimmed.
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public String exReadSN() throws BaseSystemException {
        final byte[] sn = new byte[32];
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.EXReadSN(sn);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
        String snStr = new String(sn);
        return snStr.trim();
    }

    /**
     * Reads VOS Version Information.
     *
     * @return version Information
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] readVerInfo() throws BaseSystemException {
        final byte[] version = new byte[10];
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.ReadVerInfo(version);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
        return version;
    }

    /**
     * Get terminal information.
     *
     * @return information of terminal, as many bytes as the device reports.
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] getTermInfo() throws BaseSystemException {
        byte[] tempBuffer = new byte[30];
        byte[] termInfo = null;
        int len = 0;
        synchronized (mRpcClient.mLock) {
            try {
                len = OsPaxApi.GetTermInfo(tempBuffer);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            termInfo = new byte[len];
            System.arraycopy(tempBuffer, 0, termInfo, 0, len);
        }
        return termInfo;
    }

    /**
     * Get terminal information extension.
     *
     * @return terminal information extension, as many bytes as the device reports
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] getTermInfoExt() throws BaseSystemException {
        byte[] tempBuffer = new byte[8192];
        byte[] termInfoExt = null;
        int len = 0;
        synchronized (mRpcClient.mLock) {
            try {
                len = OsPaxApi.GetTermInfoExt(tempBuffer, 8192);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }

            if (len == -1) {
                throw new BaseSystemException((byte) len, "The length of output buffer (InfoOut) is not enough.");
            } else if (len == -2) {
                throw new BaseSystemException((byte) len, "The pointer of output buffer (InfoOut) is NULL.");
            } else if (len == -3) {
                throw new BaseSystemException((byte) len, "Error when getting the font library of base.");
            } else if (len == -4) {
                throw new BaseSystemException((byte) len, "Other errors.");
            }

            termInfoExt = new byte[len];
            System.arraycopy(tempBuffer, 0, termInfoExt, 0, len);
        }
        return termInfoExt;
    }

    /**
     * Gets the specific length random number.
     *
     * @param size the random number length - expressed in Byte length
     * @return size-length random number
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] pciGetRandom(int size) throws BaseSystemException {
        if ((size > 0) && (size <= 0x10000)) {
            byte[] arrRandomData = new byte[size];
            synchronized (mRpcClient.mLock) {
                try {
                    OsPaxApi.PciGetRandom(arrRandomData);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    throw new BaseSystemException(BaseSystemException.CONN_ERROR);
                }
            }
            return arrRandomData;
        } else {
            return null;
        }
    }

    /**
     * Gets the parameter specified by name
     *
     * @param name     the name of environment variable which you want to get
     * @param encoding character encoding
     * @return the value of environment variable specified by name
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public String getEnv(String name, String encoding) throws BaseSystemException {
        byte[] value = new byte[120];
        byte[] envName = null;
        if (name == null || name == "")
            throw new BaseSystemException(BaseSystemException.ERR_NULL_POINT);

        if ((encoding != null) && (encoding != "")) {
            try {
                envName = (name + (char) 0).getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new BaseSystemException(BaseSystemException.ERROR_UNSUPPORTED_ENCODING);
            }
        } else {
            envName = (name + (char) 0).getBytes();
        }

        synchronized (mRpcClient.mLock) {
            byte responseCode = 0;
            try {
                responseCode = OsPaxApi.GetEnv(envName, value);
                Log.d(TAG, "getEnv.responseCode:" + responseCode);
                if (responseCode == 1) {
                    throw new BaseSystemException(responseCode, "Doesn't find the parameter name.");
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }

            String para = "";
            if ((encoding != null) && (encoding != "")) {
                try {
                    para = new String(value, encoding).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    throw new BaseSystemException(BaseSystemException.ERROR_UNSUPPORTED_ENCODING);
                }
            } else {
                para = new String(value).trim();
            }
            return para;
        }
    }

    /**
     * Puts the parameter specified by name.
     *
     * @param name     the name of environment variable which you want to set
     * @param value    the value of environment variable
     * @param encoding character encoding
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public void putEnv(String name, String value, String encoding) throws BaseSystemException {
        byte[] nameValue = null;
        byte[] value1 = null;

        if (name == null || name == "")
            throw new BaseSystemException(BaseSystemException.ERR_NULL_POINT);
        if ((encoding != null) && (encoding != "")) {
            try {
                nameValue = (name + (char) 0).getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new BaseSystemException(BaseSystemException.ERROR_UNSUPPORTED_ENCODING);
            }
        } else
            nameValue = (name + (char) 0).getBytes();

        if (value == null)
            throw new BaseSystemException(BaseSystemException.ERR_NULL_POINT);

        if ((encoding != null) && (encoding != "")) {
            try {
                value1 = (value + (char) 0).getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new BaseSystemException(BaseSystemException.ERROR_UNSUPPORTED_ENCODING);
            }
        } else
            value1 = (value + (char) 0).getBytes();

        synchronized (mRpcClient.mLock) {
            byte responseCode = 0;
            try {
                responseCode = OsPaxApi.PutEnv(nameValue, value1);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }

            Log.d(TAG, "putEnv.responseCode:" + responseCode);
            if (responseCode == 1)
                throw new BaseSystemException(responseCode, "Invalid parameter");
            if (responseCode == 2)
                throw new BaseSystemException(responseCode, "Not enough space");
        }
    }

    /**
     * Reads font library
     *
     * @param offset the offset related to the head of font library (unit: byte).
     * @param len    length of drawing data (unit: byte)
     * @return drawing data
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] readFontLib(int offset, int len) throws BaseSystemException {
        final byte[] data;
        synchronized (mRpcClient.mLock) {
            if (len <= 0) {
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            data = new byte[len];
            try {
                int res = OsPaxApi.ReadFontLib(offset, data, len);
                if (res != 0) {
                    throw new BaseSystemException((byte) res, "Read aborted");
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            return data;
        }
    }

    /**
     * Enumerates file system available fonts.
     *
     * @param NumofItemStored the number of fonts cached
     * @return List of ST_FONT: null if no font.
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public ST_FONT[] enumFont(int NumofItemStored) throws BaseSystemException {
        if (NumofItemStored <= 0)
            throw new BaseSystemException((byte) -1, "Invalid parameter");

        synchronized (mRpcClient.mLock) {
            try {
                byte[] fontBuffer = new byte[20 * NumofItemStored];

                int resLen = OsPaxApi.EnumFont(fontBuffer, NumofItemStored);
                if (resLen < 0) {
                    throw new BaseSystemException((byte) resLen, "EnumFont Ret is" + resLen);
                } else if (resLen != 0) {
                    byte[] font = new byte[20];
                    ST_FONT[] stFont = new ST_FONT[resLen];

                    for (int i = 0; i < resLen; i++)
                        stFont[i] = new ST_FONT();

                    for (int i = 0; i < resLen; i++) {
                        System.arraycopy(fontBuffer, i * 20, font, 0, 20);
                        stFont[i].serialFromBuffer(font);
                    }
                    return stFont;
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
            return null;
        }

    }

    /**
     * Get the matrix dot of a character.
     * @param character the character
     * @param fontSize the font size
     * @param charset the character set
     * @return matrix dot buffer
     * @throws BaseSystemException if failed throw BaseSystemException with corresponding error code.
     */
    public byte[] getMatrixDot(final String character, byte fontSize, String charset) throws BaseSystemException {
        synchronized (mRpcClient.mLock) {
            try {
                byte[] dotMatrix = new byte[64];
                byte[] dotSize = new byte[2];
                byte[] res = null;
                OsPaxApi.s_GetMatrixDot(character.getBytes(charset), dotMatrix, dotSize, fontSize);
                int dotLen = Math.abs(dotSize[1]) * 256 + Math.abs(dotSize[0]);
                res = new byte[dotLen];
                System.arraycopy(dotMatrix, 0, res, 0, dotLen);
                return res;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new BaseSystemException(BaseSystemException.CONN_ERROR);
            }
        }
    }

    @Override
    public void finalize() throws BaseSystemException {
        try {
            if (mRpcClient != null) {
                System.out.println("BaseSystemManager finalize()");
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new BaseSystemException(BaseSystemException.CONN_ERROR);
        }
    };
}

/*
 * Implements IComm over ModemManager, with settings read from CommParam as decimal strings.
 * connect builds the dial parameters and a dial string, and send writes data in chunks. recv
 * either gathers single bytes until a deadline or reads whole modem frames through a ring buffer,
 * depending on one bit of a setting. A single shared instance keeps that buffer between recv
 * calls, so bytes left over from a frame feed later calls; reset clears it. Failures surface as
 * CommException with fixed negative codes.
 */
package com.pax.baselib.comm;

import android.content.Context;

import com.pax.api.ModemException;
import com.pax.api.ModemManager;
import com.pax.api.model.COMM_PARA;
import com.pax.commonlib.comm.CommException;
import com.pax.commonlib.comm.IComm;
import com.pax.commonlib.log.AppDebug;
import com.pax.commonlib.utils.RingBuffer;

import java.io.ByteArrayOutputStream;

public class CommModem implements IComm {
    private static final String TAG = "CommModem";
    private static CommModem instance;
    private Context context;
    private ModemManager md;
    private RingBuffer syncRecvRingBuffer;
    private volatile boolean cancelRecvFlag = false;
    /**
     * Ring buffer capacity is 10 * 1024 = 10240 bytes.
     */
    private static final int SYNC_RECV_RING_BUFFER_LEN = 10 * 1024;
    /**
     * Largest piece passed to modemTxd in one call; 5000 bytes go out as 2048, 2048 and 904.
     */
    private static final int MODEM_SEND_MAX = 2048;

    private CommModem(Context context) {
        this.context = context;
        try {
            // If this throws, md stays null; connect, getConnectStatus and disconnect fetch it
            // again, but send, recv and reset use the field as it is.
            md = ModemManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized CommModem getInstance(Context context) {
        if (instance == null)
            instance = new CommModem(context);
        return instance;
    }

    @Override
    public void connect() throws CommException {
        try {
            /* set parameter */
            COMM_PARA para = new COMM_PARA();

            // Each setting is parsed and narrowed to a byte; a non-numeric value throws
            // NumberFormatException, which the catch turns into CommException(-131073).
            para.AsMode = (byte) Integer.parseInt(CommParam.getInstance().getModemAsyncMode());//模式
            para.CHDT = (byte) Integer.parseInt(CommParam.getInstance().getModemChdt());

            para.DP = (byte) Integer.parseInt(CommParam.getInstance().getModemDp());

            para.DT1 = (byte) Integer.parseInt(CommParam.getInstance().getModemDt1());
            para.DT2 = (byte) Integer.parseInt(CommParam.getInstance().getModemDt2());
            para.DTIMES = (byte) Integer.parseInt(CommParam.getInstance().getModemReDialTimes());   // 拨号次数
            para.HT = (byte) Integer.parseInt(CommParam.getInstance().getModemHt());

            para.SSETUP = (byte) Integer.parseInt(CommParam.getInstance().getModemByteSetUp()); // 多字节设置
            para.TimeOut = (byte) Integer.parseInt(CommParam.getInstance().getModemTimeOut());      // 超时时间
            para.WT = (byte) Integer.parseInt(CommParam.getInstance().getModemWt());

            //拨号规则：
            //外拨加拨逗号，逗号是延时拨号的符号
            //内拨不加逗号
            int Pabx_Delay = Integer.parseInt(CommParam.getInstance().getModemPabxDelay());
            // Each comma adds one pause; a delay of 3 gives ",,,", and zero or a negative count
            // gives nothing.
            StringBuffer sbBuffer = new StringBuffer();

            for (int i = 0; i < Pabx_Delay; i++) {
                sbBuffer.append(",");
            }
            String DelayBuf = Pabx_Delay != 0 ? sbBuffer.toString() : "";

            // Three numbers, each preceded by the prefix and pauses, are joined by ';' and closed
            // by '.'; prefix "9", delay 1 and numbers A, B and C give "9,A;9,B;9,C.".
            String dial = CommParam.getInstance().getModemPabx() + DelayBuf + CommParam.getInstance().getModemTelNo1() + ";" + CommParam.getInstance().getModemPabx() + DelayBuf + CommParam.getInstance().getModemTelNo2() + ";" + CommParam.getInstance().getModemPabx() + DelayBuf + CommParam.getInstance().getModemTelNo3() + ".";

            md = ModemManager.getInstance();
            md.modemDial(para, dial, (byte) 1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131073);
        }
    }

    @Override
    public int getConnectTimeout() {
        return 0;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {//unsupported yet
    }

    @Override
    public int getTransTimeout() {
        return 0;
    }

    @Override
    public void setTransTimeout(int transTimeout) {//unsupported yet
    }

    @Override
    public ConnectStatus getConnectStatus() {
        // Stays -1 if the check throws, so a failed query reads as DISCONNECTED.
        byte cmd = -1;
        try {
            md = ModemManager.getInstance();
            cmd = md.modemCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A result of 0 maps to CONNECTED and 10 to CONNECTING; every other value, including -1,
        // maps to DISCONNECTED.
        return cmd == 0 ? ConnectStatus.CONNECTED : (cmd == 10 ? ConnectStatus.CONNECTING : ConnectStatus.DISCONNECTED);
    }

    @Override
    public void disconnect() throws CommException {
        try {
            md = ModemManager.getInstance();

            md.hangOff();

            md.finalize();
        } catch (ModemException e) {
            e.printStackTrace();
            AppDebug.e(TAG, "modemClose err: errCode = " + e.exceptionCode);
            throw new CommException(-131076);
        } catch (Throwable e) {
            e.printStackTrace();
            AppDebug.e(TAG, "modemClose err: " + e.getMessage());
            throw new CommException(-131076);
        }
    }

    @Override
    public void send(byte[] data) throws CommException {
        // An empty array still makes one modemTxd call with a zero-length array, because the
        // do-while body runs before its test.
        int len = data.length;
        int pos = 0;

        do {
            int n = len - pos > MODEM_SEND_MAX ? MODEM_SEND_MAX : len - pos;

            try {
                byte[] sendBytes = new byte[n];
                System.arraycopy(data, pos, sendBytes, 0, n);
                md.modemTxd(sendBytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CommException(-131074);
            }

            pos += n;
        } while (pos != len && len > pos);
    }

    @Override
    public byte[] recv(int len) throws CommException {
        // The setting is in seconds; 30 becomes 30000 ms, and tEnd is the absolute deadline that
        // both branches check.
        int timeout = Integer.parseInt(CommParam.getInstance().getCommTimeOut()) * 1000;
        int syncMode = Integer.parseInt(CommParam.getInstance().getModemByteSetUp()); // 多字节设置
        // Bit 0x80 selects the branch: values 128 or 129 set it, and 1 does not.
        boolean isSyncMode = (syncMode & 0x80) == 0 ? false : true;

        long tStart = System.currentTimeMillis();
        long tEnd = tStart + timeout;

        // A cancelRecv made before this call is wiped out, so only a cancel during the loop stops
        // it.
        cancelRecvFlag = false;

        if (isSyncMode) {// 异步模式
            // 异步模式下len无效，接收数据直到超时
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                // len is ignored here; each pass blocks in modemAsyncGet for one byte, and
                // everything gathered is returned once the deadline passes.
                while (System.currentTimeMillis() < tEnd) {
                    if (cancelRecvFlag) {
                        AppDebug.w(TAG, "recv cancelled! currently recved " + bout.size());
                        throw new CommException(-131079);
                    }

                    byte[] oneByte = new byte[1];
                    oneByte[0] = md.modemAsyncGet();
                    bout.write(oneByte);
                }
                return bout.toByteArray();
            } catch (CommException e) {
                // Rethrown unchanged so the cancel code -131079 is not replaced by the generic
                // -131075.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CommException(-131075);
            }
        } else { // 同步
            if (syncRecvRingBuffer == null) {
                syncRecvRingBuffer = new RingBuffer(SYNC_RECV_RING_BUFFER_LEN);
            }
            // Bytes left from an earlier frame answer the request without reading the modem.
            if (syncRecvRingBuffer.statusForRead()[0] >= len) {
                byte[] recved = new byte[len];
                syncRecvRingBuffer.read(recved, 0, len);
                return recved;
            }

            byte[] recved = null;

            // 同步，不断rx，直到收到数据、超时或取消
            while (!cancelRecvFlag) {
                try {
                    recved = md.modemRxd();
                } catch (ModemException e) {
                    // Code 12 leaves recved null, so it is handled like a read timeout; any other
                    // code fails at once.
                    if (e.exceptionCode != 12)
                        throw new CommException(-131075);
                }

                // A null result past the deadline falls through, so buffered bytes are still
                // returned and only an empty buffer raises the timeout error.
                if (recved == null) {//null means receive data timeout
                    if (System.currentTimeMillis() < tEnd) {
                        //not overtime, continue receive.
                        continue;
                    }
                } else {
                    // The whole frame is buffered, and only what exceeds len stays for the next
                    // recv.
                    syncRecvRingBuffer.write(recved, recved.length);
                }

                int[] result = syncRecvRingBuffer.statusForRead();// [0]:available bytes for read
                // [1]:available bytes for write
                if ((recved == null) && (result[0] == 0))
                    throw new CommException(-131075);

                // A 100-byte frame with len 300 returns 100 bytes; with len 40 it returns 40 and
                // keeps 60 buffered.
                int n = Math.min(result[0], len);
                byte[] retRecved = new byte[n];
                syncRecvRingBuffer.read(retRecved, 0, n);
                return retRecved;
            }
            // Reached only when cancelRecv sets the flag between modem reads.
            AppDebug.w(TAG, "recv cancelled!");
            throw new CommException(-131079);
        }
    }

    @Override
    public void reset() {
        try {
            // Errors are only printed; if modemReset throws, the buffer is not cleared and its
            // leftover bytes remain.
            md.modemReset();
            if (syncRecvRingBuffer != null)
                syncRecvRingBuffer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelRecv() {
        // The field is volatile, so a recv loop on another thread sees this on its next pass, but
        // a modem call already blocking is not interrupted.
        cancelRecvFlag = true;
    }

}

/*
 * Sends raw bytes over one TCP connection held per instance. connectToServer opens the socket and
 * caches its output stream, socketSend writes to it, and close releases both. The calls must come
 * in that order, since socketSend and close use fields that stay null until a connect succeeds.
 * Each send reads a system parameter that decides whether CR LF is appended and a pause follows.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import com.taltetro.cloud.pos.db.DbSQLite;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
    public final int BufferSize = 1024;
    private Socket socket = null;
    private OutputStream out = null;

    /**
     * The port is parsed outside the try, so a non-numeric port throws NumberFormatException
     * directly. Connect waits up to 5 s and reads time out after 20 s. Connection failures are
     * rethrown as plain Exceptions with a message, and the original cause is only logged.
     */
    public boolean connectToServer(String strHost, String strPort) throws Exception {
        int iPort = 0;
        iPort = Integer.valueOf(strPort);

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(strHost, iPort), 5000);
            socket.setSendBufferSize(BufferSize);
            socket.setReceiveBufferSize(BufferSize);
            socket.setSoTimeout(20000);
            out = socket.getOutputStream();
            Log.v("TAG", "connected To Server!");
            return true;
        } catch (UnknownHostException e) {
            Log.v("UnknownHostException", "connectToServer", e);
            throw new Exception("未知的服务器主机！");
        } catch (IOException e) {
            Log.v("IOException", "connectToServer", e);
            throw new Exception("网络错误!");
        }
    }

    /**
     * Each close has its own try, so a failure closing the stream still lets the socket close. On
     * an instance that never connected, the null fields throw, and that is caught and logged.
     */
    public void close() {
        try {
            out.close();
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }
        try {
            socket.close();
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }
        Log.v("TAG", "disconnected To Server!");
    }

    public boolean socketSend(byte[] buffer, int timeOutNun) throws Exception {
        try {
            if (socket.isConnected()) {
                // When the parameter (default "N") equals exactly "Y", the payload is copied into
                // a buffer two bytes longer ending in 0x0D 0x0A, so 5 bytes become 7. The thread
                // then sleeps 1 s after the write. Any other value sends the bytes unchanged.
                String result =  DbSQLite.GetSysParm("WifiToBarcode", "N");
                if(result.equals("Y")) {
                    byte[] buffer_tmp = new byte[buffer.length + 2];
                    for (int i = 0; i < buffer.length; i++) {
                        buffer_tmp[i] = buffer[i];
                    }
                    buffer_tmp[buffer_tmp.length -2] = 0x0D;
                    buffer_tmp[buffer_tmp.length -1] = 0x0A;
                    out.write(buffer_tmp);
                    Thread.sleep(1000); //给掃碼器足够的时间进行处理
                }
                else{
                    out.write(buffer);
                }
                out.flush();
                Log.v("TAG", "socketSend 发送完成!");
                return true;

            }
            else{
                return false;
            }
        } catch (Exception e) {
            Log.v("Exception", "sendmsg", e);
            throw e;
        }
    }
}

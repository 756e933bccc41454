/*
 * Stand-in for the PAX common library's CommTcp: an IComm over a plain TCP
 * socket (java.net.Socket) to host:port, with connect and read timeouts in ms.
 */
package com.pax.commonlib.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * connect() first drops any open socket, then opens a new one with connectTimeout and sets
 * transTimeout as the read timeout, so changes to either timeout apply only at the next connect().
 * recv() collects bytes until len arrive, the peer closes or the read timeout fires, and returns
 * what arrived; it throws ERR_RECV only when nothing arrived. recv() clears the cancel flag when
 * it starts, so a cancelRecv() made before the call is lost. The flag is checked only between
 * reads, so a read that is blocked ends only when the timeout fires.
 */
public class CommTcp implements IComm {

    private final String host;
    private final int port;
    private int connectTimeout;
    private int transTimeout;
    private Socket socket;
    private volatile boolean cancelRecv;

    public CommTcp(String host, int port, int connectTimeout, int transTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.transTimeout = transTimeout;
    }

    @Override
    public synchronized void connect() throws CommException {
        disconnectQuietly();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), connectTimeout);
            s.setSoTimeout(transTimeout);
            socket = s;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw new CommException(CommException.ERR_CONNECT);
        } catch (IllegalArgumentException e) {
            throw new CommException(CommException.ERR_CONNECT);
        }
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int getTransTimeout() {
        return transTimeout;
    }

    @Override
    public void setTransTimeout(int transTimeout) {
        this.transTimeout = transTimeout;
    }

    @Override
    public ConnectStatus getConnectStatus() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed() ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECTED;
    }

    @Override
    public synchronized void disconnect() throws CommException {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new CommException(CommException.ERR_DISCONNECT);
        } finally {
            socket = null;
        }
    }

    @Override
    public void send(byte[] data) throws CommException {
        Socket s = socket;
        if (s == null) {
            throw new CommException(CommException.ERR_SEND);
        }
        try {
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
        } catch (IOException e) {
            throw new CommException(CommException.ERR_SEND);
        }
    }

    /**
     * Reads until len bytes arrived, the transfer timeout passed or the peer closed.
     */
    @Override
    public byte[] recv(int len) throws CommException {
        Socket s = socket;
        if (s == null) {
            throw new CommException(CommException.ERR_RECV);
        }
        cancelRecv = false;
        byte[] buf = new byte[len];
        int got = 0;
        try {
            InputStream in = s.getInputStream();
            while (got < len) {
                if (cancelRecv) {
                    throw new CommException(CommException.ERR_CANCEL);
                }
                int n = in.read(buf, got, len - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
        } catch (SocketTimeoutException e) {
            // return what arrived before the timeout
        } catch (IOException e) {
            throw new CommException(CommException.ERR_RECV);
        }
        if (got == 0) {
            throw new CommException(CommException.ERR_RECV);
        }
        return Arrays.copyOf(buf, got);
    }

    @Override
    public void reset() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            InputStream in = s.getInputStream();
            while (in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void cancelRecv() {
        cancelRecv = true;
    }

    private void disconnectQuietly() {
        try {
            disconnect();
        } catch (CommException ignored) {
        }
    }
}

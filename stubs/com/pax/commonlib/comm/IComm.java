/*
 * Stand-in for the PAX common library's IComm: the communication channel
 * interface (connect / send / recv / disconnect) with its connection states.
 */
package com.pax.commonlib.comm;

public interface IComm {

    enum ConnectStatus {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    void connect() throws CommException;

    int getConnectTimeout();

    void setConnectTimeout(int connectTimeout);

    int getTransTimeout();

    void setTransTimeout(int transTimeout);

    ConnectStatus getConnectStatus();

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    byte[] recv(int len) throws CommException;

    void reset();

    void cancelRecv();
}

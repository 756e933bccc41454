package com.taltetro.cloud.pos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/** A TCP listener on 127.0.0.1 standing where a network printer or scale would: keeps every byte it is sent. */
final class DeviceListener implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int connections;

    DeviceListener(int port) throws IOException {
        // Port 0 lets the system choose a free port, which port() then reports; the backlog is 5.
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "device-listener");
        // Daemon, so a thread blocked in accept() never keeps the test JVM alive.
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void accept() {
        // Connections are served one after another; a second client waits in the backlog until the
        // first closes.
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 when the peer closes, which ends the loop; each chunk is written
                // under the lock that text() also takes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (this) {
                        received.write(buf, 0, n);
                    }
                }
                synchronized (this) {
                    // Counted only after the peer has closed, so a count above zero means at least
                    // one whole message is in the buffer.
                    connections++;
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** what was sent in the connections that have ended, read as GBK */
    synchronized String text() {
        // Decodes everything buffered so far as GBK, including bytes from a connection that is
        // still open.
        return new String(received.toByteArray(), Charset.forName("GBK"));
    }

    synchronized int closedConnections() {
        return connections;
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the blocked accept() throw; the exception is caught and the
        // loop sees the socket closed and stops.
        server.close();
    }
}

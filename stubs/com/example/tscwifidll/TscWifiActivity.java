/*
 * Stand-in for the TSC Wi-Fi label printer library's TscWifiActivity (tscwifidll): a TCP
 * client that sends TSPL commands to a network label printer (port 9100). It really opens the
 * socket and writes the commands, so a run can point LabelPrintIP/LabelPrintPort at a listener
 * on this machine and read the label back; openport() fails with an IOException when nothing
 * answers at that address.
 */
package com.example.tscwifidll;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

public class TscWifiActivity {

    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Socket mSocket;
    private OutputStream mOut;

    public void openport(String ipAddress, int port) throws IOException {
        closeport();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        mSocket = socket;
        mOut = socket.getOutputStream();
    }

    public void sendcommand(String command) throws IOException {
        sendcommand(command.getBytes(Charset.forName("US-ASCII")));
    }

    public void sendcommand(byte[] command) throws IOException {
        if (mOut == null) {
            throw new IOException("label printer port is not open");
        }
        mOut.write(command);
        mOut.flush();
    }

    /**
     * @param width          label width, mm
     * @param height         label height, mm
     * @param speed          print speed
     * @param density        print density
     * @param sensor         0: gap sensor, 1: black mark sensor
     * @param sensorDistance gap / black mark height, mm
     * @param sensorOffset   gap / black mark offset, mm
     */
    public void setup(int width, int height, int speed, int density, int sensor,
                      int sensorDistance, int sensorOffset) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("SIZE ").append(width).append(" mm, ").append(height).append(" mm\n");
        sb.append("SPEED ").append(speed).append("\n");
        sb.append("DENSITY ").append(density).append("\n");
        sb.append(sensor == 1 ? "BLINE " : "GAP ")
                .append(sensorDistance).append(" mm, ").append(sensorOffset).append(" mm\n");
        sendcommand(sb.toString());
    }

    public void clearbuffer() throws IOException {
        sendcommand("CLS\n");
    }

    public void barcode(int x, int y, String type, int height, int humanReadable, int rotation,
                        int narrow, int wide, String content) throws IOException {
        String cmd = "BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + humanReadable
                + "," + rotation + "," + narrow + "," + wide + ",\"" + content + "\"\n";
        sendcommand(cmd.getBytes(Charset.forName("GB2312")));
    }

    public void printlabel(int sets, int copies) throws IOException {
        sendcommand("PRINT " + sets + ", " + copies + "\n");
    }

    public void closeport() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already gone
            }
        }
        mSocket = null;
        mOut = null;
    }
}

/*
 * Stand-in for the Sunmi dual-screen SDK's DataPacket: one message for the other screen, built by
 * the app's UPacketFactory and handed to DSKernel.sendData()/sendCMD(). A plain holder of the
 * receiving app's package, the message text and the callback told how the send went.
 */
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

public class DataPacket {
    private final String recPackageName;
    private final String data;
    private final ISendCallback callback;

    public DataPacket(String recPackageName, String data, ISendCallback callback) {
        this.recPackageName = recPackageName;
        this.data = data;
        this.callback = callback;
    }

    public String getData() {
        return data;
    }

    public ISendCallback getCallback() {
        return callback;
    }
}

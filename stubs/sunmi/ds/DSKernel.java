/*
 * Stand-in for the Sunmi dual-screen SDK's DSKernel: the link between the main screen and the
 * customer-facing sub-screen. No sub-screen service exists here, so the link is always down:
 * init() and checkConnection() report "disconnected" to the connection callbacks, isConnected()
 * is false, file checks fail, and every send is reported as failed through its callback (if any);
 * file sends still hand back a fresh task id. Receive callbacks are kept but nothing ever arrives.
 * The constructor is open to subclasses, so that a run can put its own link in place.
 */
package sunmi.ds;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {
    private static final int ERROR_NOT_CONNECTED = -1;
    private static final String MSG_NOT_CONNECTED = "sub-screen is not connected";

    private final List<IConnectionCallback> connCallbacks = new CopyOnWriteArrayList<IConnectionCallback>();
    private final List<IReceiveCallback> receiveCallbacks = new CopyOnWriteArrayList<IReceiveCallback>();
    private final AtomicLong lastTaskId = new AtomicLong(System.currentTimeMillis());

    protected DSKernel() {
    }

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public void init(Context context, IConnectionCallback connCallback) {
        addConnCallback(connCallback);
        checkConnection();
    }

    public void addConnCallback(IConnectionCallback callback) {
        if (callback != null && !connCallbacks.contains(callback)) {
            connCallbacks.add(callback);
        }
    }

    public void removeConnCallback(IConnectionCallback callback) {
        connCallbacks.remove(callback);
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        if (callback != null && !receiveCallbacks.contains(callback)) {
            receiveCallbacks.add(callback);
        }
    }

    /** Re-checks the link and tells every connection callback its state: always down here. */
    public void checkConnection() {
        for (IConnectionCallback callback : connCallbacks) {
            callback.onDisConnect();
        }
    }

    public boolean isConnected() {
        return false;
    }

    public void sendData(DataPacket packet) {
        failSend(packet == null ? null : packet.getCallback());
    }

    public void sendCMD(DataPacket packet) {
        failSend(packet == null ? null : packet.getCallback());
    }

    public void sendCMD(String recPackageName, String cmd, long fileId, ISendCallback callback) {
        failSend(callback);
    }

    public long sendFile(String recPackageName, String filePath, ISendCallback callback) {
        long taskId = nextTaskId();
        failSend(callback);
        return taskId;
    }

    public long sendFiles(String recPackageName, String msg, List<String> filePaths, ISendFilesCallback callback) {
        long taskId = nextTaskId();
        if (callback != null) {
            callback.onSendFaile(ERROR_NOT_CONNECTED, MSG_NOT_CONNECTED);
        }
        return taskId;
    }

    public void checkFileExist(long fileId, ICheckFileCallback callback) {
        if (callback != null) {
            callback.onCheckFail();
        }
    }

    private long nextTaskId() {
        return lastTaskId.incrementAndGet();
    }

    private void failSend(ISendCallback callback) {
        if (callback != null) {
            callback.onSendFail(ERROR_NOT_CONNECTED, MSG_NOT_CONNECTED);
        }
    }
}

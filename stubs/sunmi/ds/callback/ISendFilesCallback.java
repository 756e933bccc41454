/*
 * Stand-in for the Sunmi dual-screen SDK's ISendFilesCallback: outcome of sending a batch of files
 * to the other screen, per file and for the whole batch.
 */
package sunmi.ds.callback;

public interface ISendFilesCallback {

    void onAllSendSuccess(long taskId);

    void onSendSuccess(String filePath, long taskId);

    void onSendFaile(int errorCode, String message);

    void onSendFileFaile(String filePath, int errorCode, String message);

    void onSendProcess(String filePath, long sent, long total);
}

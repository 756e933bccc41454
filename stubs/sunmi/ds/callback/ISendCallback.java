/*
 * Stand-in for the Sunmi dual-screen SDK's ISendCallback: outcome of sending one packet or file
 * to the other screen.
 */
package sunmi.ds.callback;

public interface ISendCallback {

    void onSendSuccess(long taskId);

    void onSendFail(int errorCode, String message);

    void onSendProcess(long sent, long total);
}

/*
 * Stand-in for the Sunmi dual-screen SDK's IConnectionCallback: tells the app how far the link
 * to the customer-facing sub-screen goes (local service, sub-screen service, sub-screen app),
 * or that it is down.
 */
package sunmi.ds.callback;

public interface IConnectionCallback {

    enum ConnState {
        AIDL_CONN,
        VICE_SERVICE_CONN,
        VICE_APP_CONN
    }

    void onDisConnect();

    void onConnected(ConnState state);
}

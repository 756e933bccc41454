/*
 * Stand-in for the Sunmi dual-screen SDK's ICheckFileCallback: answer to "does the sub-screen
 * still hold this file?", or that the check could not be made.
 */
package sunmi.ds.callback;

public interface ICheckFileCallback {

    void onResult(boolean exist);

    void onCheckFail();
}

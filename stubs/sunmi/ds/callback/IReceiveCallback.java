/*
 * Stand-in for the Sunmi dual-screen SDK's IReceiveCallback: what the other screen sent
 * (data, commands, one file, a batch of files).
 */
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {

    void onReceiveData(DSData data);

    void onReceiveCMD(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);
}

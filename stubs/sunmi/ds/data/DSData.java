/*
 * Stand-in for the Sunmi dual-screen SDK's DSData: one message received from the other screen,
 * its text (usually JSON) and the id of the file or file batch it refers to.
 */
package sunmi.ds.data;

import java.io.Serializable;

public class DSData implements Serializable {
    public String data;
    public long fileId;
}

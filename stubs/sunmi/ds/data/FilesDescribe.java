/*
 * Stand-in for the Sunmi dual-screen SDK's FilesDescribe: the description attached to a batch of
 * files (DSFiles). The app only carries it along and never reads it.
 */
package sunmi.ds.data;

import java.io.Serializable;

public class FilesDescribe implements Serializable {
}

/*
 * Serializable record of a file path, task id and sender.
 */
package sunmi.ds.data;

import java.io.Serializable;

public class DSFile implements Serializable {
	public String path;
	public long taskId;
	public String sender;		
}

/*
 * Serializable batch of DSFile entries plus description, task id and sender; addFile skips entries
 * already present according to equals.
 */
package sunmi.ds.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DSFiles implements Serializable {
	public List<DSFile> files = new ArrayList<DSFile>();
	public FilesDescribe filesDescribe;
	public long taskId;
	public String sender;
	
	public void addFile(DSFile file){
		if(!files.contains(file)){
			files.add(file);
		}
	}
}

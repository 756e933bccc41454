/*
 * Stand-in for the Sunmi dual-screen SDK's FilesManager: the sub-screen side's record of the files
 * received from the main screen, kept in memory and looked up by task id.
 */
package sunmi.ds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public class FilesManager {
    private static final FilesManager instance = new FilesManager();

    private final Map<Long, DSFile> files = new ConcurrentHashMap<Long, DSFile>();
    private final Map<Long, DSFiles> fileBatches = new ConcurrentHashMap<Long, DSFiles>();

    private FilesManager() {
    }

    public static FilesManager getInstance() {
        return instance;
    }

    public void saveFile(DSFile file) {
        if (file != null) {
            files.put(file.taskId, file);
        }
    }

    public void saveFiles(DSFiles batch) {
        if (batch != null) {
            fileBatches.put(batch.taskId, batch);
        }
    }

    public DSFile getFile(long taskId) {
        return files.get(taskId);
    }

    public DSFiles getFiles(long taskId) {
        return fileBatches.get(taskId);
    }
}

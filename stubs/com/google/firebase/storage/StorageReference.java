// Stand-in for a Firebase Storage reference: a path under <stubs.data>/storage/.
package com.google.firebase.storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * Copies the file at this path into destination; the task fails when there is none. The
     * system property stubs.data names the data folder (default stubs/data).
     */
    public FileDownloadTask getFile(final File destination) {
        final File source = new File(new File(System.getProperty("stubs.data", "stubs/data"), "storage"), path);
        FileDownloadTask task = new FileDownloadTask();
        task.start(() -> {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask.TaskSnapshot();
        });
        return task;
    }
}

// Stand-in for Firebase Storage's download task: listeners are told on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<TaskSnapshot> listener) {
        addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    /**
     * What a finished download reports.
     */
    public static class TaskSnapshot {
    }
}

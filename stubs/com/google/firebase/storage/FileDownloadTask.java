// Stand-in for Firebase Storage's download task: listeners are told on the main thread.
package com.google.firebase.storage;

import c.c.b.b.f.k_2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class FileDownloadTask extends k_2<FileDownloadTask.TaskSnapshot> {

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<TaskSnapshot> listener) {
        c(task -> {
            if (task.r()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        e(listener);
        return this;
    }

    /**
     * What a finished download reports.
     */
    public static class TaskSnapshot {
    }
}

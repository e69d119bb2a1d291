// Stand-in for Play services' task: work run off the main thread, its end told on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Task");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private Exception exception;
    protected T result;

    /**
     * Runs work off the main thread; the task then ends on the main thread with its result, or
     * with the exception it threw.
     */
    public Task<T> start(final Callable<T> work) {
        EXECUTOR.execute(() -> {
            T value = null;
            Exception error = null;
            try {
                value = work.call();
            } catch (Exception e) {
                error = e;
            }
            final T finalValue = value;
            final Exception finalError = error;
            MAIN.post(() -> {
                result = finalValue;
                exception = finalError;
                for (OnCompleteListener<T> listener : listeners) {
                    listener.onComplete(this);
                }
            });
        });
        return this;
    }

    /**
     * Whether the ended task had no exception.
     */
    public boolean isSuccessful() {
        // This also returns true before the task ends, while Play services' isSuccessful stays
        // false until the task completes.
        return exception == null;
    }

    /**
     * Adds a listener for the task's end. The end is posted to the main thread, so a listener
     * added there right after start is never late.
     */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        // A listener added after the task ends is never called, while Play services calls it at
        // once.
        listeners.add(listener);
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }
}

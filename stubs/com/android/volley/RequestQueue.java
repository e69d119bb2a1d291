// Stand-in for the HTTP library's request queue: reads each URL (http or file) off the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RequestQueue");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The response or the error reaches the request's listeners on the main thread.
     */
    public <T> void add(final Request<T> request) {
        executor.execute(() -> {
            try (InputStream in = new URL(request.url).openStream()) {
                final T response = request.parse(in.readAllBytes());
                mainHandler.post(() -> request.listener.onResponse(response));
            } catch (Exception e) {
                final VolleyError error = new VolleyError(e);
                mainHandler.post(() -> request.errorListener.onErrorResponse(error));
            }
        });
    }
}

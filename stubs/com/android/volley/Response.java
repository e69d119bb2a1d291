// Stand-in for the HTTP library's response callbacks.
package com.android.volley;

/**
 * Holds only the listeners, while Volley's Response also carries a result or an error.
 */
public class Response {

    /**
     * Receives a parsed response on the main thread.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Receives a failed request's error on the main thread.
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}

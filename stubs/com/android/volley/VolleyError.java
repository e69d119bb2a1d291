// Stand-in for the HTTP library's error: wraps what made a request fail.
package com.android.volley;

public class VolleyError extends Exception {

    /**
     * Volley's VolleyError also carries a networkResponse.
     */
    public VolleyError(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the HTTP library's request: a GET of a URL whose body is parsed off the main thread.
package com.android.volley;

public abstract class Request<T> {

    final String url;
    final Response.Listener<T> listener;
    final Response.ErrorListener errorListener;

    protected Request(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Replaces Volley's parseNetworkResponse and gets only the raw body bytes.
     */
    protected abstract T parse(byte[] body) throws Exception;
}

/*
 * Stores itself in a static field in onCreate, so classes without a context can reach the
 * application and its context. The request queue is built on first use, and the Volley ImageLoader
 * is built on first use on top of that same queue and an ImageCache.
 */
package com.waterfall.photoframes;

import android.app.Application;
import android.content.Context;

import app.frame.ImageCache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * The application: holds the one request queue and image loader, and the application context for
 * classes that have none of their own.
 */
public class MyCustomApplication extends Application {

    private static MyCustomApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before this runs, getInstance returns null and getAppContext throws a
        // NullPointerException.
        instance = this;
    }

    public static MyCustomApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Whichever of addToRequestQueue or getImageLoader comes first creates the queue, and
            // the other reuses it.
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    /**
     * The tag only names the request's origin; requests are never cancelled.
     */
    public void addToRequestQueue(Request<?> request, String tag) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageCache());
        }
        return imageLoader;
    }
}

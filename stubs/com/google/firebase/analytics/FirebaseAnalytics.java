// Stand-in for Firebase Analytics: events and screens are only logged.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object on every call, unlike Firebase, which returns one shared instance.
        return new FirebaseAnalytics();
    }

    /**
     * Logs an event.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "Screen " + screenName);
    }
}

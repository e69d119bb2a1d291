// Stand-in for the store services' app update manager factory.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        // The context is ignored and every call gives a new manager.
        return new AppUpdateManager();
    }
}

// Stand-in for the HTTP library's log.
package com.android.volley;

import android.util.Log;

public class VolleyLog {

    /**
     * Always logs, under the caller's tag, while Volley's d formats its arguments and logs only
     * when debugging.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

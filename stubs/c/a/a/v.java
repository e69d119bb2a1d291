// Stand-in for the HTTP library's log.
package c.a.a;

import android.util.Log;

public class v {

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}

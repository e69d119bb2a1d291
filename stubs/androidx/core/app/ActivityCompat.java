// Stand-in for AndroidX core's ActivityCompat: the permission request.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks for the permissions; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

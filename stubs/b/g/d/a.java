// Stand-in for AndroidX core's ContextCompat: the permission check.
package b.g.d;

import android.content.Context;

public class a {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

// Stand-in for the store services' SplitCompat: modules install into the app itself here, so there is nothing to load.
package c.c.b.d.a.f;

import android.content.Context;

public class a {
    public static boolean j(Context context) {
        return true;
    }
}

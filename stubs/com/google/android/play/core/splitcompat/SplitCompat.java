// Stand-in for the store services' SplitCompat: modules install into the app itself here, so there is nothing to load.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    public static boolean install(Context context) {
        // The context is unused.
        return true;
    }
}

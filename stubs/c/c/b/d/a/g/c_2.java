// Stand-in for the store services' module install manager factory.
package c.c.b.d.a.g;

import android.content.Context;

public class c_2 {
    public static b_2 a(Context context) {
        return new b_2(context);
    }
}

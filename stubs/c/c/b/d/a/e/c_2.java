// Stand-in for the store services' review manager factory.
package c.c.b.d.a.e;

import android.content.Context;

public class c_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }
}

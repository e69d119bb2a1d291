// Stand-in for the store services' app update manager factory.
package c.c.b.d.a.a;

import android.content.Context;

public class c_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }
}

// Stand-in for the store services' review manager: the request succeeds and the launch completes without showing anything.
package c.c.b.d.a.e;

import android.app.Activity;

import c.c.b.d.a.h.e_2;

public class b_2 {
    public e_2<a> b() {
        return new e_2<>(new a());
    }

    public e_2<Void> a(Activity activity, a info) {
        return new e_2<>(null);
    }
}

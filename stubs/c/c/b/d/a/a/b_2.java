// Stand-in for the store services' app update manager: reports that no update is available and starts no update flow.
package c.c.b.d.a.a;

import android.app.Activity;
import android.content.IntentSender;

import c.c.b.d.a.h.e_2;

public class b_2 {
    public e_2<a> a() {
        return new e_2<>(new a());
    }

    public boolean b(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}

// Stand-in for the store services' module install manager: a requested module goes downloading (2), installing (4), installed (5), reported on the main thread to every registered listener, and stays listed as installed.
package c.c.b.d.a.g;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class b_2 {
    /** Updates of the app's installs reach the listeners of every manager, as on a device. */
    private static final List<f_2> listeners = new ArrayList<>();
    private static int lastSessionId;
    private final SharedPreferences prefs;

    b_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("installed_modules", Context.MODE_PRIVATE);
    }

    public Set<String> b() {
        return new HashSet<>(prefs.getStringSet("names", new HashSet<>()));
    }

    public c.c.b.d.a.h.e_2<Integer> c(d_2 request) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (int status : new int[]{2, 4, 5}) {
                handler.post(() -> {
                    if (status == 5) {
                        Set<String> names = b();
                        names.addAll(request.moduleNames);
                        prefs.edit().putStringSet("names", names).apply();
                    }
                    for (f_2 listener : new ArrayList<>(listeners)) {
                        listener.a(new e_2(status, request.moduleNames));
                    }
                });
            }
        });
        return new c.c.b.d.a.h.e_2<>(++lastSessionId);
    }

    public void e(f_2 listener) {
        listeners.add(listener);
    }

    public void d(f_2 listener) {
        listeners.remove(listener);
    }

    /** No install here asks for the user's confirmation (status 8), so no dialog is started. */
    public boolean a(e_2 state, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}

// Stand-in for the store services' module install manager: a requested module goes downloading (2), installing (4), installed (5), reported on the main thread to every registered listener, and stays listed as installed.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitInstallManager {
    /** Updates of the app's installs reach the listeners of every manager, as on a device. */
    private static final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
    private static int lastSessionId;
    private final SharedPreferences prefs;

    SplitInstallManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("installed_modules", Context.MODE_PRIVATE);
    }

    public Set<String> getInstalledModules() {
        return new HashSet<>(prefs.getStringSet("names", new HashSet<>()));
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Skips pending (1) and downloaded (3), which a store install also reports.
            for (int status : new int[]{2, 4, 5}) {
                handler.post(() -> {
                    if (status == 5) {
                        Set<String> names = getInstalledModules();
                        // Any module name is recorded as installed, while the store rejects
                        // modules the app does not have.
                        names.addAll(request.moduleNames);
                        prefs.edit().putStringSet("names", names).apply();
                    }
                    for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                        listener.onStateUpdate(new SplitInstallSessionState(status, request.moduleNames));
                    }
                });
            }
        });
        return new Task<>(++lastSessionId);
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** No install here asks for the user's confirmation (status 8), so no dialog is started. */
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}

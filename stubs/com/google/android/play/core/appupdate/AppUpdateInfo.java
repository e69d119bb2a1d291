// Stand-in for the store services' app update info: this stand-in has no store, so no update is available.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** Update availability: 1, not available. */
    public int updateAvailability() {
        return 1;
    }

    /** Days since an update became available; none is. */
    public Integer clientVersionStalenessDays() {
        return null;
    }

    /** Whether an update of the given type may be started; none may. */
    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}

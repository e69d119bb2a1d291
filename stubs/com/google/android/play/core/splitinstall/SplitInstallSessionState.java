// Stand-in for the store services' module install state: status (2 downloading, 4 installing, 5 installed), module names, error code.
package com.google.android.play.core.splitinstall;

import java.util.List;

public class SplitInstallSessionState {
    private final int status;
    private final List<String> moduleNames;

    SplitInstallSessionState(int status, List<String> moduleNames) {
        this.status = status;
        this.moduleNames = moduleNames;
    }

    public int status() {
        return status;
    }

    public List<String> moduleNames() {
        return moduleNames;
    }

    /** Error code; 0 as no install fails here. */
    public int errorCode() {
        return 0;
    }
}

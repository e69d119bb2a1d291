// Stand-in for the store services' module install state: status (2 downloading, 4 installing, 5 installed), module names, error code.
package c.c.b.d.a.g;

import java.util.List;

public class e_2 {
    private final int status;
    private final List<String> moduleNames;

    e_2(int status, List<String> moduleNames) {
        this.status = status;
        this.moduleNames = moduleNames;
    }

    public int m() {
        return status;
    }

    public List<String> j() {
        return moduleNames;
    }

    /** Error code; 0 as no install fails here. */
    public int g() {
        return 0;
    }
}

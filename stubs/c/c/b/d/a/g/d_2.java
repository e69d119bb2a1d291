// Stand-in for the store services' module install request: the names of the modules to install.
package c.c.b.d.a.g;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    final List<String> moduleNames;

    private d_2(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private final List<String> moduleNames = new ArrayList<>();

        public a b(String moduleName) {
            moduleNames.add(moduleName);
            return this;
        }

        public d_2 d() {
            return new d_2(new ArrayList<>(moduleNames));
        }
    }
}

// Stand-in for AndroidX's FragmentTransaction: queued adds and removes, run at once on commit.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(containerViewId, fragment, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /**
     * Runs the queued operations now, in order, so the fragments can be found right after.
     */
    public void commit() {
        for (Runnable op : ops)
            op.run();
        ops.clear();
    }

    public void commitAllowingStateLoss() {
        commit();
    }
}

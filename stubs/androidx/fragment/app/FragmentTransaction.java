// Stand-in for AndroidX's FragmentTransaction: each add and remove runs at once, so commit has nothing left to do.
package androidx.fragment.app;

public class FragmentTransaction {

    private final FragmentManager manager;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        manager.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        manager.remove(fragment);
        return this;
    }

    /**
     * Returns nothing here, while FragmentTransaction.commit returns an int back-stack entry id.
     */
    public void commit() {
    }

    public void commitAllowingStateLoss() {
    }
}

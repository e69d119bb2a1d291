// Stand-in for AndroidX's FragmentManager: adds, removes and finds the fragments of an activity or a parent fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final Activity activity;
    private final Fragment parent;
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
        this.parent = null;
    }

    FragmentManager(Fragment parent) {
        this.activity = null;
        this.parent = parent;
    }

    Activity getActivity() {
        return parent != null ? parent.getActivity() : activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * The latest added fragment with this tag, or null.
     */
    public Fragment findFragmentByTag(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(fragments.get(i).tag))
                return fragments.get(i);
        }
        return null;
    }

    /**
     * Creates the fragment and puts its view into the container with the given id.
     */
    void add(int containerId, Fragment fragment, String tag) {
        fragment.manager = this;
        fragment.tag = tag;
        fragments.add(fragment);
        Activity host = getActivity();
        ViewGroup container = parent != null ? parent.view.findViewById(containerId) : host.findViewById(containerId);
        fragment.onCreate(null);
        fragment.view = fragment.onCreateView(LayoutInflater.from(host), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
            fragment.onViewCreated(fragment.view, null);
        }
    }

    /**
     * Takes the fragment's view out and tells the fragment it goes away.
     */
    void remove(Fragment fragment) {
        if (!fragments.remove(fragment))
            return;
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup)
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        // Only onDestroyView runs here, unlike AndroidX, where removing a fragment not kept on the
        // back stack also calls onDestroy and onDetach.
        fragment.onDestroyView();
        fragment.manager = null;
    }
}

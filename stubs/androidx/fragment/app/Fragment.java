// Stand-in for AndroidX's Fragment: a small own lifecycle run by FragmentManager (add, remove).
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentManager manager;
    String tag;
    View view;
    private Bundle arguments;
    private FragmentManager childManager;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Called as the fragment goes away.
     */
    public void onDestroyView() {
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public boolean isAdded() {
        return manager != null;
    }

    /**
     * The host activity while added, else null.
     */
    public Activity getActivity() {
        return isAdded() ? manager.getActivity() : null;
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * Manager whose containers are looked up inside this fragment's view.
     */
    public FragmentManager getChildFragmentManager() {
        // Always gives a manager here, even before adding, unlike AndroidX, which throws
        // IllegalStateException when the fragment isn't attached.
        if (childManager == null)
            childManager = new FragmentManager(this);
        return childManager;
    }
}

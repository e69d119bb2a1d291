// Stand-in for AndroidX AppCompat's activity: a framework Activity with a fragment manager and the action bar.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null)
            fragmentManager = new FragmentManager(this);
        return fragmentManager;
    }

    /**
     * The action bar, handing on to the framework's one.
     */
    public ActionBar getSupportActionBar() {
        // Never null, unlike AppCompat, which returns null without an action bar.
        return new ActionBar(getActionBar());
    }
}

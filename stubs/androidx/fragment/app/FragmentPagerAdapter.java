// Stand-in for AndroidX's FragmentPagerAdapter: each page is a fragment added through the given manager.
package androidx.fragment.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final DataSetObservable observable = new DataSetObservable();

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    /**
     * Abstract in this stub, unlike PagerAdapter, whose getPageTitle returns null by default.
     */
    public abstract CharSequence getPageTitle(int position);

    /**
     * Adds the page's fragment into the container (the pager, found by its id).
     */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // This stub always adds a fresh, untagged fragment from getItem, while
        // FragmentPagerAdapter reattaches an existing tagged one and its destroyItem only detaches
        // it.
        fragmentManager.beginTransaction().add(container.getId(), fragment, null).commit();
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentManager.beginTransaction().remove((Fragment) object).commit();
    }

    /**
     * Tells the pager and tabs to rebuild.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}

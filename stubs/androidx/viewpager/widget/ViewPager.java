// Stand-in for AndroidX's ViewPager: shows one page fragment of its adapter at a time (no swiping).
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter adapter;
    private int currentItem;
    private Object page;
    private final List<SimpleOnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            if (page != null)
                adapter.destroyItem(this, currentItem, page);
            page = null;
        }
        adapter = newAdapter;
        currentItem = 0;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the page (clamped to the adapter's range); listeners hear of a change.
     */
    public void setCurrentItem(int item) {
        if (adapter.getCount() <= 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem)
            return;
        currentItem = item;
        populate();
        for (SimpleOnPageChangeListener listener : new ArrayList<>(listeners))
            listener.onPageSelected(item);
    }

    /**
     * This stub takes only a SimpleOnPageChangeListener, while ViewPager takes any
     * OnPageChangeListener and also reports scroll offsets and scroll states.
     */
    public void addOnPageChangeListener(SimpleOnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the shown page fragment with the current item's.
     */
    private void populate() {
        if (page != null)
            adapter.destroyItem(this, currentItem, page);
        page = null;
        int count = adapter.getCount();
        if (count > 0) {
            currentItem = Math.min(currentItem, count - 1);
            // Only the current page is ever made here, while ViewPager also keeps the neighbouring
            // pages, one on each side by default, and scrolls between them.
            page = adapter.instantiateItem(this, currentItem);
        }
    }

    public static class SimpleOnPageChangeListener {
        public void onPageSelected(int position) {
        }
    }
}

// Stand-in for Material's TabLayout: a strip of title tabs kept in step with a ViewPager.
package com.google.android.material.tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFFD0D0D0;

    /** Child 0: one tab per page, each [icon, title]. */
    private final LinearLayout strip;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    /**
     * One tab per page title; a tapped tab opens its page and the selection follows the pager.
     */
    public void setupWithViewPager(ViewPager pager) {
        // Only the first pager gets a page listener, while Material's TabLayout moves its listener
        // to each newly set pager.
        if (viewPager == null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }
        viewPager = pager;
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        // The adapter is taken once, so a later pager.setAdapter is not followed, unlike Material,
        // which listens for adapter changes.
        adapter = pager.getAdapter();
        adapter.registerDataSetObserver(observer);
        populate();
    }

    /**
     * Selects tab position; the offset is not drawn.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        select(position);
    }

    private void populate() {
        strip.removeAllViews();
        int count = adapter.getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(getContext());
            icon.setVisibility(GONE);
            tab.addView(icon);
            AppCompatTextView title = new AppCompatTextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setTextColor(Color.BLACK);
            title.setPadding(padding, padding, padding, padding);
            tab.addView(title);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(tab);
        }
        select(Math.min(viewPager.getCurrentItem(), count - 1));
    }

    private void select(int position) {
        if (position < 0 || position >= strip.getChildCount())
            return;
        for (int i = 0; i < strip.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) strip.getChildAt(i);
            tab.setSelected(i == position);
            // The selection shows as a grey background and a bold title, while Material draws an
            // indicator line and uses its tab text colors.
            tab.setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
            ((AppCompatTextView) tab.getChildAt(1)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}

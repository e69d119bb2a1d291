/*
 * Abstract bottom toolbar. Subclasses fill it by passing [icon, text] resource pairs to setupItems
 * and react through onItemSelected and hasCloseButton. The constructor lays out a panel container
 * with id framelayout above a fixed-height horizontal scroll bar, and subclasses put their panels
 * into that container. Item views and icons are kept in lists so that selection highlighting and
 * onFrameRotated can reach them later; setupItems rebuilds these lists from scratch each time.
 */
package panel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.waterfall.photoframes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom toolbar: a panel container (R.id.framelayout) above a horizontally scrolling bar of
 * items. Each item is an [icon, text] pair; a tap marks it selected and calls onItemSelected with
 * its index.
 */
public abstract class BottomViewBase<T> extends LinearLayout {
    private static final int BAR_COLOR = 0xFF303030;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final LinearLayout itemBar;
    /**
     * Holds only the resource items and not the close item, so the close item is never
     * highlighted.
     */
    private final List<View> items = new ArrayList<View>();
    /**
     * Holds the icons of every item, including the close item, so onFrameRotated turns them all
     * together.
     */
    private final List<ImageView> icons = new ArrayList<ImageView>();
    /**
     * Last rotation received, applied to icons created after onFrameRotated has run.
     */
    private float angle;

    public BottomViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout panelContainer = new FrameLayout(context);
        panelContainer.setId(R.id.framelayout);
        addView(panelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setBackgroundColor(BAR_COLOR);
        itemBar = new LinearLayout(context);
        itemBar.setOrientation(HORIZONTAL);
        scrollView.addView(itemBar);
        // One height, which the editors' layouts keep free below the photo area.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bottom_bar_height)));
    }

    /**
     * Builds one item per [icon, text] pair, then a close item when hasCloseButton is true.
     */
    public void setupItems(Context context, List<T> resources) {
        itemBar.removeAllViews();
        items.clear();
        icons.clear();
        for (int i = 0; i < resources.size(); i++) {
            // Elements must be Integer[] at runtime, or this cast throws ClassCastException;
            // res[0] is the icon and res[1] is the text.
            Integer[] res = (Integer[]) resources.get(i);
            // A final copy of the loop index for the listener, which runs long after the loop has
            // finished.
            final int index = i;
            View item = addItem(context, res[0], res[1]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItem(index);
                    onItemSelected(index);
                }
            });
            items.add(item);
        }
        if (hasCloseButton()) {
            // No item has index -1, so the subclass only removes its open panel.
            addItem(context, android.R.drawable.ic_menu_close_clear_cancel, android.R.string.cancel)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears any highlight, since the close item is not in the items list
                            // and can't be selected itself.
                            resetSelection();
                            onItemSelected(-1);
                        }
                    });
        }
    }

    /**
     * Builds one column item, adds it to the bar and its icon to the icons list, and returns it so
     * the caller can attach the click listener.
     */
    private View addItem(Context context, int iconRes, int textRes) {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        // Padding is 8 dp at the sides and 6 dp at top and bottom, scaled by density; at density
        // 2.0 that is 16 and 12 px.
        item.setPadding(Math.round(8 * dp), Math.round(6 * dp), Math.round(8 * dp), Math.round(6 * dp));
        item.setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // New icons take the stored angle, so rebuilding the items after a rotation keeps them
        // turned.
        icon.setRotation(angle);
        icons.add(icon);
        item.addView(icon, new LayoutParams(Math.round(32 * dp), Math.round(32 * dp)));

        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        item.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // MATCH_PARENT height makes each item fill the bar, so the selected colour covers the full
        // strip height.
        itemBar.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return item;
    }

    private void setSelectedItem(int index) {
        for (int i = 0; i < items.size(); i++) {
            View item = items.get(i);
            // Index -1 matches no item, which is how resetSelection clears every highlight.
            item.setSelected(i == index);
            item.setBackgroundColor(i == index ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    public void resetSelection() {
        setSelectedItem(-1);
    }

    /**
     * The frame turned to angle (0 or 90 degrees); the icons turn with it, like the save button.
     */
    public void onFrameRotated(float angle) {
        this.angle = angle;
        for (ImageView icon : icons) {
            icon.setRotation(angle);
        }
    }

    public abstract void onItemSelected(int index);

    public abstract boolean hasCloseButton();
}

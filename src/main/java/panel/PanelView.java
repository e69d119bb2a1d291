/*
 * Base for the editors' panels: a vertical, translucent dark LinearLayout that subclasses fill
 * with labelled sliders through addSeekBar. The owner calls show and dismiss; dismiss leaves
 * removal from the parent to the DismissListener.
 */
package panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A settings panel shown above a bottom toolbar. show makes it visible; dismiss hides it and then
 * tells the listener, which removes it from its container.
 */
public class PanelView extends LinearLayout {

    public PanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The 0xE0 alpha lets the photo show faintly through the panel.
        setBackgroundColor(0xE0303030);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * With a null listener the panel is only hidden and stays in its container.
     */
    public void dismiss(DismissListener listener) {
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Adds a white label (none when textId is 0) and a SeekBar from 0 to max that hands each change,
     * and the value it is let go at, to the listener.
     */
    protected void addSeekBar(int textId, int max, int progress, final AdjustPanelView.AdjustListener listener) {
        if (textId != 0) {
            TextView label = new TextView(getContext());
            label.setText(textId);
            label.setTextColor(Color.WHITE);
            addView(label);
        }

        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        // The progress is set before the change listener is attached, so the starting value is not
        // reported back as a change.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // Also called for changes made by code, since fromUser is not checked.
                listener.onProgressChanged(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Reads the bar's current progress, so the finishing value is exactly where the
                // thumb rests.
                listener.onProgressFinished(bar.getProgress());
            }
        });
        addView(seekBar);
    }

    public interface DismissListener {
        void onDismissed();
    }
}

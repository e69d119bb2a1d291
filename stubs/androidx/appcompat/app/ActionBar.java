// Stand-in for AppCompat's ActionBar (what AppCompatActivity.getSupportActionBar() returns): hands on to the framework ActionBar.
package androidx.appcompat.app;

import android.view.View;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home-as-up arrow. */
    public void setDisplayHomeAsUpEnabled(boolean show) {
        bar.setDisplayHomeAsUpEnabled(show);
    }

    /** Shows the title. */
    public void setDisplayShowTitleEnabled(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    /** Shows the custom view. */
    public void setDisplayShowCustomEnabled(boolean show) {
        bar.setDisplayShowCustomEnabled(show);
    }

    /** Sets the custom view. */
    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    /** Sets the title. */
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}

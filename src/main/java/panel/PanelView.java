package panel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A settings panel shown above a bottom toolbar. show makes it visible; dismiss hides it and then
 * tells the listener, which removes it from its container.
 */
public class PanelView extends LinearLayout {

    public PanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss(DismissListener listener) {
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public interface DismissListener {
        void onDismissed();
    }
}

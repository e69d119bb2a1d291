// Stand-in for AppCompat's AlertDialog and its builder: a framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    /**
     * Builder: each call sets the dialog up at once, create() hands it out.
     */
    public static class Builder {
        private final Context context;
        private final AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
            dialog = new AlertDialog(context);
        }

        /** Title. */
        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        /** Message. */
        public Builder setMessage(int messageId) {
            dialog.setMessage(context.getText(messageId));
            return this;
        }

        /** Cancelable. */
        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Positive button. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, context.getText(textId), listener);
            return this;
        }

        /** Negative button. */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
            return this;
        }

        /** Custom title view. */
        public Builder setCustomTitle(View titleView) {
            dialog.setCustomTitle(titleView);
            return this;
        }

        /** Content view. */
        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            // create always returns the one dialog made in the constructor, unlike AppCompat,
            // whose create builds a new dialog on each call.
            return dialog;
        }
    }
}

// Stand-in for AppCompat's AlertDialog and its builder: a framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b_2 extends android.app.AlertDialog {

    b_2(Context context) {
        super(context);
    }

    /**
     * Builder: each call sets the dialog up at once, a() hands it out.
     */
    public static class a {
        private final Context context;
        private final b_2 dialog;

        public a(Context context) {
            this.context = context;
            dialog = new b_2(context);
        }

        /** Title. */
        public a l(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        /** Message. */
        public a g(int messageId) {
            dialog.setMessage(context.getText(messageId));
            return this;
        }

        /** Cancelable. */
        public a d(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Positive button. */
        public a j(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, context.getText(textId), listener);
            return this;
        }

        /** Negative button. */
        public a h(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
            return this;
        }

        /** Custom title view. */
        public a e(View titleView) {
            dialog.setCustomTitle(titleView);
            return this;
        }

        /** Content view. */
        public a n(View view) {
            dialog.setView(view);
            return this;
        }

        /** Creates the dialog. */
        public b_2 a() {
            return dialog;
        }
    }
}

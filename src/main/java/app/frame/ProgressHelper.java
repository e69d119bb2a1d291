package app.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

public class ProgressHelper {

    private static ProgressHelper instance;
    private ProgressDialog dialog;
    private DismissListener dismissListener;

    private ProgressHelper(){}

    public static ProgressHelper getInstance(){
        if(instance == null){
            instance = new ProgressHelper();
        }

        return instance;
    }

    public interface DismissListener {
        public void onDismiss();
    }

    /**
     * Storing the listener also dismisses the current dialog, and the listener runs on that
     * dismissal. The dialog is not cancelable, so this is the only way here to close it. With no
     * dialog showing, the listener runs at once.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;

            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (ProgressHelper.this.dismissListener != null) {
                            ProgressHelper.this.dismissListener.onDismiss();
                        }
                    }
                });
                dialog.dismiss();
                dialog = null;
            } else if (dismissListener != null) {
                dismissListener.onDismiss();
            }
    }

    public void show(Activity activity){
        // An earlier dialog still showing is closed first, as only the latest one is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(activity, null, null);
        ProgressBar progressBar;
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"),
                PorterDuff.Mode.SRC_IN);
        // The transparent window with the tinted spinner as content leaves only the spinner
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();
    }

}

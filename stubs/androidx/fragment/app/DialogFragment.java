// Stand-in for AndroidX's DialogFragment: shows the fragment's view in a framework Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.view.LayoutInflater;

public class DialogFragment extends Fragment {

    private Dialog dialog;

    /**
     * Shows the fragment; its dialog exists before onCreateView runs.
     */
    public void show(FragmentManager manager, String tag) {
        // The tag is ignored; findFragmentByTag never finds it, unlike AndroidX, where show adds
        // it under that tag.
        this.manager = manager;
        onCreate(null);
        dialog = new Dialog(manager.getActivity());
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        dialog.setContentView(view);
        onViewCreated(view, null);
        dialog.show();
    }

    /** Dismisses the dialog. */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
        manager = null;
    }

    /** Dismisses the dialog. */
    public void dismissAllowingStateLoss() {
        dismiss();
    }

    /** The dialog. */
    public Dialog getDialog() {
        return dialog;
    }

    /** Whether the dialog is showing. */
    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }
}

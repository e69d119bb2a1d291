// Stand-in for AndroidX's DialogFragment: shows the fragment's view in a framework Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.view.LayoutInflater;

public class c_2 extends Fragment {

    private Dialog dialog;

    /**
     * Shows the fragment; its dialog exists before onCreateView runs.
     */
    public void J1(FragmentManager manager, String tag) {
        this.manager = manager;
        onCreate(null);
        dialog = new Dialog(manager.getActivity());
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        dialog.setContentView(view);
        onViewCreated(view, null);
        dialog.show();
    }

    /** Dismisses the dialog. */
    public void B1() {
        if (dialog != null)
            dialog.dismiss();
        manager = null;
    }

    /** Dismisses the dialog. */
    public void C1() {
        B1();
    }

    /** The dialog. */
    public Dialog E1() {
        return dialog;
    }

    /** Whether the dialog is showing. */
    public boolean X() {
        return dialog != null && dialog.isShowing();
    }
}

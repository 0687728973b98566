package ru.raltenor.ux.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Must be set before the fragment is shown; onCreateDialog returns it as is, and it is not
     * saved across recreation.
     */
    public Dialog dialog = null;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system, the fragment has no dialog left to show.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }
}

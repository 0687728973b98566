package ru.raltenor.discounts.ux.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    /**
     * The dialog must be set before the fragment shows it, because onCreateDialog returns exactly
     * this object, null included.
     */
    public Dialog dialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system, the fragment has no dialog left to show.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}

package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;

/**
 * Receives the clicked button of a SimpleDialogFragment: its name (or R.string.feedback for the
 * feedback icon) and the dialog that is shown.
 */
public interface SimpleDialogCallback {

    void callback(Object data, Dialog dialog);
}

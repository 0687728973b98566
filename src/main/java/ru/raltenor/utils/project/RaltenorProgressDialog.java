/*
 * A progress dialog built on AlertDialog, with a custom layout that holds a progress bar and a
 * message text. A message set before the dialog is created is kept in pendingMessage and applied
 * in onCreate, once the views exist. The static show helpers set the title, message and cancel
 * behaviour, then show the dialog, which triggers that creation.
 */
package ru.raltenor.utils.project;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.R;

public class RaltenorProgressDialog extends AlertDialog {
    public TextView messageView;
    public ProgressBar progressBar;
    public CharSequence pendingMessage;

    public RaltenorProgressDialog(Context context) {
        super(context);
    }

    public RaltenorProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_progress);
        messageView = (TextView) root.findViewById(R.id.tv_message);
        // The view is set before super.onCreate so that AlertDialog installs this layout when it
        // builds its content.
        setView(root);
        if (pendingMessage != null)
            setMessage(pendingMessage);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        // A non-null progressBar means the views have been inflated, since onCreate assigns it
        // together with messageView.
        if (progressBar != null)
            messageView.setText(message);
        else
            pendingMessage = message;
    }

    public static RaltenorProgressDialog show(
            Context context, CharSequence title, CharSequence message
    ) {
        return show(context, title, message, false, null);
    }

    public static RaltenorProgressDialog show(
            Context context, CharSequence title, CharSequence message, boolean cancelable
    ) {
        return show(context, title, message, cancelable, null);
    }

    public static RaltenorProgressDialog show(
            Context context, CharSequence title, CharSequence message, boolean cancelable, OnCancelListener cancelListener
    ) {
        RaltenorProgressDialog dialog = new RaltenorProgressDialog(context);
        dialog.setTitle(title);
        // Runs before show, so the message goes to pendingMessage and onCreate applies it.
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}

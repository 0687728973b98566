/*
 * Shows an AlertDialog with a custom progress layout whose message goes into its own TextView. The
 * static show overloads create, configure and display it, defaulting to not cancelable and no
 * cancel listener. The overridden setMessage keeps the message until onCreate has inflated the
 * views, then applies it there.
 */
package ru.raltenor.discounts.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.discounts.R;

public class RaltenorProgressDialog extends AlertDialog{

    public ProgressBar progressBar;
    public TextView messageView;
    /**
     * Holds a message set before onCreate, when messageView does not exist yet.
     */
    public CharSequence pendingMessage;

    public RaltenorProgressDialog(Context context) {
        super(context);
    }

    public RaltenorProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message, boolean canceledOnTouchOutside) {
        return show(context, title, message, canceledOnTouchOutside, null);
    }

    /**
     * setMessage runs before show, so the message goes into pendingMessage and appears once
     * onCreate builds the view. The boolean is passed to setCancelable.
     */
    public static RaltenorProgressDialog show(Context context, CharSequence title,
                                                CharSequence message, boolean canceledOnTouchOutside, OnCancelListener onCancelListener) {
        RaltenorProgressDialog dialog = new RaltenorProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(canceledOnTouchOutside);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.progress_dialog, null);
        progressBar = content.findViewById(R.id.pb_progress);
        messageView = content.findViewById(R.id.tv_message);
        // setView comes before super.onCreate so the custom content is in place when the base
        // dialog builds its layout.
        setView(content);
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        // progressBar is assigned in the same step as messageView, so a non-null progressBar means
        // the views are inflated; before that the message is only stored.
        if (progressBar != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }
}

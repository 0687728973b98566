/*
 * An `AlertDialog` whose content is an inflated layout with a progress bar and a message view.
 * Because those views exist only after `onCreate`, `setMessage` stores text in `pendingMessage`
 * until then, and `onCreate` replays it. The static `show` overloads build, configure and show a
 * dialog in one call.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.maps.R;

/**
 * Диалог на основе AlertDialog с индикатором прогресса и текстом сообщения.
 */
public class RaltenorProgressDialog extends AlertDialog {
    public TextView messageView;
    public ProgressBar progressBar;
    public CharSequence pendingMessage;

    public RaltenorProgressDialog(Context context) {
        super(context);
    }

    public RaltenorProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title,
                                              CharSequence message) {
        return show(context, title, message, false);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title,
                                              CharSequence message, boolean cancelable) {
        return show(context, title, message, cancelable, null);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title,
                                              CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        // This uses the default theme of the given context, unlike `DialogUtils`, which wraps the
        // context in the `progress_dialog` style.
        RaltenorProgressDialog dialog = new RaltenorProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        View view = inflater.inflate(R.layout.raltenor_maps_progress_dialog, null);
        progressBar = view.findViewById(R.id.pb_progress);
        messageView = view.findViewById(R.id.tv_message);
        // The view is set before `super.onCreate` because `AlertDialog` installs its content
        // there.
        setView(view);
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        // A non-null `progressBar` marks that the views are inflated. Before that, the latest
        // message replaces any earlier pending one.
        if (progressBar != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }
}

/*
 * Builds Material Snackbars through the standard factory and recolours them, with orange action
 * text and white message text.
 */
package ru.raltenor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.R;

public class SnackbarUtils {

    public static Snackbar make(@NonNull View view, @NonNull CharSequence text, @Snackbar.Duration int duration) {
        return applyStyle(view.getContext(), Snackbar.make(view, text, duration));
    }

    public static Snackbar make(@NonNull View view, @StringRes int resId, @Snackbar.Duration int duration) {
        return applyStyle(view.getContext(), Snackbar.make(view, resId, duration));
    }

    /**
     * Works on any Snackbar, not just ones made here. If the view has no snackbar_text child, only
     * the action colour changes. Returns the same instance for chaining.
     */
    public static Snackbar applyStyle(Context context, Snackbar sb) {
        sb.setActionTextColor(context.getResources().getColor(R.color.orange));
        TextView tv = (TextView)sb.getView().findViewById(R.id.snackbar_text);
        if (tv != null) {
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }
        return sb;
    }
}

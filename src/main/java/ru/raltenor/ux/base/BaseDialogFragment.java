/*
 * Base dialog fragment that stretches a view to at least the display height and can pin the dialog
 * window to the top-right corner with an opening or closing animation. onConfigurationChanged
 * reapplies the height so it keeps matching the display after rotation.
 */
package ru.raltenor.ux.base;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Reads the default display's height in pixels through the activity's window manager and sets
     * it as the view's minimum height; returns early when the fragment has no activity or the view
     * is null.
     */
    public final void setMinimumHeightToScreen(View pView) {
        if (getActivity() == null || pView == null) return;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        pView.setMinimumHeight(height);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() can be null before the view exists or after it is destroyed; the helper then
        // does nothing.
        setMinimumHeightToScreen(getView());
    }

    public void setRightSideDialogPosition(View pView) {
        setRightSideDialogPosition(pView, true);
    }

    public void setRightSideDialogPosition(View pView,
                                           boolean pShowDialog) {
        if (pView == null) return;
        if (getDialog() != null) {
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            // Copies the current window attributes first so that only the gravity changes and the
            // other settings stay as they were.
            wmlp.copyFrom(getDialog().getWindow().getAttributes());
            wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
            getDialog().getWindow().setAttributes(wmlp);

            // True selects the opening animation style and false the closing one.
            if (pShowDialog) {
                getDialog().getWindow()
                        .setWindowAnimations(R.style.tab_animate_dialog_fragment);
            } else {
                getDialog().getWindow()
                        .setWindowAnimations(R.style.tab_animate_close_dialog_fragment);
            }
        }
        // Runs even when no dialog exists yet, so the view still gets the full-height minimum.
        setMinimumHeightToScreen(pView);
    }

}

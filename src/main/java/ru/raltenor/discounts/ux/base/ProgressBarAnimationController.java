/*
 * Shows a transparent progress dialog on a BaseFragmentActivity while a refresh of type
 * PROGRESS_BAR runs. Start and stop calls for any other type are ignored, and the animationStarted
 * flag turns repeated starts or stops into no-ops. The listener hears each real state change
 * before the dialog is shown or dismissed. Pressing back cancels the dialog, which stops the
 * running remote request and, through the cancel message box's callback, stops the animation via
 * the activity.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.RemoteRequest;

/** This class controls the progress dialog of a BaseFragmentActivity */
public class ProgressBarAnimationController implements RefreshAnimation{

    /**
     * Static and shared by all instances; only this type passes the checks in the start, stop and
     * query methods.
     */
    public static AnimationType ANIMATION_TYPE = AnimationType.PROGRESS_BAR;

    public final BaseFragmentActivity activity;
    public boolean animationStarted = false;

    /** Listener which gets the state of the animation (started, stopped or stopped with error) */
    public OnRefreshStateChangeListener stateListener;
    public Dialog progressDialog;

    public ProgressBarAnimationController(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public final void dismissDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            // Any exception from dismiss is swallowed so hiding the progress never crashes the
            // caller.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Shows progress dialog on the screen, if {@code show} is {@code true}, dismisses otherwise.
     */
    public void showDialog(boolean show) {
        if (!show) {
            dismissDialog();
            progressDialog = null;
            return;
        }
        // A dialog that is already showing is kept; a new one is built only when none exists or
        // the last one is not showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            Dialog dialog = new Dialog(activity, R.style.TransparentDialog) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // setCancelable(false) below blocks the default back handling, so the release
                    // of the back key is turned into cancel() here, which still fires the cancel
                    // listener.
                    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        cancel();
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            this.progressDialog = dialog;
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Hands the activity and a cancel message box to
                    // RemoteRequest.stopWithCallback; when the box reports cancellation, the
                    // animation is stopped through the activity.
                    RemoteRequest.stopWithCallback(activity, activity.createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            activity.stopRefreshAnimation(ANIMATION_TYPE);
                        }
                    }));
                }
            });
            try {
                // Not shown when the activity is finishing or isCallFinish reports true, and
                // errors from show are swallowed.
                if (!activity.isFinishing() && !activity.isCallFinish()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isRefreshAnimationStarted(AnimationType type) {
        // A null type asks about any animation, so the flag is returned as it is.
        if (type != null && !ANIMATION_TYPE.equals(type)) {
            return false;
        }
        return animationStarted;
    }

    @Override
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void startRefreshAnimation(final AnimationType type) {
        if (!ANIMATION_TYPE.equals(type)) {
            return;
        }
        if (animationStarted) {
            return;
        }
        if (stateListener != null) {
            stateListener.animationStarted(type);
        }
        // The flag is set before showDialog, so a start call that arrives while the dialog is
        // being built returns early.
        animationStarted = true;
        showDialog(true);
    }

    @Override
    public void stopRefreshAnimation(AnimationType type) {
        if (!ANIMATION_TYPE.equals(type)) {
            return;
        }
        if (!animationStarted) {
            return;
        }
        if (stateListener != null) {
            stateListener.animationStopped(type);
        }
        animationStarted = false;
        showDialog(false);
    }

    @Override
    public void stopRefreshAnimationWithError(AnimationType type, Object errCode) {
        if (!ANIMATION_TYPE.equals(type)) {
            return;
        }
        if (!animationStarted) {
            return;
        }
        if (stateListener != null) {
            stateListener.animationStoppedWithError(type, errCode);
        }
        animationStarted = false;
        showDialog(false);
    }

}

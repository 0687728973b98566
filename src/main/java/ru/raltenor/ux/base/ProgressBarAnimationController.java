/*
 * Shows a full-screen progress dialog while a refresh animation of type PROGRESS_BAR runs, and
 * reports each start and stop to an optional listener. Calls whose type differs from the static
 * ANIMATION_TYPE are ignored. The animating flag turns repeated starts or stops into no-ops, so
 * the listener hears each transition once. Each transition first tells the listener, with the type
 * mapped onto the listener package's own AnimationType enum. It then flips the flag and shows or
 * dismisses the dialog through setDialogVisible.
 */
package ru.raltenor.ux.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.raltenor.R;
import ru.raltenor.service.RemoteRequest;

public class ProgressBarAnimationController implements RefreshAnimation {
    public final BaseFragmentActivity activity;
    public Dialog progressDialog;
    public boolean animating = false;
    public ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener refreshListener = null;
    /**
     * Static, so every instance shares it. The start and stop methods compare against it with
     * equals, which returns false for null, so a null type is ignored there.
     */
    public static RefreshAnimation.AnimationType ANIMATION_TYPE = AnimationType.PROGRESS_BAR;

    public ProgressBarAnimationController(BaseFragmentActivity inActivity) {
        activity = inActivity;
    }

    @Override
    public boolean isRefreshAnimationStarted(RefreshAnimation.AnimationType animationType) {
        // A null type matches any type, so a null query simply reports the animating flag.
        if (animationType != null && !ANIMATION_TYPE.equals(animationType)) {
            return false;
        }
        return animating;
    }

    @Override
    public void setOnRefreshStateChangeListener(ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener listener) {
        refreshListener = listener;
    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        if (animating) {
            return;
        }
        if (refreshListener != null) {
            // The check above lets through only ANIMATION_TYPE, so with its default of
            // PROGRESS_BAR the listener receives its own enum's PROGRESS_BAR constant.
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            refreshListener.animationStarted(type);
        }
        animating = true;
        setDialogVisible(true);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        if (!animating) {
            return;
        }
        if (refreshListener != null) {
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            refreshListener.animationStopped(type);
        }
        animating = false;
        setDialogVisible(false);
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object error) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        if (!animating) {
            return;
        }
        if (refreshListener != null) {
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            refreshListener.animationStoppedWithError(type, error);
        }
        animating = false;
        setDialogVisible(false);
    }

    public final void dismissDialog() {
        if (progressDialog == null) {
            return;
        }
        // Exceptions from dismiss are swallowed, so setDialogVisible(false) still goes on to clear
        // progressDialog.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void setDialogVisible(boolean isVisible) {
        if (!isVisible) {
            dismissDialog();
            progressDialog = null;
        } else if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(activity, R.style.TransparentDialog) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // setCancelable(false) below stops the framework from cancelling on back, so
                    // this override calls cancel() itself when the key is released, and that still
                    // runs the cancel listener.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        cancel();
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    // Cancelling stops the pending RemoteRequest using a box from
                    // createCancelMessageBox. The animating flag stays true until that box's
                    // cancel callback asks the activity to stop the ANIMATION_TYPE animation.
                    RemoteRequest.stopWithCallback(activity, activity.createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            activity.stopRefreshAnimation(ANIMATION_TYPE);
                        }
                    }));
                }
            });
            try {
                // When the activity is finishing or isCallFinish is true, the dialog is built but
                // never shown, so the next true call replaces it. Exceptions from show are
                // swallowed.
                if (!activity.isFinishing() && !activity.isCallFinish()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }


}

/*
 * Shows a progress indicator as the ActionBar's custom view while a refresh of the CUSTOM_VIEW
 * animation type runs. Calls for other types are ignored, and the refreshing flag stops repeated
 * starts or stops. The listener hears each real change, with the type translated into its own
 * RefreshAnimation enum. viewType picks a progress layout with or without an exit button.
 */
package ru.raltenor.ux.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import ru.raltenor.R;

/**
 * Контроллер ProgressBar на ActionBar
 */
public class CustomViewAnimationController implements RefreshAnimation {

    /**
     * Static and mutable, so changing it changes which type every instance reacts to.
     */
    public static RefreshAnimation.AnimationType ANIMATION_TYPE = RefreshAnimation.AnimationType.CUSTOM_VIEW;

    public final BaseFragmentActivity activity;

    public ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener listener;

    public boolean refreshing = false;

    public CustomViewType viewType;

    public enum CustomViewType {
        WITH_EXIT_BUTTON, WITHOUT_EXIT_BUTTON
    }

    public CustomViewAnimationController(BaseFragmentActivity activity, CustomViewType type) {
        this.activity = activity;
        this.viewType = type;
    }

    @Override
    public boolean isRefreshAnimationStarted(RefreshAnimation.AnimationType animationType) {

        // A null type asks whether any animation is running and returns the flag; a non-matching
        // type returns false.
        if (animationType != null && !ANIMATION_TYPE.equals(animationType)) {
            return false;
        }

        return refreshing;
    }

    @Override
    public void setOnRefreshStateChangeListener(ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {

        // Unlike isRefreshAnimationStarted, a null type here does not match and returns early.
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

        if (refreshing) {
            return;
        }

        if (listener != null) {
            // Maps the constant of this package's enum to the same-named constant of the
            // listener's enum; any other constant leaves type null.
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == RefreshAnimation.AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            // The listener is notified before refreshing flips and before the ActionBar changes.
            listener.animationStarted(type);
        }

        refreshing = true;

        setExitButtonWithProgressBar(activity, View.VISIBLE, viewType);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {

        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

        // Stopping without a running animation does nothing, so the listener never receives an
        // unmatched stop.
        if (!refreshing) {
            return;
        }

        if (listener != null) {
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == RefreshAnimation.AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            listener.animationStopped(type);
        }

        refreshing = false;

        // INVISIBLE makes createProgressView return null, which removes the custom view whatever
        // viewType is.
        setExitButtonWithProgressBar(activity, View.INVISIBLE, viewType);
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object error) {

        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }

        if (!refreshing) {
            return;
        }

        if (listener != null) {
            ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType type = null;
            if (animationType == RefreshAnimation.AnimationType.PROGRESS_BAR) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;
            } else if (animationType == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
                type = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
            }
            listener.animationStoppedWithError(type, error);
        }

        refreshing = false;

        setExitButtonWithProgressBar(activity, View.INVISIBLE, viewType);
    }

    /**
     * Does nothing when the activity has no support ActionBar. A null view disables custom display
     * and clears the view; otherwise the inflated view is placed.
     */
    public static void setExitButtonWithProgressBar(final BaseFragmentActivity activity, final int visibility, final CustomViewType type) {

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        View customView = createProgressView(activity, visibility, type);
        if (customView == null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        } else {

            // The view was inflated without a parent, so layout params are given here: content
            // width, full bar height, vertically centred at the right edge.
            ActionBar.LayoutParams customLP = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            actionBar.setCustomView(customView, customLP);

            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    public static View createProgressView(final BaseFragmentActivity mActivity, int visibility, CustomViewType type) {

        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // Only VISIBLE produces a view: WITH_EXIT_BUTTON inflates button_progress and
        // WITHOUT_EXIT_BUTTON inflates custom_view_progress. Every other combination, including a
        // null type, returns null.
        if (CustomViewType.WITH_EXIT_BUTTON == type && visibility == View.VISIBLE) {
            return inflater.inflate(R.layout.button_progress, null);

        } else if (CustomViewType.WITHOUT_EXIT_BUTTON == type && visibility == View.VISIBLE) {
            return inflater.inflate(R.layout.custom_view_progress, null);

        } else if (CustomViewType.WITHOUT_EXIT_BUTTON == type && visibility != View.VISIBLE) {
            return null;

        } else {
            return null;
        }
    }
}

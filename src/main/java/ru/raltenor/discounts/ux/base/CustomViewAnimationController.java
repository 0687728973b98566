/*
 * Shows and hides a progress view in the activity's action bar as the refresh animation for the
 * CUSTOM_VIEW animation type. The start and stop methods ignore other types and use the refreshing
 * flag so repeated calls do nothing. They notify the optional listener before the flag changes and
 * then swap the action bar's custom view. The type chosen at construction decides which layout is
 * shown.
 */
package ru.raltenor.discounts.ux.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import ru.raltenor.discounts.R;

public class CustomViewAnimationController implements RefreshAnimation {
    public enum CustomViewType {
        WITH_EXIT_BUTTON, WITHOUT_EXIT_BUTTON
    }

    /** Тип анимации */
    public static AnimationType ANIMATION_TYPE = AnimationType.CUSTOM_VIEW;

    public final BaseFragmentActivity activity;
    public CustomViewType type;

    public OnRefreshStateChangeListener listener;
    public boolean refreshing = false; // определяет активность отображаемой анимации

    public CustomViewAnimationController(BaseFragmentActivity activity, CustomViewType type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Returns a layout only for VISIBLE. Any other visibility gives null for both types, which the
     * caller takes as a request to remove the custom view.
     */
    public static View createCustomView(BaseFragmentActivity activity, int visibility, CustomViewType type) {
        LayoutInflater inflator = LayoutInflater.from(activity);
        if (CustomViewType.WITH_EXIT_BUTTON == type && visibility == View.VISIBLE) {
            return inflator.inflate(R.layout.button_progress, null);
        }
        if ( CustomViewType.WITHOUT_EXIT_BUTTON == type && visibility == View.VISIBLE) {
            return inflator.inflate(R.layout.custom_view_progress, null);
        }
        if ( CustomViewType.WITHOUT_EXIT_BUTTON == type && visibility != View.VISIBLE) {
            return null;
        }
        return null;
    }

    public static void setExitButtonWithProgressBar(BaseFragmentActivity activity, int visibility, CustomViewType type) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        View view = createCustomView(activity, visibility, type);
        if (view == null) {
            // удаляем элемент управления
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        }
        else {
            // добавляем элемент управления
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
            // The view wraps its width, fills the bar's height and sits at the right, vertically
            // centred. Custom display is enabled only after the view is set.
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public boolean isRefreshAnimationStarted(AnimationType animationType) {
        // A null type is treated as a query for this controller's own type.
        if (animationType == null || ANIMATION_TYPE.equals(animationType)) {
            return refreshing;
        }
        return false;
    }

    @Override
    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void startRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        // Already running: a second start neither notifies the listener nor inflates a new view.
        if (refreshing) {
            return;
        }
        if (listener != null) {
            listener.animationStarted(animationType);
        }
        refreshing = true;
        setExitButtonWithProgressBar(activity, View.VISIBLE, type);
    }

    @Override
    public void stopRefreshAnimation(AnimationType animationType) {
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        if (!refreshing) {
            return;
        }
        if (listener != null) {
            listener.animationStopped(animationType);
        }
        refreshing = false;
        // INVISIBLE yields no view, so the progress view is removed from the action bar rather
        // than hidden.
        setExitButtonWithProgressBar(activity, View.INVISIBLE, type);
    }

    @Override
    public void stopRefreshAnimationWithError(AnimationType animationType, Object tag) {
        // Same as stopRefreshAnimation, except that the listener also gets the error tag.
        if (!ANIMATION_TYPE.equals(animationType)) {
            return;
        }
        if (!refreshing) {
            return;
        }
        if (listener != null) {
            listener.animationStoppedWithError(animationType, tag);
        }
        refreshing = false;
        setExitButtonWithProgressBar(activity, View.INVISIBLE, type);
    }
}

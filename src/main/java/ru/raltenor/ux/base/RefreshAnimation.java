/*
 * Contract for starting, stopping and querying refresh animations by AnimationType. Its state
 * listener's types come from a separate package's RefreshAnimation.
 */
package ru.raltenor.ux.base;

public interface RefreshAnimation {

    public enum AnimationType {
        PROGRESS_BAR, CUSTOM_VIEW
    }

    public boolean isRefreshAnimationStarted(AnimationType type);

    public void setOnRefreshStateChangeListener(ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener refreshListener);

    public void startRefreshAnimation(AnimationType type);

    public void stopRefreshAnimation(AnimationType type);

    public void stopRefreshAnimationWithError(AnimationType type, Object error);
}

package ru.raltenor.discounts.ux.base;

/** This is the strictest interface to which user of this class should obey. */
public interface RefreshAnimation {

    /**
     * Reports actual state changes only; repeated start or stop calls do not trigger callbacks.
     */
    interface OnRefreshStateChangeListener {
        /** Called when animation has been actually started (or its previous state changed to "STARTED")*/
        void animationStarted(AnimationType type);

        /** Called when animation has been actually stopped (or its previous state changed to "STOPPED")*/
        void animationStopped(AnimationType type);

        /** Called when animation has been actually stopped (or its previous state changed to "STOPPED")
         * with some error object*/
        void animationStoppedWithError(AnimationType type, Object errorCode);
    }

    /** Type of the animation */
    enum AnimationType {
        PROGRESS_BAR, CUSTOM_VIEW
    }

    void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener);

    /**
     * @param type type of the animation we ask for or set. If the type is null, then
     * type has no matter
     * @return returns true if the current type of animation is started, false otherwise.
     */
    boolean isRefreshAnimationStarted(AnimationType type);

    /**
     * @param type type of the animation to start. The type is used to distinguish different
     * types of animation. User of this class listens for the animationStopped (animationStarted)
     * callbacks inspecting AnimationType, so type argument should not be {@code null} in any case.
     */
    void startRefreshAnimation(AnimationType type);

    /**
     * @param type see startRefreshAnimation description
     */
    void stopRefreshAnimation(AnimationType type);

    /**
     * @param type see startRefreshAnimation description
     * @param errorObject error, which occurred during refresh
     */
    void stopRefreshAnimationWithError(AnimationType type, Object errorObject);
}

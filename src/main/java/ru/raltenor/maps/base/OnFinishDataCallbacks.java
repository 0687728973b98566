/*
 * Adapts DataCallbacks to a RequestCallbacks target. onStart shows progress, onError hides it and
 * then forwards the error, and progress updates are ignored. Subclasses implement only onFinish,
 * which must stop the progress itself if needed.
 */
package ru.raltenor.maps.base;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.services.ReasonException;

/**
 * Convenient to override {@link DataCallbacks} to handle operation finish.
 */
public abstract class OnFinishDataCallbacks<Result> implements
        DataCallbacks<Result, Void> {

    public RequestCallbacks requestCallbacks;

    public OnFinishDataCallbacks(RequestCallbacks requestCallbacks) {
        this.requestCallbacks = requestCallbacks;
    }

    @Override
    public void onError(ReasonException ex) {
        // Progress is hidden before the error is forwarded, so any error UI appears after the
        // progress indicator is gone.
        requestCallbacks.onStopProgress();
        requestCallbacks.onError(ex);
    }

    @Override
    public abstract void onFinish(Result result);

    @Override
    public void onProgress(Void progress) {
    }

    @Override
    public void onStart() {
        requestCallbacks.onStartProgress();
    }

}

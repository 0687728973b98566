/*
 * Receives one request's start, progress, result and error events.
 */
package ru.raltenor.base.mvp;

import ru.raltenor.base.services.ReasonException;

public interface DataCallbacks<Result, Progress> {
    public void onStart();
    public void onFinish(Result result);
    public void onError(ReasonException reason);
    public void onProgress(Progress progress);
}

/*
 * Callback contract for a remote call: start, progress values, a typed result, or a
 * ReasonException.
 */
package ru.raltenor.base.services;

public interface UICallback<Progress, Result> {

    void onRemoteStart();

    void onRemoteProgress(Progress value);

    void onRemoteResult(Result httpResponse);

    void onRemoteError(ReasonException reasonException);
}

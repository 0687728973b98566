package ru.raltenor.base.mvp;

import ru.raltenor.base.services.ReasonException;

/**
 * Callback for progresses requests operations and errors
 */

public interface RequestCallbacks {

    public void onStartProgress();

    public void onStopProgress();

    public void onError(ReasonException reason);
}

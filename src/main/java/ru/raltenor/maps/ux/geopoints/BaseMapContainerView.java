/*
 * Contract for a map container view that provides a Context, can save state, receives request
 * callbacks and is told when to finish.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.Context;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;

public interface BaseMapContainerView extends SerializeState, RequestCallbacks {
    Context getContext();

    void onFinish();
}

/*
 * Connects the DataService base to LegalRemoteService. getService builds a service for the given
 * context, createServiceIntent targets the same class, and closePreviousResult does nothing.
 */
package ru.raltenor.maps.base;

import android.content.Context;
import android.content.Intent;

import ru.raltenor.base.mvp.DataService;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.RemoteService;
import ru.raltenor.maps.services.LegalRemoteService;

/**
 * Data service that works through {@link LegalRemoteService}
 */
public class LegalDataService extends DataService {

    public LegalDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    @Override
    public void closePreviousResult() {
    }

    @Override
    public RemoteService getService(Context context) {
        return new LegalRemoteService(context);
    }

    @Override
    public Intent createServiceIntent() {
        // The intent is built from getLoaderAccess().getContext(), so the LoaderAccess passed to
        // the constructor must supply a context.
        return new Intent(getLoaderAccess().getContext(),
                LegalRemoteService.class);
    }

}

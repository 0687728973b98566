/*
 * Links a view that saves and restores state with a DataService. Lifecycle calls go to the data
 * service and state calls go to the view. After release the accessors throw, and isStopped turns
 * that into true. EmptyPresenter pairs a view with a data service that has no remote service or
 * intent.
 */
package ru.raltenor.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.base.services.RemoteService;

public class Presenter<MVPView extends SerializeState, D extends DataService> implements SerializeState {

    public static class EmptyDataService extends DataService {

        public EmptyDataService(LoaderAccess loaderAccess) {
            super(loaderAccess);
        }

        @Override
        public RemoteService getService(Context context) {
            return null;
        }

        @Override
        public Intent createServiceIntent() {
            return null;
        }
    }

    /**
     * For views that need the presenter lifecycle but make no requests.
     */
    public static class EmptyPresenter extends Presenter<SerializeState, EmptyDataService> {

        public EmptyPresenter(LoaderAccess loaderAccess, SerializeState mvpView) {
            super(new EmptyDataService(loaderAccess), mvpView);
        }
    }

    public boolean released = false;
    public D dataService;
    public MVPView mvpView;

    public Presenter(D dataService, MVPView mvpView) {
        this.dataService = dataService;
        this.mvpView = mvpView;
    }

    public final void checkNotReleased() throws RuntimeException {
        if (released) {
            throw new RuntimeException("Presenter "+ this.getClass().getSimpleName() + " was released.");
        }
    }

    public D getDataService() throws RuntimeException {
        checkNotReleased();
        return dataService;
    }

    public MVPView getMVPView() throws RuntimeException {
        checkNotReleased();
        return mvpView;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * A released presenter counts as stopped, because getDataService throws then.
     */
    public boolean isStopped() {
        try {
            return getDataService().isStopped();
        } catch (RuntimeException ex) {
            return true;
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) throws RuntimeException {
        checkNotReleased();
        getMVPView().onRestoreState(bundle);
    }

    @Override
    public void onSaveState(Bundle bundle) throws RuntimeException {
        checkNotReleased();
        getMVPView().onSaveState(bundle);
    }

    /**
     * Throws once released, because getDataService checks the flag.
     */
    public void onStart() {
        getDataService().onStart();
    }

    public void onStop() {
        getDataService().onStop();
    }

    /**
     * The flag is set first, then the data service closes its tracked results and refuses further
     * requests.
     */
    public void release() {
        released = true;
        dataService.release();
    }
}

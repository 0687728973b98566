/*
 * Drives a fragment's presenters through its lifecycle. getPresenter creates the main presenter on
 * demand and registers it. registerPresenter adds a presenter to the shared list and brings it
 * into the fragment's current started or stopped state. onAttach and onResume start the list,
 * onStop stops it, state save and restore go to each listed presenter, and onDestroy releases them
 * all. The fragment also serves as the LoaderAccess for its presenters' data services.
 */
package ru.raltenor.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.fragment.BaseFragment;

public abstract class BaseMVPFragment<P extends Presenter> extends BaseFragment implements LoaderAccess, PresenterCreator<P> {
    public P presenter;
    /**
     * Every registered presenter, including the main one; lifecycle calls reach each in insertion
     * order.
     */
    public List<Presenter> presenters = new ArrayList<Presenter>();
    /**
     * Last state pushed to the presenters; it stays NONE until the first start and is used to
     * catch up presenters registered later.
     */
    public PresenterState presenterState = PresenterState.NONE;

    /**
     * A new presenter is built and registered when the field is null or holds a released
     * presenter, so a call after onDestroy builds a fresh one.
     */
    public P getPresenter() {
        if (needRecreatePresenter(presenter)) {
            presenter = createPresenter();
            registerPresenter(presenter);
        }
        return presenter;
    }


    public boolean needRecreatePresenter(Presenter presenter) {
        return PresenterHelper.needRecreatePresenter(presenter);
    }

    @Override
    public abstract P createPresenter();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        startPresenters();
    }

    @Override
    public void onDestroy() {
        // The field is cleared before release, so it never holds a released presenter.
        P presenter = this.presenter;
        this.presenter = null;
        if (presenter != null) {
            unregisterPresenter(presenter);
            presenter.release();
        }
        // Each pass unregisters the head of the list, which shrinks it, so the loop ends once
        // every presenter is removed and released.
        while(!presenters.isEmpty()) {
            Presenter currentPresenter = presenters.get(0);
            unregisterPresenter(currentPresenter);
            currentPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPresenters();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < presenters.size(); i++) {
            presenters.get(i).onSaveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recorded before notifying, so presenters registered afterwards are stopped on arrival.
        presenterState = PresenterState.STOPPED;
        for (int i = 0; i < presenters.size(); i++) {
            presenters.get(i).onStop();
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        for (int i = 0; i < presenters.size(); i++) {
            presenters.get(i).onRestoreState(savedInstanceState);
        }
    }

    @Override
    public LoaderManager accessLoaderManager() {
        return getLoaderManager();
    }

    /**
     * A presenter already in the list is skipped, so it is added and notified only once.
     */
    public void registerPresenter(Presenter presenter) {
        if (presenters.contains(presenter)) {
            return;
        }
        presenters.add(presenter);
        // A presenter that joins late gets onStart if STARTED and onStop if STOPPED; in NONE it
        // gets no call.
        switch (presenterState) {
            case STARTED: {
                presenter.onStart();
                break;
            }
            case STOPPED: {
                presenter.onStop();
                break;
            }
        }
    }

    /**
     * Both onAttach and onResume call this; the STARTED check makes the second call a no-op, so
     * presenters get one onStart per start.
     */
    public void startPresenters() {
        if (PresenterState.STARTED.equals(presenterState)) {
            return;
        }
        presenterState  = PresenterState.STARTED;
        for (int i = 0; i < presenters.size(); i++) {
            presenters.get(i).onStart();
        }
    }

    public void unregisterPresenter(Presenter presenter) {
        presenters.remove(presenter);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }


    public enum PresenterState {
        NONE,
        STARTED,
        STOPPED;

        PresenterState(){

        }
    }

}

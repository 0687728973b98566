/*
 * Base map fragment that drives a list of presenters from the fragment lifecycle and gives them
 * its loader manager. Presenters start on attach or resume, stop on stop, and save and restore
 * state with the fragment. On destroy they are unregistered and released. getPresenter creates the
 * main presenter lazily and registers it like any other, so each newly registered presenter is
 * brought straight to the fragment's current state.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.mvp.PresenterHelper;

public abstract class GeoPointsMapMPV<P extends Presenter> extends SupportMapFragment implements LoaderAccess{

	public P mPresenter;
	public List<Presenter> mPresenters = new ArrayList<>();

	/**
	 * NONE until the first start. Under NONE, registerPresenter gives a new presenter neither
	 * onStart nor onStop; otherwise it gets the matching call.
	 */
	public PresenterState mPresenterState = PresenterState.NONE;

	public enum PresenterState {
		NONE, STARTED, STOPPED
	}

	@Override
	public LoaderManager accessLoaderManager() {
		return getLoaderManager();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		startPresenters();
	}

	@Override
	public void onDestroy() {
		P presenter = mPresenter;
		mPresenter = null;

		if (presenter != null) {
			unregisterPresenter(presenter);
			presenter.release();
		}

		// The loop ends only because unregisterPresenter removes the head on each pass. The main
		// presenter was already removed above, so it is not released a second time here.
		while (!mPresenters.isEmpty()) {
			Presenter mergedPresenter = mPresenters.get(0);
			unregisterPresenter(mergedPresenter);
			mergedPresenter.release();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		MapsInitializer.initialize(getActivity().getApplicationContext());

		startPresenters();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		for(int i = 0; i < mPresenters.size(); i++) {
			mPresenters.get(i).onSaveState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		mPresenterState = PresenterState.STOPPED;

		for(int i = 0; i < mPresenters.size(); i++) {
			mPresenters.get(i).onStop();
		}

	}

	@Override
	public void onViewStateRestored(Bundle state) {
		super.onViewStateRestored(state);

		for(int i = 0; i < mPresenters.size(); i++) {
			mPresenters.get(i).onRestoreState(state);
		}
	}

	public void registerPresenter(Presenter presenter) {
		if (mPresenters.contains(presenter))
			return;

		mPresenters.add(presenter);

		switch (mPresenterState) {
			case STARTED:
				presenter.onStart();
				break;
			case STOPPED:
				presenter.onStop();
				break;
		}
	}

	public void startPresenters() {
		// startPresenters is called from both onAttach and onResume, and this guard stops
		// presenters from getting onStart twice in a row.
		if (PresenterState.STARTED.equals(mPresenterState))
			return;

		mPresenterState = PresenterState.STARTED;

		for(int i = 0; i < mPresenters.size(); i++) {
			mPresenters.get(i).onStart();
		}
	}

	public void unregisterPresenter(Presenter presenter) {
		mPresenters.remove(presenter);
	}

	public boolean needRecreatePresenter(Presenter presenter) {
		return PresenterHelper.needRecreatePresenter(presenter);
	}

	public abstract P createPresenter();

	public P getPresenter() {
		if (needRecreatePresenter(mPresenter)) {
			mPresenter = createPresenter();
			registerPresenter(mPresenter);
		}

		return mPresenter;
	}

}

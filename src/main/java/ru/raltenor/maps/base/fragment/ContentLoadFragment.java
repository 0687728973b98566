/*
 * Shows a progress container in place of the content until hideContentProgress swaps them back.
 * onCreateView inflates a wrapper and places the view from onCreateInsideView in its container. It
 * then applies contentProgressVisible, which is saved and restored so a recreated fragment resumes
 * in the same mode.
 */
package ru.raltenor.maps.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.R;

public abstract class ContentLoadFragment<P extends Presenter> extends LegalBaseMVPMenuFragment<P> {

	public FrameLayout container;
	public View progressContainer;

	public static final String EXTRA_SHOW_CONTENT_PROGRESS = "extra_show_content_progress";

	/**
	 * True by default, so the content stays hidden until loading ends.
	 */
	public boolean contentProgressVisible = true;

	public void hideContentProgress() {
		contentProgressVisible = false;
		if (progressContainer != null) {
			progressContainer.setVisibility(View.GONE);
		}
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			contentProgressVisible = savedInstanceState.getBoolean(EXTRA_SHOW_CONTENT_PROGRESS, true);
	}

	public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// By default, the content is whatever the superclass's onCreateView builds; subclasses
		// override this to supply their own.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
								   ViewGroup container,
								   Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.raltenor_maps_layout_content_load,
				container, false);
		this.container = (FrameLayout) view.findViewById(R.id.container);
		this.container.addView(onCreateInsideView(inflater, container, savedInstanceState));
		this.progressContainer = view.findViewById(R.id.rl_progressContainer);
		// Applied only after both views are found; each branch also sets the flag again.
		if (contentProgressVisible)
			showContentProgress();
		else
			hideContentProgress();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		container = null;
		// After teardown, show and hide calls update only the flag, which the next onCreateView
		// applies.
		progressContainer = null;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_SHOW_CONTENT_PROGRESS, contentProgressVisible);
	}

	public void showContentProgress() {
		contentProgressVisible = true;
		if (progressContainer != null) {
			progressContainer.setVisibility(View.VISIBLE);
		}
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}
}

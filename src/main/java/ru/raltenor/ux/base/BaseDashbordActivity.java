/*
 * Switches refresh indicators for a dashboard screen. On a tablet whose action bar has a custom
 * view, a CUSTOM_VIEW request only toggles the R.id.pb_actionBarProgress view inside that custom
 * view. Every other case is passed to all RefreshAnimation controllers. A PROGRESS_BAR request
 * also sets isMenuBlocked while that animation runs. Each method that acts ends by invalidating
 * the options menu so it is built again with the new state.
 */
package ru.raltenor.ux.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.raltenor.R;

public class BaseDashbordActivity extends BaseFragmentActivity {

	@Override
	public void startRefreshAnimation(RefreshAnimation.AnimationType actionBar) {
		// If the animation is already running, the method returns before doing anything, including
		// the menu invalidation.
		if (isRefreshAnimationStarted(actionBar)) {
			return;
		}
		if (isTablet() && actionBar.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) && hasCustomActionBarView()
				&& getSupportActionBar() != null) {
			View progressView = getSupportActionBar().getCustomView().findViewById(R.id.pb_actionBarProgress);
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
		} else {
			for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
				refreshAnimation.startRefreshAnimation(actionBar);
			}
			// Only PROGRESS_BAR blocks the menu; other types animate without blocking it.
			if (RefreshAnimation.AnimationType.PROGRESS_BAR == actionBar) {
				isMenuBlocked = true;
			}
		}

		supportInvalidateOptionsMenu();
	}

	@Override
	public void stopRefreshAnimation(RefreshAnimation.AnimationType actionBar) {
		// Unlike start, there is no already-running check, so every stop call reaches the
		// controllers and invalidates the menu.
		if (isTablet() && actionBar.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) && hasCustomActionBarView()
				&& getSupportActionBar() != null) {
			View progressView = getSupportActionBar().getCustomView().findViewById(R.id.pb_actionBarProgress);
			if (progressView != null) {
				// INVISIBLE rather than GONE keeps the progress view's space in the custom view.
				progressView.setVisibility(View.INVISIBLE);
			}
		} else {
			for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
				refreshAnimation.stopRefreshAnimation(actionBar);
			}
			if (RefreshAnimation.AnimationType.PROGRESS_BAR == actionBar) {
				isMenuBlocked = false;
			}
		}

		supportInvalidateOptionsMenu();
	}

	@Override
	public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType actionBar, Object extraData) {
		if (isTablet() && actionBar.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) && hasCustomActionBarView()
				&& getSupportActionBar() != null) {
			View progressView = getSupportActionBar().getCustomView().findViewById(R.id.pb_actionBarProgress);
			if (progressView != null) {
				progressView.setVisibility(View.INVISIBLE);
			}
		} else {
			for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
				refreshAnimation.stopRefreshAnimationWithError(actionBar, extraData);
			}

			if (RefreshAnimation.AnimationType.PROGRESS_BAR == actionBar) {
				// After an error the menu is unblocked, as on a normal stop.
				isMenuBlocked = false;
			}
		}

		supportInvalidateOptionsMenu();
	}

	/**
	 * True only when the activity is an AppCompatActivity whose action bar exists and has a custom
	 * view; the && chain stops at the first false test.
	 */
	public final boolean hasCustomActionBarView() {
		// getSupportActionBar may be null here.
		return (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null
				&& ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView() != null);
	}

	@Override
	public void startRefreshAnimation(ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType actionBar) {
		// Maps the discounts package's animation types onto this package's types; any other value
		// does nothing.
		if (actionBar == ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW) {
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		} else if (actionBar == ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR) {
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		}

	}
}

package ru.raltenor.discounts.ux.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;

/**
 * Refresh animation of a fragment: the swipe-down refresh around the view given to
 * {@link #setRefreshTarget(View)} ({@link #onRefreshStarted()} is called on a swipe), otherwise the
 * animation of the host activity ({@link CompatibilityBridgeWithRefresh}).
 */
public abstract class BaseFragmentRefresh extends BaseFragmentUtils {

	/**
	 * true - обновление свайпом включено.
	 */
	public boolean refreshEnabled = false;

	/**
	 * Обёртка контента для обновления свайпом.
	 */
	public SwipeRefreshLayout swipe;

	public boolean isEnabledRefresh() {
		return refreshEnabled;
	}

	public void setEnabledRefresh(boolean enableRefresh) {
		this.refreshEnabled = enableRefresh;
	}

	public boolean isSwipeRefreshEnabled() {
		return refreshEnabled && swipe != null;
	}

	/**
	 * Вызывается при начале обновления свайпом. Переопределить в наследниках.
	 */
	public void onRefreshStarted() {
	}

	/**
	 * Wraps the view into a {@link SwipeRefreshLayout} at its place in its parent (or uses the
	 * parent when it already is one) and enables the swipe; a view without a parent is ignored.
	 * A list enables the swipe only while it is scrolled to the top.
	 */
	public void setRefreshTarget(final View refreshView) {
		if (refreshView == null) {
			return;
		}
		final ViewParent parent = refreshView.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}

		if (parent instanceof SwipeRefreshLayout) {
			swipe = (SwipeRefreshLayout) parent;
		} else {
			// The wrapper takes the target's place and layout parameters in the parent.
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(refreshView);
			ViewGroup.LayoutParams params = refreshView.getLayoutParams();
			group.removeView(refreshView);
			swipe = new SwipeRefreshLayout(refreshView.getContext());
			swipe.addView(refreshView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			group.addView(swipe, index, params);
		}
		swipe.setColorSchemeResources(R.color.green, R.color.orange, R.color.green, R.color.blue);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isAdded()) {
					return;
				}
				// With refresh disabled a swipe that started anyway is cancelled at once.
				if (isEnabledRefresh()) {
					onRefreshStarted();
				} else {
					setRefreshing(false);
				}
			}
		});
		if (refreshView instanceof ListView) {
			((ListView) refreshView).setOnScrollListener(new ListScrollListener());
		}
		setEnabledRefresh(true);
	}

	/**
	 * Shows or hides the swipe indicator (posted, so it is safe before layout).
	 */
	public void setRefreshing(final boolean isRefreshing) {
		if (swipe == null) {
			return;
		}
		final SwipeRefreshLayout target = swipe;
		target.post(new Runnable() {
			@Override
			public void run() {
				if (target.isRefreshing() != isRefreshing) {
					target.setRefreshing(isRefreshing);
				}
			}
		});
	}

	public final CompatibilityBridgeWithRefresh getRefreshActivity() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		} else if (!(activity instanceof CompatibilityBridgeWithRefresh)) {
			throw new RuntimeException("The parent activity is not instance of "
					+ CompatibilityBridgeWithRefresh.class.getSimpleName());
		}
		return (CompatibilityBridgeWithRefresh) activity;
	}

	public void startRefreshAnimation(@NonNull RefreshAnimation.AnimationType type) {
		CompatibilityBridgeWithRefresh activity = getRefreshActivity();
		if (activity == null) {
			return;
		}
		if (isSwipeRefreshEnabled()) {
			setRefreshing(true);
		} else {
			activity.startRefreshAnimation(type);
		}
	}

	/**
	 * Stops the swipe indicator and, in any case, the activity's animation of this type.
	 */
	public void stopRefreshAnimation(@NonNull RefreshAnimation.AnimationType type) {
		CompatibilityBridgeWithRefresh activity = getRefreshActivity();
		if (activity == null) {
			return;
		}
		if (isSwipeRefreshEnabled()) {
			setRefreshing(false);
		}
		activity.stopRefreshAnimation(type);
	}

	public void stopRefreshAnimationWithError(@NonNull RefreshAnimation.AnimationType type, Object errorObject) {
		CompatibilityBridgeWithRefresh activity = getRefreshActivity();
		if (activity == null) {
			return;
		}
		if (isSwipeRefreshEnabled()) {
			setRefreshing(false);
		} else {
			activity.stopRefreshAnimationWithError(type, errorObject);
		}
	}

	/**
	 * Enables the swipe only while the first row of the list is fully visible.
	 */
	public class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!isAdded() || !isEnabledRefresh() || swipe == null) {
				return;
			}
			boolean enable = view.getChildCount() > 0
					&& view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == 0;
			swipe.setEnabled(enable);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
}

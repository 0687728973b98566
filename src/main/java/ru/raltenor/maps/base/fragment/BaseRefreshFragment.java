/*
 * Wraps a subclass's content view in a frame that can show the content, a progress state with a
 * refresh spinner, or an empty state with a replay button. onCreateView inflates the frame and
 * asks onCreateInsideView for the content. It then adds that content directly, wraps all of it in
 * a new SwipeRefreshLayout, or wraps only a chosen target view through setRefreshTarget. The state
 * field and applyState drive visibility, and onViewCreated reapplies any state set before the view
 * existed. Scroll listeners on the first list, grid or nested scroll view found allow the swipe
 * only while that view is at its top.
 */
package ru.raltenor.maps.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.WeakHashMap;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.exceptions.EmptyResponseException;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.widget.materialprogress.CircleProgressBar;
import ru.raltenor.utils.Logger;

public abstract class BaseRefreshFragment<P extends Presenter> extends LegalBaseMVPMenuFragment<P> implements RequestCallbacks, SerializeState {

	public static final String EXTRA_REFRESH_ENABLE = "EXTRA_REFRESH_ENABLE";

	public FrameLayout rootLayout;
	public ViewGroup contentContainer;
	public SwipeRefreshLayout swipeRefreshLayout;
	public ViewStub emptyStub;
	public CircleProgressBar progressBar;
	public String emptyMessage;
	public String emptyButtonText;
	public View refreshTargetView;
	//default value
	public boolean refreshEnabled = false;
	/**
	 * Set by startRefresh and stopRefresh; onViewCreated restarts the spinner when it is true, so
	 * a refresh begun before the view existed still shows.
	 */
	public boolean refreshing = false;
	/**
	 * May be set before the view exists, because applyState does nothing until contentContainer is
	 * bound.
	 */
	public State state = State.CONTENT;

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	/**
	 * Create new SwipeRefreshLayout with layout params
	 * matching the type of the given parent
	 *
	 * @param parent - {@link ViewGroup} to which
	 *               {@link SwipeRefreshLayout} will be added
	 * @return new instance of {@link SwipeRefreshLayout}
	 */
	public final SwipeRefreshLayout createRefreshLayout(final ViewGroup parent) {
		final SwipeRefreshLayout layout = new SwipeRefreshLayout(getContext());
		// A parent that is not a LinearLayout, FrameLayout or RelativeLayout gets no params here,
		// so a later addView supplies that parent's defaults.
		if (parent != null) {
			if (parent instanceof LinearLayout) {
				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				// Weight 1 lets the layout take the space left along a LinearLayout's axis,
				// whatever its wrap_content size.
				layoutParams.weight = 1;
				layout.setLayoutParams(layoutParams);
			} else if (parent instanceof FrameLayout) {
				final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				layout.setLayoutParams(layoutParams);
			} else if (parent instanceof RelativeLayout) {
				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				layout.setLayoutParams(layoutParams);
			}
		} else {
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			));
		}
		// The negative start offset hides the spinner above the top edge until it is pulled down
		// to swipe_end_position.
		layout.setProgressViewOffset(false,
				-getResources().getDimensionPixelSize(R.dimen.swipe_start_position),
				getResources().getDimensionPixelSize(R.dimen.swipe_end_position));
		layout.setColorSchemeResources(R.color.green_00,
				R.color.orange,
				R.color.green,
				R.color.black,
				R.color.green,
				R.color.blue);
		// Every layout created here sends swipe gestures to RefreshListener.
		layout.setOnRefreshListener(new RefreshListener());
		return layout;
	}

	public boolean isEnabledRefresh() {
		return refreshEnabled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Shows progress first, then lets the subclass reload through onRefreshStarted.
	 */
	public void onButtonReplayFromEmptyStateClick() {
		showContentProgress();
		onRefreshStarted();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before onCreateView reads it, so a recreated fragment picks the same
			// wrapping branch.
			this.refreshEnabled = savedInstanceState.getBoolean(EXTRA_REFRESH_ENABLE, refreshEnabled);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.raltenor_maps_fragment_baserefresh, container, false);
		rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_root);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.fl_container);
		emptyStub = (ViewStub) rootView.findViewById(R.id.vs_replayButton);
		progressBar = (CircleProgressBar) rootView.findViewById(R.id.cpb_progress);

		// When refresh is disabled, no SwipeRefreshLayout is created, so setRefreshing falls back
		// to the circular progressBar. A target set before the view exists is wrapped in place
		// after the content that holds it has been added.
		if (!isEnabledRefresh()) {
			contentContainer.addView(onCreateInsideView(inflater, contentContainer, savedInstanceState));
		} else if (refreshTargetView == null) {
			swipeRefreshLayout = createRefreshLayout(contentContainer);
			contentContainer.addView(swipeRefreshLayout);
			swipeRefreshLayout.addView(onCreateInsideView(inflater, swipeRefreshLayout, savedInstanceState));
			// Runs after the content is added, because the search walks the descendants of
			// swipeRefreshLayout and contentContainer.
			attachScrollListeners(swipeRefreshLayout);
		} else {
			contentContainer.addView(onCreateInsideView(inflater, contentContainer, savedInstanceState));
			setRefreshTarget(refreshTargetView);
		}

		return rootView;
	}

	public abstract View onCreateInsideView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootLayout = null;
		contentContainer = null;
		swipeRefreshLayout = null;
		emptyStub = null;
		refreshTargetView = null;
		// Unregisters each nested-scroll listener from its view's observer before the map is
		// cleared; null keys or values are skipped.
		for (final View key : scrollListeners.keySet()) {
			if (key == null)
				continue;
			final ScrollChangedListener scrollListener = scrollListeners.get(key);
			if (scrollListener == null)
				continue;
			final ViewTreeObserver viewTreeObserver = key.getViewTreeObserver();
			viewTreeObserver.removeOnScrollChangedListener(scrollListener);
		}
		scrollListeners.clear();
	}

	@Override
	public void onError(final ReasonException exception) {
		handleRemoteError(exception);
		// An empty response shows the default no-data text, and any other error shows the
		// exchange-error text; both lead to the empty state with the replay button.
		if (exception instanceof EmptyResponseException) {
			showEmpty();
		} else {
			showEmpty(getString(R.string.pri_obmene_dannyh_proizoshla_oshibka));
		}
	}

	@Override
	public void onRestoreState(final Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the refresh flag is saved; state and refreshing start from their defaults after
		// recreation.
		outState.putBoolean(EXTRA_REFRESH_ENABLE, refreshEnabled);
	}

	@Override
	public void onSaveState(final Bundle outState) {
	}

	/**
	 * REQUEST CALLBACKS
	 */

	@Override
	public void onStartProgress() {
		showContentProgress();
	}

	@Override
	public void onStopProgress() {
	}

	@CallSuper
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// contentContainer is bound by now, so a state chosen earlier takes effect here.
		applyState();
		if (refreshing) {
			startRefresh();
		}
	}

	public void onRefreshListViewScroll(final AbsListView view,
										   final int firstVisibleItem,
										   final int visibleItemCount,
										   final int totalItemCount) {
	}

	/**
	 * Hook for subclasses to reload; called on a swipe while refresh is enabled and by the replay
	 * button.
	 */
	public void onRefreshStarted() {
	}

	/**
	 * Set swipe refresh layout enable
	 *
	 * @param enableRefresh {@code true} whether to enable swipe refresh layout, {@code false} otherwise
	 */
	public void setEnableRefresh(final boolean enableRefresh) {
		this.refreshEnabled = enableRefresh;
		// The scroll listeners toggle the layout only while this flag is true, so disabling it
		// here keeps the gesture off.
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setEnabled(enableRefresh);
	}

	/**
	 * Called to add scroll listeners to the specified
	 * {@link View}. This would include a listener for the
	 * {@link ListView.OnScrollListener#onScroll(AbsListView, int, int, int)}
	 * and for all parents listeners to receive
	 * {@link ViewTreeObserver#dispatchOnScrollChanged()}
	 *
	 * @param refreshableView - view to which scroll listeners should be added
	 */
	public final void attachScrollListeners(final View refreshableView) {
		View refreshableChild = refreshableView;

		// The ListView is looked for first, then NestedScrollView, then GridView. findViewOfType
		// returns the given view if it already matches, so passing a ListView uses it directly.
		refreshableChild = findViewOfType(refreshableChild, ListView.class);
		if (!isListView(refreshableChild))
			refreshableChild = findViewOfType(refreshableChild, NestedScrollView.class);
		if (!isNestedScrollView(refreshableChild) && !isListView(refreshableChild))
			refreshableChild = findViewOfType(refreshableChild, GridView.class);

		// With no scrollable child, no listener is attached and the swipe stays enabled at any
		// scroll position.
		if (refreshableChild == null)
			return;

		if (isListView(refreshableChild)) {
			final ListView listView = (ListView) refreshableChild;
			// This replaces any scroll listener the list had; subclasses still see scrolls through
			// onRefreshListViewScroll.
			listView.setOnScrollListener(new ListScrollListener());
		}

		if (isNestedScrollView(refreshableChild)) {
			final ScrollChangedListener scrollListener = new ScrollChangedListener(refreshableChild);
			final ViewTreeObserver viewTreeObserver = refreshableChild.getViewTreeObserver();
			// onDestroyView walks these entries to unregister the listener.
			scrollListeners.put(refreshableChild, scrollListener); // have to hold a link to listeners
			viewTreeObserver.addOnScrollChangedListener(scrollListener);
		}


		if (isGridView(refreshableChild)) {
			final GridView gridView = (GridView) refreshableChild;
			gridView.setOnScrollListener(new ListScrollListener());
		}
	}

	/**
	 * Set {@link View} which you want refresh in current fragment. <b>NOTE: If you provide not the
	 * {@link View}, which is direct child of the {@link SwipeRefreshLayout}, it will create
	 * new {@link SwipeRefreshLayout} and add it in the parent's view of {@param refreshTargetView}.</b>
	 *
	 * @param refreshTargetView {@link View} to which will be applied the {@link SwipeRefreshLayout.OnRefreshListener}
	 */
	public final void setRefreshTarget(final View refreshTargetView) {
		if (refreshTargetView == null)
			return;
		// The flag is set first so that the scroll listeners attached below act.
		setEnableRefresh(true);
		// The parent is read before any reparenting.
		final ViewGroup container = (ViewGroup) refreshTargetView.getParent();

		// enable swipe refresh only while the scrollable child is at its top
		attachScrollListeners(refreshTargetView);

		// A target already wrapped reuses its layout and only gets the refresh listener.
		if (container instanceof SwipeRefreshLayout) {
			swipeRefreshLayout = (SwipeRefreshLayout) container;
			swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
			return;
		}

		swipeRefreshLayout = createRefreshLayout(container);

		// Keeps the target's place among its siblings: with children [header, list, footer] and
		// target list, the loop gives index 1 and the new layout is inserted at 1. With only one
		// child, index 0 is already correct.
		int refreshIndex = 0;
		final int childSize = container.getChildCount();
		if (childSize > 1) {
			for (int i = 0; i < childSize; ++i) {
				if (refreshTargetView.equals(container.getChildAt(i))) {
					refreshIndex = i;
					break;
				}
			}
		}

		// The target must leave its old parent before addView, which rejects a child that already
		// has a parent.
		container.removeView(refreshTargetView);
		swipeRefreshLayout.addView(refreshTargetView);
		container.addView(swipeRefreshLayout, refreshIndex);
	}

	public void setRefreshTargetView(final View refreshTargetView) {
		this.refreshTargetView = refreshTargetView;
		setEnableRefresh(true);
		// Before the view exists, onCreateView picks up refreshTargetView and attaches listeners
		// itself. After it, a target whose content is not wrapped yet gets its refresh layout here.
		if (getView() == null)
			return;
		// No swipe layout yet means the content was not wrapped, so the target is wrapped now.
		if (swipeRefreshLayout == null)
			setRefreshTarget(refreshTargetView);
		else
			attachScrollListeners(refreshTargetView);
	}

	public final void setRefreshing(final boolean refresh) {
		Logger.i("setRefreshing", String.valueOf(refresh));
		// Nothing to show while refresh is disabled
		if (!refreshEnabled)
			return;
		// Without a swipe layout, the circular progressBar stands in for the spinner.
		if (swipeRefreshLayout == null) {
			if (refresh)
				showProgressBar();
			else
				hideProgressBar();
		} else
			swipeRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					if (swipeLayoutOf(BaseRefreshFragment.this) != null) {
						// Calls setRefreshing only on a real change.
						if (swipeLayoutOf(BaseRefreshFragment.this).isRefreshing() != refresh) {
							swipeLayoutOf(BaseRefreshFragment.this).setRefreshing(refresh);
						}

					}
				}
			});
	}

	public void setRootBackgroundColor(int color) {
		if (rootLayout == null)
			return;
		rootLayout.setBackgroundColor(color);
	}

	public void showContent() {
		state = State.CONTENT;
		applyState();
	}

	public void showContentProgress() {
		state = State.PROGRESS;
		applyState();
	}

	public void showEmpty() {
		showEmpty(getString(R.string.net_dannyh_dlya_otobrazenia));
	}

	/**
	 * Makes the content and swipe layout visible and starts the spinner without changing state, so
	 * a later applyState can override it.
	 */
	public void startRefresh() {
		refreshing = true;
		showContentContainer();
		showSwipeLayout();
		setRefreshing(true);
	}

	public void stopRefresh() {
		refreshing = false;
		showContentContainer();
		showSwipeLayout();
		setRefreshing(false);
	}

	public final void showContentContainer() {
		if (contentContainer == null)
			return;
		contentContainer.setVisibility(View.VISIBLE);
	}

	public final void showSwipeLayout() {
		if (swipeRefreshLayout == null)
			return;
		swipeRefreshLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The first setVisibility on a ViewStub inflates it, and only then can bt_emptyReplay and
	 * tv_empty be found.
	 */
	public final void showEmptyView() {
		if (getView() == null)
			return;
		if (emptyStub != null) {
			emptyStub.setVisibility(View.VISIBLE);
			final Button btReplay = (Button) getView().findViewById(R.id.bt_emptyReplay);
			btReplay.setOnClickListener(new ReplayClickListener());
			if (!TextUtils.isEmpty(emptyButtonText)) {
				btReplay.setText(emptyButtonText);
				// The text is used once; a later call with no new text leaves the label last set
				// on the view.
				emptyButtonText = null;
			}
			if (!TextUtils.isEmpty(emptyMessage)) {
				final TextView tvEmpty = (TextView) getView().findViewById(R.id.tv_empty);
				tvEmpty.setText(emptyMessage);
				emptyMessage = null;
			}
		}
	}

	/**
	 * Does nothing before onCreateView or after onDestroyView; onViewCreated applies the pending
	 * state.
	 */
	public final void applyState() {
		if (contentContainer == null)
			return;
		switch (state) {
			case CONTENT:
				showContentState();
				break;
			case PROGRESS:
				showProgressState();
				break;
			case EMPTY:
				showEmptyState();
				break;
		}
	}

	public final void showContentState() {
		showContentContainer();
		hideEmptyStub();
		setRefreshing(false);
	}

	public final void showEmptyState() {
		// Only the empty state hides the content container.
		hideContentContainer();
		showEmptyView();
		setRefreshing(false);
	}

	/**
	 * Progress keeps the content visible and shows the spinner over it.
	 */
	public final void showProgressState() {
		showContentContainer();
		hideEmptyStub();
		setRefreshing(true);
	}

	public void showEmpty(final String emptyMessage) {
		showEmpty(emptyMessage, getString(R.string.obnovit_stranicu));
	}

	/**
	 * The texts are stored for showEmptyView, which clears each one after showing it.
	 */
	public void showEmpty(final String emptyMessage, final String emptyButtonText) {
		this.emptyMessage = emptyMessage;
		this.emptyButtonText = emptyButtonText;
		state = State.EMPTY;
		applyState();
	}

	/**
	 * Falls back to the first descendant of the requested type, searching swipeRefreshLayout and
	 * then contentContainer. Example: given a FrameLayout while looking for a ListView, it returns
	 * the first ListView found under either, or null.
	 */
	public final View findViewOfType(View nullableView, final Class viewClass) {
		if (nullableView == null || !viewClass.isInstance(nullableView))
			nullableView = findDescendantOfType(swipeRefreshLayout, viewClass);
		if (nullableView == null || !viewClass.isInstance(nullableView))
			nullableView = findDescendantOfType(contentContainer, viewClass);
		return nullableView;
	}

	/**
	 * Depth-first in child order; each child is tested itself before its descendants, and the
	 * first match wins.
	 */
	public final View findDescendantOfType(final ViewGroup viewGroup, final Class viewClass) {
		if (viewGroup == null || viewClass == null)
			return null;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View view = viewGroup.getChildAt(i);
			if (viewClass.isInstance(view)) {
				return view;
			}
			if (view instanceof ViewGroup) {
				final View result = findDescendantOfType((ViewGroup) view, viewClass);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	public final void hideEmptyStub() {
		if (getView() == null)
			return;
		if (emptyStub == null)
			return;
		emptyStub.setVisibility(View.GONE);
	}

	public final void hideProgressBar() {
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.GONE);
	}

	public final void showProgressBar() {
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.VISIBLE);
	}

	public final void hideContentContainer() {
		if (contentContainer == null)
			return;
		contentContainer.setVisibility(View.GONE);
	}

	/**
	 * Inner listeners read the field through this, so they see the current layout, which
	 * setRefreshTarget may replace and onDestroyView clears.
	 */
	public static SwipeRefreshLayout swipeLayoutOf(final BaseRefreshFragment baseFragment) {
		return baseFragment.swipeRefreshLayout;
	}

	public static void applyRefreshing(final BaseRefreshFragment baseFragment,
										final boolean value) {
		baseFragment.setRefreshing(value);
	}

	public static boolean isListViewOf(final BaseRefreshFragment baseFragment, final View view) {
		return baseFragment.isListView(view);
	}

	public static boolean isGridViewOf(final BaseRefreshFragment baseFragment, final View view) {
		return baseFragment.isGridView(view);
	}

	public final boolean isListView(final View view) {
		return (view instanceof ListView);
	}

	public final boolean isGridView(final View view) {
		return (view instanceof GridView);
	}

	public final boolean isNestedScrollView(final View view) {
		return view instanceof NestedScrollView;
	}

	/**
	 * Keyed weakly by scroll view; pairs each view with its listener so it can be removed from the
	 * observer.
	 */
	public WeakHashMap<View, ScrollChangedListener> scrollListeners = new WeakHashMap<View, ScrollChangedListener>();

	public enum State {
		CONTENT, PROGRESS, EMPTY
	}

	public class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			if (!BaseRefreshFragment.this.isAdded())
				return;
			if (!isEnabledRefresh())
				return;
			onRefreshListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (swipeLayoutOf(BaseRefreshFragment.this) == null)
				return;

			// Stays false for an empty list, so the swipe is off when there are no children.
			boolean enable = false;
			if (view != null) {
				if (view.getChildCount() > 0 && (isListViewOf(BaseRefreshFragment.this, view) || isGridViewOf(BaseRefreshFragment.this, view))) {
					final boolean firstVisibleItemFirst = (view.getFirstVisiblePosition() == 0);
					// Both checks are needed: position 0 can be visible yet scrolled partway, as
					// when its top is -10 px, which disables the swipe.
					final boolean firstVisibleItemIsFirst = (view.getChildAt(0).getTop() == 0);
					enable = firstVisibleItemFirst && firstVisibleItemIsFirst;
				}
			}
			// Left unchanged while refreshing, so a running spinner is not cut off.
			if (!swipeLayoutOf(BaseRefreshFragment.this).isRefreshing()) {
				swipeLayoutOf(BaseRefreshFragment.this).setEnabled(enable);
			}
		}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Returns touch-mode focus to the list once scrolling stops.
				view.requestFocusFromTouch();
			}
		}
	}

	public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// A swipe arriving after detach or view teardown is dropped.
			if (!isAdded())
				return;
			if (swipeLayoutOf(BaseRefreshFragment.this) == null)
				return;
			if (isEnabledRefresh()) {
				onRefreshStarted();
			} else {
				applyRefreshing(BaseRefreshFragment.this, isEnabledRefresh());
			}
		}

	}

	/**
	 * Enables swipe refresh only while the observed scroll view is at its top
	 */
	public class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

		public final View scrollView;

		public ScrollChangedListener(final View scrollView) {
			this.scrollView = scrollView;
		}

		@Override
		public void onScrollChanged() {
			if (scrollView == null)
				return;
			if (swipeLayoutOf(BaseRefreshFragment.this) == null)
				return;
			if (!isEnabledRefresh())
				return;
			final int scrollY = scrollView.getScrollY();
			if (!swipeLayoutOf(BaseRefreshFragment.this).isRefreshing()) {
				// Example: scrollY 0 enables the swipe; scrollY 40 disables it until the view
				// returns to the top.
				swipeLayoutOf(BaseRefreshFragment.this).setEnabled(scrollY == 0);
			}
		}
	}

	public class ReplayClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			onButtonReplayFromEmptyStateClick();
		}
	}
}

/*
 * Two-pane screen for card limits, with a ManyCardsLimitsFragment list in the left pane and the
 * detail of the selected limit in the main pane. Selecting a limit in the list calls
 * onCardLimitSelected, which shows a ChangeManyCardsLimitFragment for that limit. A change
 * reported by the detail calls onLimitChange, which updates the list's selection. In portrait, a
 * pre-draw listener records the view height and caps the expandable panel at half of it. While
 * started, it registers a menu state with the hosting TabletSessionActivity and removes it when
 * stopped.
 */
package ru.raltenor.ux.ib.limits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.ui.ExpandableLayout;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

public class LimitsContainerFragment extends BaseFragment implements
ManyCardsLimitsFragment.CardsLimitsDelegate,
ChangeManyCardsLimitListFragment.ChangeManyCardsLimitDelegate {

	/**
	 * Read in onCreateView and passed on to ManyCardsLimitsFragment.newInstance.
	 */
	public static final String EXTRA_CARD_TYPE = "extra_card_type";
	public ManyCardsLimitsFragment cardsLimitsFragment;
	public boolean cardType;
	public View mainContainer;
	public View togglePanelButton;
	public ExpandableLayout expandableLayout;
	public static final int MENU_STATE_ID = R.string.nastroyki_limitov;
	public Fragment currentDetailFragment;
	/**
	 * Stays 0 until the first pre-draw, and updateMaxHeight does nothing while it is 0.
	 */
	public int contentHeight;

	public static Bundle buildArgs(boolean cardType) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_CARD_TYPE, cardType);
		return bundle;
	}

	@Override
	public void onCardLimitSelected(CardLimit cardLimit, boolean hasChanged) {
		getView().findViewById(R.id.tv_limitNotSelected).setVisibility(
				View.GONE);

		updateMaxHeight(true);
		Long limitId = cardLimit.limitId;

		/*восстанавливаем фрагмент по тегу, если он пересоздался*/
		currentDetailFragment = getChildFragmentManager().findFragmentByTag(
				String.valueOf(limitId));

		if (currentDetailFragment == null) {
			currentDetailFragment = ChangeManyCardsLimitFragment.newInstance(
					cardLimit.limitId, hasChanged);
		}
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fl_mainContent, currentDetailFragment);
		transaction.commit();
		currentDetailFragment.setUserVisibleHint(true);
	}

	public static LimitsContainerFragment newInstance(boolean cardType) {
		LimitsContainerFragment fragment = new LimitsContainerFragment();
		fragment.setArguments(buildArgs(cardType));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUseProxyOnBackPressedToFragment(true);
		setHasRecreateViewOnConfigurationChange(true);
	}

	/**
	 * Runs before every draw and returns true so drawing goes ahead. It re-reads the height each
	 * time, so the panel cap follows size changes.
	 */
	public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			if (getView() != null) {
				contentHeight = getView().getHeight();
				updateMaxHeight(false);
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read here so cardType is set before onViewCreated creates the list fragment.
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(EXTRA_CARD_TYPE)) {
				cardType = args.getBoolean(EXTRA_CARD_TYPE);
			}
		}

		return inflater.inflate(R.layout.fragment_limit_double, container,
				false);
	}

	@Override
	public void onDestroyView() {
		// The listener is removed while getView still returns the view it was added to.
		getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDestroyView();
	}

	@Override
	public void onLimitChange(Long limitId) {
		cardsLimitsFragment.setSelectedLimitId(limitId);
	}

	/**
	 * This container starts no remote requests of its own, so the three remote callbacks do
	 * nothing.
	 */
	@Override
	public void onRemoteError(int tag, Bundle errorBundle) {

	}

	@Override
	public void onRemoteFinished(int tag, Bundle resultBundle) {

	}

	@Override
	public void onRemoteRunning(int tag, Bundle running) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// The cast requires a TabletSessionActivity host; the menu state is skipped when
		// isUserRecreateHint is true.
		if (!isUserRecreateHint()) {
			((TabletSessionActivity) getActivity())
			.setMenuState(MENU_STATE_ID);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!isUserRecreateHint()) {
			((TabletSessionActivity) getActivity())
			.removeMenuState(MENU_STATE_ID);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset so that a height from an earlier view is not used before the next pre-draw.
		contentHeight = 0;

		mainContainer = view.findViewById(R.id.fl_mainContent);
		expandableLayout = (ExpandableLayout) view
				.findViewById(R.id.ll_panelExpandableEx);
		togglePanelButton = view
				.findViewById(R.id.ib_changePanelExpandableStateEx);

		// The list fragment is created and added only while the field is null. When the view is
		// built again with the field set, only the placeholder is hidden.
		if (cardsLimitsFragment == null) {
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			cardsLimitsFragment = ManyCardsLimitsFragment
					.newInstance(cardType);
			cardsLimitsFragment.setDelegate(this);
			transaction.replace(R.id.fl_leftContent, cardsLimitsFragment);
			transaction.commit();
		} else {
			getView().findViewById(R.id.tv_limitNotSelected).setVisibility(
					View.GONE);
		}

		/*восстанавливаем открытый фрагнмент при пересоздании */
		currentDetailFragment = getChildFragmentManager().findFragmentById(
				R.id.fl_mainContent);
		getView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/**
	 * Метод для обновления доступной высоты контейнера фрагментов
	 */
	public final void updateMaxHeight(boolean animate) {
		if (!isPortrait()) {
			return;
		}
		if (currentDetailFragment == null || contentHeight == 0
				|| expandableLayout == null) {
			return;
		}
		/*просчет высоты на панель*/
		View parentPanel = (View) mainContainer.getParent();
		//проверяем, видна ли панель
		if (parentPanel.getVisibility() != View.VISIBLE) {
			togglePanelButton.setVisibility(View.VISIBLE);
			parentPanel.setVisibility(View.VISIBLE);
			parentPanel.requestLayout();
		}
		int maxHeight = contentHeight;
		final int maxPercentHeight = 2;
		maxHeight = maxHeight / maxPercentHeight;

		expandableLayout.setMaxHeight(maxHeight, animate);
	}
}

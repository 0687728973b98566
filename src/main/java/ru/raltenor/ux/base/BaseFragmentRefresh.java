package ru.raltenor.ux.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.WeakHashMap;

import ru.raltenor.R;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;

/**
 * Класс для внедрения и управления обновлением данных динамическим (свайп вниз).
 * <p/>
 * Для внедрения свайпа - нужно вызвать {@link #setRefreshTarget(View)} - как правило,
 * для {@link ListView} или {@link NestedScrollView} которые внутри фрагмента.
 * <p/>
 * Фрагмент ({@link BaseFragmentRefresh#onRefreshStarted}) может узнать о начале свайпа и поработать с ним.
 * <p/>
 * Ручное управление анимациями (включение / отключение) -
 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)} / {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}.
 * Ручное управление обновлением данных при свайпе доступно при помощи {@link SwipeRefreshLayout} -
 * {@link #setRefreshing(boolean)}.
 * <p/>
 * Если не был вызван метод конфигурации {@link #setRefreshTarget(View)} (внедрения свайпа), то
 * для управления анимацией будет использоваться анимация активности.
 */
public abstract class BaseFragmentRefresh extends BaseFragmentUtils {

	/**
	 * true - обновление свайпом включено.
	 */
	public boolean refreshEnabled = false;

	/**
	 * Обёртка контента ({@link ListView}) для обновления свайпом только на том фрагменте,
	 * где она была назначена.
	 */
	public SwipeRefreshLayout swipe;

	/* Обсерверы обертки контента ({@link ListView}) для обновления свайпом. */
	public WeakHashMap<View, ScrollChangedListener> scrollObservers;

	/**
	 * Слушатель запуска и остановки анимации обновления.
	 */
	public ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener refreshStateListener;

	/**
	 * Weak keys let scrolled views that have been detached be collected without being
	 * unregistered.
	 */
	public BaseFragmentRefresh() {
		scrollObservers = new WeakHashMap<View, ScrollChangedListener>();
	}

	/**
	 * Создает обертку {@link SwipeRefreshLayout} с параметрами разметки под родителя.
	 */
	public final SwipeRefreshLayout createSwipeLayout(final ViewGroup parent) {

		final SwipeRefreshLayout result =  new SwipeRefreshLayout(getActivity());

		if (parent != null) {
			if (parent instanceof LinearLayout) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT
						, LinearLayout.LayoutParams.WRAP_CONTENT
						);
				params.weight = 1.0f;

				result.setLayoutParams(params);
			} else if (parent instanceof FrameLayout) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT
						, FrameLayout.LayoutParams.WRAP_CONTENT);

				result.setLayoutParams(params);
			} else if (parent instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT
						, RelativeLayout.LayoutParams.WRAP_CONTENT
						);

				result.setLayoutParams(params);
			}

		} else {
			result.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT
					, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		configureSwipeRefreshLayout(result);

		return result;
	}

	/**
	 * Задает цвета индикатора и слушатель обновления.
	 */
	public void configureSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
		swipeRefreshLayout.setColorSchemeResources(
				R.color.green
				, R.color.orange
				, R.color.green
				, R.color.black
				, R.color.green
				, R.color.blue
				);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
	}

	/**
	 * Возвращает переданный view, если он заданного класса, иначе ищет такой view
	 * внутри обертки свайпа, а затем во view фрагмента.
	 */
	@Nullable
	public final View findView(final View internal, final Class clazz) {
		View result = internal;
		if (result == null || !clazz.isInstance(result)) {
			result = findChildView(swipe, clazz);
		}

		if (result == null || !clazz.isInstance(result)) {
			result = findChildView((ViewGroup) getView(), clazz);
		}

		return result;
	}

	@Nullable
	public final View findChildView(@Nullable final ViewGroup parent, Class clazz) {
		if (parent != null && clazz != null) {

			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);

				if (clazz.isInstance(view)) {
					return view;
				} else if (view instanceof ViewGroup) {
					view = findChildView((ViewGroup) view, clazz);
					if (view != null) {
						return view;
					}
				} else {
					continue;
				}
			}
		}
		return null;
	}

	public final boolean isListView(final View view) {
		return (view instanceof ListView);
	}

	public final boolean isNestedScrollView(final View view) {
		return (view instanceof NestedScrollView);
	}

	/**
	 * Выставляет назначенный обсервер.
	 * Ищет {@link ListView} или {@link NestedScrollView} и вешает на него слушатель прокрутки.
	 */
	public final void attachScrollListener(final View scrollContainer) {

		View scrollTarget = findView(
				scrollContainer
				, ListView.class
				);

		// A ListView takes priority; a NestedScrollView is looked for only when no list is found.
		if (!isListView(scrollTarget)) {
			scrollTarget = findView(
					scrollContainer
					, NestedScrollView.class
					);
		}

		if (scrollTarget == null) {
			return;

		} else if (isListView(scrollTarget)) {
			((ListView) scrollTarget).setOnScrollListener(new ListScrollListener());

		} else if (isNestedScrollView(scrollTarget)) {
			// A NestedScrollView gets a tree-wide scroll observer, kept in scrollObservers keyed
			// by its view.
			if (scrollObservers.containsKey(scrollTarget)) {
				return;
			}
			final ScrollChangedListener scroll = new ScrollChangedListener(scrollTarget);

			ViewTreeObserver vto = (scrollTarget).getViewTreeObserver();
			scrollObservers.put(scrollTarget, scroll);
			vto.addOnScrollChangedListener(scroll);
			scrollTarget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					scrollObservers.put(v, scroll);
					final ViewTreeObserver observer = v.getViewTreeObserver();
					observer.removeOnScrollChangedListener(scroll);
					observer.addOnScrollChangedListener(scroll);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					v.getViewTreeObserver().removeOnScrollChangedListener(scroll);
					scrollObservers.remove(v);
				}
			});
		}
	}

	public boolean isEnabledRefresh() {
		return refreshEnabled;
	}

	public static SwipeRefreshLayout swipeLayoutOf(final BaseFragmentRefresh fragment) {
		return fragment.swipe;
	}

	public static boolean isListTarget(final BaseFragmentRefresh fragment, final View view) {
		return fragment.isListView(view);
	}

	public void onRefreshListViewScroll(final AbsListView view
			, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	/**
	 * Вызывается при начале обновления свайпом. Переопределить в наследниках.
	 */
	public void onRefreshStarted() {
	}

	/**
	 * Запущена ли анимация обновления: свайпа, если он внедрен, иначе анимация активности.
	 */
	public boolean isRefreshAnimationStarted(
			final RefreshAnimation.AnimationType type
			) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return false;
		}

		// Once the swipe is set up, the swipe state answers and the activity's animation is not
		// consulted.
		if (isSwipeRefreshEnabled()) {
			return swipe.isRefreshing();

		} else if (activity instanceof BaseFragmentActivity) {

			return ((BaseFragmentActivity) activity).isRefreshAnimationStarted(type);

		} else {
			throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
		}
	}

	public boolean isSwipeRefreshEnabled() {
		return refreshEnabled && swipe != null;
	}

	public void setEnabledRefresh(boolean enableRefresh) {
		this.refreshEnabled = enableRefresh;
	}

	/**
	 * The activity is given the new listener. The
	 * field is updated only after that call, and only when an activity is present.
	 */
	public void setOnRefreshStateChangeListener(ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener listener) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;

		} else if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setOnRefreshStateChangeListener(listener);

		} else {
			throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
		}

		refreshStateListener = listener;
	}

	/**
	 * С помощью этого метода назначаем, над какой врапить свайпинг и СОЗДАЕМ.
	 * Ищем ListView из Fragment.
	 * Включаем!
	 * Рядышком с таргетом - создаем обертку - и в нее его.
	 */
	public void setRefreshTarget(final View refreshView) {
		if (refreshView == null) {
			return;
		}

		final ViewParent parent = refreshView.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}

		setEnabledRefresh(true);

		// Runs before the view is rewrapped, while the target is still in its original parent.
		attachScrollListener(refreshView);

		if (parent instanceof SwipeRefreshLayout) {
			swipe = (SwipeRefreshLayout) parent;

			configureSwipeRefreshLayout(swipe);

		} else {
			swipe = createSwipeLayout((ViewGroup) parent);

			int index = 0;
			if (((ViewGroup) parent).getChildCount() > 1) {

				
				for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
					View view = ((ViewGroup) parent).getChildAt(i);
					if (refreshView.equals(view)) {
						index = i;
						break;
					}
				}
			
			}
			((ViewGroup) parent).removeView(refreshView);
			swipe.addView(refreshView);
			((ViewGroup) parent).addView(swipe, index);
		}
	}

	/**
	 * Если включен Refresh для списка данных {@link ListView}, то - анимация.
	 */
	public void setRefreshing(final boolean isRefreshing) {
		if (!isEnabledRefresh()) {
			return;
		}

		// Posted so the change happens on the swipe's UI thread after layout. The state is set
		// only when it differs, and the swipe is re-read in case it has been cleared.
		swipe.post(new Runnable() {
			@Override
			public void run() {
				if (swipeLayoutOf(BaseFragmentRefresh.this) != null
						&& swipeLayoutOf(BaseFragmentRefresh.this).isRefreshing() != isRefreshing) {
					swipeLayoutOf(BaseFragmentRefresh.this).setRefreshing(isRefreshing);
				}
			}
		});
	}

	/**
	 * Внешним методом запускаем анимацию.
	 * @param type - тип.
	 */
	public void startRefreshAnimation(final @NonNull RefreshAnimation.AnimationType type) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;

		} else if (!(activity instanceof CompatibilityBridgeWithRefresh)) {
			throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
		}

		if (refreshStateListener != null) {
			ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animType = null;

			// Maps this package's animation type onto the listener's type; any other value maps to
			// null.
			if (type == RefreshAnimation.AnimationType.PROGRESS_BAR) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;

			} else if (type == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
			}

			refreshStateListener.animationStarted(animType);
		}

		if (isSwipeRefreshEnabled()) {
			setRefreshing(true);
		} else {
			((BaseFragmentActivity) activity).startRefreshAnimation(type);
		}
	}

	/**
	 * Просто прекратить анимацию.
	 * @param type - отключаемая
	 */
	public void stopRefreshAnimation(final @NonNull RefreshAnimation.AnimationType type) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;

		} else if (!(activity instanceof BaseFragmentActivity)) {
			throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
		}

		if (refreshStateListener != null) {
			ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animType = null;

			if (type == RefreshAnimation.AnimationType.PROGRESS_BAR) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;

			} else if (type == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
			}

			refreshStateListener.animationStopped(animType);
		}

		// Unlike start and error-stop, this also always stops the activity's animation, even when
		// the swipe is active.
		if (isSwipeRefreshEnabled()) {
			setRefreshing(false);
		}

		((BaseFragmentActivity) activity).stopRefreshAnimation(type);
	}

	/**
	 * Для внешнего любого мира - по активити и фрагментам.
	 * @param type тип анимации
	 * @param o - данные для сообщения об ошибке при падении анимации.
	 */
	public void stopRefreshAnimationWithError(
			final @NonNull RefreshAnimation.AnimationType type,
			Object o
			) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;

		} else if (!(activity instanceof BaseFragmentActivity)) {
			throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
		}

		if (refreshStateListener != null) {
			ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animType = null;

			if (type == RefreshAnimation.AnimationType.PROGRESS_BAR) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.PROGRESS_BAR;

			} else if (type == RefreshAnimation.AnimationType.CUSTOM_VIEW) {
				animType = ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType.CUSTOM_VIEW;
			}

			refreshStateListener.animationStoppedWithError(animType, o);
		}

		if (isSwipeRefreshEnabled()) {
			setRefreshing(false);
		} else {
			((BaseFragmentActivity) activity).stopRefreshAnimation(type);
		}
	}

	/**
	 * Разрешает свайп, только когда прокрутка находится в самом верху.
	 */
	public class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

		public final View scrollTarget;

		public ScrollChangedListener(View scrollTarget) {
			this.scrollTarget = scrollTarget;
		}

		@Override
		public void onScrollChanged() {
			// Swipe is allowed only when the scroll offset is exactly 0.
			if (scrollTarget == null
			) {
				return;
			}

			if (swipeLayoutOf(BaseFragmentRefresh.this) == null
					|| !isEnabledRefresh()) {
				return;
			}

			final int scrollY = scrollTarget.getScrollY();
			final boolean isInTop = (0 == scrollY);

			swipeLayoutOf(BaseFragmentRefresh.this).setEnabled(isInTop);
		}
	}

	public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			if (!isAdded() || swipeLayoutOf(BaseFragmentRefresh.this) == null) {
				return;
			}

			// With refresh disabled, a swipe that started anyway is cancelled at once by setting
			// refreshing to false.
			if (isEnabledRefresh()) {
				onRefreshStarted();

			} else {
				swipeLayoutOf(BaseFragmentRefresh.this).setRefreshing(false);
			}
		}
	}

	/**
	 * Слушатель прокрутки списка.
	 * Используется для включения / отключения свайпинга.
	 */
	public class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(
				AbsListView view
				, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!isAdded() || !isEnabledRefresh()) {
				return;
			}

			onRefreshListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			if (swipeLayoutOf(BaseFragmentRefresh.this) == null) {
				return;
			}

			// Swipe is enabled only at the very top: first position visible and its top edge at 0.
			// An empty list keeps it disabled.
			boolean enable = false;
			if (view != null
					&& isListTarget(BaseFragmentRefresh.this, view)
					&& view.getChildCount() > 0
					) {
				final boolean firstItemVisible = (view.getFirstVisiblePosition() == 0);

				final boolean topOfFirstItemVisible = (view.getChildAt(0).getTop() == 0);

				enable = (firstItemVisible && topOfFirstItemVisible);
			}

			swipeLayoutOf(BaseFragmentRefresh.this).setEnabled(enable);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == SCROLL_STATE_IDLE) {
				view.requestFocusFromTouch();
			}

		}
	}

}

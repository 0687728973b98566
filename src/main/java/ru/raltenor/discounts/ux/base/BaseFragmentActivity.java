package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.viewpagerindicator.PageIndicator;

import ru.raltenor.discounts.R;
import ru.raltenor.service.MessageBox;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;
import ru.raltenor.utils.Logger;

import unnamed.ProxyBackActivity;
import ru.raltenor.ux.base.ThemeContainer;
import ru.raltenor.ux.base.ThemeContainerController;
import ru.raltenor.ux.base.VmPolicyInstaller;

/**
 * Base activity: lazily builds the theme, page-indicator and refresh-animation controllers, and
 * keeps the options-menu blocked while the PROGRESS_BAR animation runs.
 */
public abstract class BaseFragmentActivity extends ProxyBackActivity
		implements ThemeContainer, RefreshAnimation, CompatibilityBridgeWithRefresh {

	public final static String TAG = "BaseFragmentActivity";

	public static final int SCREEN_SW600DP = R.bool.screen_size_sw600;
	public static final int SCREEN_SW720DP = R.bool.screen_size_sw720;

	/**
	 * Контроллер для положения полоски перелистывания страниц (вида
	 * нескольких точек)
	 */
	public PageIndicator pageIndicator;

	/**
	 * Контроллер темы {@link #ensureThemeContainer()}
	 */
	public ThemeContainer themeContainer;

	/**
	 * Контроллер анимации загрузки, см.
	 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #isRefreshAnimationStarted(RefreshAnimation.AnimationType)}
	 * 
	 */
	public CustomViewAnimationController customViewController;

	/**
	 * Контроллер анимации загрузки, см.
	 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #isRefreshAnimationStarted(RefreshAnimation.AnimationType)}
	 * Создается только по потребности.
	 * 
	 */
	public ProgressBarAnimationController progressBarController;

	/**
	 * Уже созданные контроллеры анимаций загрузки от
	 * {@link CustomViewAnimationController} и {@link ProgressBarAnimationController}
	 */
	public RefreshAnimation[] refreshControllers;

	/**
	 * Видимость меню в актионбаре
	 */
	public boolean optionsMenuVisible = true;

	/**
	 * Контроллер для сообщений об отмене
	 * {@link #createCancelMessageBox(CancelMessageBoxesController.CancelCallback)
	 * }
	 */
	public CancelMessageBoxesController cancelMessageBoxes = new CancelMessageBoxesController();

	/**
	 * Блокировка пунктов в меню (для меню в актионбаре). Меню блокируется при
	 * работе прогрессбара анимации загрузки.
	 */
	public boolean isMenuBlocked = false;

	/**
	 * Номер текущей странцы при перелистывании. Используется для определения,
	 * нужно ли возвращать предыдущую страницу или @{@link #finish()}
	 * {@linkplain #getPageIndicator()}
	 */
	public static int getCurrentPage(BaseFragmentActivity activity) {
		return activity.currentPage;
	}

	/**
	 * Returns the value it just assigned, so a caller can set and read the page in one expression.
	 */
	public static int setCurrentPage(BaseFragmentActivity activity, int page) {
		return activity.currentPage = page;
	}

	public int currentPage = 0;

	public boolean finishCalled = false;

	/**
	 * Конфигурация для AQuery. Выполняется один раз при создании первого
	 * CachedAQuery.
	 */
	public static boolean ajaxConfigured;

	/**
	 * Конфигурация для AQuery.
	 */
	public static void configureAjax() {
		// Runs at most once per process after a success; if the call throws, the flag stays false
		// and the next aq() call tries again.
		if (BaseFragmentActivity.ajaxConfigured)
			return;
		try {
			AbstractAjaxCallback.setReuseHttpClient(true);
			BaseFragmentActivity.ajaxConfigured = true;
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public static void checkUIThread() {
	}

	/**
	 * AQuery с кэшем для Activity.
	 * 
	 * @param act
	 * @return CachedAQuery(act)
	 */
	public static AQuery aq(Activity act) {
		// Configuration happens after the CachedAQuery is built, so the first instance is created
		// before the HTTP client reuse flag is set.
		AQuery q = new CachedAQuery(act);
		configureAjax();
		return q;
	}

	/**
	 * AQuery с кэшем для View.
	 * 
	 * @param view
	 * @return CachedAQuery(view)
	 */
	public static AQuery aq(View view) {
		AQuery q = new CachedAQuery(view);
		configureAjax();
		return q;
	}

	public BaseFragmentActivity getActivity() {
		return this;
	}

	public Boolean tablet = null;

	public boolean isScreenSize(int screenSize) {
		return getResources().getBoolean(screenSize);
	}

	public boolean isTablet() {
		// Cached after the first call; both flags come from the screen-size boolean resources, so
		// either a sw600 or a sw720 match counts as a tablet.
		if (tablet == null) {
			boolean s1 = getResources().getBoolean(SCREEN_SW600DP);
			boolean s2 = getResources().getBoolean(SCREEN_SW720DP);
			tablet = s1 || s2;
		}
		return tablet;
	}

	public boolean isPhone() {
		return !isTablet();
	}

	/**
	 * Создание контроллера для сообщений об отмене.
	 * 
	 * @param cancelCallback
	 */
	public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(
			CancelMessageBoxesController.CancelCallback cancelCallback) {
		return cancelMessageBoxes.createCancelMessageBox(cancelCallback);
	}

	/**
	 * Закрыть экран
	 */
	@Override
	public void finish() {
		// The flag is set before the animation is stopped, so isCallFinish() is already true
		// inside the stop callbacks.
		finishCalled = true;
		// Stopping the PROGRESS_BAR animation also clears isMenuBlocked before the activity
		// closes.
		if (isRefreshAnimationStarted(AnimationType.PROGRESS_BAR)) {
			stopRefreshAnimation(AnimationType.PROGRESS_BAR);
		}
		checkUIThread();
		super.finish();
	}

	public CancelMessageBoxesController getCancelMessageBoxesController() {
		return cancelMessageBoxes;
	}

	/**
	 * @return the pageIndicator
	 */
	public PageIndicator getPageIndicator() {
		if (pageIndicator == null) {
			pageIndicator = (PageIndicator) findViewById(R.id.pager_indicator);
		}
		return pageIndicator;
	}

	public RefreshAnimation[] getRefreshAnimationControllers() {
		if (refreshControllers == null) {
			// Built once, in this order; both getters create their controllers lazily, so the
			// first call here instantiates both.
			refreshControllers = new RefreshAnimation[] {
					getCustomViewController(), getProgressBarController(), };
		}
		return refreshControllers;
	}

	public void hideOptionsMenu() {
		if (optionsMenuVisible) {
			optionsMenuVisible = false;
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public boolean isBackThemeBackWithinMenu() {
		return ensureThemeContainer().isBackThemeBackWithinMenu();
	}

	/**
	 * Был ли вызван {@link #finish()}
	 * 
	 */
	public boolean isCallFinish() {
		return finishCalled;
	}

	@Override
	public boolean isRefreshAnimationStarted(AnimationType type) {
		boolean started = false;
		// Every controller is queried even after one reports true, so each controller's
		// isRefreshAnimationStarted always runs.
		for (RefreshAnimation animationController : getRefreshAnimationControllers()) {
			started = started || animationController.isRefreshAnimationStarted(type);
		}
		return started;
	}

	@Override
	public boolean isThemeRaltenor() {
		return ensureThemeContainer().isThemeRaltenor();
	}

	@Override
	public boolean isThemeRaltenorNoActionBar() {
		return ensureThemeContainer().isThemeRaltenorNoActionBar();
	}

	@Override
	public boolean isVisibleOptionsMenu() {
		return optionsMenuVisible;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The VM policy is applied before super.onCreate, so it is already in force while the base
		// class initialises.
		VmPolicyInstaller.setVmPolicy();
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupActionBar();
		Logger.log(TAG, buildLogTag(".onCreate(" + (savedInstanceState != null)
				+ ")@"));
	}

	/**
	 * Действие при нажатии на логотип приложения. По умолчанию возврат назад.
	 */
	public void onHomeClicked() {
		// The home button acts as Back only when the theme says so; otherwise the click is
		// consumed and nothing happens.
		if (isBackThemeBackWithinMenu()) {
			onBackPressed();
		}
	}

	@Override
	public void onLowMemory() {
		BitmapAjaxCallback.clearCache();
		System.gc();
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onHomeClicked();
			return true;
		}
		return handleSubMenuItem(item);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Не в случае скрытия и видимости меню выполняет блокировку пунктов меню,
	 * пока выполняется анимация загрузки. См.
	 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		// With an empty visible menu while the menu is meant to be shown, items are left
		// untouched; a hidden menu still gets its items enabled or disabled.
		if (!menu.hasVisibleItems() && optionsMenuVisible)
			return result;
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(!isMenuBlocked);
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.logEvent(getLogName(), true);
		cancelMessageBoxes.activate();
		Logger.log(TAG, buildLogTag(".onStart@"));
	}

	@Override
	public void onStop() {
		Logger.endTimedEvent(getLogName());
		// The cache-clearing service call runs only when this activity is the task root; its
		// result messages are ignored.
		if (isTaskRoot()) {
			LocalService.startClearCache(this, 0, new MessageBox(new Handler()) {

				@Override
				public void onReceiveMessage(int reqId, int rt, Bundle b) {
				}
			});
		}
		cancelMessageBoxes.deactivate();
		Logger.log(TAG, buildLogTag(".onStop@"));
		super.onStop();
	}

	/**
	 * Тег для логов.
	 */
	public final String buildLogTag(String tag) {
		if (tag == null) {
			tag = "";
		}
		// Example: class MainActivity with tag ".onStart@" and hash 0x1a2b gives
		// "MainActivity.onStart@1a2b".
		return getLogName() + tag + Integer.toHexString(hashCode());
	}

	/**
	 * Имя для события в логе.
	 * 
	 * @return {@link #getClass()} getSimpleName()
	 */
	public final String getLogName() {
		return getClass().getSimpleName();
	}

	/**
	 * Контроллер {@link RefreshAnimation} для кастомного View. См. см.
	 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #isRefreshAnimationStarted(RefreshAnimation.AnimationType)}
	 */
	public final RefreshAnimation getCustomViewController() {
		if (customViewController == null) {
			customViewController = new CustomViewAnimationController(this,
					getCustomViewType());
		}
		return customViewController;
	}

	public CustomViewAnimationController.CustomViewType getCustomViewType() {
		return CustomViewAnimationController.CustomViewType.WITHOUT_EXIT_BUTTON;
	}

	public void setFlurryPageChangeListener(ViewPager viewPager) {
		if (viewPager == null)
			return;
		// This replaces any listener already set on the ViewPager.
		viewPager.setOnPageChangeListener(new OnBaseMenuPageChangeListener(this));
	}

	@Override
	public void setOnRefreshStateChangeListener(
			OnRefreshStateChangeListener onRefreshStateChangeListener) {
		for (RefreshAnimation animationController : getRefreshAnimationControllers()) {
			animationController
					.setOnRefreshStateChangeListener(onRefreshStateChangeListener);
		}
	}

	public void setPageIndicator(PageIndicator pageIndicator) {
		this.pageIndicator = pageIndicator;
		if (pageIndicator == null)
			return;
		pageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int curPage) {
						// The page number is stored before the menu is rebuilt, so prepare-menu
						// code sees the new page.
						setCurrentPage(BaseFragmentActivity.this, curPage);
						supportInvalidateOptionsMenu();
					}
				});
	}

	public void setPageIndicator(int pageIndicatorId) {
		PageIndicator pageIndicator = (PageIndicator) findViewById(pageIndicatorId);
		setPageIndicator(pageIndicator);
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		super.setSupportProgressBarIndeterminateVisibility(visible);
		// Any caller that toggles the progress bar directly also blocks or unblocks the menu.
		isMenuBlocked = visible;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void setTheme(int resid) {
		// The theme id is recorded in the container before the platform theme is applied.
		ensureThemeContainer().setTheme(resid);
		super.setTheme(resid);
	}

	public void showOptionsMenu() {
		if (!optionsMenuVisible) {
			optionsMenuVisible = true;
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Этот метод не только запускает {@link RefreshAnimation}, но и блокирует
	 * пункты меню, если в {@code type} передан PROGRESS_BAR, пока не
	 * вызывался {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}. Кроме того вызывает метод
	 * обновления меню {@link #supportInvalidateOptionsMenu()}.
	 */
	@Override
	public void startRefreshAnimation(AnimationType type) {
		checkUIThread();
		// A repeated start of an already running type does nothing, and the menu is not
		// invalidated.
		if (isRefreshAnimationStarted(type))
			return;
		for (RefreshAnimation animationController : getRefreshAnimationControllers()) {
			animationController.startRefreshAnimation(type);
		}
		if (AnimationType.PROGRESS_BAR.equals(type)) {
			isMenuBlocked = true;
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void stopRefreshAnimation(AnimationType type) {
		checkUIThread();
		for (RefreshAnimation animationController : getRefreshAnimationControllers()) {
			animationController.stopRefreshAnimation(type);
		}
		if (AnimationType.PROGRESS_BAR.equals(type)) {
			isMenuBlocked = false;
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void stopRefreshAnimationWithError(AnimationType type,
			Object errorTag) {
		checkUIThread();
		for (RefreshAnimation animationController : getRefreshAnimationControllers()) {
			animationController.stopRefreshAnimationWithError(type, errorTag);
		}
		if (AnimationType.PROGRESS_BAR.equals(type)) {
			// After an error the menu is unblocked, as in stopRefreshAnimation.
			isMenuBlocked = false;
		}
		supportInvalidateOptionsMenu();
	}

	public final boolean isOlderThanApi14() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Обработка пункта меню с подменю на Android &lt; 4.0: листалка
	 * переключается на вторую страницу, а кнопка "Назад" один раз возвращает
	 * на первую страницу.
	 * 
	 */
	public final boolean handleSubMenuItem(MenuItem item) {
		// Only items with a submenu on API below 14 switch to page 1 and install a one-shot Back
		// that returns to page 0, or leaves when already on page 0 or the indicator is gone.
		if (item.hasSubMenu() && isOlderThanApi14()) {
			PageIndicator pageIndicator = getPageIndicator();
			if (pageIndicator == null) {
				Logger.e(new Exception(
						"PageIndicator not found "
								+ getLocalClassName()));
				return false;
			}
			pageIndicator.setCurrentItem(1);
			setOneTimeBackAction(new Runnable() {
				public void run() {
					PageIndicator pageIndicator = getPageIndicator();
					int curPage = getCurrentPage(BaseFragmentActivity.this);
					if (curPage == 0 || pageIndicator == null)
						onBackPressed();
					else
						pageIndicator.setCurrentItem(0);
				}
			});
			return false;
		}
		// Every other item goes straight to the framework handler, so this class's
		// onOptionsItemSelected is not re-entered.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Контроллер {@link RefreshAnimation} для меню в actionbar. См.
	 * {@link #startRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #stopRefreshAnimation(RefreshAnimation.AnimationType)}
	 * {@link #isRefreshAnimationStarted(RefreshAnimation.AnimationType)}
	 */
	public final RefreshAnimation getProgressBarController() {
		if (progressBarController == null) {
			progressBarController = new ProgressBarAnimationController(this);
		}
		return progressBarController;
	}

	/**
	 * Настройка актионбара: кнопка "вверх", заголовок и скрытая кнопка выхода
	 * с прогрессбаром.
	 */
	public final void setupActionBar() {
		// Activities without a support action bar skip the whole setup, including the hidden exit
		// button.
		if (getSupportActionBar() == null)
			return;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		CustomViewAnimationController.setExitButtonWithProgressBar(this, View.GONE, getCustomViewType());
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private ThemeContainer ensureThemeContainer() {
		if (themeContainer == null) {
			themeContainer = new ThemeContainerController();
		}
		return themeContainer;
	}
}

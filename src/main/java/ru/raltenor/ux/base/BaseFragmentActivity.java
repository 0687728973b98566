/*
 * Base for fragment-hosting screens that ties together refresh animations, theming, the navigation
 * drawer, options-menu state and stored push notifications. setContentView picks a drawer setup
 * from the theme that setTheme recorded in a lazily created ThemeContainer. Refresh calls from
 * either AnimationType enum are mapped to this package's enum and sent to two lazily built
 * controllers, custom view first and progress bar second. A progress-bar animation and the
 * indeterminate progress flag both set isMenuBlocked, and onPrepareOptionsMenu reads it to enable
 * or disable items. Between onResume and onPause a local receiver turns push broadcasts into a
 * dialog built from stored data.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;
import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.feature.RegularPaymentTogglesHolder;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.local.LocalService;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PermissionsUtils;
import ru.raltenor.utils.project.TaskExecutor;

import unnamed.BaseActionBarActivity;
import unnamed.NavigationDrawerToggle;

/**
 * Класс для всех активити с фрагментами. Предоставляет функциональность:<br>
 * <br>
 * 1. {@link CancelMessageBoxesController}<br>
 * 2. Анимация рефреша {@link ru.raltenor.ux.base.RefreshAnimation}<br>
 * 3. Тема в контейнерах {@link ru.raltenor.ux.base.ThemeContainer}
 * 
 */
public abstract class BaseFragmentActivity extends BaseActionBarActivity implements ThemeContainer, RefreshAnimation, CompatibilityBridgeWithRefresh {
  public static final String TAG = "BaseFragmentActivity";
  /**
   * Static, so it is shared by every instance and the reuse setting is applied once per process.
   */
  public static boolean ajaxDefaultsInitialized;

  /**
   * Read by isVisibleOptionsMenu and onPrepareOptionsMenu; changed only by hideOptionsMenu and
   * showOptionsMenu.
   */
  public boolean optionsMenuVisible = true;
  /**
   * Written only by the page listener that setPageIndicator installs. The back action from
   * handleOverflowMenuItem reads it to choose between leaving the screen and going back to page 0.
   */
  public int currentPagePosition = 0;

  /**
   * Set to true at the start of finish() and exposed through isCallFinish().
   */
  public boolean callFinish = false;
  /**
   * Null until isTablet first reads the resources, then cached for the life of the instance.
   */
  public Boolean tablet = null;
  /**
   * Resource ids of boolean resources, not their values; isTablet and isScreenSize read the actual
   * booleans.
   */
  public static final int SCREEN_SW600DP = R.bool.screen_size_sw600;
  public static final int SCREEN_SW720DP = R.bool.screen_size_sw720;
  public DrawerLayout drawerLayout;
  public ListView drawerListView;
  public ActionBarDrawerToggle drawerToggle;
  public MenuItemAdapter menuAdapter;
  /**
   * While true, onPrepareOptionsMenu disables every menu item. It is set by starting a
   * progress-bar refresh or by showing indeterminate progress, and cleared when either stops.
   */
  public boolean isMenuBlocked = false;
  /**
   * Activated in onStart and deactivated in onStop, so its message boxes follow the visible part
   * of the lifecycle.
   */
  public CancelMessageBoxesController cancelMessageBoxesController = new CancelMessageBoxesController();

  public ProgressBarAnimationController progressBarAnimationController;
  public CustomViewAnimationController customViewAnimationController;
  public PageIndicator pageIndicator;
  public ThemeContainer themeContainer;
  /**
   * Filled on first use by getRefreshAnimationControllers; every refresh call iterates this array.
   */
  public RefreshAnimation[] refreshAnimationControllers;

  /**
   * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so pushes are
   * only handled while the screen is resumed.
   */
  public final IntentFilter pushIntentFilter = new IntentFilter("action_new_push");
  public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onPushReceived(BaseFragmentActivity.this);
    }
  };

  /**
   * Each call returns a new CachedAQuery and makes sure the shared ajax defaults have been
   * applied.
   */
  public static AQuery aq(Activity activity) {
    AQuery aq = new CachedAQuery(activity);
    initAjaxDefaults();
    return aq;
  }

  public static AQuery aq(View view) {
    AQuery aq = new CachedAQuery(view);
    initAjaxDefaults();
    return aq;
  }

  public static void initAjaxDefaults() {
    if (ajaxDefaultsInitialized) {
      return;
    }

    // If setReuseHttpClient throws, the error is logged and the flag stays false, so the next aq
    // call tries again.
    try {
      AbstractAjaxCallback.setReuseHttpClient(true);
      ajaxDefaultsInitialized = true;
    } catch (Exception e) {
      Logger.e(e);
    }
  }

  /**
   * Бросает исключение, если вызов сделан не из главного потока и тип сборки совпадает.
   */
  public static void checkUIThread() {
    // On a thread without a looper, Looper.myLooper() returns null, which also differs from the
    // main looper and leads to the exception.
    if ("RELEASE".equals(CustomIntentService.ReleaseType.TEST.name())
        && Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("Call UI outside main thread");
    }
  }

  /**
   * Called from pushReceiver, so each push broadcast re-reads the stored notification.
   */
  public static void onPushReceived(BaseFragmentActivity activity) {
    activity.showPendingNotification();
  }

  public static int getCurrentPagePosition(BaseFragmentActivity p) {
    return p.currentPagePosition;
  }

  /**
   * Returns the value it has just assigned.
   */
  public static int setCurrentPagePosition(BaseFragmentActivity a, int p) {
    return a.currentPagePosition = p;
  }

  public static DrawerLayout getDrawerLayout(BaseFragmentActivity p) {
    return p.drawerLayout;
  }

  @Override
  public void checkLocationPermission(@NonNull Runnable method) {
    PermissionsUtils.checkLocationPermittions(this, method);
  }

  public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(CancelMessageBoxesController.CancelCallback callback) {
    return cancelMessageBoxesController.createCancelMessageBox(callback);
  }

  @Override
  public void finish() {
    callFinish = true;
    // Stopping a running progress-bar animation here also clears isMenuBlocked.
    // stopRefreshAnimation checks the thread itself.
    if (isRefreshAnimationStarted(RefreshAnimation.AnimationType.PROGRESS_BAR)) {
      stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }
    checkUIThread();
    super.finish();
  }

  public CancelMessageBoxesController getCancelMessageBoxesController() {
    return cancelMessageBoxesController;
  }

  public PageIndicator getPageIndicator() {
    // The lookup by R.id.pager_indicator runs only when no indicator is stored. A null result is
    // not cached, so later calls look it up again.
    if (pageIndicator == null) {
      pageIndicator = (PageIndicator) findViewById(R.id.pager_indicator);
    }

    return pageIndicator;
  }

  public RefreshAnimation[] getRefreshAnimationControllers() {
    if (refreshAnimationControllers == null) {
      // Both getters create their controller on first use. The custom view controller captures
      // getCustomViewType() at that moment, so a later change to that value does not reach it.
      refreshAnimationControllers = new RefreshAnimation[] { getCustomViewAnimationController(), getProgressBarAnimationController() };
    }

    return refreshAnimationControllers;
  }

  public final void showPendingNotification() {
    // This activity is the task's only parameter. If it is already finishing, nothing is read and
    // the stored title and message stay for a later screen. Otherwise both values are removed
    // right after they are read, so each stored notification is shown at most once. It is dropped
    // without a dialog if either string is empty, and the dialog is posted back to the UI thread.
    TaskExecutor.execute(params -> {
      BaseFragmentActivity activity = (BaseFragmentActivity) params[0];
      if (activity == null || activity.isFinishing()) {
        return;
      }

      String title = RaltenorContract.AdditionData.getString(activity, "IBMessagingService_extra_notification_title");
      String text = RaltenorContract.AdditionData.getString(activity, "IBMessagingService_extra_notification_message");
      RaltenorContract.AdditionData.remove(activity, "IBMessagingService_extra_notification_title");
      RaltenorContract.AdditionData.remove(activity, "IBMessagingService_extra_notification_message");

      if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(text))) {
        activity.runOnUiThread(() -> AlertDialogUtils.show(activity, title, text));
      }
    }, this);
  }

  /**
   * Subclasses can override this. The value is used when the custom view controller is created and
   * in setupActionBar.
   */
  public CustomViewAnimationController.CustomViewType getCustomViewType() {
    return CustomViewAnimationController.CustomViewType.WITHOUT_EXIT_BUTTON;
  }

  public void hideOptionsMenu() {
    // The menu is invalidated only when visibility actually changes; showOptionsMenu works the
    // same way.
    if (optionsMenuVisible) {
      optionsMenuVisible = false;
      supportInvalidateOptionsMenu();
    }
  }

  public final void dismissDialogFragments() {
    // Called from onCreate after super.onCreate, so it dismisses the dialogs the fragment manager
    // restored there. Null entries in the fragment list are skipped.
    if (getSupportFragmentManager().getFragments() == null) {
      return;
    }

    for (Fragment f : getSupportFragmentManager().getFragments()) {
      if (f == null) {
        continue;
      }
      if (f instanceof DialogFragment) {
        DialogFragment ddf = (DialogFragment) f;
        ddf.dismiss();
      }
    }
  }

  @Override
  public boolean isBackThemeBackWithinMenu() {
    return getThemeContainer().isBackThemeBackWithinMenu();
  }

  public boolean isCallFinish() {
    return callFinish;
  }

  public boolean isPhone() {
    return !isTablet();
  }

  @Override
  public boolean isRefreshAnimationStarted(
      ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType) {
    // Translates the other package's enum and delegates to the overload below. Any value other
    // than PROGRESS_BAR is treated as CUSTOM_VIEW.
    switch (animationType) {
      case PROGRESS_BAR:
        return isRefreshAnimationStarted(RefreshAnimation.AnimationType.PROGRESS_BAR);
      case CUSTOM_VIEW:
      default:
        return isRefreshAnimationStarted(RefreshAnimation.AnimationType.CUSTOM_VIEW);
    }
  }

  public boolean isScreenSize(int res) {
    // res must be a boolean resource id such as SCREEN_SW600DP.
    return getResources().getBoolean(res);
  }

  public boolean isTablet() {
    if (tablet == null) {
      boolean sw600 = getResources().getBoolean(SCREEN_SW600DP);
      boolean sw720 = getResources().getBoolean(SCREEN_SW720DP);
      // True if either qualifier is true. For example, on a 700dp-wide screen sw600 is true and
      // sw720 false, which gives a tablet. The value is computed once, so a later configuration
      // change does not update it.
      tablet = sw600 || sw720;
    }

    return tablet;
  }

  @Override
  public boolean isThemeRaltenor() {
    return getThemeContainer().isThemeRaltenor();
  }

  @Override
  public boolean isThemeRaltenorNoActionBar() {
    return getThemeContainer().isThemeRaltenorNoActionBar();
  }

  /**
   * @return True if the options menu is visible.
   */
  @Override
  public boolean isVisibleOptionsMenu() {
    return optionsMenuVisible;
  }

  public final boolean handleOverflowMenuItem(final MenuItem item) {
    // Only below API 14, and only for items with a submenu: the pager switches to page 1 and a
    // one-time back action is installed. The method then returns false without passing the item to
    // the superclass. Every other item goes to super.onOptionsItemSelected.
    if (item.hasSubMenu() && isPreIcs()) {
      PageIndicator pageIndicator = getPageIndicator();

      // Пейджер к данному времени точно должен быть создан.
      if (pageIndicator == null) {
        Logger.e(new Exception("PageIndicator not found " + getLocalClassName()));
        return false;
      }

      pageIndicator.setCurrentItem(1);
      setOneTimeBackAction(new Runnable() {
        @Override
        public void run() {
          PageIndicator pageIndicator = getPageIndicator();

          // When already on page 0, or when the indicator has gone, back is handled normally;
          // otherwise back returns to page 0.
          if (getCurrentPagePosition(BaseFragmentActivity.this) == 0 || pageIndicator == null) {
            onBackPressed();
          } else {
            pageIndicator.setCurrentItem(0);
          }
        }
      });
      return false;
    }

    return super.onOptionsItemSelected(item);
  }

  public final RefreshAnimation getCustomViewAnimationController() {
    if (customViewAnimationController == null) {
      // The custom view type is fixed here, at creation time.
      customViewAnimationController = new CustomViewAnimationController(this, getCustomViewType());
    }
    return customViewAnimationController;
  }

  public final RefreshAnimation getProgressBarAnimationController() {
    if (progressBarAnimationController == null) {
      progressBarAnimationController = new ProgressBarAnimationController(this);
    }
    return progressBarAnimationController;
  }

  public final ThemeContainer getThemeContainer() {
    if (themeContainer == null) {
      // setTheme records the theme id in this instance before the platform applies it, and the
      // isTheme queries read from the same instance.
      themeContainer = new ThemeContainerController();
    }

    return themeContainer;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Runs before super.onCreate, so the policy is in place before the superclass and restored
    // fragments do any work.
    VmPolicyInstaller.setVmPolicy();

    super.onCreate(savedInstanceState);

    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    setupActionBar();

    dismissDialogFragments();

    // Toggles saved in onSaveInstanceState are restored only when the activity is being recreated.
    if (savedInstanceState != null) {
      FeatureTogglesHolder.restoreToggles(savedInstanceState);
      RegularPaymentTogglesHolder.restoreToggles(savedInstanceState);
    }
  }

  /**
   * Order matters: a "back within menu" theme turns Home into Back. Otherwise the drawer is
   * toggled, but only for the two Raltenor themes and only once the drawer views exist.
   */
  public void onHomeClicked() {
    if (isBackThemeBackWithinMenu()) {
      onBackPressed();
      return;
    }

    if (!isThemeRaltenor() && !isThemeRaltenorNoActionBar()) {
      return;
    }

    if (drawerLayout == null || drawerListView == null) {
      return;
    }

    if (drawerLayout.isDrawerOpen(drawerListView)) {
      drawerLayout.closeDrawer(drawerListView);
    } else {
      drawerLayout.openDrawer(drawerListView);
    }
  }

  @Override
  public void onLowMemory() {
    // Drops the AQuery bitmap memory cache and asks for garbage collection before the platform
    // handler runs.
    BitmapAjaxCallback.clearCache();
    System.gc();

    super.onLowMemory();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Home is always consumed; any other item goes through handleOverflowMenuItem.
      case android.R.id.home:
        onHomeClicked();
        return true;

      default:
        return handleOverflowMenuItem(item);
    }
  }

  @Override
  public void onPause() {
    // Paired with the registration in onResume; pushes that arrive while paused are only picked up
    // from stored data on the next onResume.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean r = super.onPrepareOptionsMenu(menu);

    // Items keep their state only when the menu has no visible items and is flagged visible. In
    // every other case, including a hidden menu, each item is enabled exactly when isMenuBlocked
    // is false; for example, a running progress bar disables them all.
    if (!menu.hasVisibleItems() && this.optionsMenuVisible) {
      return r;
    }

    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i).setEnabled(!isMenuBlocked);
    }

    return r;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shows any notification stored while the screen was away before listening for new pushes.
    showPendingNotification();
    LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, pushIntentFilter);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Toggles are written before super.onSaveInstanceState; onCreate reads them back.
    FeatureTogglesHolder.saveToggles(outState);
    RegularPaymentTogglesHolder.saveToggles(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    cancelMessageBoxesController.activate();
  }

  @Override
  public void onStop() {
    // Only the task's root activity starts cache clearing when it stops, with delay argument 0.
    // The MessageBox ignores every reply, and its Handler is bound to the main thread that runs
    // onStop.
    if (isTaskRoot()) {
      LocalService.startClearCache(this, 0, new MessageBox(new Handler()) {
        @Override
        public void onReceiveMessage(int handleMessage, int messageDataInt, Bundle messageDataBundle) {
        }
      });
    }
    cancelMessageBoxesController.deactivate();

    super.onStop();
  }

  public void openDrawer() {
    // Does nothing until a drawer setup has stored both views.
    if (drawerLayout == null || drawerListView == null) {
      return;
    }

    drawerLayout.openDrawer(drawerListView);
  }

  public final void setupActionBar() {
    // Without a support action bar this is a no-op; onCreate calls it after super.onCreate.
    if (getSupportActionBar() == null) {
      return;
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    CustomViewAnimationController.setExitButtonWithProgressBar(this, View.GONE, getCustomViewType());
    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
  }

  public final void setupNavigationDrawer() {
    // If the layout has no drawer list, the method returns before anything else is set up, and the
    // menu stays without a drawer. A support action bar must exist at this point, because its
    // result is used directly.
    drawerListView = (ListView) findViewById(R.id.listView_left_drawer);
    if (drawerListView == null) {
      return;
    }

    ArrayList<MainMenuItems.MenuItemInfo> items = MainMenuItems.getMenuItems(this);

    menuAdapter = new MenuItemAdapter(items);
    drawerListView.setAdapter(menuAdapter);

    // enable ActionBar app icon to behave as action to toggle nav drawer
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer
    // and the action bar app icon
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerToggle = new NavigationDrawerToggle(this, drawerLayout);
    drawerToggle.syncState();
    drawerLayout.setDrawerListener(drawerToggle);
  }

  public final void setupNavigationDrawerNoActionBar() {
    // Same setup as setupNavigationDrawer, except that the action bar flags are not touched.
    drawerListView = (ListView) findViewById(R.id.listView_left_drawer);
    if (drawerListView == null) {
      return;
    }

    ArrayList<MainMenuItems.MenuItemInfo> items = MainMenuItems.getMenuItems(this);

    menuAdapter = new MenuItemAdapter(items);
    drawerListView.setAdapter(menuAdapter);

    // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer
    // and the action bar app icon
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerToggle = new NavigationDrawerToggle(this, drawerLayout);
    drawerToggle.syncState();
    drawerLayout.setDrawerListener(drawerToggle);
  }

  public final boolean isPreIcs() {
    // API 14 is the first level this check treats as not pre-ICS.
    if (Build.VERSION.SDK_INT < /* android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH */14) {
      return true;
    }

    return false;
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);

    // The theme recorded by setTheme decides the drawer: a full drawer for the Raltenor theme, one
    // without action bar flags for the NoActionBar variant, and a drawer locked closed for any
    // other theme.
    if (isThemeRaltenor()) {
      setupNavigationDrawer();
    } else if (isThemeRaltenorNoActionBar()) {
      setupNavigationDrawerNoActionBar();
    } else {
      lockDrawer();
    }
  }

  public final void lockDrawer() {
    View view = findViewById(R.id.drawer_layout);
    // Does nothing unless R.id.drawer_layout is a DrawerLayout. Only drawerLayout is stored, so
    // onHomeClicked and openDrawer still return early because drawerListView stays null.
    if (!(view instanceof DrawerLayout)) {
      return;
    }

    drawerLayout = ((DrawerLayout) view);
    // Disable sliding Drawer
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  public void setFlurryPageChangeListener(ViewPager pager) {
    if (pager == null) {
      return;
    }

    // A null pager is ignored; otherwise its page changes go to OnBaseMenuPageChangeListener with
    // this activity.
    pager.setOnPageChangeListener(new OnBaseMenuPageChangeListener(this));
  }

  public void setPageIndicator(int id) {
    setPageIndicator((PageIndicator) findViewById(id));
  }

  public void setPageIndicator(PageIndicator pageIndicator) {
    // Stored even when null, which makes getPageIndicator look up R.id.pager_indicator again.
    this.pageIndicator = pageIndicator;
    if (pageIndicator == null) {
      return;
    }

    pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Records the page and rebuilds the options menu, so menu preparation can depend on the
        // current page.
        setCurrentPagePosition(BaseFragmentActivity.this, position);
        supportInvalidateOptionsMenu();
      }
    });
  }

  @Override
  public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
    super.setSupportProgressBarIndeterminateVisibility(visible);

    // Ties menu blocking to the progress flag, so showing indeterminate progress disables every
    // item on the next prepare.
    isMenuBlocked = visible;
    supportInvalidateOptionsMenu();
  }

  @Override
  public void setTheme(int resid) {
    // Recorded before super.setTheme, so the theme queries already answer during the platform's
    // theme work.
    getThemeContainer().setTheme(resid);
    super.setTheme(resid);
  }

  public void showOptionsMenu() {
    if (!optionsMenuVisible) {
      optionsMenuVisible = true;
      supportInvalidateOptionsMenu();
    }
  }

  @Override
  public void setOnRefreshStateChangeListener(
      ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener listener) {
    // Both controllers get the same listener.
    for (RefreshAnimation controller : getRefreshAnimationControllers()) {
      controller.setOnRefreshStateChangeListener(listener);
    }
  }

  @Override
  public void startRefreshAnimation(
      ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType) {
    // Maps the other package's enum to this one. Values not listed are ignored, unlike
    // isRefreshAnimationStarted, which falls back to CUSTOM_VIEW.
    switch (animationType) {
      case PROGRESS_BAR:
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        break;
      case CUSTOM_VIEW:
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        break;
      default:
        break;
    }
  }

  @Override
  public void stopRefreshAnimation(
      ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType) {
    switch (animationType) {
      case PROGRESS_BAR:
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        break;
      case CUSTOM_VIEW:
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        break;
      default:
        break;
    }
  }

  @Override
  public void stopRefreshAnimationWithError(
      ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType, Object errorData) {
    switch (animationType) {
      case PROGRESS_BAR:
        stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, errorData);
        break;
      case CUSTOM_VIEW:
        stopRefreshAnimationWithError(RefreshAnimation.AnimationType.CUSTOM_VIEW, errorData);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean isRefreshAnimationStarted(RefreshAnimation.AnimationType animationType) {
    boolean started = false;
    for (RefreshAnimation controller : getRefreshAnimationControllers()) {
      // True if any controller reports the type as started. Once one says true, the short-circuit
      // skips the rest.
      started = started || controller.isRefreshAnimationStarted(animationType);
    }
    return started;
  }

  @Override
  public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
    checkUIThread();
    // A type already running in any controller is not started again. Otherwise both controllers
    // receive the start for that type, and only PROGRESS_BAR blocks the menu.
    if (isRefreshAnimationStarted(animationType)) {
      return;
    }

    for (RefreshAnimation controller : getRefreshAnimationControllers()) {
      controller.startRefreshAnimation(animationType);
    }

    if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
      isMenuBlocked = true;
    }
    supportInvalidateOptionsMenu();
  }

  @Override
  public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
    checkUIThread();
    // No started check here: both controllers always receive the stop, and PROGRESS_BAR unblocks
    // the menu.
    for (RefreshAnimation controller : getRefreshAnimationControllers()) {
      controller.stopRefreshAnimation(animationType);
    }

    if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
      isMenuBlocked = false;
    }
    supportInvalidateOptionsMenu();
  }

  @Override
  public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object errorData) {
    checkUIThread();
    // Like stopRefreshAnimation, but each controller also receives errorData.
    for (RefreshAnimation controller : getRefreshAnimationControllers()) {
      controller.stopRefreshAnimationWithError(animationType, errorData);
    }

    if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
      isMenuBlocked = false;
    }
    supportInvalidateOptionsMenu();
  }

  public BaseFragmentActivity getActivity() {
    return this;
  }

  /**
   * Adapter for drawer menu rows, created by both drawer setup methods.
   */
  public class MenuItemAdapter extends ArrayAdapter<MainMenuItems.MenuItemInfo> {

    public MenuItemAdapter(List<MainMenuItems.MenuItemInfo> items) {
      super(BaseFragmentActivity.this, R.layout.list_menu_nav_drawer_menu_item, items);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
      MainMenuItems.MenuItemInfo item = getItem(pos);

      // A new row is inflated on every call, ignoring the recycled view, because each item names
      // its own layoutId.
      view = LayoutInflater.from(BaseFragmentActivity.this).inflate(item.layoutId, parent, false);

      TextView textView = (TextView) view.findViewById(R.id.textView_text);
      textView.setText(item.text);
      textView.setCompoundDrawablesWithIntrinsicBounds(item.imageId, 0, 0, 0);

      // Enabled items use their own click listener. Disabled items get the selected background and
      // only close the drawer, which the drawer setup has stored in drawerLayout by the time a row
      // can be clicked.
      if (item.enabled) {
        view.setOnClickListener(item.listener);
        view.setBackgroundResource(R.drawable.bg_navdrawer_menu_listitem);
      } else {
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            getDrawerLayout(BaseFragmentActivity.this).closeDrawers();
          }
        });
        view.setBackgroundResource(R.drawable.bg_navdrawer_menu_selected);
      }

      return view;
    }
  }
}

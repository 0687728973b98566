/*
 * Runs the tablet-only logged-in session screen. start() packs an optional title, message, logon
 * messages, the count of cards without a PIN and a menu action into intent extras, and launches
 * this activity for a result. onCreate shows the matching dialogs and then installs the menu
 * fragment for that action. Touch events and lifecycle callbacks feed the ping and session
 * controllers. When the session expires, the activity finishes with a result intent that carries a
 * message. An optional FlutterFragment gets forwarded lifecycle events and takes part in back
 * navigation.
 */
package ru.raltenor.ux.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.embedding.android.FlutterFragment;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.discounts.ui.FragmentBreadCrumbs;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ib.helper.FlutterEngineInitializerKt;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.LogonMessage;
import ru.raltenor.plugin.navigation.FlutterRouteNavigationHandler;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.CheckSessionHandler;
import ru.raltenor.ux.base.PingController;
import ru.raltenor.ux.base.SessionController;

import shared.ui.actionscontentview.ActionsContentView;

public class TabletSessionActivity extends BaseFragmentActivity
    implements CheckSessionHandler,
    PingController.PingTimeUpdater,
    TabletMenuFragment.ChangeMenuItemsCallback,
    FlutterRouteNavigationHandler {

  public static final String TAG = TabletSessionActivity.class.getSimpleName();

  /**
   * Intent extra keys shared by start(), the static helpers and the session-expiry result intents.
   */
  public static final String EXTRA_MESSAGE_TO_SHOW = "extra_message_to_show";
  public static final String EXTRA_TITLE_TO_SHOW = "extra_title_to_show";
  public static final String EXTRA_LOGON_MESSAGES = "extra_logon_messages";
  public static final String EXTRA_CARDS_COUNT_NO_PIN = "extra_cards_count_no_pin";

  /**
   * Bundle key that keeps alreadyShown across recreation.
   */
  public static final String KEY_ALREADY_SHOWN = "keyAlreadyShown";
  /**
   * Request code that start() always uses with startActivityForResult.
   */
  public static final int ACTIVITY_RESULT_REQUEST_CODE = 100;
  public static final String EXTRA_MENU_ACTION = "extra_menu_action";

  public ActionsContentView actionsContentView;
  public PingController pingController = new PingController(this);
  public SessionController sessionController = new SessionController(this);
  public TabletMenuFragment menuFragment;
  public FlutterFragment flutterFragment;

  /**
   * Defaults to 0, is overwritten from the intent in onCreate, and is passed to
   * TabletMenuFragment.newInstance.
   */
  public int menuAction = 0;
  /**
   * Becomes true when either button of the new-cards dialog is tapped; it is restored in onCreate
   * so the dialog is not shown again after recreation.
   */
  public boolean alreadyShown = false;

  /**
   * Does nothing for a null intent or an empty message, so the extra exists only when it has text.
   */
  public static void putExtraMessageToShow(final Intent intent, final String message) {
    if (intent != null && !TextUtils.isEmpty(message)) {
      intent.putExtra(EXTRA_MESSAGE_TO_SHOW, message);
    }
  }

  /**
   * Returns null when the intent is null or has no message extra.
   */
  public static String getExtraMessageToShow(final Intent intent) {
    String result = null;
    if (intent != null && intent.hasExtra(EXTRA_MESSAGE_TO_SHOW)) {
      return intent.getStringExtra(EXTRA_MESSAGE_TO_SHOW);
    }
    return result;
  }

  public static void start(
      final Activity activity,
      final String title,
      final String message,
      final int menuAction) {
    // Passes no logon messages and a card count of 0, so no new-cards dialog appears.
    start(activity, title, message, menuAction, null, 0);
  }

  public static void start(final Activity activity,
      final String title,
      final String message,
      final int menuAction,
      final ArrayList<LogonMessage> mListLogon,
      final int cardsCountNoPin) {
    final Intent intent = new Intent(activity, TabletSessionActivity.class);
    putExtraMessageToShow(intent, message);
    // An empty list is not stored, so hasLogonMessages stays false for it.
    if (mListLogon != null && mListLogon.size() > 0) {
      intent.putExtra(EXTRA_LOGON_MESSAGES, mListLogon);
    }
    if (!TextUtils.isEmpty(title)) {
      intent.putExtra(EXTRA_TITLE_TO_SHOW, title);
    }
    // The card count and menu action are always put, so hasMenuAction is true for every intent
    // built here, even when the action is 0.
    intent.putExtra(EXTRA_CARDS_COUNT_NO_PIN, cardsCountNoPin);
    intent.putExtra(EXTRA_MENU_ACTION, menuAction);
    activity.startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE);
  }

  /**
   * Checks only that the extra is present, not what its value is.
   */
  public final boolean hasMenuAction() {
    return getIntent().hasExtra(EXTRA_MENU_ACTION);
  }

  /**
   * Unlike getExtraMessageToShow, this needs a non-null intent.
   */
  public final String getTitleToShow(final Intent intent) {
    String result = null;
    if (intent.hasExtra(EXTRA_TITLE_TO_SHOW)) {
      result = intent.getStringExtra(EXTRA_TITLE_TO_SHOW);
    }
    return result;
  }

  public final boolean hasMessageOrTitle(final Intent intent) {
    return !TextUtils.isEmpty(getExtraMessageToShow(intent))
        || !TextUtils.isEmpty(getTitleToShow(intent));
  }

  /**
   * Reads menuAction, so readMenuAction has to run first; replace swaps out any menu fragment
   * already in the container.
   */
  public final void showMenuFragment() {
    menuFragment = TabletMenuFragment.newInstance(menuAction);
    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_menuFragment, menuFragment);
    transaction.commit();
  }

  /**
   * The client title is requested only when an action bar exists.
   */
  public final void setupActionBar2() {
    final ActionBar supportActionBar = getSupportActionBar();
    if (null != supportActionBar) {
      supportActionBar.setDisplayShowCustomEnabled(true);
      supportActionBar.setDisplayShowHomeEnabled(false);
      supportActionBar.setDisplayShowTitleEnabled(true);
      supportActionBar.setDisplayHomeAsUpEnabled(false);
      supportActionBar.setHomeButtonEnabled(false);
      loadClientTitle();
    }
  }

  /**
   * The client info arrives in a callback, so the title is set through runOnUiThread; a null info
   * or an empty full name leaves the title unchanged.
   */
  public final void loadClientTitle() {
    RaltenorContract.Ticket.getClientInfo(this,
        new RaltenorContract.Ticket.Callback<ClientInfo>() {
          @Override
          public void callbackInBackground(final Context context, final ClientInfo ticket) {
            if (isClientNameEmpty(ticket)) {
              return;
            }
            runOnUiThread(() -> getSupportActionBar().setTitle(ticket.fullName));
          }

          public final boolean isClientNameEmpty(final ClientInfo ticket) {
            return ticket == null || TextUtils.isEmpty(ticket.fullName);
          }
        });
  }

  public final void readMenuAction() {
    menuAction = getIntent().getIntExtra(EXTRA_MENU_ACTION, 0);
  }

  /**
   * The cast is unchecked; in this class the method is called only after hasLogonMessages has
   * confirmed a non-empty list.
   */
  public final void showLogonMessages(final Intent intent) {
    final ArrayList<LogonMessage> mListLogon =
        (ArrayList<LogonMessage>) intent.getSerializableExtra(EXTRA_LOGON_MESSAGES);
    AlertDialogUtils.show(this, getString(R.string.informaciya),
        LogonMessage.createMessageHtml(mListLogon), true, 0, null, null);
  }

  /**
   * When logon messages exist, they are chained to the success listener and shown after the
   * message dialog is confirmed.
   */
  public final void showMessageDialog(final Intent intent) {
    AlertDialogFragment.OnSuccessListener successListener = null;
    if (hasLogonMessages(getIntent())) {
      successListener = () -> showLogonMessages(getIntent());
    }
    AlertDialogUtils.show(this, getTitleToShow(intent), getExtraMessageToShow(intent),
        successListener, null);
  }

  /**
   * Shown only when the count is above 0 and the dialog has not been dismissed before. For
   * example, a count of 3 puts "3" into the description. The positive button selects the accounts
   * menu item, and both buttons set alreadyShown.
   */
  public final void showNewCardsDialog(final Intent intent) {
    final int cardsCountNoPins = intent.getIntExtra(EXTRA_CARDS_COUNT_NO_PIN, 0);
    if (cardsCountNoPins > 0) {
      if (!alreadyShown) {
        AlertDialogUtils.show(
            getActivity(),
            getString(R.string.new_card_dialog_title),
            getString(R.string.new_card_dialog_description_n_cards,
                String.valueOf(cardsCountNoPins)),
            false,
            0,
            R.string.new_card_goto_accounts,
            R.string.zakryt,
            () -> {
              TabletMenuFragment.sendMenuSelectItem(getApplicationContext(), R.string.moi_scheta);
              alreadyShown = true;
            },
            () -> alreadyShown = true
        );
      }
    }
  }

  public final boolean hasLogonMessages(final Intent intent) {
    final ArrayList<LogonMessage> mListLogon =
        (ArrayList<LogonMessage>) intent.getSerializableExtra(EXTRA_LOGON_MESSAGES);
    return mListLogon != null && mListLogon.size() > 0;
  }

  public final boolean hasBackStackEntries() {
    return getSupportFragmentManager().getBackStackEntryCount() > 0;
  }

  /**
   * The order matters: restore state, reject phones, inflate the layout, show the dialogs, read
   * the menu action, then build the menu.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // Restored before showNewCardsDialog so that a dialog already dismissed is not shown again.
      alreadyShown = savedInstanceState.getBoolean(KEY_ALREADY_SHOWN);
    }

    if (isPhone()) {
      // Returns before setContentView, so none of the layout or menu setup runs on phones.
      finishWithMessage("Is not phone activity");
      return;
    }

    setContentView(R.layout.activity_tabletsession);

    setupActionBar2();

    // A title or message dialog takes priority, with logon messages chained after it; otherwise
    // logon messages are shown on their own. The new-cards dialog is checked in either case.
    if (hasMessageOrTitle(getIntent())) {
      showMessageDialog(getIntent());
    } else if (hasLogonMessages(getIntent())) {
      showLogonMessages(getIntent());
    }
    showNewCardsDialog(getIntent());

    if (hasMenuAction()) {
      readMenuAction();
    }
    showMenuFragment();
  }

  /**
   * Toggles the ActionsContentView between the actions panel and the content.
   */
  @Override
  public void onHomeClicked() {
    if (getActionsContentView().isActionsShown()) {
      getActionsContentView().showContent();
    } else {
      getActionsContentView().showActions();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_top, menu);
    return true;
  }

  /**
   * The exit item starts logout through the session controller; every other item goes to the base
   * class.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_exit:
        doLogout();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * With a view, the back press is posted to that view's message queue, so it runs after the
   * current event is handled.
   */
  public void onBackPressed(final View view) {
    if (view != null) {
      view.post(this::onBackPressed);
    } else {
      onBackPressed();
    }
  }

  /**
   * Looks the view up once and caches it in actionsContentView.
   */
  public final ActionsContentView getActionsContentView() {
    if (actionsContentView == null) {
      actionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
    }

    return actionsContentView;
  }

  /**
   * Back press order: close an open menu, pop the fragment back stack, ask the Flutter side
   * whether it has routes (pop one if so, otherwise log out), and log out when there is no Flutter
   * fragment. menuFragment has to have been created by onCreate.
   */
  @Override
  public void onBackPressed() {
    if (menuFragment.isMenuShown()) {
      menuFragment.closeMenu();
    } else if (hasBackStackEntries()) {
      super.onBackPressed();
    } else if (flutterFragment != null) {
      FlutterEngineInitializerKt.nativeNavigationChannel
          .hasRoutes(flutter -> {
            if (flutter) {
              flutterFragment.onBackPressed();
            } else {
              doLogout();
            }
          });
    } else {
      doLogout();
    }
  }

  @Override
  public void updatePingTime() {
    pingController.updatePingTime();
  }

  /**
   * Every touch goes to the ping controller before normal dispatch; any exception from dispatch is
   * swallowed and the event counts as consumed.
   */
  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev) {
    pingController.dispatchTouchEvent(this, ev);
    try {
      return super.dispatchTouchEvent(ev);
    } catch (final Exception ignored) {
      return true;
    }
  }

  @Override
  public void onPause() {
    // The session controller is notified before the base pause runs.
    sessionController.onPause(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    sessionController.onResume(this);
    // The session is checked on each resume, with this activity passed as the CheckSessionHandler;
    // the handler methods below finish the screen for the expired cases.
    sessionController.checkSession(this, this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Ping tracking runs only between onStart and onStop.
    pingController.onStart();
  }

  @Override
  public void onStop() {
    pingController.onStop();
    super.onStop();
  }

  @Override
  public void sessionValid() {
  }

  /**
   * Finishes with RESULT_OK and a session-expired message that the caller can read with
   * getExtraMessageToShow.
   */
  @Override
  public void sessionExpired() {
    final Intent intent = new Intent();
    putExtraMessageToShow(intent, getString(R.string.login_session_expired));
    setResult(Activity.RESULT_OK, intent);
    finishInUIThread();
  }

  @Override
  public void sessionExpiredByLoginAnotherDevice() {
    final Intent dateIntent = new Intent();
    putExtraMessageToShow(dateIntent,
        getString(R.string.vypolnen_vhod_s_drugogo_ustroystva));
    setResult(Activity.RESULT_OK, dateIntent);
    finishInUIThread();
  }

  /**
   * Uses the same message and result as sessionExpired.
   */
  @Override
  public void sessionNotExist() {
    final Intent intent = new Intent();
    putExtraMessageToShow(intent, getString(R.string.login_session_expired));
    setResult(Activity.RESULT_OK, intent);
    finishInUIThread();
  }

  public void doLogout() {
    sessionController.onLogoutClick(this);
  }

  public void doLogoutSilently() {
    sessionController.doLogoutSilently(this);
  }

  /**
   * Both menu-state methods delegate to menuFragment, so they need it to have been created in
   * onCreate.
   */
  public void removeMenuState(final int state) {
    menuFragment.removeMenuState(state);
  }

  public void setMenuState(final int state) {
    menuFragment.addMenuState(state);
  }

  /**
   * Breadcrumbs are hidden for the accruals and claims items and shown for all others; the base
   * item name is set in both cases.
   */
  @Override
  public void changeMenuItem(final int itemNameId) {
    final View breadCrumbsView = findViewById(R.id.fragmentBreadCrumbs);
    if (breadCrumbsView instanceof FragmentBreadCrumbs) {
      if (itemNameId == R.string.accruals || itemNameId == R.string.claims) {
        breadCrumbsView.setVisibility(View.GONE);
      } else {
        breadCrumbsView.setVisibility(View.VISIBLE);
      }
      final FragmentBreadCrumbs fragmentBreadCrumbs = (FragmentBreadCrumbs) breadCrumbsView;
      fragmentBreadCrumbs.setBaseItemName(itemNameId);
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves alreadyShown so onCreate can restore it.
    outState.putBoolean(KEY_ALREADY_SHOWN, alreadyShown);
  }

  /**
   * This and the following lifecycle overrides forward to the FlutterFragment only while one is
   * attached.
   */
  @Override
  public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);

    if (flutterFragment != null) {
      flutterFragment.onNewIntent(intent);
    }
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    if (flutterFragment != null) {
      flutterFragment.onPostResume();
    }
  }

  @Override
  public void onTrimMemory(final int level) {
    super.onTrimMemory(level);
    if (flutterFragment != null) {
      flutterFragment.onTrimMemory(level);
    }
  }

  @Override
  public void onUserLeaveHint() {
    if (flutterFragment != null) {
      flutterFragment.onUserLeaveHint();
    }
  }

  /**
   * When Flutter pops its last route, logout happens only if a Flutter fragment is attached.
   */
  @Override
  public void handleLastPopRoute() {
    if (flutterFragment != null) {
      doLogout();
    }
  }

  public void setFlutterFragment(final FlutterFragment flutterFragment) {
    this.flutterFragment = flutterFragment;
  }

  /**
   * Clearing the reference makes back presses stop asking Flutter about routes; the opened pages
   * are closed as well.
   */
  public void invalidateFlutterFragment() {
    flutterFragment = null;
    PageRouterKt.closeOpenedPages();
  }
}

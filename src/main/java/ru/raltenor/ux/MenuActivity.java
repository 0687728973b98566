/*
 * Main menu screen. A Params bundle with an optional title, message, logon messages and card count
 * travels from start() through the intent into params, and is kept across recreation through
 * onSaveInstanceState. On resume the screen shows pending messages once and may forward to a me2me
 * screen. Session callbacks set the content. A valid session puts MenuFragment into an empty
 * container. An expired session clears the container and shows an alert whose confirmation deletes
 * the stored ticket and returns to LoginActivity. A missing session goes to LoginActivity
 * directly.
 */
package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import ru.raltenor.RaltenorApplication;
import ru.raltenor.R;
import ru.raltenor.feature.FeatureToggle;
import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.io.resp.pay.LogonMessage;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.me2me.Me2MeOneBankActivity;
import ru.raltenor.ux.ib.me2me.Me2MePaymentActivity;

public class MenuActivity
        extends
        SessionBaseFragmentActivity {

    public static final String EXTRA_PARAMS =
            "extra_params";
    public static final String TAG =
            MenuActivity.class.getSimpleName();
    public Params params;

    public static void start(Context context,
                             String title,
                             String message) {
        // This short form passes no logon messages and zero cards.
        start(context, title, message, null, 0);
    }

    public static void start(Context context,
                             String title, String message,
                             List<LogonMessage> logonMessages,
                             int cardsCount) {
        Intent intent = new Intent(context,
                MenuActivity.class);

        Params params = new Params();
        params.title = title;
        params.message = message;
        params.logonMessages = logonMessages;
        params.cardsCount = cardsCount;
        // A fresh start always begins with the messages not yet shown.
        params.isMessageShowed = false;
        intent.putExtra(EXTRA_PARAMS, params.toBundle());
        context.startActivity(intent);
    }

    ///////////////////////////////////////////////
    /// BaseFragmentActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Saved state wins over the intent because it carries the updated isMessageShowed flag;
        // reading only the intent would show the messages again after rotation.
        params = resolveParams(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override public boolean onCreateOptionsMenu(
            Menu menu) {
        return true;
    }

    @Override public void onBackPressed() {
        // Back is treated as a logout click with no view.
        onLogoutClick(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // showMessageDialog sets isMessageShowed, so later resumes skip the dialogs.
        if (params.hasMessages() &&
                (! params.isMessageShowed )) {
            Params.showPendingMessages(this.params, this);
        }

        if (FeatureTogglesHolder.isFeatureAvailable(
                FeatureToggle.ME2ME)) {
            // The bank id is checked first; the payment activity starts only when the bank id is
            // null. This check runs on every resume while the feature is available.
            if (RaltenorApplication.me2meBankId != null) {
                startActivity(new Intent(this,
                        Me2MeOneBankActivity.class));
            } else if (RaltenorApplication.me2mePaymentId !=
                    null){
                startActivity(new Intent(this,
                        Me2MePaymentActivity.class));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current params, including the shown flag, for resolveParams to read back.
        outState.putBundle(EXTRA_PARAMS, params.toBundle());
    }

    ///////////////////////////////////////////////
    /// SessionBaseFragmentActivity

    @Override public void sessionExpired() {
        // The content is removed before the alert, so the menu is not usable behind it.
        removeContentFragment();
        showAlertDialog(R.string.login_session_expired);
    }

    @Override
    public void sessionExpiredByLoginAnotherDevice() {
        removeContentFragment();
        showAlertDialog(
                R.string.vypolnen_vhod_s_drugogo_ustroystva);
    }

    @Override public void sessionNotExist() {
        // Calls the base class's expired handling rather than this class's override (no fragment
        // removal or alert), then opens LoginActivity.
        super.sessionExpired();
        LoginActivity.start(this);
    }

    @Override public void sessionValid() {

        runOnUiThread(() -> {
            try {
                // The menu is added only when the container is empty, so repeated valid callbacks
                // neither stack nor replace an existing menu.
                if (getSupportFragmentManager()
                        .findFragmentById(
                                R.id.fragment_Content) ==
                        null) {
                    FragmentManager fm =
                            getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction =
                            fm.beginTransaction();

                    // The whole intent extras, including the EXTRA_PARAMS bundle, are passed to
                    // the menu fragment.
                    Fragment fragment = MenuFragment
                            .newInstance(getIntent().getExtras());

                    fragmentTransaction.replace(
                            R.id.fragment_Content, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // Any failure while adding the fragment is logged and swallowed, leaving the
                // container as it was.
                Logger.e(e);
            }
        });
    }

    @Override public void onMenuClick() {
    }

    public final Params resolveParams(Bundle savedInstanceState) {

        Params result;

        // Order of sources: saved state with the key, then intent extras with the key, then an
        // empty Params that holds no messages.
        if (savedInstanceState != null &&
                savedInstanceState
                        .containsKey(EXTRA_PARAMS)) {
            result = BaseParams.fromBundle(
                    savedInstanceState
                            .getBundle(EXTRA_PARAMS),
                    Params.class);
        } else if (getIntent() != null &&
                getIntent().hasExtra(EXTRA_PARAMS)) {
            result = BaseParams.fromBundle(
                    getIntent().getBundleExtra(EXTRA_PARAMS),
                    Params.class);
        } else {
            result = new Params();
        }

        return result;
    }

    public final void removeContentFragment() {
        // Runs on the UI thread and does nothing when the container is already empty.
        runOnUiThread(() -> {
            Fragment fragment =
                    getSupportFragmentManager()
                            .findFragmentById(
                                    R.id.fragment_Content);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager()
                                .beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    public final void showAlertDialog(final int messageResId) {
        runOnUiThread(new AlertRunnable(messageResId));
    }

    public static class Params
            extends BaseParams {

        public String title;
        public String message;
        public boolean isMessageShowed;
        public List<LogonMessage> logonMessages;
        public int cardsCount;

        public int getCardsCount() {
            return cardsCount;
        }

        public String getTitle(Context context) {

            // A null or empty title falls back to the app name.
            if (TextUtils.isEmpty(title)) {
                return context.getString(R.string.app_name);
            }

            return title;
        }

        /**
         * For example, an empty message with one logon message still returns true.
         */
        public boolean hasMessages() {
            return !TextUtils.isEmpty(message)
                    || hasLogonMessages();
        }

        public final boolean hasLogonMessages() {
            return logonMessages != null &&
                    logonMessages.size() > 0;
        }

        public final void showLogonMessages(
                final FragmentActivity activity) {
            AlertDialogUtils.show(
                    activity,
                    activity.getString(
                            R.string.informaciya),
                    LogonMessage.createMessageHtml(
                            this.logonMessages
                    ),
                    true, 0,
                    null, null);
        }

        public final void showMessageDialog(
                final FragmentActivity activity) {

            // The flag is set before any dialog is shown. For example, message "A" with two logon
            // messages shows "A" under getTitle, and confirming it opens the R.string.informaciya
            // dialog with both logon messages rendered as HTML. With an empty message, only the
            // logon dialog is shown.
            this.isMessageShowed = true;

            if (!TextUtils.isEmpty(message)) {
                AlertDialogFragment.OnSuccessListener
                        successListener;
                if (hasLogonMessages()) {
                    successListener =
                            () -> showLogonMessages(activity);
                } else {
                    successListener = null;
                }
                AlertDialogUtils.show(activity,
                        getTitle(activity),
                        message,
                        successListener, null);

            } else if (hasLogonMessages()) {
                showLogonMessages(activity);
            }
        }

        public static void showPendingMessages(Params params,
                FragmentActivity activity) {
            params.showMessageDialog(activity);
        }
    }

    public class AlertRunnable
            implements
            Runnable {

        /**
         * A string resource id, resolved when the runnable runs.
         */
        public final int resId;

        public AlertRunnable(int resId) {
            this.resId = resId;
        }

        @Override public void run() {

            final String title =
                    getString(R.string.app_name);
            final String message = getString(resId);

            // On confirmation the stored ticket is deleted. Its completion callback moves to the
            // UI thread, finishes this activity and starts LoginActivity.
            final AlertDialogFragment.OnSuccessListener
                    listener =
                    () -> RaltenorContract.Ticket
                            .deleteTicket(MenuActivity.this,
                                    (context, result) -> runOnUiThread(
                                            () -> {
                                                finish();
                                                LoginActivity
                                                        .start(MenuActivity.this);
                                            }));

            AlertDialogUtils.show(getActivity(), title,
                    message, listener, null);
        }
    }
}

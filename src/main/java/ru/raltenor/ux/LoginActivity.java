/*
 * Login screen that first asks SessionController about the current session. A valid or expired
 * session goes straight on to MenuActivity. A missing session stops the ping service and puts
 * LoginFragment into the content container. Back leads to the dashboard with a reverse slide. The
 * static helpers only forward to the instance methods of the same name.
 */
package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.service.PingService;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.CheckSessionHandler;
import ru.raltenor.ux.base.SessionController;

@SuppressWarnings("AnonymousInnerClassMayBeStatic")
public class LoginActivity
        extends BaseFragmentActivity {

    public static void start(Context context) {

        Intent intent = new Intent(context,
                LoginActivity.class);
        context.startActivity(intent);
    }

    public static void stopPing(LoginActivity activity) {
        activity.stopPing();
    }

    public static void showLoginFragment(LoginActivity activity) {
        activity.showLoginFragment();
    }

    public static void openMenu(LoginActivity activity) {
        activity.openMenu();
    }

    public static void resetSessionOnUiThread(LoginActivity activity) {
        activity.resetSessionOnUiThread();
    }

    public static final String TAG =
            LoginActivity.class.getSimpleName();
    public SessionController sessionController =
            new SessionController();

    @Override public void onBackPressed() {

        // This guard stops repeated back presses during finishing from starting the dashboard
        // again.
        if (isFinishing()) {
            return;
        }

        DashboardActivity.start(this, false);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the entering slide animation for this activity's own start.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

        setContentView(R.layout.activity_login);
        // The session check starts after the layout is set, so the callback has a content
        // container to fill.
        sessionController.checkSession(this,
                new SessionCallback());
    }

    @Override public void onPause() {
        // The controller is paused before the framework's onPause and resumed after the
        // framework's onResume.
        sessionController.onPause(this);
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        sessionController.onResume(this);
    }

    public final void openMenu() {
        MenuActivity.start(this, null, null);
    }

    public final void resetSessionOnUiThread() {

        // No thread is assumed for the caller, so stopping the ping and swapping in the fragment
        // are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                stopPing();
                showLoginFragment();
            }
        });
    }

    public final void showLoginFragment() {

        if (isFinishing()) {
            return;
        }

        Fragment fragment =
                LoginFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_Content,
                fragment);
        // Uses commitAllowingStateLoss because this may run after the activity has saved its
        // state, where a plain commit throws IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void stopPing() {
        PingService.stopService();
    }

    public class SessionCallback
            implements
            CheckSessionHandler {

        public SessionCallback() {
        }

        /**
         * Every state except a missing session leads to the menu, which is opened with no title or
         * message.
         */
        @Override public void sessionExpired() {
            openMenu();
        }

        @Override
        public void sessionExpiredByLoginAnotherDevice() {
            openMenu();
        }

        @Override public void sessionNotExist() {
            resetSessionOnUiThread();
        }

        @Override public void sessionValid() {
            openMenu();
        }
    }
}

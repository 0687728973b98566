/*
 * Base activity that ties a SessionController and a PingController to the activity lifecycle and
 * to user input. Touches go to the ping controller before normal dispatch, and start and stop are
 * forwarded to it. Every resume hands the session controller onResume and then checkSession. The
 * session callbacks close the activity on expiry, on login elsewhere or when no session exists,
 * and do nothing when the session is valid.
 */
package ru.raltenor.ux.base;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import ru.raltenor.R;
import ru.raltenor.utils.project.AlertDialogUtils;

public class SessionBaseFragmentActivity extends BaseFragmentActivity implements CheckSessionHandler,
        PingController.PingTimeUpdater {

    public static final String TAG = SessionBaseFragmentActivity.class.getSimpleName();

    public SessionController sessionController;
    public PingController pingController;

    /**
     * Both controllers are built in the constructor, before onCreate, and receive this activity.
     */
    public SessionBaseFragmentActivity() {
        pingController = new PingController(this);
        sessionController = new SessionController(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        pingController.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public void doLogout() {
        sessionController.onLogoutClick(this);
    }

    public void doLogoutSilently() {
        sessionController.doLogoutSilently(this);
    }

    @Override
    public CustomViewAnimationController.CustomViewType getCustomViewType() {
        return CustomViewAnimationController.CustomViewType.WITH_EXIT_BUTTON;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition with a slide animation after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key routes to onHomeClick, which is empty here, so it has no effect unless a
        // subclass overrides one of them. The event still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onMenuClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onLogoutClick(View button) {
        doLogout();
    }

    public void onMenuClick() {
        onHomeClick(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_exit:
                doLogout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The session controller hears about the pause before the framework's own onPause runs.
        sessionController.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sessionController.onResume(this);
        sessionController.checkSession(this);
    }

    public void onSettingsClick(View view) {
        AlertDialogUtils.notImplemented(this);
    }

    public void onHomeClick(View view) {

    }

    @Override
    public void onStart() {
        super.onStart();
        pingController.onStart();
    }

    @Override
    public void onStop() {
        pingController.onStop();
        super.onStop();
    }

    @Override
    public void sessionExpired() {
        finishInUIThread();
    }

    @Override
    public void sessionExpiredByLoginAnotherDevice() {
        finishInUIThread();
    }

    @Override
    public void sessionNotExist() {
        finishInUIThread();
    }

    @Override
    public void sessionValid() {

    }

    @Override
    public void updatePingTime() {
        pingController.updatePingTime();
    }


}

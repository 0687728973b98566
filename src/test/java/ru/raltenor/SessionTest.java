package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import bankstub.BankServer;
import ru.raltenor.service.PingService;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.base.PingController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touches on a session screen ping the bank; a session the bank has ended sends the app to login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class SessionTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        PingService.lastPingTime = 0; // as in a fresh process
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    /** A finger touches the screen a minute after the last ping, and the app's delayed ping runs. */
    private void touchAMinuteLater(AppHost host, Activity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PingController.PING_DELAY_MILLIS));
        host.settle();
    }

    @Test
    public void pingKeepsSessionAndEndedSessionLeadsToLogin() {
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        Activity login = host.settle();
        ((EditText) login.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) login.findViewById(R.id.et_pass)).setText("secret1");
        host.click(R.id.btn_ok);
        Activity menu = host.settle();
        assertEquals(MenuActivity.class, menu.getClass());

        touchAMinuteLater(host, menu);
        List<BankServer.Call> pings = server.calls("Auth/ping/1.0");
        assertEquals(1, pings.size());
        assertTrue(server.data().isSessionActive(pings.get(0).param("ticket")));
        assertTrue(AppHost.texts(menu).contains(menu.getString(R.string.moi_scheta)));

        server.data().expireSessions();
        touchAMinuteLater(host, menu);
        assertEquals(2, server.calls("Auth/ping/1.0").size());
        // The bank ended a session the app still counted as live: the app's "another device" notice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.vypolnen_vhod_s_drugogo_ustroystva),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.bt_succces).performClick();
        assertEquals(LoginActivity.class, host.settle().getClass());
        assertTrue(menu.isFinishing());
    }
}

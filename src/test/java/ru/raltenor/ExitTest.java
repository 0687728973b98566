package ru.raltenor;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import bankstub.BankServer;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.ux.DashboardActivity;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.base.SessionController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exit from the main menu through the app's confirmation list, and the session check on resume. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class ExitTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    private static AppHost openLogin() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.internet_bank));
        assertEquals(LoginActivity.class, host.settle().getClass());
        return host;
    }

    private static AppHost passwordLogin() {
        AppHost host = openLogin();
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) login.findViewById(R.id.et_pass)).setText("secret1");
        host.click(R.id.btn_ok);
        assertEquals(MenuActivity.class, host.settle().getClass());
        return host;
    }

    /** Menu -> "выход" -> "Выйти" in the app's list dialog; returns the screen the app lands on. */
    private static Activity exit(AppHost host) {
        Activity menu = host.current();
        host.click(menu.getString(R.string.vyhod_lower));
        host.settle();
        ListDialogFragment dialog = null;
        for (Fragment f : ((FragmentActivity) menu).getSupportFragmentManager().getFragments()) {
            if (f instanceof ListDialogFragment) dialog = (ListDialogFragment) f;
        }
        assertNotNull("no exit dialog", dialog);
        ListView list = dialog.getView().findViewById(R.id.lv_items);
        List<String> items = dialog.items;
        int position = items.indexOf(menu.getString(R.string.viyty));
        assertTrue(items.toString(), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
        // The app ends the logout a second after its progress shows (TIMEOUT_ACTION).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SessionController.CancelCallbackHandleLogout.TIMEOUT_ACTION));
        Activity landed = host.settle();
        assertTrue(menu.isFinishing());
        return landed;
    }

    @Test
    public void demoExitReturnsToDashboard() {
        AppHost host = openLogin();
        host.click(R.id.btn_demo);
        assertEquals(MenuActivity.class, host.settle().getClass());
        Activity landed = exit(host);
        assertEquals(DashboardActivity.class, landed.getClass());
        assertNull(RaltenorContract.Ticket.getLoginResponse(landed).ticket);
    }

    @Test
    public void exitEndsTheSessionOnTheServer() {
        AppHost host = passwordLogin();
        Activity landed = exit(host);
        assertEquals(DashboardActivity.class, landed.getClass());
        List<BankServer.Call> calls = server.calls("Auth/ticket/7.0");
        BankServer.Call delete = calls.get(calls.size() - 1);
        assertEquals("DELETE", delete.method);
        assertFalse(server.data().isSessionActive(delete.param("ticket")));
        assertNull(RaltenorContract.Ticket.getLoginResponse(landed).ticket);
    }

    @Test
    public void resumeWithoutTicketOpensLogin() {
        AppHost host = passwordLogin();
        SessionBaseFragmentActivity menu = (SessionBaseFragmentActivity) host.current();
        menu.doLogoutSilently();
        host.settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        assertEquals(LoginActivity.class, host.settle().getClass());
        assertTrue(menu.isFinishing());
    }
}

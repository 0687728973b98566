package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankstub.BankServer;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Password login against the bank stand-in, pointed at by the bank.server setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PasswordLoginTest {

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

    private Activity login(String login, String password) {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.internet_bank));
        Activity screen = host.settle();
        assertEquals(LoginActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.et_login)).setText(login);
        ((EditText) screen.findViewById(R.id.et_pass)).setText(password);
        host.click(R.id.btn_ok);
        return host.settle();
    }

    @Test
    public void knownUserReachesMainMenu() {
        Activity menu = login("ivanov", "secret1");
        assertEquals(MenuActivity.class, menu.getClass());
        assertTrue(AppHost.texts(menu).contains(menu.getString(R.string.moi_scheta)));
    }

    @Test
    public void wrongPasswordShowsServerError() {
        Activity screen = login("ivanov", "wrong");
        assertEquals(LoginActivity.class, screen.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Неверный логин или пароль"));
    }
}

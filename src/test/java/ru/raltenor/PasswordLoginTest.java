package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bankstub.BankServer;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayCatActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;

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

    /** The dashboard's express tiles sign in through their dialog and open their screen over the main menu. */
    @Test
    public void expressTilesOpenTheirScreensAfterLogin() {
        AppHost host = new AppHost();
        Object[][] tiles = {{R.string.lbl_dashboard_pay_phone, TypePayCatActivity.class}, {R.string.card2card, CardToCardActivity.class}};
        for (Object[] tile : tiles) {
            host.launch();
            Activity dashboard = host.settle();
            host.click(dashboard.getString((Integer) tile[0]));
            host.settle();
            View dialog = AppHost.dialogRoot(dashboard);
            ((EditText) dialog.findViewById(R.id.et_login)).setText("ivanov");
            ((EditText) dialog.findViewById(R.id.et_pass)).setText("secret1");
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals(MenuActivity.class, host.settle().getClass());
            // started over the menu (the host settles the last started first)
            List<Class<?>> open = new ArrayList<>();
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) open.add(a.getClass());
            assertTrue(open.toString(), open.contains(tile[1]));
        }
    }

    /** A login answer that carries no feature deny list still stores the client's accounts. */
    @Test
    public void loginWithoutDenyListStoresAccounts() throws Exception {
        Method login = Class.forName("bankstub.AuthApi").getDeclaredMethod("login", BankServer.Call.class);
        login.setAccessible(true);
        server.route("POST", "Auth/ticket/7.0", call -> {
            try {
                Map<?, ?> answer = (Map<?, ?>) login.invoke(null, call);
                answer.remove("featureDenyList");
                return answer;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Activity menu = login("ivanov", "secret1");
        assertEquals(MenuActivity.class, menu.getClass());
        try (Cursor accounts = menu.getContentResolver().query(RaltenorContract.Account.URI_CONTENT, null, null, null, null)) {
            assertTrue(accounts.getCount() > 0);
        }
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

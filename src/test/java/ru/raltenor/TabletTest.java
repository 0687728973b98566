package ru.raltenor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import bankstub.BankServer;
import ru.raltenor.ux.DashboardActivity;
import ru.raltenor.ux.tablet.TabletSessionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tablet screens: a large-screen configuration (sw800dp, landscape) selects the app's
 * sw600dp/sw720dp resources, so the dashboard carries the login form and the session runs in
 * TabletSessionActivity with its side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land", shadows = AppHost.WorkQueue.class)
public class TabletTest {

    private BankServer server;
    private final AppHost host = new AppHost();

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

    /** Signs in from the login form on the dashboard; returns the session screen. */
    private Activity login(String login, String password) {
        host.launch();
        Activity dashboard = host.settle();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        ((EditText) dashboard.findViewById(R.id.et_login)).setText(login);
        ((EditText) dashboard.findViewById(R.id.et_pass)).setText(password);
        host.click(R.id.btn_ok);
        Activity session = host.settle();
        assertEquals(TabletSessionActivity.class, session.getClass());
        return session;
    }

    @Test
    public void loginFromDashboardOpensSessionWithMenuAndAccounts() {
        Activity session = login("ivanov", "secret1");
        List<String> texts = AppHost.texts(session);
        for (String shown : new String[]{session.getString(R.string.moi_scheta), session.getString(R.string.plateji),
                session.getString(R.string.vklady), "Иванов Иван Иванович", "40817810700000234567"}) {
            assertTrue(texts.toString(), texts.contains(shown));
        }
    }

    @Test
    public void demoButtonOnDashboardOpensSession() {
        host.launch();
        host.settle();
        host.click(R.id.btn_demo);
        Activity session = host.settle();
        assertEquals(TabletSessionActivity.class, session.getClass());
        assertTrue(AppHost.texts(session).contains(session.getString(R.string.moi_scheta)));
    }
}

package ru.raltenor;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import bankstub.BankServer;
import ru.raltenor.ux.ib.dep.DepDetailsActivity;
import ru.raltenor.ux.ib.dep.DepHistoryResultsActivity;
import ru.raltenor.ux.ib.dep.DepTransactionsResultActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deposits and conversion against the bank stand-in: the deposits with their statement and
 * history, products and opening, top-up, early closing, conversions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DepositsServerTest {

    private BankServer server;
    private AppHost host;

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

    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    /** Password login, then the main menu item with this text. */
    private Activity openFromMenu(int item, Class<? extends Activity> expected) {
        host = new AppHost();
        host.login("ivanov", "secret1");
        host.click(host.current().getString(item));
        Activity screen = host.settle();
        assertEquals(expected, screen.getClass());
        return screen;
    }

    @Test
    public void depositsListDetailsStatementAndHistory() {
        Activity deps = openFromMenu(R.string.vklady, DepsActivity.class);
        assertShows(AppHost.texts(deps), "42305810900000567890", "ИД-2026/001245", "400\u00a0000,00 руб.", "14,50%",
                "МД-2026/000318");
        host.click("ИД-2026/001245");
        Activity details = host.settle();
        assertEquals(DepDetailsActivity.class, details.getClass());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        host.click("Получить выписку");
        Activity statement = host.settle();
        assertEquals(DepTransactionsResultActivity.class, statement.getClass());
        assertShows(AppHost.texts(statement), "Открытие вклада «Доходный»", "Перечисление процентов на счет 40817810200000456789");

        shadowOf(deps).clickMenuItem(R.id.menu_deps_poslednie_10);
        assertShows(AppHost.texts(host.settle()), "МД-2026/000318", "ИД-2026/001245", "Выплаченные проценты");
        shadowOf(deps).clickMenuItem(R.id.menu_deps_za_period);
        Activity period = host.settle();
        ((TextView) period.findViewById(R.id.et_s)).setText("01.06.25");
        ((TextView) period.findViewById(R.id.et_po)).setText("30.06.25");
        period.findViewById(R.id.btn1).performClick();
        Activity found = host.settle();
        assertEquals(DepHistoryResultsActivity.class, found.getClass());
        assertShows(AppHost.texts(found), "ИД-2024/006614", "Закрыт");
        assertFalse(AppHost.texts(found).contains("ИД-2026/001245"));
    }
}

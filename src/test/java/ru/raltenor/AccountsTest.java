package ru.raltenor;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TimeZone;

import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.ib.AccountDetailsActivity;
import ru.raltenor.ux.ib.CardInfoActivity;
import ru.raltenor.ux.ib.MyAccountsActivity;
import ru.raltenor.ux.ib.OperListResultActivity;
import ru.raltenor.ux.ib.OperListSelectDateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Demo mode: main menu -> My accounts -> an account's details, its operations by period, its card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class AccountsTest {

    private static final String DEBIT_RUB = "40817810000000000002";
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Demo login from the dashboard, then "My accounts" from the main menu. */
    private AppHost openAccounts() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        Activity menu = host.settle();
        assertEquals(MenuActivity.class, menu.getClass());
        host.click(menu.getString(R.string.moi_scheta));
        assertEquals(MyAccountsActivity.class, host.settle().getClass());
        return host;
    }

    private AppHost openAccount() {
        AppHost host = openAccounts();
        host.click(DEBIT_RUB);
        assertEquals(AccountDetailsActivity.class, host.settle().getClass());
        return host;
    }

    /** The statement of the debit account for the default period (the week up to today). */
    private List<String> operations() {
        AppHost host = openAccount();
        host.click(host.current().getString(R.string.lbl_bt_vipiska_po_schetu));
        assertEquals(OperListSelectDateActivity.class, host.settle().getClass());
        host.click(host.current().getString(R.string.poluchit_vipisku));
        assertEquals(OperListResultActivity.class, host.settle().getClass());
        return AppHost.texts(host.current());
    }

    @Test
    public void accountsListShowsDemoAccounts() {
        Activity accounts = openAccounts().current();
        List<String> texts = AppHost.texts(accounts);
        for (String acc : new String[]{"40817810000000000001", DEBIT_RUB, "40817840000000000003", "40817840000000000004",
                "40817978000000000005", "40817810000000000006", "40817840000000000007", "40817978000000000008",
                "42306810000000000009", "42306840000000000010", "42306978000000000011"}) {
            assertTrue(acc + " in " + texts, texts.contains(acc));
        }
        assertTrue(texts.toString(), texts.contains(accounts.getString(R.string.karta_x, "427901******4512")
                + "\n" + accounts.getString(R.string.karta_x, "427901******8805")));
    }

    @Test
    public void accountDetailsShowsItsData() {
        Activity details = openAccount().current();
        List<String> texts = AppHost.texts(details);
        int reserved = texts.indexOf(details.getString(R.string.acc_reserved));
        assertTrue(texts.toString(), reserved >= 0 && texts.get(reserved + 1).equals("2\u00a0250,00 руб."));
        assertTrue(texts.toString(), texts.contains("220070******3381") && texts.contains("536829******7720"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void operationsByPeriodListOperations() {
        List<String> texts = operations();
        assertTrue(texts.toString(), texts.contains("METRO MOSKVA RUS"));
        assertTrue(texts.toString(), texts.contains("RESTORAN PATIO MOSKVA RUS"));
    }

    @Test
    public void authorizedHeaderOfPeriodEndingTodayShowsTimeNow() {
        // A device in Moscow: the date picker's today (device zone) is the app's today (MSK).
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        String prefix = RuntimeEnvironment.getApplication().getString(R.string.avtorizovannie_informacia_is_shapki___na, "");
        String header = null;
        for (String text : operations()) if (text.startsWith(prefix)) header = text;
        assertTrue(header, header.contains(DateUtils.getNow("dd.MM.yyyy")));
        assertFalse(header, header.endsWith(" 23:59:59"));
    }

    @Test
    public void cardInfoOpens() {
        AppHost host = openAccount();
        host.click("220070******3381");
        Activity card = host.settle();
        assertEquals(CardInfoActivity.class, card.getClass());
        List<String> texts = AppHost.texts(card);
        assertTrue(texts.toString(), texts.contains("220070******3381") && texts.contains("IVAN IVANOV")
                && texts.contains("05/29") && texts.contains("Действует"));
    }
}

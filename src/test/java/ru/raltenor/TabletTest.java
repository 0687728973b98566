package ru.raltenor;

import android.app.Activity;
import android.view.View;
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
import io.flutter.embedding.android.FlutterFragment;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletFragment;
import ru.raltenor.ux.ContactsTabletFragment;
import ru.raltenor.ux.ib.ConversionSelectFragment;
import ru.raltenor.ux.ib.MyAccountsFragment;
import ru.raltenor.ux.ib.debt.DebtListFragment;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.news.ContainerNewsFragment;
import ru.raltenor.ux.ib.pay.PayFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayRecFragment;
import ru.raltenor.ux.ib.pay.opers.TypePaySelectRegionFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.settings.CoverSettingsFragment;
import ru.raltenor.ux.ib.sms.SmsListTabletFragment;
import ru.raltenor.ux.travel.TravelFragment;
import ru.raltenor.ux.DashboardActivity;
import ru.raltenor.ux.tablet.TabletSessionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Taps the tablet menu's row with this title, scrolled into view or not. */
    private Activity menu(Activity session, String title) {
        ListView list = session.findViewById(R.id.lv_tabletMenu);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("text")).equals(title)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return host.settle();
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The texts of every dialog the screen shows. */
    private static List<String> dialogTexts(Activity activity) {
        List<String> texts = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                texts.addAll(AppHost.texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return texts;
    }

    private static Object content(Activity session) {
        return ((androidx.fragment.app.FragmentActivity) session).getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
    }

    /** Each menu row opens its pane in the content area; the exit row ends the session. */
    @Test
    public void menuItemsOpenTheirPanes() {
        Activity session = login("ivanov", "secret1");
        Object[][] panes = {
                {R.string.claims, FlutterFragment.class}, {R.string.accruals, FlutterFragment.class},
                {R.string.vklady, DepsFragment.class}, {R.string.plateji, PayFragment.class},
                {R.string.zadoljennost, DebtListFragment.class}, {R.string.konvertaciya, ConversionSelectFragment.class},
                {R.string.novosti, ContainerNewsFragment.class}, {R.string.skidki, DiscountsTabletFragment.class},
                {R.string.svyazatsya_s_bankom, ContactsTabletFragment.class}, {R.string.puteshestviya, TravelFragment.class},
                {R.string.uvedomleniya, SmsListTabletFragment.class}, {R.string.nastroyki, CoverSettingsFragment.class},
                {R.string.moi_scheta, MyAccountsFragment.class}};
        for (Object[] pane : panes) {
            menu(session, session.getString((Integer) pane[0]));
            assertEquals(session.getString((Integer) pane[0]), pane[1], content(session).getClass());
        }
        assertTrue(AppHost.texts(session).contains("40817810700000234567"));
        menu(session, session.getString(R.string.claims));
        assertTrue(String.join("\n", AppHost.texts(session)).contains("pushRoot [documents]"));
        menu(session, session.getString(R.string.vyhod_upper));
        assertTrue(dialogTexts(session).toString(), dialogTexts(session).contains(session.getString(R.string.vi_uvereni_chto_hotite_viyti)));
    }

    /** The dashboard's pay-phone tile signs in through its own dialog and opens the mobile operators of the chosen region. */
    @Test
    public void payPhoneTileOpensMobileReceiversAfterLogin() {
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.lbl_dashboard_pay_phone));
        host.settle();
        View dialog = AppHost.dialogRoot(dashboard);
        ((EditText) dialog.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) dialog.findViewById(R.id.et_pass)).setText("secret1");
        dialog.findViewById(R.id.btn_ok).performClick();
        Activity session = host.settle();
        assertEquals(TabletSessionActivity.class, session.getClass());
        assertEquals(TypePaySelectRegionFragment.class, content(session).getClass());
        host.tap("Москва");
        host.settle();
        assertEquals(TypePayRecFragment.class, content(session).getClass());
        List<String> texts = AppHost.texts(session);
        assertTrue(texts.toString(), texts.contains("Мобильный оператор «ТелеСфера»") && texts.contains("Мобильный оператор «Мобител»"));
    }

    /** With claims denied to the client the menu loses a row: the express pay still marks the payments row. */
    @Test
    public void payPhoneWithClaimsDeniedMarksPaymentsRow() {
        server.data().user("ivanov").deniedFeatures.add("statement");
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.lbl_dashboard_pay_phone));
        host.settle();
        View dialog = AppHost.dialogRoot(dashboard);
        ((EditText) dialog.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) dialog.findViewById(R.id.et_pass)).setText("secret1");
        dialog.findViewById(R.id.btn_ok).performClick();
        Activity session = host.settle();
        ListView list = session.findViewById(R.id.lv_tabletMenu);
        assertFalse(AppHost.texts(list).contains(session.getString(R.string.claims)));
        Object checked = list.getItemAtPosition(list.getCheckedItemPosition());
        assertEquals(session.getString(R.string.plateji), ((java.util.Map<?, ?>) checked).get("text"));
    }

    /** The card-to-card tile signs in and opens the card-to-card form. */
    @Test
    public void cardToCardTileOpensTheFormAfterLogin() {
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.card2card));
        host.settle();
        View dialog = AppHost.dialogRoot(dashboard);
        ((EditText) dialog.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) dialog.findViewById(R.id.et_pass)).setText("secret1");
        dialog.findViewById(R.id.btn_ok).performClick();
        Activity session = host.settle();
        assertEquals(TabletSessionActivity.class, session.getClass());
        assertEquals(CardToCardFragment.class, content(session).getClass());
        System.out.println("C2C " + AppHost.texts(session));
    }
}

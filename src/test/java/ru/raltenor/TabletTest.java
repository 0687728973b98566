package ru.raltenor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankstub.BankData;
import bankstub.BankServer;
import io.flutter.embedding.android.FlutterFragment;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletFragment;
import ru.raltenor.maps.ux.geopoints.MapContainerFragment;
import ru.raltenor.ux.ContactsTabletFragment;
import ru.raltenor.ux.ib.ConversionSelectFragment;
import ru.raltenor.ux.ib.MyAccountsFragment;
import ru.raltenor.ux.ib.card_blocking.CardBlockingRepresentationFragment;
import ru.raltenor.ux.ib.debt.DebtListFragment;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.news.ContainerNewsFragment;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;
import ru.raltenor.ux.ib.pay.PayFragment;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayRecFragment;
import ru.raltenor.ux.ib.pay.opers.TypePaySelectRegionFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.settings.CoverSettingsFragment;
import ru.raltenor.ux.ib.sms.ManySmsDetailsFragment;
import ru.raltenor.ux.ib.sms.SmsListTabletFragment;
import ru.raltenor.ux.travel.TravelFragment;
import ru.raltenor.ux.DashboardActivity;
import ru.raltenor.ux.tablet.TabletSessionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
            if (String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("text")).equals(title)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return host.settle();
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** With a browser on the device the contacts pane's internet bank row is active. */
    @Test
    public void contactsPaneInternetBankRowActiveWithBrowser() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        Activity session = login("ivanov", "secret1");
        menu(session, session.getString(R.string.svyazatsya_s_bankom));
        android.view.ViewGroup rows = ((Fragment) content(session)).getView().findViewById(R.id.ll_container);
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text);
            if (text != null && session.getString(R.string.internet_bank).contentEquals(text.getText())) row = rows.getChildAt(i);
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.overlay).getVisibility());
    }

    /** The texts of every dialog the screen shows. */
    private static List<String> dialogTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                texts.addAll(AppHost.texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return texts;
    }

    private static Object content(Activity session) {
        return ((FragmentActivity) session).getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
    }

    /** Each menu row opens its pane in the content area; the exit row asks to confirm the exit. */
    @Test
    public void menuItemsOpenTheirPanes() {
        // a precise fix on Nevsky prospect: the offices pane lists the St Petersburg points first
        OfficesTest.locateOnNevsky();
        Activity session = login("ivanov", "secret1");
        Object[][] panes = {
                {R.string.claims, FlutterFragment.class}, {R.string.accruals, FlutterFragment.class},
                {R.string.vklady, DepsFragment.class}, {R.string.plateji, PayFragment.class},
                {R.string.zadoljennost, DebtListFragment.class}, {R.string.konvertaciya, ConversionSelectFragment.class},
                {R.string.novosti, ContainerNewsFragment.class}, {R.string.skidki, DiscountsTabletFragment.class},
                {R.string.bankomati_i_office, MapContainerFragment.class}, {R.string.svyazatsya_s_bankom, ContactsTabletFragment.class}, {R.string.puteshestviya, TravelFragment.class},
                {R.string.uvedomleniya, SmsListTabletFragment.class}, {R.string.nastroyki, CoverSettingsFragment.class},
                {R.string.moi_scheta, MyAccountsFragment.class}};
        for (Object[] pane : panes) {
            menu(session, session.getString((Integer) pane[0]));
            assertEquals(session.getString((Integer) pane[0]), pane[1], content(session).getClass());
        }
        assertTrue(AppHost.texts(session).contains("40817810700000234567"));
        menu(session, session.getString(R.string.skidki));
        assertTrue(AppHost.texts(session).toString(), AppHost.texts(session).contains("Рестораны и кафе"));
        menu(session, session.getString(R.string.claims));
        assertTrue(String.join("\n", AppHost.texts(session)).contains("pushRoot [documents]"));
        // the offices pane asks the bank a moment after it opens, as on a device, and lists the nearest first
        menu(session, session.getString(R.string.bankomati_i_office));
        RecyclerView offices = session.findViewById(ru.raltenor.maps.R.id.lv_geopointsList);
        String nearest = "г. Санкт-Петербург, Невский пр., 48";
        for (int i = 0; i < 10 && (offices.getChildCount() == 0 || !AppHost.texts(offices.getChildAt(0)).contains(nearest)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
        assertTrue(AppHost.texts(session).toString(), offices.getChildCount() > 0
                && AppHost.texts(offices.getChildAt(0)).contains(nearest));
        menu(session, session.getString(R.string.vyhod_upper));
        assertTrue(dialogTexts(session).toString(), dialogTexts(session).contains(session.getString(R.string.vi_uvereni_chto_hotite_viyti)));
    }

    /**
     * The demo's notifications pane: a message group followed by one last message shows its own
     * dates, and a tap on that last message opens it.
     */
    @Test
    public void notificationsPaneShowsAndOpensEachMessageOwnRow() {
        host.launch();
        host.settle();
        host.click(R.id.btn_demo);
        Activity session = host.settle();
        menu(session, session.getString(R.string.uvedomleniya));
        ListView list = session.findViewById(R.id.lv_sms);
        list.setSelection(4);
        host.settle();
        assertTrue(AppHost.texts(list.getChildAt(0)).toString(), AppHost.texts(list.getChildAt(0)).contains("28.11.2026"));
        list.setSelection(5);
        host.settle();
        String last = "Vhod v mobilnyj bank 13.12.2026 09:05. Esli eto ne vy, pozvonite 8-800-000-00-00";
        AppHost.tap(list.getChildAt(0).findViewById(R.id.ll_eventContent), last);
        host.settle();
        assertEquals(ManySmsDetailsFragment.class, content(session).getClass());
        assertTrue(AppHost.texts(session).toString(), AppHost.texts(session).contains(last));
    }

    /** The debt pane's refresh reloads the account pages it shows. */
    @Test
    public void debtPaneRefreshes() {
        Activity session = login("ivanov", "secret1");
        menu(session, session.getString(R.string.zadoljennost));
        ((DebtListFragment) content(session)).onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        host.settle();
        String shown = String.join("\n", AppHost.texts(session));
        assertTrue(shown, shown.contains("24\u00a0740,55 руб."));
    }

    /** Taps a dashboard tile of the express actions and signs in through the dialog it shows. */
    private Activity express(int tile) {
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(tile));
        host.settle();
        View dialog = AppHost.dialogRoot(dashboard);
        ((EditText) dialog.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) dialog.findViewById(R.id.et_pass)).setText("secret1");
        dialog.findViewById(R.id.btn_ok).performClick();
        Activity session = host.settle();
        assertEquals(TabletSessionActivity.class, session.getClass());
        return session;
    }

    /** The dashboard's pay-phone tile signs in through its own dialog and opens the mobile operators of the chosen region. */
    @Test
    public void payPhoneTileOpensMobileReceiversAfterLogin() {
        Activity session = express(R.string.lbl_dashboard_pay_phone);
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
        Activity session = express(R.string.lbl_dashboard_pay_phone);
        ListView list = session.findViewById(R.id.lv_tabletMenu);
        assertFalse(AppHost.texts(list).contains(session.getString(R.string.claims)));
        Object checked = list.getItemAtPosition(list.getCheckedItemPosition());
        assertEquals(session.getString(R.string.plateji), ((Map<?, ?>) checked).get("text"));
    }

    /** The card-to-card tile signs in and opens the card-to-card form. */
    @Test
    public void cardToCardTileOpensTheFormAfterLogin() {
        Activity session = express(R.string.card2card);
        assertEquals(CardToCardFragment.class, content(session).getClass());
        assertTrue(AppHost.texts(session).contains(session.getString(R.string.s_karty_na_kartu)));
    }

    /** Taps the row of a list or grid that shows this text, as the list's own click. */
    private static void pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A typical payment in the payments pane, confirmed by password and SMS code against the stand-in. */
    @Test
    public void typicalPaymentInThePaymentsPane() {
        Activity session = login("ivanov", "secret1");
        menu(session, session.getString(R.string.plateji));
        host.click(session.getString(R.string.tipovie_plateji));
        host.settle();
        AppHost.tap(AppHost.dialogRoot(session), "Москва");
        host.settle();
        host.tap("Интернет и телевидение");
        host.settle();
        pick(session.findViewById(R.id.list1), "Кабельное ТВ «Эфир Плюс»");
        host.settle();
        session.findViewById(R.id.account1).performClick();
        host.settle();
        AppHost.tap(AppHost.dialogRoot(session), "40817810700000234567");
        host.settle();
        ((EditText) session.findViewById(R.id.ll_content).findViewById(R.id.et_prop)).setText("12-34567/2025");
        ((EditText) session.findViewById(R.id.et_typePayAmount)).setText("1500");
        host.tap(session.getString(R.string.prodoljit));
        host.settle();
        assertEquals(ConfirmationFragment.class, content(session).getClass());
        View widget = session.findViewById(R.id.commitSmsAndPass);
        AppHost.tap(widget, session.getString(R.string.podtverdit_cherez_sms));
        host.settle();
        ((EditText) widget.findViewById(R.id.editText_code)).setText("secret1");
        widget.findViewById(R.id.button_commit).performClick();
        host.settle();
        List<BankData.Sms> sms = server.data().smsSent("ivanov");
        Matcher code = Pattern.compile("KOD PODTVERZDENIA (\\d{6})").matcher(sms.get(sms.size() - 1).text);
        assertTrue(code.find());
        ((EditText) widget.findViewById(R.id.editText_code)).setText(code.group(1));
        widget.findViewById(R.id.button_commit).performClick();
        host.settle();
        assertTrue(dialogTexts(session).contains(session.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("126935.30"), server.data().user("ivanov").account("40817810700000234567").balance());
    }

    /** A fast payment by phone in the payments pane: its details take the pane once the success dialog's button is pressed. */
    @Test
    public void fastPaymentDetailsOpenAfterSuccessDialog() {
        Activity session = login("ivanov", "secret1");
        menu(session, session.getString(R.string.plateji));
        host.click(R.id.vg_fast_payment);
        host.settle();
        host.click(session.getString(R.string.lbl_vg_fp_send_by_phone));
        host.settle();
        session.findViewById(R.id.account_schet_spisaniniya).performClick();
        host.settle();
        AppHost.tap(AppHost.dialogRoot(session), "40817810700000234567");
        host.settle();
        ((EditText) session.findViewById(R.id.etAmount)).setText("500");
        ((EditText) session.findViewById(R.id.fpPhoneNumber)).setText("9031112233");
        host.settle();
        session.findViewById(R.id.btnNext).performClick();
        host.settle();
        View widget = session.findViewById(R.id.commitSmsAndPass);
        DocSteps.password(host, widget, "secret1");
        DocSteps.enter(host, widget, DocSteps.smsCode(server, "ivanov"));
        assertTrue(dialogTexts(session).contains(session.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(ConfirmationFragment.class, content(session).getClass());
        AppHost.tap(AppHost.dialogRoot(session), session.getString(R.string.ok));
        host.settle();
        assertEquals(OperDetailsFragment.class, content(session).getClass());
    }

    /** The payment code picker opened from the amount and purpose dialog covers it: the dialog stays with the code chosen. */
    @Test
    public void paymentCodePickedKeepsTheAmountDialog() {
        Activity session = login("ivanov", "secret1");
        menu(session, session.getString(R.string.plateji));
        session.findViewById(R.id.vg_vneshniy_rubleviy).performClick();
        host.settle();
        session.findViewById(R.id.editSumAndTargetWidget_outsidePayRub).performClick();
        host.settle();
        ((EditText) AppHost.dialogRoot(session).findViewById(R.id.editText_summa_plateja)).setText("5000");
        AppHost.dialogRoot(session).findViewById(R.id.payment_code_widget).performClick();
        Activity codes = host.settle();
        ((android.view.ViewGroup) codes.findViewById(R.id.code_list)).getChildAt(0).performClick();
        codes.findViewById(R.id.btn_continue).performClick();
        host.settle();
        host.backWithFragments(session);
        View dialog = AppHost.dialogRoot(session);
        assertEquals("5000", ((EditText) dialog.findViewById(R.id.editText_summa_plateja)).getText().toString());
        assertEquals("1", ((android.widget.TextView) dialog.findViewById(R.id.code_title)).getText().toString());
    }

    /**
     * A card of an account opens its action menu; blocking asks the bank for the causes and shows the tablet
     * representation of the block application in the accounts pane.
     */
    @Test
    public void cardBlockingShownInTheAccountsPane() {
        Activity session = login("ivanov", "secret1");
        host.click("40817810700000234567");
        host.settle();
        host.tap("220070******3381");
        host.settle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem block = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (session.getString(R.string.acc_card_block).contentEquals(popup.getMenu().getItem(i).getTitle())) block = popup.getMenu().getItem(i);
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(block);
        host.settle();
        assertEquals(CardBlockingRepresentationFragment.class, content(session).getClass());
        assertTrue(AppHost.texts(session).contains("Я Иванов Иван Иванович прошу заблокировать карту № 220070******3381"));
    }
}

package ru.raltenor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.ux.ib.CardInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cards against the bank stand-in: limits, blocking, unblocking, PIN, requisites, confirmation devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class CardsServerTest {

    private static final String DEBIT = "40817810700000234567";

    private BankServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        server.setVerbose(true);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    /** ivanov's login, My accounts, the account, the card, swiped to its actions page. */
    private Activity openCardActions(String account, String card) {
        host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        host.click(menu.getString(R.string.moi_scheta));
        host.settle();
        host.click(account);
        host.settle();
        host.click(card);
        Activity info = host.settle();
        assertEquals(CardInfoActivity.class, info.getClass());
        ((ViewPager) info.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        return info;
    }

    private Activity open(String label) {
        host.click(label);
        return host.settle();
    }

    /** Password, then the code the bank sends by SMS: the document is sent; returns the dialog's texts. */
    private List<String> confirm(View widget) {
        AppHost.tap(widget, widget.getContext().getString(R.string.podtverdit_cherez_sms));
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
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return AppHost.texts(dialog.getWindow().getDecorView());
    }

    private static void p(String tag, Activity a) {
        System.out.println(tag + " " + a.getClass().getSimpleName() + " " + AppHost.texts(a));
    }

    private void tapOk() {
        AppHost.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        host.settle();
    }

    @Test
    public void cardLimitChangedAndShownAgain() {
        openCardActions(DEBIT, "220070******3381");
        Activity limits = open("Лимиты по карте");
        AppHost.tap(limits.getWindow().getDecorView(), "Снятие наличных в сутки");
        Activity change = host.settle();
        ((EditText) change.findViewById(R.id.ed_request)).setText("50000");
        Activity confirmation = open("Далее");
        List<String> shown = confirm(confirmation.findViewById(R.id.commitSmsAndPass));
        System.out.println("SHOWN " + shown);
        tapOk();
        host.back(limits);
        System.out.println("LIMITS2 " + AppHost.texts(limits));
    }

    @Test
    public void x2settingsLimits() {
        host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        host.click(menu.getString(R.string.nastroyki));
        Activity settings = host.settle();
        host.click(R.id.ib_cardSettings);
        Activity many = host.settle();
        p("MANY", many);
        AppHost.tap(many.getWindow().getDecorView(), "Снятие наличных в сутки");
        Activity change = host.settle();
        p("CHANGEMANY", change);
    }

    @Test
    public void x3temporaryGenerator() {
        openCardActions("40817810400000123456", "427901******4512");
        Activity causes = open("Заблокировать карту");
        p("CAUSES", causes);
        Activity temporary = open("Временная блокировка");
        p("TEMP", temporary);
        ((android.widget.CheckBox) temporary.findViewById(R.id.cb_blockCard)).setChecked(false);
        Activity editor = open("Причина временной блокировки");
        ((ru.raltenor.ui.edittext.LabeledEditText) editor.findViewById(R.id.let_cause)).setText("Уезжаю в отпуск");
        host.click(R.id.bt_next);
        host.settle();
        host.back(temporary);
        p("TEMP2", temporary);
        host.click(R.id.bt_next);
        Activity confirmation = host.settle();
        p("CONF", confirmation);
        System.out.println("SHOWN " + confirm(confirmation.findViewById(R.id.commitSmsAndPass)));
        tapOk();
        p("AFTER", host.current());
        BankData.Card card = server.data().user("ivanov").account("40817810400000123456").cards.get(0);
        System.out.println("STATE " + card.state + " " + card.codeGenStatus);
    }

    @Test
    public void x4brokenReissue() {
        openCardActions(DEBIT, "220070******3381");
        open("Заблокировать карту");
        Activity broken = open("Карта повреждена");
        p("BROKEN", broken);
        broken.findViewById(R.id.conditionsWidget).performClick();
        Activity cause = host.settle();
        p("CAUSE", cause);
        ((ru.raltenor.ui.edittext.LabeledEditText) cause.findViewById(R.id.let_country)).setText("Россия");
        ((ru.raltenor.ui.edittext.LabeledEditText) cause.findViewById(R.id.let_date)).setText("10.12.2026");
        ((ru.raltenor.ui.edittext.LabeledEditText) cause.findViewById(R.id.let_cause)).setText("Сломалась пополам");
        host.click(R.id.bt_next_WCI);
        host.settle();
        host.back(broken);
        broken.findViewById(R.id.reissueWidget).performClick();
        Activity reissue = host.settle();
        p("REISSUE", reissue);
        ((android.widget.CheckBox) reissue.findViewById(R.id.cb_reissueCard)).setChecked(true);
        reissue.findViewById(R.id.selectOfficeWidget).performClick();
        Activity maps = host.settle();
        for (int i = 0; i < 3; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            maps = host.settle();
        }
        p("MAPS", maps);
        AppHost.tap(maps.getWindow().getDecorView(), "Дополнительный офис «Тверской»");
        Activity after = host.settle();
        p("AFTERMAP", after);
        host.back(reissue);
        p("REISSUE2", reissue);
        host.click(R.id.bt_next_WRI);
        host.settle();
        host.back(broken);
        p("BROKEN2", broken);
        host.click(R.id.bt_next);
        Activity confirmation = host.settle();
        p("CONF", confirmation);
    }

    @Test
    public void x5unblock() {
        server.data().user("ivanov").account(DEBIT).cards.get(0).state = BankData.CARD_BLOCKED;
        openCardActions(DEBIT, "220070******3381");
        p("ACTIONS", host.current());
        Activity causes = open("Разблокировать карту");
        p("UNCAUSES", causes);
        Activity stolen = open(causes.getString(R.string.lbl_rb_card_lost));
        p("UNSTOLEN", stolen);
        ((EditText) stolen.findViewById(R.id.et_reason)).setText("Нашлась дома");
        host.click(R.id.bt_next);
        Activity confirmation = host.settle();
        p("CONF", confirmation);
        System.out.println("SHOWN " + confirm(confirmation.findViewById(R.id.commitSmsAndPass)));
        tapOk();
        System.out.println("STATE " + server.data().user("ivanov").account(DEBIT).cards.get(0).state);
    }

    @Test
    public void x6unblockGenerator() {
        server.data().user("ivanov").account("40817810400000123456").cards.get(0).codeGenStatus = 1;
        openCardActions("40817810400000123456", "427901******4512");
        p("ACTIONS", host.current());
        Activity causes = open("Разблокировать карту");
        p("UNCAUSES", causes);
    }

    @Test
    public void x7pin() {
        openCardActions(DEBIT, "220070******3381");
        Activity pin = open("Сменить PIN-код");
        ((EditText) pin.findViewById(R.id.set_pin_first)).setText("1234");
        ((EditText) pin.findViewById(R.id.set_pin_second)).setText("1234");
        host.click("Далее");
        Activity confirmation = host.settle();
        p("CONF", confirmation);
        System.out.println("SHOWN " + confirm(confirmation.findViewById(R.id.commitSmsAndPass)));
        BankData.Card card = server.data().user("ivanov").account(DEBIT).cards.get(0);
        System.out.println("STATE " + card.pinChangeInProgress);
    }

    @Test
    public void x8requisites() {
        host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        host.click(menu.getString(R.string.moi_scheta));
        host.settle();
        host.click(DEBIT);
        host.settle();
        host.click("536829******7720");
        Activity info = host.settle();
        p("INFO", info);
        host.click(R.id.bt_showRequisites);
        host.settle();
        p("INFO2", info);
        System.out.println("SHOWN " + confirm(info.findViewById(R.id.commitSmsAndPass)));
        tapOk();
        p("INFO3", info);
    }

    @Test
    public void x9devices() {
        host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        host.click(menu.getString(R.string.nastroyki));
        Activity settings = host.settle();
        host.click(R.id.ib_blockSettings);
        host.settle();
        p("OPS", host.current());
        host.click(R.id.bt_blockCards);
        host.settle();
        p("BLOCKCARDS", host.current());
        host.click(settings.getString(R.string.display_card));
        host.settle();
        p("DISPLAY", host.current());
        host.back(settings);
        host.click(settings.getString(R.string.scratch_card));
        host.settle();
        p("SCRATCH", host.current());
    }
}

package ru.raltenor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.CardsApi;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.ux.ib.CardInfoActivity;
import ru.raltenor.ux.ib.limits.ChangeOneCardLimitActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cards against the bank stand-in: limits, blocking, unblocking, PIN, requisites, confirmation devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class CardsServerTest {

    private static final String CREDIT = "40817810400000123456";
    private static final String DEBIT = "40817810700000234567";
    private static final String USD = "40817840100000345678";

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

    /** ivanov's login, then the menu item. */
    private Activity menuItem(int item) {
        host = new AppHost();
        return host.openFromMenu("ivanov", "secret1", item);
    }

    /** My accounts, the account, the card, swiped to its actions page. */
    private Activity openCardActions(String account, String card) {
        menuItem(R.string.moi_scheta);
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

    private BankData.Card card(String account, int index) {
        return server.data().user("ivanov").account(account).cards.get(index);
    }

    /** Confirms the document of the confirmation screen; returns what the bank's answer dialog shows. */
    private String send(Activity confirmation) {
        DocSteps.bySms(host, server, confirmation);
        return AppHost.dialogText();
    }

    /** Lets the app's delayed work run: a second at a time, settling after each. */
    private Activity waitSettled(int seconds) {
        Activity current = host.settle();
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            current = host.settle();
        }
        return current;
    }

    private Activity next(Activity form) {
        form.findViewById(R.id.bt_next).performClick();
        return host.settle();
    }

    /** An editor's "next": it finishes, a device pauses it (the editor saves then) and the form comes back. */
    private void finishEditor(Activity editor, int next, Activity form) {
        editor.findViewById(next).performClick();
        host.settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        host.back(form);
    }

    @Test
    public void cardLimitChangedAndShownAgain() {
        openCardActions(DEBIT, "220070******3381");
        Activity limits = open("Лимиты по карте");
        assertTrue(AppHost.texts(limits).contains("Сутки 150\u00a0000,00 руб."));
        // used: the card's purchases of the month, held ones too (seeded 1, 2, 5 and 21 days ago)
        java.time.LocalDate today = java.time.LocalDate.now(BankData.ZONE);
        java.math.BigDecimal spent = java.math.BigDecimal.ZERO;
        for (String[] p : new String[][]{{"1", "2250.00"}, {"2", "60.00"}, {"5", "2143.80"}, {"21", "4870.25"}}) {
            if (today.minusDays(Long.parseLong(p[0])).getMonth() == today.getMonth()) spent = spent.add(new java.math.BigDecimal(p[1]));
        }
        AppHost.tap(limits.getWindow().getDecorView(), "Покупки в месяц");
        assertEquals(spent.signum() == 0 ? "0" : String.format(java.util.Locale.forLanguageTag("ru"), "%,.2f руб.", spent),
                ((android.widget.TextView) host.settle().findViewById(R.id.tv_used)).getText().toString());
        host.back(limits);
        AppHost.tap(limits.getWindow().getDecorView(), "Снятие наличных в сутки");
        ((EditText) host.settle().findViewById(R.id.ed_request)).setText("50000");

        String shown = send(open("Далее"));

        assertTrue(shown, shown.contains(limits.getString(R.string.document_uspeshno_otpravlen)));
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        host.settle();
        host.back(limits);
        assertTrue(AppHost.texts(limits).toString(), AppHost.texts(limits).contains("Сутки 50\u00a0000,00 руб."));
    }

    @Test
    public void limitAboveTheBanksCapIsRefusedOnTheForm() {
        openCardActions(DEBIT, "220070******3381");
        AppHost.tap(open("Лимиты по карте").getWindow().getDecorView(), "Количество снятий наличных в сутки");
        Activity change = host.settle();
        ((EditText) change.findViewById(R.id.ed_request)).setText("1000000000000");

        assertEquals(change, open("Далее"));

        List<String> texts = AppHost.texts(change);
        assertTrue(texts.toString(), texts.contains("Неверное значение лимита"));
        assertEquals("10", server.data().part(CardsApi.Data.class, CardsApi.Data::new).limits(card(DEBIT, 0), "RUR")
                .get(3).value.toPlainString());
    }

    @Test
    public void limitOfAllCardsButMirChangedFromSettings() {
        menuItem(R.string.nastroyki);
        host.click(R.id.ib_cardSettings);
        Activity limits = host.settle();
        AppHost.tap(limits.getWindow().getDecorView(), "Операции в интернете в сутки");
        // the pager's page on screen (the chosen limit) loads its cards once the pager rests
        Activity change = waitSettled(1);
        View page = visiblePage(change);
        // each account's cards under its number, a money limit typed in, no error before one comes
        List<String> shown = AppHost.texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of(DEBIT, "536829******7720", USD, "427901******9034"))
                && !shown.contains("Ошибка"));
        // a card's row opens that card's limit
        AppHost.tap(page, "427901******9034");
        Activity one = host.settle();
        assertEquals(ChangeOneCardLimitActivity.class, one.getClass());
        one.finish();
        host.back(change);
        EditText amount = page.findViewById(R.id.et_limit);
        assertTrue(amount.isEnabled());
        amount.setText("20000");
        page.findViewById(R.id.bt_next).performClick();

        send(host.settle());

        // the main cards that are not MIR: the display card, the virtual card, the USD card
        for (BankData.Card card : new BankData.Card[]{card(CREDIT, 0), card(DEBIT, 1), card(USD, 0), card(DEBIT, 0)}) {
            CardsApi.Limit limit = server.data().part(CardsApi.Data.class, CardsApi.Data::new).limits(card, "RUR").get(2);
            assertEquals(card.pan, card.type.startsWith("Mir") ? "100000.00" : "20000.00", limit.value.toPlainString());
        }
    }

    /** The pager's page on screen in the limit screen. */
    private static View visiblePage(Activity change) {
        View page = null;
        for (Fragment f : ((FragmentActivity) change).getSupportFragmentManager().getFragments()) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (p.getUserVisibleHint()) page = p.getView();
            }
        }
        return page;
    }

    @Test
    public void cardWhoseAccountHasNoRowIsListedUnderTheLimit() {
        menuItem(R.string.nastroyki);
        host.click(R.id.ib_cardSettings);
        Activity limits = host.settle();
        limits.getContentResolver().delete(RaltenorContract.Account.URI_CONTENT, "number = ?", new String[]{USD});
        AppHost.tap(limits.getWindow().getDecorView(), "Операции в интернете в сутки");
        Activity change = waitSettled(1);
        View page = visiblePage(change);

        List<String> shown = AppHost.texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of(DEBIT, "536829******7720", USD, "427901******9034")));
    }

    @Test
    public void temporaryBlockOfDisplayCardBlocksOnlyItsCodeGenerator() {
        openCardActions(CREDIT, "427901******4512");
        open("Заблокировать карту");
        Activity temporary = open("Временная блокировка");
        ((CheckBox) temporary.findViewById(R.id.cb_blockCard)).setChecked(false);
        Activity editor = open("Причина временной блокировки");
        ((LabeledEditText) editor.findViewById(R.id.let_cause)).setText("Уезжаю в отпуск");
        finishEditor(editor, R.id.bt_next, temporary);

        Activity confirmation = next(temporary);
        assertTrue(AppHost.texts(confirmation).toString(), AppHost.texts(confirmation).contains("Временная блокировка"));
        send(confirmation);

        assertEquals(BankData.CARD_ACTIVE, card(CREDIT, 0).state);
        assertEquals(Integer.valueOf(CardsApi.GENERATOR_BLOCKED), card(CREDIT, 0).codeGenStatus);
    }

    @Test
    public void brokenCardBlockedAndReissuedAtOfficePickedOnMap() {
        openCardActions(DEBIT, "220070******3381");
        open("Заблокировать карту");
        Activity broken = open("Карта повреждена");
        assertTrue(AppHost.texts(broken).contains("Обстоятельства утраты или повреждения карты"));
        broken.findViewById(R.id.conditionsWidget).performClick();
        Activity cause = host.settle();
        AppHost.assertShows(cause.getWindow().getDecorView(), "Обстоятельства утраты или повреждения карты", "Страна", "Дата", "Причина");
        ((LabeledEditText) cause.findViewById(R.id.let_country)).setText("Россия");
        ((LabeledEditText) cause.findViewById(R.id.let_date)).setText("10.12.2026");
        ((LabeledEditText) cause.findViewById(R.id.let_cause)).setText("Сломалась пополам");
        finishEditor(cause, R.id.bt_next_WCI, broken);
        broken.findViewById(R.id.reissueWidget).performClick();
        Activity reissue = host.settle();
        ((CheckBox) reissue.findViewById(R.id.cb_reissueCard)).setChecked(true);
        reissue.findViewById(R.id.selectOfficeWidget).performClick();
        // The maps list reloads 200 ms after the screen resumes.
        Activity maps = waitSettled(3);
        AppHost.tap(maps.getWindow().getDecorView(), "Офис: Дополнительный офис «Тверской»");
        host.settle();
        host.back(reissue);
        finishEditor(reissue, R.id.bt_next_WRI, broken);
        List<String> form = AppHost.texts(broken);
        assertEquals(form.toString(), List.of("Страна", "Россия", "Дата", "10.12.2026", "Причина", "Сломалась пополам",
                        "Перевыпуск карты", "Да", "Изменить срок действия карты", "Нет", "Офис получения новой карты"),
                form.subList(form.indexOf("Страна"), form.indexOf("Офис получения новой карты") + 1));

        Activity confirmation = next(broken);
        assertTrue(AppHost.texts(confirmation).toString(), AppHost.texts(confirmation).contains("Дополнительный офис «Тверской», г. Москва, ул. Тверская, 15"));
        send(confirmation);

        assertEquals(BankData.CARD_BLOCKED, card(DEBIT, 0).state);
        CardsApi.Reissue order = server.data().part(CardsApi.Data.class, CardsApi.Data::new).reissues.get(0);
        assertEquals(5002, order.cardId);
        assertEquals(1002, order.officeId);
    }

    @Test
    public void cardBlockedForUnauthorizedOperations() {
        openCardActions(USD, "427901******9034");
        open("Заблокировать карту");
        Activity illegal = open("Несанкционированные операции");
        assertEquals(1, AppHost.texts(illegal).stream().filter("Далее"::equals).count());
        // the last operation not made by the holder
        ((CheckBox) illegal.findViewById(R.id.cb_confirmAllTransactionsIsMine)).setChecked(false);
        ((LabeledEditText) illegal.findViewById(R.id.let_dateTime)).setText("12.12.2026 14:30");
        ((LabeledEditText) illegal.findViewById(R.id.let_sum)).setText("1500");

        send(next(illegal));

        assertEquals(BankData.CARD_BLOCKED, card(USD, 0).state);
    }

    @Test
    public void blockedCardUnblocked() {
        card(DEBIT, 0).state = BankData.CARD_BLOCKED;
        openCardActions(DEBIT, "220070******3381");
        Activity causes = open("Разблокировать карту");
        Activity found = open(causes.getString(R.string.lbl_rb_card_lost));
        assertFalse(AppHost.texts(found).contains("Ошибка"));
        ((EditText) found.findViewById(R.id.et_reason)).setText("Нашлась дома");

        send(next(found));

        assertEquals(BankData.CARD_ACTIVE, card(DEBIT, 0).state);
    }

    @Test
    public void blockedCodeGeneratorUnblocked() {
        card(CREDIT, 0).codeGenStatus = CardsApi.GENERATOR_BLOCKED;
        openCardActions(CREDIT, "427901******4512");
        Activity causes = open("Разблокировать карту");
        Activity other = open(causes.getString(R.string.lbl_rb_card_other));
        ((EditText) other.findViewById(R.id.et_blockReason)).setText("Генератор показывал неверные коды");
        ((EditText) other.findViewById(R.id.et_reason)).setText("Генератор заменён");

        send(next(other));

        assertEquals(Integer.valueOf(CardsApi.GENERATOR_ACTIVE), card(CREDIT, 0).codeGenStatus);
    }

    @Test
    public void pinChangeSentAndCardShowsItInProgress() {
        openCardActions(DEBIT, "220070******3381");
        Activity pin = open("Сменить PIN-код");
        ((EditText) pin.findViewById(R.id.set_pin_first)).setText("1234");
        ((EditText) pin.findViewById(R.id.set_pin_second)).setText("1234");

        String shown = send(open("Далее"));

        assertTrue(shown, shown.contains(pin.getString(R.string.document_uspeshno_otpravlen)));
        assertTrue(card(DEBIT, 0).pinChangeInProgress);
    }

    @Test
    public void virtualCardRequisitesShownAfterConfirmation() {
        menuItem(R.string.moi_scheta);
        host.click(DEBIT);
        host.settle();
        host.click("536829******7720");
        Activity info = host.settle();
        host.click(R.id.bt_showRequisites);
        host.settle();

        DocSteps.bySms(host, server, info);

        // the card's page shows its full number, expiry, holder and CVV
        List<String> texts = AppHost.texts(info);
        assertTrue(texts.toString(), texts.contains("5368290000007720") && texts.contains("12/27")
                && texts.get(texts.indexOf("CVV") + 1).matches("\\d{3}"));
    }

    /** Settings, operation confirmation, confirmation cards. */
    private Activity confirmationCards() {
        Activity settings = menuItem(R.string.nastroyki);
        host.click(R.id.ib_blockSettings);
        host.settle();
        host.click(R.id.bt_blockCards);
        host.settle();
        return settings;
    }

    @Test
    public void displayCardListedWithItsCodeGenerator() {
        Activity settings = confirmationCards();
        host.click(settings.getString(R.string.display_card));
        host.settle();
        host.tap("4279 01** **** 4512");

        Activity card = host.settle();

        assertEquals(CardInfoActivity.class, card.getClass());
        List<String> texts = AppHost.texts(card);
        assertTrue(texts.toString(), texts.contains(card.getString(R.string.display_card_codegen_status))
                && texts.contains(card.getString(R.string.aktiven)));
    }

    /** The bank blocks the display card while the list is open; back on the list, its row shows that. */
    @Test
    public void displayCardRowShowsTheStateTheBankSetMeanwhile() {
        Activity settings = confirmationCards();
        host.click(settings.getString(R.string.display_card));
        Activity list = host.settle();
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Действует"));
        card(CREDIT, 0).state = BankData.CARD_BLOCKED;

        // the list goes to the back and comes to the front again: it reloads the cards
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
        host.backWithFragments(list);

        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("Заблокирована") && !texts.contains("Действует"));
    }

    @Test
    public void scratchCardPasswordThenCardBlocked() {
        Activity settings = confirmationCards();
        host.click(settings.getString(R.string.scratch_card));
        host.settle();
        host.tap("100871");
        List<String> page = AppHost.texts(host.settle());
        assertTrue(page.toString(), page.contains("Если скретч-карта 100871 утеряна или её коды стали известны посторонним, заблокируйте её"));
        CardsApi.ScratchCard scratch = server.data().part(CardsApi.Data.class, CardsApi.Data::new).scratchCards("ivanov").get(1);

        host.click(R.id.block_scratch_code);
        host.settle();
        assertTrue(AppHost.texts(AppHost.dialogRoot(settings)).toString(), AppHost.texts(AppHost.dialogRoot(settings)).contains("Заблокировать код 7?"));
        AppHost.tap(AppHost.dialogRoot(settings), "OK");
        host.settle();
        assertEquals(8, scratch.current);
        AppHost.tap(AppHost.dialogRoot(settings), "OK");
        host.settle();

        host.click(R.id.block_scratch_card);
        host.settle();
        AppHost.tap(AppHost.dialogRoot(settings), "OK");
        host.settle();
        assertTrue(!scratch.active && scratch.blocked != null);
    }
}

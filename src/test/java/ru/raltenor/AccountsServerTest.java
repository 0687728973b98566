package ru.raltenor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.service.RemoteService;
import ru.raltenor.ux.PdfActivity;
import ru.raltenor.ux.ib.AccountDetailsActivity;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.OperListResultActivity;
import ru.raltenor.ux.ib.ShowRequisitesActivity;
import ru.raltenor.ux.ib.debt.DebtActivity;
import ru.raltenor.ux.ib.debt.DebtByAccountActivity;
import ru.raltenor.ux.ib.sms.SmsDetailsActivity;
import ru.raltenor.ux.ib.sms.SmsListActivity;
import ru.raltenor.widget.AvDatePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.raltenor.AppHost.assertShows;

/**
 * Accounts, statements, debt and the SMS history signed in with a password against the bank
 * stand-in (ivanov: a credit card account in debt, a debit card account with an archived card).
 * A device in Moscow, the bank's time; a tall screen, so that a statement's rows are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.WorkQueue.class, DevicePdfRenderer.class, DevicePdfRenderer.Page.class}, qualifiers = "h1200dp")
public class AccountsServerTest {

    private static final String CREDIT = "40817810400000123456";
    private static final String DEBIT = "40817810700000234567";

    private final TimeZone zone = TimeZone.getDefault();
    private BankServer server;
    private AppHost host;
    private Activity menu;

    @Before
    public void login() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        // A fresh process for each test: cached executors hold an earlier test's service (its files dir).
        RemoteService.RequestMethod.executorCache.evictAll();
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        host = new AppHost();
        menu = host.login("ivanov", "secret1");
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The main menu's item with this text. */
    private Activity fromMenu(int item) {
        AppHost.tap(menu.getWindow().getDecorView(), menu.getString(item));
        return host.settle();
    }

    /** My accounts, then the account's details. */
    private Activity openAccount(String account) {
        fromMenu(R.string.moi_scheta);
        host.click(account);
        Activity details = host.settle();
        assertEquals(AccountDetailsActivity.class, details.getClass());
        return details;
    }

    /** The statement of the account for a period in days ago (null: the week up to today that the screen offers). */
    private Activity statement(Activity details, Integer from, Integer to) {
        details.findViewById(R.id.bt_vipiska_po_schetu).performClick();
        Activity select = host.settle();
        if (from != null) {
            pickDate(select, R.id.et_s, from);
            pickDate(select, R.id.et_po, to);
        }
        host.click(select.getString(R.string.poluchit_vipisku));
        Activity result = host.settle();
        assertEquals(OperListResultActivity.class, result.getClass());
        return result;
    }

    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yy"));
    }

    /** Taps the date field, turns its picker's spinners to the day so many days ago and confirms. */
    private void pickDate(Activity screen, int field, int daysAgo) {
        screen.findViewById(field).performClick();
        host.settle();
        View dialog = AppHost.dialogRoot(screen);
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        ((AvDatePicker) dialog.findViewById(R.id.dp_dateTo)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.findViewById(R.id.bt_ok).performClick();
        host.settle();
        assertEquals(daysAgo(daysAgo), ((TextView) screen.findViewById(field)).getText().toString());
    }

    @Test
    public void accountDetailsShowTheBanksBalances() {
        // Changed after login: only the details request tells the app.
        server.data().user("ivanov").account(CREDIT).holds = new BigDecimal("2000.00");
        Activity details = openAccount(CREDIT);
        assertShows(details.getWindow().getDecorView(), "73\u00a0259,45 руб.", "2\u00a0000,00 руб.",
                "100\u00a0000,00 руб.", "24\u00a0740,55 руб.", "1\u00a0237,03 руб.");
    }

    /** Pays 1500 roubles (1% fee) from the debit account to the cable TV, confirmed by password and SMS code. */
    private void payCableTv() {
        Activity confirmation = DocSteps.cableTvConfirmation(host, fromMenu(R.string.plateji), DEBIT);
        DocSteps.bySms(host, server, confirmation);
        assertEquals(BankData.DOC_SIGNED, server.data().documents("ivanov").get(0).status);
    }

    @Test
    public void operationsByPeriodShowTodaysPaymentAndAnEmptyPeriod() {
        payCableTv();
        Activity details = openAccount(DEBIT);
        Activity week = statement(details, null, null);
        // the payment with its fee, the balance after it, and a card purchase of the week
        assertShows(week.getWindow().getDecorView(), "Оплата услуг: Кабельное ТВ «Эфир Плюс»", "-1\u00a0515,00 руб.",
                "126\u00a0935,30 руб.", "METRO MOSKVA RUS");

        Activity empty = statement(details, 400, 390);
        List<String> texts = AppHost.texts(empty);
        assertTrue(texts.toString(), texts.contains(empty.getString(R.string.operacii_otsutstvuyut)));
        assertFalse(texts.toString(), texts.contains("METRO MOSKVA RUS"));
    }

    @Test
    public void operationDetailsOfCardPurchaseAndMemoOrder() {
        Activity list = statement(openAccount(CREDIT), 19, 14);
        // the debt at the period's ends: the purchase after the repayment of 5000
        assertShows(list.getWindow().getDecorView(), list.getString(R.string.vhod_zadoljennost), "17\u00a0278,50 руб.",
                list.getString(R.string.ishod_zadoljennost), "13\u00a0524,10 руб.");
        AppHost.tap(list.getWindow().getDecorView(), "APTEKA ZDOROVYE MOSKVA RUS");
        Activity purchase = host.settle();
        assertEquals(OperDetailsActivity.class, purchase.getClass());
        assertShows(purchase.getWindow().getDecorView(), "Покупка", "4279 01** **** 4512", "1\u00a0245,60 руб.", "Аптеки");

        AppHost.tap(list.getWindow().getDecorView(), "Погашение задолженности по кредитной карте");
        Activity memo = host.settle();
        assertEquals(OperDetailsActivity.class, memo.getClass());
        assertShows(memo.getWindow().getDecorView(), DEBIT, CREDIT, "Иванов Иван Иванович", "5\u00a0000,00");
    }

    @Test
    public void statementPdfOpensInPdfActivity() throws Exception {
        Activity result = statement(openAccount(CREDIT), null, null);
        // the cancelled purchase is dated as the other rows
        assertTrue(AppHost.texts(result).contains(daysAgo(4)));
        shadowOf(result).clickMenuItem(R.id.menu_pdf);
        Activity pdf = host.settle();
        assertEquals(PdfActivity.class, pdf.getClass());
        File file = new File(pdf.getIntent().getStringExtra(PdfActivity.EXTRA_FILE_PATH));
        assertEquals(file.getName(), pdf.getTitle().toString());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("GIPERMARKET SEMEJNYJ MOSKVA RUS")
                && text.trim().endsWith("%%EOF"));
        // its page drawn: dark text on white
        assertFalse(pdf.findViewById(R.id.tv_pdf_error).isShown());
        RecyclerView pages = pdf.findViewById(R.id.rv_pdf_pages);
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue(dark + " dark pixels", dark > 100 && Color.WHITE == page.getPixel(0, 0));
    }

    @Test
    public void requisitesShowCopyAndSend() {
        Activity details = openAccount(DEBIT);
        host.click(R.id.bt_otpravit_rekvizity);
        host.settle();
        AppHost.tap(AppHost.dialogRoot(details), details.getString(R.string.pokazat_rekvizity));
        Activity shown = host.settle();
        assertEquals(ShowRequisitesActivity.class, shown.getClass());
        assertShows(shown.getWindow().getDecorView(), DEBIT, "Иванов Иван Иванович", "044525951", "30101810800000000951",
                shown.getString(R.string.naznachenie_plateja));

        details.findViewById(R.id.bt_otpravit_rekvizity).performClick();
        host.settle();
        AppHost.tap(AppHost.dialogRoot(details), details.getString(R.string.skopirovat_rekvizity));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(DEBIT) && copied.contains("044525951"));

        details.findViewById(R.id.bt_otpravit_rekvizity).performClick();
        host.settle();
        AppHost.tap(AppHost.dialogRoot(details), details.getString(R.string.otpravit_rekvizity));
        Intent sent = shadowOf(details).getNextStartedActivity();
        Intent send = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void debtFromTheMenuAndFromTheCreditAccount() {
        Activity debt = fromMenu(R.string.zadoljennost);
        assertEquals(DebtActivity.class, debt.getClass());
        assertShows(debt.getWindow().getDecorView(), CREDIT, "24\u00a0740,55 руб.", "1\u00a0237,03 руб.", "23,90%");

        openAccount(CREDIT);
        host.click(R.id.bt_tekushaya_zadoljennost);
        Activity byAccount = host.settle();
        assertEquals(DebtByAccountActivity.class, byAccount.getClass());
        assertFalse(AppHost.texts(byAccount).contains(byAccount.getString(R.string.lbl_text_view_debt_not_found)));
        assertShows(byAccount.getWindow().getDecorView(), "24\u00a0740,55 руб.", "1\u00a0237,03 руб.", "23,90%");
        // the interest accrued at 23.9 % since the bill, and the total debt with it
        List<String> texts = AppHost.texts(byAccount);
        String interest = texts.get(texts.indexOf("Начисленные но непогашенные проценты по кредиту") + 1);
        BigDecimal accrued = new BigDecimal(interest.replace(" руб.", "").replace("\u00a0", "").replace(',', '.'));
        assertTrue(interest, accrued.signum() > 0);
        assertShows(byAccount.getWindow().getDecorView(),
                String.format(Locale.forLanguageTag("ru"), "%,.2f руб.", accrued.add(new BigDecimal("24740.55"))));
    }

    @Test
    public void archivedCardsOfAnAccount() {
        Activity details = openAccount(DEBIT);
        host.click(R.id.bt_archivedCards);
        host.settle();
        assertShows(details.getWindow().getDecorView(), "427901******1111", "03/24", "Срок действия истек");
    }

    @Test
    public void lastSmsSmsByPeriodAndAnSmsDetails() {
        Activity notifications = fromMenu(R.string.uvedomleniya);
        host.click(R.id.button_sms_last10);
        Activity last = host.settle();
        assertEquals(SmsListActivity.class, last.getClass());
        String newest = "Karta *4512: pokupka 3611.45 RUR GIPERMARKET SEMEJNYJ MOSKVA RUS. Dostupno 75259.45 RUR";
        assertShows(last.getWindow().getDecorView(), newest, "Доставлено");

        notifications.findViewById(R.id.button_sms_zaperiod).performClick();
        Activity select = host.settle();
        pickDate(select, R.id.et_s, 18);
        pickDate(select, R.id.et_po, 15);
        host.click(R.id.bt_ok);
        Activity period = host.settle();
        String salary = "Schet *4567: zachislenie 62000.00 RUR. Ostatok 143144.10 RUR";
        List<String> texts = AppHost.texts(period);
        assertTrue(texts.toString(), texts.contains(salary) && !texts.contains(newest));
        // each SMS's header tells its own delivery, the last two as the others
        ListView sms = period.findViewById(R.id.lv_sms);
        for (int i = 0; i < sms.getChildCount(); i++) {
            View row = sms.getChildAt(i);
            if (row.findViewById(R.id.tv_dateSend) != null) {
                assertEquals(((TextView) row.findViewById(R.id.tv_dateSend)).getText().toString(),
                        ((TextView) row.findViewById(R.id.tv_dateByStatus)).getText().toString());
            }
        }

        AppHost.tap(period.getWindow().getDecorView(), salary);
        Activity details = host.settle();
        assertEquals(SmsDetailsActivity.class, details.getClass());
        assertShows(details.getWindow().getDecorView(), salary, "79161234567", "Доставлено");
    }

    /** While the next page of the last SMS loads, a tap on its progress row below the last SMS opens nothing. */
    @Test
    public void tapOnTheLoadingRowBelowTheLastSmsOpensNothing() {
        fromMenu(R.string.uvedomleniya);
        host.click(R.id.button_sms_last10);
        Activity last = host.settle();
        ListView sms = last.findViewById(R.id.lv_sms);
        sms.setSelection(sms.getCount() - sms.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View loading = sms.getChildAt(sms.getCount() - sms.getFooterViewsCount() - sms.getFirstVisiblePosition());
        float x = loading.getLeft() + loading.getWidth() / 2f, y = loading.getTop() + 1;
        sms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sms.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(last, host.settle());
    }

    @Test
    public void emptyRequisitesAnswerShowsTheServerError() {
        server.route("POST", "Statement/pay_requisites/1.1", call -> BankServer.Page.html(""));
        Activity details = openAccount(DEBIT);
        host.click(R.id.bt_otpravit_rekvizity);
        host.settle();
        assertShows(AppHost.dialogRoot(details), details.getString(R.string.error_internal_server));
    }

    @Test
    public void refusedStatementPdfShowsOneError() {
        Activity result = statement(openAccount(CREDIT), null, null);
        // The bank has closed the account meanwhile and refuses its statement.
        BankData.User ivanov = server.data().user("ivanov");
        ivanov.accounts.remove(ivanov.account(CREDIT));
        shadowOf(result).clickMenuItem(R.id.menu_pdf);
        host.settle();
        assertEquals(OperListResultActivity.class, host.current().getClass());
        long dialogs = ((FragmentActivity) result).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).count();
        assertEquals(1, dialogs);
        assertShows(AppHost.dialogRoot(result), "Неверный параметр запроса: account");
    }

    @Test
    public void operationDetailsOpenUnderATurkishLocale() {
        Activity list = statement(openAccount(CREDIT), null, null);
        // Upper-casing "card_transaction" by Turkish rules gives a dotted capital I.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AppHost.tap(list.getWindow().getDecorView(), "GIPERMARKET SEMEJNYJ MOSKVA RUS");
            Activity purchase = host.settle();
            assertEquals(OperDetailsActivity.class, purchase.getClass());
            assertShows(purchase.getWindow().getDecorView(), "3\u00a0611,45 руб.");
        } finally {
            Locale.setDefault(locale);
        }
    }
}

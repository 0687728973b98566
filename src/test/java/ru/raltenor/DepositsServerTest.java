package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.dep.DepDetailsActivity;
import ru.raltenor.ux.ib.dep.DepHistoryResultsActivity;
import ru.raltenor.ux.ib.dep.DepTransactionsResultActivity;
import ru.raltenor.ux.ib.dep.DepTypesActivity;
import ru.raltenor.ux.ib.dep.IdepRefuelActivity;
import ru.raltenor.ux.ib.dep.IdepReqActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.raltenor.AppHost.assertShows;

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

    /** Password login, then the main menu item with this text. */
    private Activity openFromMenu(int item, Class<? extends Activity> expected) {
        host = new AppHost();
        Activity screen = host.openFromMenu("ivanov", "secret1", item);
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

    /** Password, then the code the bank sends by SMS: the document is sent. */
    private void confirm(Activity confirmation) {
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        DocSteps.bySms(host, server, confirmation);
    }

    /** The bank's answer shown in a dialog, then its button pressed; returns the dialog's texts. */
    private List<String> dialogAnswered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.bt_succces).performClick();
        return texts;
    }

    private BankData.Account account(String code) {
        return server.data().user("ivanov").account(code);
    }

    @Test
    public void buyingDollarsConvertsBetweenOwnAccountsAndShowsTheOperation() {
        Activity rates = openFromMenu(R.string.konvertaciya, ConversionSelectActivity.class);
        assertShows(AppHost.texts(rates), "USD / RUR", "Купить USD\n82,9000", "Продать EUR\n1,1450");
        host.click("Купить USD\n82,9000");
        Activity form = host.settle();
        ((EditText) form.findViewById(R.id.edit_to)).setText("100");
        host.click("Продолжить");
        Activity confirmation = host.settle();
        // the dollar account's funds after the operation
        List<String> texts = AppHost.texts(confirmation);
        assertEquals(texts.toString(), "2 240,75 $", texts.get(texts.indexOf(form.getString(R.string.dostupno_na_schete_zachislenia_posle_operacii)) + 1)
                .replace('\u00a0', ' '));
        confirm(confirmation);
        assertShows(dialogAnswered(), form.getString(R.string.document_uspeshno_otpravlen));
        Activity details = host.settle();

        assertEquals(OperDetailsActivity.class, details.getClass());
        BankServer.Call call = server.calls("Statement/oper_details/1.0").get(0);
        assertEquals("ib_conv_fix_rate", call.param("src_type"));
        assertEquals(new BigDecimal("2240.75"), account("40817840100000345678").balance());
    }

    /** Picks the account in the form's account widget: its chooser, then back to the form. */
    private void choose(Activity form, int widget, String account) {
        form.findViewById(widget).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), account);
        host.settle();
        host.back(form);
    }

    /** From the deposits' menu item to the table of products, a rate tapped, the form filled and confirmed. */
    private void openDeposit(int menuItem, int table, String rate, int... interestWidgets) {
        shadowOf(host.current()).clickMenuItem(menuItem);
        Activity types = host.settle();
        assertEquals(DepTypesActivity.class, types.getClass());
        AppHost.tap(types.findViewById(table), rate);
        Activity form = host.settle();
        assertEquals(IdepReqActivity.class, form.getClass());
        choose(form, R.id.account1, "40817810700000234567");
        String[] interest = {"40817810200000456789", "40817840100000345678"};
        for (int i = 0; i < interestWidgets.length; i++) {
            choose(form, interestWidgets[i], interest[i]);
        }
        form.findViewById(R.id.btn1).performClick();
        assertEquals("Сумма списания пуста", ((TextView) form.findViewById(R.id.textView_error)).getText().toString());
        ((EditText) form.findViewById(R.id.edit1)).setText("50000");
        form.findViewById(R.id.btn1).performClick();
        confirmedBackToDeposits(host.settle());
    }

    @Test
    public void openingSingleAndMultiCurrencyDepositsFromTheProducts() {
        openFromMenu(R.string.vklady, DepsActivity.class);

        openDeposit(R.id.menu_deps_bazoviy_ezhemesiachno, R.id.fl_depTypes1, "14,50", R.id.account2rur);
        openDeposit(R.id.menu_deps_multivalutniy_v_kontse, R.id.fl_depTypes2, "12,50", R.id.account2rur, R.id.account2usd);

        assertShows(AppHost.texts(host.current()), "ИД-2026/007001", "МД-2026/000502", "50 000,00 руб.");
        assertEquals(new BigDecimal("28450.30"), account("40817810700000234567").balance());
    }

    /** From the deposits list: the deposit's actions page, then the action's button. */
    private Activity depositAction(String contract, int button) {
        host.click(contract);
        Activity details = host.settle();
        assertEquals(DepDetailsActivity.class, details.getClass());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        host.click(button);
        return host.settle();
    }

    private List<String> confirmedBackToDeposits(Activity confirmation) {
        confirm(confirmation);
        dialogAnswered();
        assertEquals(BankData.DOC_SIGNED, server.data().documents("ivanov").get(server.data().documents("ivanov").size() - 1).status);
        Activity deps = host.settle();
        assertEquals(DepsActivity.class, deps.getClass());
        return AppHost.texts(deps);
    }

    @Test
    public void topUpCloseEarlyAndConvertInsideMultiCurrencyDeposit() {
        openFromMenu(R.string.vklady, DepsActivity.class);

        Activity refuel = depositAction("МД-2026/000318", R.id.button_PopolnitVklad);
        assertEquals(IdepRefuelActivity.class, refuel.getClass());
        assertFalse(AppHost.texts(refuel).contains("Ошибка"));
        choose(refuel, R.id.account1, "40817810700000234567");
        ((EditText) refuel.findViewById(R.id.edit1)).setText("10000");
        refuel.findViewById(R.id.btn1).performClick();
        assertShows(confirmedBackToDeposits(host.settle()), "60 000,00 руб.");

        BigDecimal returned = account("40817810200000456789").balance();
        List<String> left = confirmedBackToDeposits(depositAction("ИД-2026/001245", R.id.button_OtmenitVklad));
        assertFalse(left.toString(), left.contains("ИД-2026/001245"));
        // the sum less the interest paid beyond the demand rate
        BigDecimal back = account("40817810200000456789").balance().subtract(returned);
        assertTrue(back.toString(), back.compareTo(new BigDecimal("380000")) > 0 && back.compareTo(new BigDecimal("400000")) < 0);

        depositAction("МД-2026/000318", R.id.button_Konvertaciya);
        host.click("Купить USD\n82,9000");
        Activity form = host.settle();
        ((EditText) form.findViewById(R.id.edit_to)).setText("100");
        host.click("Продолжить");
        assertShows(confirmedBackToDeposits(host.settle()), "600,00 $", "51 710,00 руб.");
    }

    @Test
    public void conversionAboveTheFundsIsRefusedWithTheBanksMessage() {
        openFromMenu(R.string.konvertaciya, ConversionSelectActivity.class);
        host.click("Купить USD\n82,9000");
        Activity form = host.settle();
        ((EditText) form.findViewById(R.id.edit_to)).setText("10000");
        host.click("Продолжить");
        host.settle();

        String error = ((TextView) form.findViewById(R.id.textView_error)).getText().toString();
        assertTrue(error, error.contains("Недостаточно средств на счете"));
        assertTrue(server.data().documents("ivanov").isEmpty());
    }
}

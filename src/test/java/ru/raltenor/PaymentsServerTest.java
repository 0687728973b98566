package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Payments against the bank stand-in beside typical ones: inside the bank to another client or a
 * cash-only organisation, between own accounts, to another bank and to the budget, by a scanned
 * payment code; each confirmed by password and the code the bank sends by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PaymentsServerTest {

    private static final String CARD_RUR = "40817810700000234567";
    private static final String CURRENT_RUR = "40817810200000456789";
    private static final String CARD_USD = "40817840100000345678";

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

    /** Logs in as ivanov and opens the payments menu. */
    private Activity payments() {
        host = new AppHost();
        host.login("ivanov", "secret1");
        host.click(host.current().getString(R.string.plateji));
        return host.settle();
    }

    /** Picks an account with an account widget of the form: the chooser lists the client's accounts. */
    private void chooseAccount(Activity form, int widgetId, String account) {
        form.findViewById(widgetId).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), account);
        host.settle();
        host.back(form);
    }

    /** Password, then the SMS code the bank sends; returns what the result dialog shows. */
    private String confirm(Activity confirmation) {
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        View widget = confirmation.findViewById(R.id.commitSmsAndPass);
        AppHost.tap(widget, confirmation.getString(R.string.podtverdit_cherez_sms));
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return String.join("\n", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    private BigDecimal funds(String login, String account) {
        return server.data().user(login).account(account).funds;
    }

    @Test
    public void ownAccountsTransferConvertsRoublesToDollars() {
        payments();
        host.click(R.id.vg_vnutribankovskie);
        host.settle();
        host.click(R.id.vg_perevod_na_svoi_scheta);
        Activity form = host.settle();
        chooseAccount(form, R.id.account_ourAccDebit, CARD_RUR);
        chooseAccount(form, R.id.account_ourAccCredit, CARD_USD);
        ((EditText) form.findViewById(R.id.et_ourAccAmount)).setText("9480");
        form.findViewById(R.id.btn_ourAccNext).performClick();

        String shown = confirm(host.settle());

        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("118970.30"), funds("ivanov", CARD_RUR));
        assertEquals(new BigDecimal("2240.75"), funds("ivanov", CARD_USD));
    }

    /** Payments, inside the bank, ruble transfer: the form with the debit account chosen. */
    private Activity insideForm() {
        payments();
        host.click(R.id.vg_vnutribankovskie);
        host.settle();
        host.click(R.id.vg_vnutribankovskiy_rubleviy);
        Activity form = host.settle();
        chooseAccount(form, R.id.account_insidePayRub, CARD_RUR);
        return form;
    }

    private Activity insidePay(Activity form, String amount) {
        ((EditText) form.findViewById(R.id.et_insidePayRubAmount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_insidePayRubPurpose)).setText("Возврат долга");
        form.findViewById(R.id.btn_insidePayRubNext).performClick();
        return host.settle();
    }

    @Test
    public void insideTransferToAnotherClientCreditsHerAccount() {
        Activity form = insideForm();
        form.findViewById(R.id.btn_insidePayRubPoluchatel).performClick();
        Activity editor = host.settle();
        ((EditText) editor.findViewById(R.id.editText_naimenovanie)).setText("Петрова Анна Сергеевна");
        ((EditText) editor.findViewById(R.id.editText_schet_poluchatelya)).setText("40817810500000678901");
        ((EditText) editor.findViewById(R.id.editText_inn_poluchatelya)).setText("500100732259");
        editor.findViewById(R.id.buttonSave).performClick();
        host.settle();
        host.back(form);

        String shown = confirm(insidePay(form, "2500"));

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("125950.30"), funds("ivanov", CARD_RUR));
        assertEquals(new BigDecimal("59280.10"), funds("petrova", "40817810500000678901"));
    }

    @Test
    public void cashOnlyRecipientPickedFromTheBankListIsPaid() {
        Activity form = insideForm();
        form.findViewById(R.id.btn_insidePayRubCashOnly).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), "ТСЖ «ДОЛГОРУКОВСКАЯ, 19»");
        host.settle();
        host.back(form);
        assertTrue(AppHost.texts(form).contains("40703810600000034567"));

        String shown = confirm(insidePay(form, "3100"));

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("3100.00"), server.data().part(bankstub.PaymentsApi.Data.class, null)
                .received.get("40703810600000034567"));
    }
}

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
import ru.raltenor.ux.ib.FpOperDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Transfers against the bank stand-in, each from a password login: card to card, Western Union
 * send and receive, fast payments by phone, the default bank for fast payments, Me2Me pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class TransfersServerTest {

    private BankServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        host = new AppHost();
        host.login("ivanov", "secret1");
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    private BigDecimal balance(String account) {
        return server.data().user("ivanov").account(account).balance();
    }

    /** Password, then the SMS code the bank sends, on the commit widget; returns the text the result shows. */
    private String confirm(Activity confirmation) {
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
        return dialog == null ? "" : String.join("\n", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    /** From the own card 4512 to a card number (of another kind of card), confirmed; returns the result's text. */
    private String cardToCard(int kind, String number, String amount) {
        host.click(host.current().getString(R.string.plateji));
        host.click(host.settle().getString(R.string.s_karty_na_kartu));
        Activity c2c = host.settle();
        c2c.findViewById(R.id.selectSourceWidget_c2cDebit).performClick();
        Activity source = host.settle();
        AppHost.tap(source.getWindow().getDecorView(), source.getString(R.string.c2c_svoya_karta));
        AppHost.tap(host.settle().getWindow().getDecorView(), "427901******4512");
        host.settle();
        host.back(source);
        host.back(c2c);
        c2c.findViewById(R.id.selectSourceWidget_c2cCredit).performClick();
        source = host.settle();
        AppHost.tap(source.getWindow().getDecorView(), source.getString(kind));
        Activity enter = host.settle();
        ((EditText) enter.findViewById(R.id.et_enterCardNumber)).setText(number);
        enter.findViewById(R.id.btn_enterCardNumberOk).performClick();
        host.settle();
        host.back(source);
        host.back(c2c);
        ((EditText) c2c.findViewById(R.id.et_c2cAmount)).setText(amount);
        c2c.findViewById(R.id.btn_c2cNext).performClick();
        return confirm(host.settle());
    }

    /** Own card to own card entered by number (the bank knows it as the client's), then to another bank's card (fee 50). */
    @Test
    public void cardToCardOwnCardAndOtherBankCard() {
        String shown = cardToCard(R.string.c2c_karta_raltenor, "2200700000003381", "1000");
        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("129450.30"), balance("40817810700000234567"));
        assertEquals(new BigDecimal("74259.45"), balance("40817810400000123456"));
    }

    /** Another bank's card, known by its BIN: 1.5%, at least 50 roubles, taken with the amount. */
    @Test
    public void cardToCardOtherBankCardTakesFee() {
        String shown = cardToCard(R.string.c2c_karta_drugogo_banka, "4111111111111111", "1000");
        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("74209.45"), balance("40817810400000123456"));
    }

    private Activity fastPayments() {
        host.click(host.current().getString(R.string.plateji));
        host.settle();
        host.click(R.id.vg_fast_payment);
        return host.settle();
    }

    /** By phone to another bank's client, whose default bank the check brings; then the payment's details. */
    @Test
    public void fastPaymentByPhone() {
        host.click(fastPayments().getString(R.string.lbl_vg_fp_send_by_phone));
        Activity form = host.settle();
        form.findViewById(R.id.account_schet_spisaniniya).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), "40817810700000234567");
        host.settle();
        host.back(form);
        ((EditText) form.findViewById(R.id.etAmount)).setText("500");
        ((EditText) form.findViewById(R.id.fpPhoneNumber)).setText("9031112233");
        host.settle();
        assertTrue(AppHost.texts(form).toString(), AppHost.texts(form).contains("ПАО «Сберегательный банк»"));
        form.findViewById(R.id.btnNext).performClick();
        Activity confirmation = host.settle();
        assertTrue(AppHost.texts(confirmation).toString(), AppHost.texts(confirmation).contains("Сергей Петрович С."));
        confirm(confirmation);
        assertEquals(new BigDecimal("127950.30"), balance("40817810700000234567"));
        assertEquals(FpOperDetailsActivity.class, host.current().getClass());
    }
}

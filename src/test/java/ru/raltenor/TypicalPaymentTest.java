package ru.raltenor;

import android.app.Activity;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.Seed;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A typical payment against the bank stand-in: payments menu, category and receiver of the chosen
 * region, the receiver's form, the prepared document with its fee, confirmation by password and
 * the code the bank sends by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class TypicalPaymentTest {

    private static final String ACCOUNT = "40817810700000234567";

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

    /** Logs in, pays 1500 roubles to the cable TV receiver (1% fee) and stops at the confirmation. */
    private Activity preparePayment() {
        host = new AppHost();
        Activity pay = host.openFromMenu("ivanov", "secret1", R.string.plateji);
        assertTrue(AppHost.texts(pay).toString(), AppHost.texts(pay).containsAll(Arrays.asList(pay.getString(R.string.tipovie_plateji),
                pay.getString(R.string.lbl_vg_vnutribankovskie), pay.getString(R.string.s_karty_na_kartu))));
        Activity confirmation = DocSteps.cableTvConfirmation(host, pay, ACCOUNT);
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        // total to debit: the amount and the receiver's 1% fee, grouped with a no-break space
        assertTrue(AppHost.texts(confirmation).contains("1\u00a0515,00 руб."));
        return confirmation;
    }

    /** Password step, then the SMS the bank sends; returns the code it carries. */
    private String passwordAndSms(Activity confirmation) {
        DocSteps.password(host, confirmation.findViewById(R.id.commitSmsAndPass), "secret1");
        return DocSteps.smsCode(server, "ivanov");
    }

    private String send(Activity confirmation, String code) {
        DocSteps.enter(host, confirmation.findViewById(R.id.commitSmsAndPass), code);
        return AppHost.dialogText();
    }

    private BigDecimal balance() {
        return server.data().user("ivanov").account(ACCOUNT).balance();
    }

    @Test
    public void paymentConfirmedWithSmsCodeDebitsAmountAndFee() {
        Activity confirmation = preparePayment();
        String code = passwordAndSms(confirmation);

        String shown = send(confirmation, code);

        assertTrue(shown, shown.contains(confirmation.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("126935.30"), balance());
        assertEquals(BankData.DOC_SIGNED, server.data().documents("ivanov").get(0).status);
    }

    /** A receiver whose form asks for no fields: the amount and account alone go on to the confirmation. */
    @Test
    public void receiverWithoutFieldsGoesOnToConfirmation() {
        Seed.receiver(server.data(), 203, "Телеканал «Открытый»", 1, 30000, true, null, null, 2, new int[]{77}, new int[0], Seed.BOOKS_CHANGED);
        host = new AppHost();
        Activity pay = host.openFromMenu("ivanov", "secret1", R.string.plateji);
        Activity form = DocSteps.receiverForm(host, pay, "Телеканал «Открытый»", ACCOUNT);
        ((EditText) form.findViewById(R.id.et_typePayAmount)).setText("500");
        AppHost.tap(form.getWindow().getDecorView(), form.getString(R.string.prodoljit));

        assertEquals(ConfirmationActivity.class, host.settle().getClass());
    }

    @Test
    public void wrongSmsCodeShowsBankErrorAndDebitsNothing() {
        Activity confirmation = preparePayment();
        String code = passwordAndSms(confirmation);
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);

        String shown = send(confirmation, wrong);

        assertTrue(shown, shown.contains(confirmation.getResources()
                .getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, 2, 2)));
        assertEquals(new BigDecimal("128450.30"), balance());
        assertEquals(BankData.DOC_NEW, server.data().documents("ivanov").get(0).status);
    }
}

package ru.raltenor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.CardsApi;
import bankstub.DocApi;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.CommitPaySystemActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A typical payment confirmed by each confirmation widget the app has, against the bank stand-in,
 * the client's confirmation method set in the stand-in's data: SMS code only, OTP code card,
 * scratch card, display card by challenge (HTTP) and by SMS, QR confirmed by the bank's other
 * channel, the payment system's page, and none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class ConfirmationMethodsTest {

    static final String ACCOUNT = "40817810700000234567";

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

    /** Logs in as ivanov and opens the payments screen. */
    static Activity openPayments(AppHost host) {
        return host.openFromMenu("ivanov", "secret1", R.string.plateji);
    }

    /** From the payments screen, fills a 1500 rouble payment for cable TV; returns the confirmation screen. */
    static Activity preparePayment(AppHost host, Activity pay) {
        Activity confirmation = DocSteps.cableTvConfirmation(host, pay, ACCOUNT);
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        return confirmation;
    }

    private View widget(String method, int id) {
        DocApi.setAuthMethod(server.data(), "ivanov", method);
        host = new AppHost();
        return preparePayment(host, openPayments(host)).findViewById(id);
    }

    /** Activates a code widget and says it is ready; returns its header text. */
    private String ready(View widget) {
        widget.findViewById(R.id.button_activateWidget).performClick();
        host.settle();
        widget.findViewById(R.id.button_ready).performClick();
        host.settle();
        return ((android.widget.TextView) widget.findViewById(R.id.tv_head)).getText().toString();
    }

    private static String number(String text, String after) {
        Matcher m = Pattern.compile(after + "\\D*(\\d+)").matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    private String lastSms() {
        List<BankData.Sms> sms = server.data().smsSent("ivanov");
        return sms.get(sms.size() - 1).text;
    }

    private DocApi.Devices devices() {
        return DocApi.devices(server.data(), "ivanov");
    }

    /** ivanov's active scratch card, whose passwords confirm OTP and scratch codes. */
    private CardsApi.ScratchCard scratch() {
        return server.data().part(CardsApi.Data.class, CardsApi.Data::new).scratchCards("ivanov").get(1);
    }

    /** The success dialog is shown and the document is signed. */
    private void assertPaid() {
        String shown = AppHost.dialogText("no dialog");
        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(BankData.DOC_SIGNED, server.data().documents("ivanov").get(0).status);
    }

    @Test
    public void smsCodeOnly() {
        View widget = widget("SMS_OR_OTP", R.id.commitSms);
        ready(widget);
        ((EditText) widget.findViewById(R.id.editText_code)).setText(number(lastSms(), "KOD PODTVERZDENIA"));
        widget.findViewById(R.id.button_ready).performClick();
        host.settle();
        assertPaid();
    }

    @Test
    public void otpCodeCard() {
        View widget = widget("OTP", R.id.commitOtp);
        String head = ready(widget);
        assertEquals("7", number(head, "паролем"));
        DocSteps.enter(host, widget, scratch().passwords.get(6));
        assertPaid();
        assertEquals(8, scratch().current);
    }

    @Test
    public void wrongOtpCodeShowsAttemptsLeft() {
        View widget = widget("OTP", R.id.commitOtp);
        String head = ready(widget);
        String code = scratch().passwords.get(Integer.parseInt(number(head, "паролем")) - 1);
        DocSteps.enter(host, widget, code.equals("000000") ? "111111" : "000000");
        String shown = AppHost.dialogText("no dialog");
        assertTrue(shown, shown.contains(host.current().getResources()
                .getQuantityString(R.plurals.neverno_vveden_kod_podtverjdenia, 2, 2)));
        assertEquals(BankData.DOC_NEW, server.data().documents("ivanov").get(0).status);
    }

    @Test
    public void scratchCard() {
        View widget = widget("SCRETCH", R.id.commitScretch);
        String head = ready(widget);
        assertEquals("7", number(head, "паролем"));
        DocSteps.enter(host, widget, scratch().passwords.get(6));
        assertPaid();
    }

    @Test
    public void displayCardByChallenge() {
        View widget = widget("DC_VIA_HTTP", R.id.commitDcViaHttpWidget);
        widget.findViewById(R.id.button_activateWidget).performClick();
        host.settle();
        android.widget.TextView head = widget.findViewById(R.id.tv_head);
        // the client's display card
        assertTrue(head.getText().toString(), head.getText().toString().contains("427901******4512"));
        widget.findViewById(R.id.button_ready).performClick();
        host.settle();
        DocSteps.enter(host, widget, devices().displayAnswer(number(head.getText().toString(), "кода")));
        assertPaid();
    }

    @Test
    public void displayCardBySms() {
        View widget = widget("DC_VIA_SMS", R.id.commitDcViaSmsWidget);
        ready(widget);
        DocSteps.enter(host, widget, devices().displayAnswer(number(lastSms(), "DISPLEEM")));
        assertPaid();
    }

    @Test
    public void qrConfirmedByBank() {
        View widget = widget("QR", R.id.commitQr);
        widget.findViewById(R.id.button_activateWidget).performClick();
        host.settle();
        String pk = server.calls("Doc/qr_show/1.0").get(0).param("pk");
        assertTrue(DocApi.confirmQr(server.data(), pk, true));
        // the widget asks the bank every two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.settle();
        assertPaid();
    }

    @Test
    public void paymentSystemPage() throws Exception {
        View widget = widget("PAY_SYSTEM", R.id.commitPaySystem);
        Activity confirmation = host.current();
        widget.findViewById(R.id.button_ok).performClick();
        Activity page = host.settle();
        assertEquals(CommitPaySystemActivity.class, page.getClass());
        sendPage(page.findViewById(R.id.webView));
        host.settle();
        host.back(confirmation);
        assertPaid();
    }

    /** Sends the payment system page's form, as the browser would; it leads to the app's return address. */
    static void sendPage(WebView web) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(new byte[0]);
        }
        String location = post.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    /** A payment whose page the client leaves is not shown as paid by the result an earlier payment's page saved. */
    @Test
    public void paymentSystemPageLeftAfterAnEarlierPayment() {
        View widget = widget("PAY_SYSTEM", R.id.commitPaySystem);
        Activity confirmation = host.current();
        RaltenorContract.AdditionData.putString(confirmation, String.valueOf(R.id.commitPaySystem),
                "raltenor-mobile://?responseCode=1&srcId=1&srcType=www_card_pay");
        widget.findViewById(R.id.button_ok).performClick();
        host.settle().onBackPressed();
        host.back(confirmation);
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void none() {
        View widget = widget("NONE", R.id.commitNoneAuth);
        widget.findViewById(R.id.button_commit).performClick();
        host.settle();
        assertPaid();
    }
}

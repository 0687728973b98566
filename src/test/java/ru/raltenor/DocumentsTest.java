package ru.raltenor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.DocApi;
import bankstub.HistoryApi;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client's documents against the bank stand-in: the details shown after a payment, the
 * payment history (last ten, by period) with a document's details, templates (open one and pay,
 * save as, rename, delete), and the SMS + password confirmation's own paths: the code filled in
 * from the bank's SMS, a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DocumentsTest {

    private final TimeZone zone = TimeZone.getDefault();
    private BankServer server;
    private AppHost host;
    private Activity pay;

    @Before
    public void startServer() throws Exception {
        // The phone keeps the bank's time, so "today" is the same date for both after 21:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        host = new AppHost();
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Pays for cable TV, confirmed with no code (the client's method NONE); returns the dialog's texts. */
    private String payWithoutCode() {
        DocApi.setAuthMethod(server.data(), "ivanov", "NONE");
        pay = ConfirmationMethodsTest.openPayments(host);
        Activity confirmation = ConfirmationMethodsTest.preparePayment(host, pay);
        confirmation.findViewById(R.id.commitNoneAuth).findViewById(R.id.button_commit).performClick();
        host.settle();
        return AppHost.dialogText("");
    }

    @Test
    public void detailsShownAfterPayment() {
        payWithoutCode();
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        Activity details = host.settle();
        assertEquals(OperDetailsActivity.class, details.getClass());
        List<String> texts = AppHost.texts(details);
        assertTrue(texts.toString(), texts.contains("Кабельное ТВ «Эфир Плюс»"));
        assertEquals("www_card_pay", server.calls("Statement/oper_details/1.0").get(0).param("src_type"));
    }

    @Test
    public void historyListsPaymentAndOpensItsDetails() {
        payWithoutCode();
        shadowOf(pay).clickMenuItem(R.id.menu_pay_poslednie10);
        Activity history = host.settle();
        List<String> texts = AppHost.texts(history);
        assertTrue(texts.toString(), texts.contains("Подписан"));
        AppHost.tap(history.getWindow().getDecorView(), "Подписан");
        Activity details = host.settle();
        assertEquals(OperDetailsActivity.class, details.getClass());
        String shown = String.join("\n", AppHost.texts(details));
        assertTrue(shown, shown.contains("Кабельное ТВ «Эфир Плюс»") && shown.contains("12-34567/2025"));
    }

    @Test
    public void historyByPeriod() {
        payWithoutCode();
        shadowOf(pay).clickMenuItem(R.id.menu_pay_za_period);
        Activity period = host.settle();
        AppHost.tap(period.getWindow().getDecorView(), period.getString(R.string.prodoljit));
        Activity history = host.settle();
        assertTrue(AppHost.texts(history).toString(), AppHost.texts(history).contains("Подписан"));
        BankServer.Call call = server.calls("Doc/history/3.0").get(0);
        assertEquals(call.toString(), null, call.param("show_last"));
        assertTrue(call.toString(), call.param("date_from").matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
    }

    /** Types the name into the template name prompt and saves. */
    private void nameTemplate(Activity form, String name) {
        View prompt = AppHost.dialogRoot(form);
        ((EditText) find(prompt, EditText.class)).setText(name);
        AppHost.tap(prompt, form.getString(R.string.sohranit));
        host.settle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void paymentSavedAsTemplateFromItsForm() {
        Activity form = DocSteps.cableTvForm(host, ConfirmationMethodsTest.openPayments(host), ConfirmationMethodsTest.ACCOUNT);
        shadowOf(form).clickMenuItem(R.id.menu_pay_oper_shablon_sohranit_kak);
        host.settle();
        nameTemplate(form, "ТВ, договор 2025");
        List<HistoryApi.Pattern> patterns = HistoryApi.patterns(server.data()).list;
        assertEquals(2, patterns.size());
        assertEquals("ТВ, договор 2025", patterns.get(1).label);
        assertEquals("12-34567/2025", ((java.util.Map<?, ?>) ((List<?>) patterns.get(1).doc.get("payProps")).get(0)).get("value"));
    }

    @Test
    public void templateRenamedAndDeleted() {
        pay = ConfirmationMethodsTest.openPayments(host);
        host.click(pay.getString(R.string.shabloni));
        AppHost.tap(host.settle().getWindow().getDecorView(), "Кабельное ТВ дома");
        Activity form = host.settle();
        shadowOf(form).clickMenuItem(R.id.menu_pay_oper_shablon_sohranit);
        host.settle();
        nameTemplate(form, "ТВ на даче");
        assertEquals("ТВ на даче", HistoryApi.patterns(server.data()).list.get(0).label);
        shadowOf(form).clickMenuItem(R.id.menu_pay_oper_shablon_udalit);
        host.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        host.settle();
        assertTrue(HistoryApi.patterns(server.data()).list.isEmpty());
    }

    @Test
    public void templateOpensIntoFormAndPays() {
        DocApi.setAuthMethod(server.data(), "ivanov", "NONE");
        pay = ConfirmationMethodsTest.openPayments(host);
        host.click(pay.getString(R.string.shabloni));
        Activity patterns = host.settle();
        AppHost.tap(patterns.getWindow().getDecorView(), "Кабельное ТВ дома");
        Activity form = host.settle();
        AppHost.tap(form.getWindow().getDecorView(), form.getString(R.string.prodoljit));
        Activity confirmation = host.settle();
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        confirmation.findViewById(R.id.commitNoneAuth).findViewById(R.id.button_commit).performClick();
        host.settle();
        assertTrue(AppHost.dialogText("").contains(confirmation.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(5, HistoryApi.patterns(server.data()).list.get(0).usages);
    }

    /** SMS + password: the password step, then the SMS the bank sends; returns the widget. */
    private View passwordAndSms(String password) {
        Activity confirmation = ConfirmationMethodsTest.preparePayment(host, ConfirmationMethodsTest.openPayments(host));
        View widget = confirmation.findViewById(R.id.commitSmsAndPass);
        DocSteps.password(host, widget, password);
        return widget;
    }

    @Test
    public void smsCodeFillsItselfFromBankSms() {
        View widget = passwordAndSms("secret1");
        List<BankData.Sms> sms = server.data().smsSent("ivanov");
        BankData.Sms last = sms.get(sms.size() - 1);
        // the phone receives the bank's SMS
        android.content.Intent received = new android.content.Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[]{deliverPdu(last.phone, last.text)});
        received.putExtra("format", "3gpp");
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(received);
        host.settle();
        String code = ((EditText) widget.findViewById(R.id.editText_code)).getText().toString();
        assertTrue(code + " in " + last.text, code.length() == 6 && last.text.contains("PODTVERZDENIA " + code));
        widget.findViewById(R.id.button_commit).performClick();
        host.settle();
        assertTrue(AppHost.dialogText(""), AppHost.dialogText("").contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
    }

    @Test
    public void wrongPasswordShowsAttemptsLeft() {
        View widget = passwordAndSms("secret2");
        String shown = AppHost.dialogText("");
        assertTrue(shown, shown.contains(widget.getResources().getQuantityString(R.plurals.neverno_vveden_parol, 2, 2)));
        assertTrue(server.data().smsSent("ivanov").isEmpty());
    }

    /** A GSM SMS-DELIVER PDU in the 7-bit alphabet, as the phone's radio hands it over. */
    private static byte[] deliverPdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00); // no service centre
        out.write(0x04); // SMS-DELIVER
        out.write(digits.length());
        out.write(0x91); // international number
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00); // protocol
        out.write(0x00); // 7-bit alphabet
        out.writeBytes(new byte[]{0x62, 0x21, 0x41, 0x51, 0x40, 0x00, 0x21}); // service centre time
        out.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) out.write(acc & 0xff);
        return out.toByteArray();
    }
}

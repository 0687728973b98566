package ru.raltenor;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankstub.BankData;
import bankstub.BankServer;

import static org.junit.Assert.assertTrue;

/**
 * Steps of a document that several tests take: the typical payment for cable TV up to its
 * confirmation, and the confirmation on ConfirmationActivity's commit widget by password, then
 * the code the bank sends by SMS.
 */
final class DocSteps {

    private DocSteps() {
    }

    /** From the payments screen to the cable TV receiver's form (region Moscow), 1500 roubles from the account; returns the form. */
    static Activity cableTvForm(AppHost host, Activity pay, String account) {
        Activity form = receiverForm(host, pay, "Кабельное ТВ «Эфир Плюс»", account);
        ((EditText) form.findViewById(R.id.ll_content).findViewById(R.id.et_prop)).setText("12-34567/2025");
        ((EditText) form.findViewById(R.id.et_typePayAmount)).setText("1500");
        return form;
    }

    /** From the payments screen to a receiver's form under Moscow's "Интернет и телевидение", paid from the account; returns the form. */
    static Activity receiverForm(AppHost host, Activity pay, String receiver, String account) {
        host.click(pay.getString(R.string.tipovie_plateji));
        Activity categories = host.settle();
        AppHost.tap(AppHost.dialogRoot(categories), "Москва");
        host.settle();
        AppHost.tap(categories.getWindow().getDecorView(), "Интернет и телевидение");
        AppHost.tap(host.settle().getWindow().getDecorView(), receiver);
        Activity form = host.settle();
        form.findViewById(R.id.account1).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), account);
        host.settle();
        // The chooser has finished: the form comes back to the front, as on a device.
        host.back(form);
        return form;
    }

    /** The cable TV form filled and sent on; returns the screen after (the confirmation). */
    static Activity cableTvConfirmation(AppHost host, Activity pay, String account) {
        Activity form = cableTvForm(host, pay, account);
        AppHost.tap(form.getWindow().getDecorView(), form.getString(R.string.prodoljit));
        return host.settle();
    }

    /** The password step: "Confirm by SMS" tapped, the password entered and committed. */
    static void password(AppHost host, View widget, String password) {
        AppHost.tap(widget, widget.getContext().getString(R.string.podtverdit_cherez_sms));
        host.settle();
        enter(host, widget, password);
    }

    /** Enters a code (or the password) in the widget and commits it. */
    static void enter(AppHost host, View widget, String code) {
        ((EditText) widget.findViewById(R.id.editText_code)).setText(code);
        widget.findViewById(R.id.button_commit).performClick();
        host.settle();
    }

    /** The confirmation code in the last SMS the bank sent the client. */
    static String smsCode(BankServer server, String login) {
        List<BankData.Sms> sms = server.data().smsSent(login);
        Matcher code = Pattern.compile("KOD PODTVERZDENIA (\\d{6})").matcher(sms.get(sms.size() - 1).text);
        assertTrue(code.find());
        return code.group(1);
    }

    /** Password, then the code the bank sends by SMS: the document is sent. */
    static void bySms(AppHost host, BankServer server, View widget, String login, String password) {
        password(host, widget, password);
        enter(host, widget, smsCode(server, login));
    }

    /** ivanov's password and SMS code on the confirmation screen's commit widget. */
    static void bySms(AppHost host, BankServer server, Activity confirmation) {
        bySms(host, server, confirmation.findViewById(R.id.commitSmsAndPass), "ivanov", "secret1");
    }
}

package ru.raltenor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bankstub.BankServer;
import bankstub.FastPayApi;
import bankstub.WesternApi;
import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.io.resp.FeatureToggleItem;
import ru.raltenor.ux.ib.FpOperDetailsActivity;
import ru.raltenor.ux.ib.me2me.DeepLinkActivity;
import ru.raltenor.ux.ib.me2me.Me2MePaymentActivity;
import ru.raltenor.ux.ib.me2me.Me2MeSettingsActivity;
import ru.raltenor.ux.ib.me2me.Me2MeTransferActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.receive.view.WesternUnionReceiveViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.raltenor.ib.helper.FlutterEngineInitializerKt.DEFAULT_FLUTTER_ENGINE_ID;

/**
 * Transfers against the bank stand-in, each from a password login: card to card, Western Union
 * send and receive, fast payments by phone, the default bank for fast payments, Me2Me pages.
 * The Western Union send reads its MTCN from the operation's details, which the documents area serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class TransfersServerTest {

    private BankServer server;
    private AppHost host;
    private Activity menu;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        host = new AppHost();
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
        // (the fast-payment flow taps it by itself)
        if (AppHost.texts(widget).contains(confirmation.getString(R.string.podtverdit_cherez_sms))) {
            AppHost.tap(widget, confirmation.getString(R.string.podtverdit_cherez_sms));
            host.settle();
        }
        DocSteps.enter(host, widget, "secret1");
        DocSteps.enter(host, widget, DocSteps.smsCode(server, "ivanov"));
        return AppHost.dialogText("");
    }

    /** Presses the button of the latest dialog. */
    private void pressOk() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.tap(root, host.current().getString(R.string.ok));
        host.settle();
    }

    /** From the own card 4512 to a card number (of another kind of card), confirmed; returns the result's text. */
    private String cardToCard(int kind, String number, String amount) {
        host.click(host.openFromMenu("ivanov", "secret1", R.string.plateji).getString(R.string.s_karty_na_kartu));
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

    /** Another bank's card, known by its BIN: 1.5%, at least 50 roubles, taken with the amount; then its details. */
    @Test
    public void cardToCardOtherBankCardTakesFee() {
        String shown = cardToCard(R.string.c2c_karta_drugogo_banka, "4111111111111111", "1000");
        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("74209.45"), balance("40817810400000123456"));
        pressOk();
        String details = String.join("\n", AppHost.texts(host.settle())).replace('\u00a0', ' ');
        assertTrue(details, details.contains("4279 01** **** 4512\nЗачисление\n4111 11** **** 1111\nСумма\n1 000,00 руб."));
    }

    /** The fast-payments menu, opened from the main menu (logged in on first use). */
    private Activity fastPayments() {
        if (menu == null) menu = host.login("ivanov", "secret1");
        AppHost.tap(menu.getWindow().getDecorView(), menu.getString(R.string.plateji));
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

    /** This bank made the default one for fast payments (through fp/*), then fast payments turned off. */
    @Test
    public void defaultBankSetAndTurnedOff() {
        host.click(fastPayments().getString(R.string.lbl_vg_fp_default_bank));
        Activity form = host.settle();
        form.findViewById(R.id.llFpMainBank).performClick();
        form.findViewById(R.id.btNext).performClick();
        Activity confirmation = host.settle();
        // the fast-payment flow asks for the password first: the send button takes one of any length
        View widget = confirmation.findViewById(R.id.commitSmsAndPass);
        ((EditText) widget.findViewById(R.id.editText_code)).setText("secret1");
        assertTrue(widget.findViewById(R.id.button_commit).isEnabled());
        confirm(confirmation);
        FastPayApi.Settings settings = FastPayApi.data(server.data()).settings("ivanov");
        assertTrue(settings.connected && settings.defaultBank);

        host.click(fastPayments().getString(R.string.lbl_vg_fp_default_bank));
        form = host.settle();
        assertTrue(AppHost.texts(form).toString(), AppHost.texts(form).contains("АО «Ралтенор Банк»"));
        form.findViewById(R.id.btDisable).performClick();
        String shown = confirm(host.settle());
        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertTrue(!settings.connected && !settings.defaultBank);
    }

    /** The Me2Me settings and transfer pages open from the fast-payments menu (Flutter stand-in). */
    @Test
    public void me2mePagesOpenFromFastPaymentsMenu() {
        host.click(fastPayments().getString(R.string.lbl_vg_me2me_settings));
        assertEquals(Me2MeSettingsActivity.class, host.settle().getClass());
        host.click(fastPayments().getString(R.string.lbl_vg_me2me_transfer));
        assertEquals(Me2MeTransferActivity.class, host.settle().getClass());
    }

    /** A payment link opens the app; after login the Me2Me page opens and its Dart side gets the id, once. */
    @Test
    public void me2meLinkGivesIdAfterLogin() {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://pay.bank.example/me2me?id=PAY42"))).setup();
        host.settle();
        host.login("ivanov", "secret1");
        assertEquals(Me2MePaymentActivity.class, host.current().getClass());
        List<Object> got = new ArrayList<>();
        FlutterEngineCache.getInstance().get(DEFAULT_FLUTTER_ENGINE_ID).getDartExecutor().invokeFromDart(
                "ib/nativeDataSource", "getMe2MePaymentId", null, new MethodChannel.Result() {
                    public void success(Object result) { got.add(result); }
                    public void error(String code, String message, Object details) { got.add(code); }
                    public void notImplemented() { got.add("notImplemented"); }
                });
        host.settle();
        assertEquals(Collections.singletonList("PAY42"), got);
        // handed on: the menu does not open the page again when it comes back
        assertNull(RaltenorApplication.me2mePaymentId);
    }

    /** The ME2ME switch off hides both Me2Me tiles. */
    @Test
    public void me2meSwitchHidesTiles() {
        menu = host.login("ivanov", "secret1");
        FeatureToggleItem me2me = new FeatureToggleItem();
        me2me.featureName = "me2me";
        me2me.isFeatureDeny = true;
        FeatureTogglesHolder.setAvailableToggles(new FeatureToggleItem[]{me2me});
        List<String> shown = AppHost.texts(fastPayments());
        assertTrue(shown.toString(), shown.contains(host.current().getString(R.string.lbl_vg_fp_send_by_phone))
                && !shown.contains(host.current().getString(R.string.lbl_vg_me2me_settings))
                && !shown.contains(host.current().getString(R.string.lbl_vg_me2me_transfer)));
    }

    /** Picks a row of the selector dialog a widget opens on the activity. */
    private void select(Activity activity, int widget, String row) {
        activity.findViewById(widget).performClick();
        host.settle();
        AppHost.tap(AppHost.dialogRoot(activity), row);
        host.settle();
    }

    private Activity westernUnion(int tile) {
        menu = host.login("ivanov", "secret1");
        host.click(menu.getString(R.string.plateji));
        host.settle();
        host.click(R.id.vg_western_union);
        host.settle();
        host.click(tile);
        return host.settle();
    }

    /** Sender, receiver (country, state, city), amount with its fee quote; confirmed; then the MTCN from the details. */
    @Test
    public void westernUnionSend() {
        Activity form = westernUnion(R.id.vg_wuSend);
        form.findViewById(R.id.senderWidget_wuSend).performClick();
        Activity sender = host.settle();
        sender.findViewById(R.id.accountChooseWidget).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), "40817810700000234567");
        host.settle();
        // back on the sender's editor (a pause here would let it keep its values before the account came)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sender);
        host.settle();
        sender.findViewById(R.id.submit).performClick();
        host.back(sender); // the editor keeps its values when it pauses on finishing
        host.back(form);

        form.findViewById(R.id.receiverWidget_wuSend).performClick();
        Activity receiver = host.settle();
        select(receiver, R.id.destinationCountryWidget, "США");
        select(receiver, R.id.stateWidget, "Нью-Йорк");
        select(receiver, R.id.cityWidget, "New York");
        ((EditText) receiver.findViewById(R.id.et_firstname)).setText("JOHN");
        ((EditText) receiver.findViewById(R.id.et_lastname)).setText("SMITH");
        receiver.findViewById(R.id.submit).performClick();
        host.back(receiver); // the editor keeps its values when it pauses on finishing
        host.back(form);

        form.findViewById(R.id.amountWidget_wuSend).performClick();
        Activity amount = host.settle();
        select(amount, R.id.currency_widget, "Доллар США");
        ((EditText) amount.findViewById(R.id.editText_send)).setText("10000");
        amount.findViewById(R.id.submit).performClick();
        host.settle();
        amount.findViewById(R.id.submit).performClick();
        host.back(amount); // the editor keeps its values when it pauses on finishing
        host.back(form);
        form.findViewById(R.id.btn_wuSendNext).performClick();
        Activity confirmation = host.settle();
        // the fee, and the sender's phone (from Western/info) and receiver with the document
        assertTrue(AppHost.texts(confirmation).containsAll(Arrays.asList("150,00 руб.", "79161234567", "JOHN")));
        confirm(confirmation);
        assertEquals(new BigDecimal("118300.30"), balance("40817810700000234567"));
        // the operation's details (the documents area serves them) ask for the MTCN and show it
        pressOk();
        Activity details = host.settle();
        details.findViewById(R.id.action_button).performClick();
        host.settle();
        confirm(details);
        String mtcn = WesternApi.data(server.data()).transfers.get(1).mtcn;
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).contains(mtcn));
    }

    /** A transfer waiting for the client: found by MTCN, sender's country, amount and currency, viewed, received into an account. */
    @Test
    public void westernUnionReceive() {
        Activity search = westernUnion(R.id.vg_wuReceive);
        select(search, R.id.destinationCountryWidget, "США");
        select(search, R.id.currencyWidget, "Доллар США");
        ((EditText) search.findViewById(R.id.etNumber)).setText("7310524896");
        ((EditText) search.findViewById(R.id.etAmount)).setText("300");
        search.findViewById(R.id.submit).performClick();
        // the transfer's screen opens its account chooser at once
        AppHost.tap(host.settle().getWindow().getDecorView(), "40817840100000345678");
        host.settle();
        Activity view = null;
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof WesternUnionReceiveViewActivity) view = a;
        }
        host.back(view);
        assertTrue(AppHost.texts(view).toString(), AppHost.texts(view).contains("JOHN"));
        view.findViewById(R.id.wuCheckbox).performClick();
        view.findViewById(R.id.dataCheckbox).performClick();
        view.findViewById(R.id.submit).performClick();
        Activity confirmation = host.settle();
        assertTrue(AppHost.texts(confirmation).toString(), AppHost.texts(confirmation).contains(server.data().user("ivanov").passport));
        confirm(confirmation);
        assertEquals(new BigDecimal("2440.75"), balance("40817840100000345678"));
    }
}

package ru.raltenor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import bankstub.BankServer;
import bankstub.PaymentsApi;
import ru.raltenor.ux.barcode.BarcodeCaptureActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments against the bank stand-in beside typical ones: inside the bank to another client or a
 * cash-only organisation, between own accounts, to another bank and to the budget, by a scanned
 * payment code; each confirmed by password and the code the bank sends by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PaymentsServerTest {

    private static final String CARD_RUR = "40817810700000234567";
    private static final String CARD_USD = "40817840100000345678";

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

    /** Logs in as ivanov and opens the payments menu. */
    private Activity payments() {
        host = new AppHost();
        return host.openFromMenu("ivanov", "secret1", R.string.plateji);
    }

    /** Picks an account with an account widget of the form: the chooser lists the client's accounts. */
    private void chooseAccount(Activity form, int widgetId, String account) {
        form.findViewById(widgetId).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), account);
        host.settle();
        host.backWithFragments(form);
    }

    /** Password, then the SMS code the bank sends; returns what the result dialog shows. */
    private String confirm(Activity confirmation) {
        assertEquals(ConfirmationActivity.class, confirmation.getClass());
        DocSteps.bySms(host, server, confirmation);
        return AppHost.dialogText();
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
        // at the bank's conversion rate: it sells USD at 82.90
        ((EditText) form.findViewById(R.id.et_ourAccAmount)).setText("8290");
        form.findViewById(R.id.btn_ourAccNext).performClick();

        String shown = confirm(host.settle());

        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("120160.30"), funds("ivanov", CARD_RUR));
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

    /** The recipient picked from the bank's list of cash-only organisations. */
    private void pickCashOnly(Activity form, String name) {
        form.findViewById(R.id.btn_insidePayRubCashOnly).performClick();
        AppHost.tap(host.settle().getWindow().getDecorView(), name);
        host.settle();
        host.backWithFragments(form);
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
        host.backWithFragments(form);

        Activity confirmation = insidePay(form, "2500");
        // the bank's own requisites, as its answer completes the document
        String conf = String.join("\n", AppHost.texts(confirmation));
        assertTrue(conf, conf.contains("Банк\nАО «РАЛТЕНОР БАНК» Г. МОСКВА\nБИК\n044525951\nк/с\n30101810800000000951"));
        String shown = confirm(confirmation);

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("125950.30"), funds("ivanov", CARD_RUR));
        assertEquals(new BigDecimal("59280.10"), funds("petrova", "40817810500000678901"));
        // then the transfer's details, with its amount
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.ok));
        String details = String.join("\n", AppHost.texts(host.settle())).replace('\u00a0', ' ');
        assertTrue(details, details.contains("Сумма перевода\n2 500,00 руб."));
    }

    @Test
    public void cashOnlyRecipientPickedFromTheBankListIsPaid() {
        Activity form = insideForm();
        pickCashOnly(form, "ТСЖ «ДОЛГОРУКОВСКАЯ, 19»");
        assertTrue(AppHost.texts(form).contains("40703810600000034567"));

        String shown = confirm(insidePay(form, "3100"));

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("3100.00"), server.data().part(PaymentsApi.Data.class, PaymentsApi.Data::new)
                .received.get("40703810600000034567"));
    }

    /** Opens an editor of the form by its widget, lets the caller fill it, saves it and returns to the form. */
    private void edit(Activity form, int widgetId, java.util.function.Consumer<Activity> fill) {
        edit(form, widgetId, fill, R.id.buttonSave);
    }

    private void edit(Activity form, int widgetId, java.util.function.Consumer<Activity> fill, int saveId) {
        form.findViewById(widgetId).performClick();
        Activity editor = host.settle();
        fill.accept(editor);
        editor.findViewById(saveId).performClick();
        // the editor has finished: it pauses (and saves what was entered), as on a device
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        host.settle();
        host.backWithFragments(form);
    }

    /** Payments, another bank: debit account, recipient with a bank from the bank book, amount, purpose, income code. */
    private Activity outsideForm(String amount) {
        Activity pay = payments();
        pay.findViewById(R.id.vg_vneshniy_rubleviy).performClick();
        Activity form = host.settle();
        edit(form, R.id.editPlatelshikWidget_outsidePayRub, editor -> chooseAccount(editor, R.id.account_schet_spisaniniya, CARD_RUR));
        edit(form, R.id.editPoluchatelWidget_outsidePayRub, editor -> {
            ((EditText) editor.findViewById(R.id.editText_naimenovanie)).setText("Сидоров Петр Николаевич");
            ((EditText) editor.findViewById(R.id.editText_schet_poluchatelya)).setText("40817810938000012345");
            ((EditText) editor.findViewById(R.id.editText_inn_poluchatelya)).setText("772801234567");
            editor.findViewById(R.id.bicChooseWidget).performClick();
            Activity banks = host.settle();
            ((EditText) banks.findViewById(R.id.et_bicSearch)).setText("044525225");
            AppHost.tap(host.settle().getWindow().getDecorView(), "ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»");
            host.settle();
            host.backWithFragments(editor);
        });
        edit(form, R.id.editSumAndTargetWidget_outsidePayRub, editor -> {
            ((EditText) editor.findViewById(R.id.editText_summa_plateja)).setText(amount);
            ((EditText) editor.findViewById(R.id.editText_naznachenie_plateja)).setText("Перевод по договору займа");
            editor.findViewById(R.id.payment_code_widget).performClick();
            Activity codes = host.settle();
            ((android.view.ViewGroup) codes.findViewById(R.id.code_list)).getChildAt(0).performClick();
            codes.findViewById(R.id.btn_continue).performClick();
            host.settle();
            host.backWithFragments(editor);
        });
        return form;
    }

    @Test
    public void paymentToAnotherBankPaysAmountAndFee() {
        Activity form = outsideForm("5000");
        form.findViewById(R.id.btn_outsidePayRubNext).performClick();

        String shown = confirm(host.settle());

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        // amount and the 1% fee
        assertEquals(new BigDecimal("123400.30"), funds("ivanov", CARD_RUR));
        assertEquals("1", server.data().documents("ivanov").get(0).doc.get("incomeCode"));
    }

    /** Opens the income code list from the other-bank payment's amount and purpose editor. */
    private Activity paymentCodes() {
        payments().findViewById(R.id.vg_vneshniy_rubleviy).performClick();
        host.settle().findViewById(R.id.editSumAndTargetWidget_outsidePayRub).performClick();
        host.settle().findViewById(R.id.payment_code_widget).performClick();
        return host.settle();
    }

    /** Continue on the income code list before any code is picked: the list stays open to pick one. */
    @Test
    public void paymentCodeListKeptOpenWhenNoCodeIsPicked() {
        Activity codes = paymentCodes();

        codes.findViewById(R.id.btn_continue).performClick();

        assertFalse(codes.isFinishing());
    }

    /** The income code list recreated from its saved state, as after the screen turns, shows the codes again. */
    @Test
    public void paymentCodeListRecreatedFromSavedState() {
        Activity codes = paymentCodes();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(codes, state);

        Activity recreated = Robolectric.buildActivity(codes.getClass(), codes.getIntent()).setup(state).get();

        ViewGroup list = recreated.findViewById(R.id.code_list);
        assertTrue(list != null && list.getChildCount() > 0);
    }

    /** Opens a chooser of the status editor, lets the caller pick, and returns to the editor. */
    private void choose(Activity editor, int widgetId, java.util.function.Consumer<Activity> pick) {
        editor.findViewById(widgetId).performClick();
        Activity chooser = host.settle();
        pick.accept(chooser);
        host.settle();
        host.backWithFragments(editor);
    }

    /**
     * Another-bank form with the budget block filled as a tax payment (status 13): KBK (when given)
     * found in the app's KBK book, OKTMO, basis and period from its books, document number and
     * date; continues, and returns the form.
     */
    private Activity taxPayment(String kbkCode) {
        Activity form = outsideForm("1200");
        edit(form, R.id.statusWidget_outsidePayRub, status -> {
            status.findViewById(R.id.rb_nalogoviyPlatej).performClick();
            if (kbkCode != null) {
                choose(status, R.id.kbkChooseWidget_outsidePayRub, kbk -> {
                    ((EditText) kbk.findViewById(R.id.et_kbkSearch)).setText(kbkCode);
                    AppHost.tap(host.settle().getWindow().getDecorView(), "НДФЛ с доходов, источником которых является налоговый агент");
                });
            }
            choose(status, R.id.basesChooseWidget_outsidePayRub, basis -> AppHost.tap(basis.getWindow().getDecorView(), "Платежи текущего года"));
            choose(status, R.id.periodChooseWidget_outsidePayRub, period -> {
                AppHost.tap(period.getWindow().getDecorView(), "Месячные платежи");
                host.settle();
                period.findViewById(R.id.bt_submit).performClick();
            });
            ((EditText) status.findViewById(R.id.et_outsidePayRubOktmo)).setText("45382000");
            ((EditText) status.findViewById(R.id.et_outsidePayRubNumber)).setText("0");
            choose(status, R.id.dateChooseWidget_outsidePayRub, date -> date.findViewById(R.id.bt_dateChooseWidgetSubmit).performClick());
        }, R.id.btn_submitOutsidePayRubType);
        form.findViewById(R.id.btn_outsidePayRubNext).performClick();
        host.settle();
        return form;
    }

    @Test
    public void taxPaymentWithStatusKbkBasisAndPeriodIsPaidWithoutFee() {
        taxPayment("18210102010011000110");

        String shown = confirm(host.current());

        assertTrue(shown, shown.contains(host.current().getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("127250.30"), funds("ivanov", CARD_RUR));
        assertEquals("МС.12.2026", server.data().documents("ivanov").get(0).doc.get("ndPeriod"));
    }

    /** The keyboard's search action in the period chooser filters the period book and leaves the chooser open. */
    @Test
    public void periodSearchActionFiltersThePeriods() {
        payments().findViewById(R.id.vg_vneshniy_rubleviy).performClick();
        host.settle().findViewById(R.id.statusWidget_outsidePayRub).performClick();
        Activity status = host.settle();
        status.findViewById(R.id.rb_nalogoviyPlatej).performClick();
        status.findViewById(R.id.periodChooseWidget_outsidePayRub).performClick();
        Activity period = host.settle();
        EditText search = period.findViewById(R.id.et_periodSearch);
        search.setText("квартал");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();

        assertFalse(period.isFinishing());
        assertTrue(AppHost.texts(period).toString(), AppHost.texts(period).contains("Квартальные платежи")
                && !AppHost.texts(period).contains("Месячные платежи"));
    }

    @Test
    public void taxPaymentWithoutKbkIsRefusedWithTheBanksMessage() {
        Activity form = taxPayment(null);

        assertTrue(AppHost.texts(form).toString(), AppHost.texts(form).contains("КБК должен состоять из 20 цифр"));
        assertEquals(new BigDecimal("128450.30"), funds("ivanov", CARD_RUR));
    }

    /** A tax payment code as printed on a tax notice (ST00012, fields split by "|"). */
    private static final String TAX_CODE = "ST00012|Name=УФК по г. Москве (ИФНС России № 28 по г. Москве)"
            + "|PersonalAcc=40101810045250010041|BankName=ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»|BIC=044525225"
            + "|CorrespAcc=30101810400000000225|PayeeINN=7728000010|KPP=772801001|CBC=18210102010011000110"
            + "|OKTMO=45382000|PaytReason=ТП|TaxPeriod=31.12.2025|Sum=120000|Purpose=НДФЛ за 2025 год";

    @Test
    public void scannedTaxCodeFillsTheOtherBankFormAndPays() {
        Activity pay = payments();
        pay.findViewById(R.id.vg_qr_scan).performClick();
        Activity capture = host.settle();
        assertEquals(BarcodeCaptureActivity.class, capture.getClass());
        // what the capture screen returns once it has read the code
        Intent scanned = new Intent().putExtra(BarcodeCaptureActivity.RESULT_EXTRA, TAX_CODE);
        capture.setResult(Activity.RESULT_OK, scanned);
        capture.finish();
        shadowOf(pay).receiveResult(capture.getIntent(), Activity.RESULT_OK, scanned);
        Activity form = host.settle();
        edit(form, R.id.editPlatelshikWidget_outsidePayRub, editor -> chooseAccount(editor, R.id.account_schet_spisaniniya, CARD_RUR));
        form.findViewById(R.id.btn_outsidePayRubNext).performClick();

        String shown = confirm(host.settle());

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("127250.30"), funds("ivanov", CARD_RUR));
        assertEquals("31.12.2025", server.data().documents("ivanov").get(0).doc.get("ndPeriod"));
    }

    /** A short code that is no payment code, such as a shop's label, is refused with the parse error. */
    @Test
    public void scannedShortCodeIsRefused() {
        Activity pay = payments();
        pay.findViewById(R.id.vg_qr_scan).performClick();
        Activity capture = host.settle();
        Intent scanned = new Intent().putExtra(BarcodeCaptureActivity.RESULT_EXTRA, "4607");
        capture.setResult(Activity.RESULT_OK, scanned);
        capture.finish();
        shadowOf(pay).receiveResult(capture.getIntent(), Activity.RESULT_OK, scanned);
        host.settle();

        String shown = AppHost.dialogText();
        assertTrue(shown, shown.contains(pay.getString(R.string.barcode_parse_error)));
    }

    /** Camera access refused for good: the scanner offers the app's settings. */
    @Test
    public void cameraRefusedForGoodOffersTheSettings() {
        payments().findViewById(R.id.vg_qr_scan).performClick();
        Activity capture = host.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertTrue(AppHost.dialogText("").contains(capture.getString(R.string.hard_camera_permission_dialog)));
    }

    /** Moscow lists the operators that serve all regions; the fresh form shows no error and no template button. */
    @Test
    public void mobileTopUpByAnOperatorOfAllRegionsPaysThePhone() {
        Activity pay = payments();
        host.click(pay.getString(R.string.tipovie_plateji));
        Activity categories = host.settle();
        AppHost.tap(AppHost.dialogRoot(categories), "Москва");
        host.settle();
        AppHost.tap(categories.getWindow().getDecorView(), "Мобильная связь");
        AppHost.tap(host.settle().getWindow().getDecorView(), "Мобильный оператор «ТелеСфера»");
        Activity form = host.settle();
        java.util.List<String> fresh = AppHost.texts(form);
        assertTrue(fresh.toString(), !fresh.contains(form.getString(R.string.lbl_tv_error))
                && !fresh.contains(form.getString(R.string.lbl_btn_shabloni_udalit)));
        chooseAccount(form, R.id.account1, CARD_RUR);
        ((EditText) form.findViewById(R.id.ll_content).findViewById(R.id.et_prop)).setText("9169876543");
        ((EditText) form.findViewById(R.id.et_typePayAmount)).setText("300");
        AppHost.tap(form.getWindow().getDecorView(), form.getString(R.string.prodoljit));

        String shown = confirm(host.settle());

        assertTrue(shown, shown.contains(form.getString(R.string.document_uspeshno_otpravlen)));
        assertEquals(new BigDecimal("128150.30"), funds("ivanov", CARD_RUR));
        assertEquals("9169876543", server.data().documents("ivanov").get(0).props.get(1L));
    }

    @Test
    public void paymentAboveTheFundsIsRefusedWithTheBanksMessage() {
        Activity form = insideForm();
        pickCashOnly(form, "ТСЖ «ДОЛГОРУКОВСКАЯ, 19»");

        insidePay(form, "200000");

        assertTrue(AppHost.texts(form).toString(), AppHost.texts(form).contains("Недостаточно средств на счете"));
        assertEquals(new BigDecimal("128450.30"), funds("ivanov", CARD_RUR));
    }
}

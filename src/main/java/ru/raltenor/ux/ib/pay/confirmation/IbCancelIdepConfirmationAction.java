/*
 * Fills the confirmation screen for ending a deposit early and reacts once the document is sent.
 * completeForm parses the deposit from the input JSON and builds one FormDocumentWidget. It shows
 * the prepare response's idepPercents first and the deposit as a second document. Binders turn
 * string-resource field ids into formatted text. Tablets get a three-column horizontal grid and
 * move the two account rows into disabled account widgets. After sending, onSuccessActionOnView
 * swaps the commit controls for a success hint, and the listener from onSuccessListener returns
 * the user to the deposits list.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.Percents;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

/**
 * Confirmation action for early deposit closing, plugged into the shared confirmation flow through
 * the BaseConfirmationAction hooks it overrides.
 */
public class IbCancelIdepConfirmationAction extends BaseConfirmationAction {

    public IbCancelIdepConfirmationAction(BaseFragment caller, AQuery aq) {
        super(caller, aq);
    }

    @Override
    public void completeForm(String responseJson, final DocPrepareResponse response, String inputJsonParams) {
        // The header is set even when no input parameters arrive, so the screen always carries the
        // early-termination title.
        aq.find(R.id.textView_firstBlockHeader).text(R.string.dosrochnoe_rastorjenie);

        // Without input JSON there is no deposit to show, so no form is built and only the tablet
        // delimiter below is handled.
        if (inputJsonParams != null) {

            final Deposit deposit = getGson().fromJson(inputJsonParams, Deposit.class);

            // Params for the percents document, using FormField2 as its annotation class; the
            // deposit document below gets separate params with FormField4.
            ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
            params.setAnnotationClass(FormWidget.FormField2.class);
            params.setNeedDelimiter(false);

            // Tablets replace the default name/value layout with a vertical confirm layout laid
            // out as a horizontal three-column grid.
            if (isTablet()) {
                params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
                params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
                params.setOrientation(Params.Orientation.HORIZONTAL);
                params.setLayoutType(Params.LayoutType.GRID);
                params.setNumberOfColumns(3);
                params.setNeedDelimiter(false);
                params.setTablet(isTablet());
            }

            // The widget starts with the percents from the prepare response as its first document;
            // the deposit is added to the same widget further down.
            FormDocumentWidget formDw = new FormDocumentWidget(getActivity(), response.idepPercents, params);
            formDw.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

                @Override
                public boolean bindValue(View view, Object o, int fieldIndex) {

                    final Percents p;

                    // A non-Percents object leaves p null.
                    if (o instanceof Percents)
                        p = (Percents) o;
                    else
                        p = null;

                    // fieldIndex is a string resource id, so getText(fieldIndex) logs the row's
                    // label.
                    Logger.i(TAG, "FIELD " + fieldIndex + " = " + getActivity().getResources().getText(fieldIndex).toString());

                    switch (fieldIndex) {

                        // Both percent sums are labelled with the currency of the input deposit,
                        // because the percents object carries no currency of its own.
                        case R.string.summa_procentov_nachisleniyz_cancel_dep: {

                            aq(view).id(R.id.text2).text(cleanNumberDouble(p.returnPercent) + " " + getCurrName(deposit.currency));
                            return true;
                        }

                        case R.string.summa_procentov_uderjana_cancel_dep: {

                            aq(view).id(R.id.text2).text(cleanNumberDouble(p.retentionPercent) + " " + getCurrName(deposit.currency));
                            return true;
                        }
                    }
                    // Any field id not handled here returns false.
                    return false;
                }
            });

            ParamsDocumentWidget paramsDocument = new ParamsDocumentWidget(Params.createDefaultParams());
            paramsDocument.setAnnotationClass(FormWidget.FormField4.class);
            paramsDocument.setNeedDelimiter(false);

            if (isTablet()) {
                paramsDocument.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
                paramsDocument.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
                paramsDocument.setOrientation(Params.Orientation.HORIZONTAL);
                paramsDocument.setLayoutType(Params.LayoutType.GRID);
                paramsDocument.setNumberOfColumns(3);
                paramsDocument.setNeedDelimiter(false);
                paramsDocument.setTablet(isTablet());
            }
            // The deposit becomes the second document of the same widget, laid out with its own
            // FormField4 params.
            formDw.addDoc(deposit, paramsDocument);

            // Binder for the deposit rows; each handled case writes into the row's text2 view and
            // returns true.
            formDw.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

                @Override
                public boolean bindValue(View view, Object o, int fieldIndex) {

                    final Deposit currentDeposit;

                    if (o instanceof Deposit)
                        currentDeposit = (Deposit) o;
                    else
                        currentDeposit = null;

                    switch (fieldIndex) {

                        case R.string.vid_nomer_vklada: {

                            // Shows the bazoviy label and the contract number joined by a slash.
                            aq(view).id(R.id.text2).text(getString(R.string.bazoviy) + "/" + currentDeposit.contractNumber);
                            return true;
                        }

                        case R.string.data_okonchaniya: {

                            // Both dates are reformatted with DateUtils.DDMMYY_FORMAT.
                            aq(view).id(R.id.text2).text(DateUtils.convert(currentDeposit.dateClose, DateUtils.DDMMYY_FORMAT));
                            return true;
                        }

                        case R.string.data_razmesheniya: {

                            aq(view).id(R.id.text2).text(DateUtils.convert(currentDeposit.dateOpen, DateUtils.DDMMYY_FORMAT));
                            return true;
                        }

                        case R.string.nachalnaya_summa: {

                            // Money amounts are passed through cleanNumberDouble and followed by
                            // the deposit's currency name.
                            aq(view).id(R.id.text2).text(cleanNumberDouble(currentDeposit.initAmount) + " " + getCurrName(currentDeposit.currency));
                            return true;
                        }

                        case R.string.tekushiy_ostatok: {

                            aq(view).id(R.id.text2).text(cleanNumberDouble(currentDeposit.amount) + " " + getCurrName(currentDeposit.currency));
                            return true;
                        }

                        case R.string.viplachennie_procenti: {

                            aq(view).id(R.id.text2).text(cleanNumberDouble(currentDeposit.paidPercentAmount) + " " + getCurrName(currentDeposit.currency));
                            return true;
                        }

                        case R.string.nachislennie_procenti: {

                            aq(view).id(R.id.text2).text(cleanNumberDouble(currentDeposit.percentAmount) + " " + getCurrName(currentDeposit.currency));
                            return true;
                        }

                        case R.string.stavka_po_vkladu: {

                            // The rate gets a plain percent sign rather than a currency name.
                            aq(view).id(R.id.text2).text(cleanNumberDouble(currentDeposit.rate) + " %");
                            return true;
                        }
                        // On tablets the return account (accRest) is shown as a disabled account
                        // widget with no arrow, available sum or delimiters, instead of a text
                        // row.
                        case R.string.schet_dlia_vozvrata_summi_vklada: {

                            if (isTablet()) {
                                AccountChooseWidget accountChooseWidget = (AccountChooseWidget) LayoutInflater.from(getActivity()).inflate(R.layout.list_account_widget, null);
                                accountChooseWidget.setAccount(currentDeposit.accRest);
                                accountChooseWidget.setTextTop(fieldIndex);
                                accountChooseWidget.setEnabled(false);
                                accountChooseWidget.setShowArrow(false);
                                accountChooseWidget.setShowAvailableSum(false);
                                accountChooseWidget.setShowTopDelimiter(false);
                                accountChooseWidget.setShowBottomDelimiter(false);
                                // The widget is added only when the two-column commit widget
                                // exists.
                                if (tcCommitTwoColumnWidget != null)
                                    tcCommitTwoColumnWidget.addTo(accountChooseWidget, 30);

                                // The original row is hidden whether or not the widget was added,
                                // so the account never appears as a plain text row on tablets.
                                aq(view).gone();

                                return true;
                            } else {
                                // On phones returning false leaves this row to the widget's own
                                // binding.
                                return false;
                            }
                        }
                        // Same handling as the return account, but for the interest account
                        // (accPrc) with an addTo argument of 10 instead of 30.
                        case R.string.schet_zachisleniya_procentov: {

                            if (isTablet()) {
                                AccountChooseWidget accountChooseWidget = (AccountChooseWidget) LayoutInflater.from(getActivity()).inflate(R.layout.list_account_widget, null);
                                accountChooseWidget.setAccount(currentDeposit.accPrc);
                                accountChooseWidget.setTextTop(fieldIndex);
                                accountChooseWidget.setEnabled(false);
                                accountChooseWidget.setShowArrow(false);
                                accountChooseWidget.setShowAvailableSum(false);
                                accountChooseWidget.setShowTopDelimiter(false);
                                accountChooseWidget.setShowBottomDelimiter(false);
                                if (tcCommitTwoColumnWidget != null)
                                    tcCommitTwoColumnWidget.addTo(accountChooseWidget, 10);

                                aq(view).gone();

                                return true;
                            } else {
                                return false;
                            }
                        }
                        case R.string.prolongatsiya: {

                            // The boolean chooses between the prolongable and non-prolongable
                            // labels.
                            aq(view).id(R.id.text2).text(currentDeposit.prolongational ? R.string.prolongiruemiy : R.string.neprolongiruemiy);
                            return true;
                        }
                        case R.string.popolnenie_sniatie: {

                            // maybeRefuel chooses between the possible and not-possible labels for
                            // top-up/withdrawal.
                            aq(view).id(R.id.text2).text(currentDeposit.maybeRefuel ? R.string.vozmojno : R.string.ne_vozmojno);
                            return true;
                        }
                    }
                    return false;
                }
            });

            ((LinearLayout) aq.find(R.id.linear1).getView()).addView(formDw, 0);
            // The container is shown only if the form ended up with a visible row, for example not
            // when every row was hidden.
            if (formDw.hasVisibleElement())
                aq.find(R.id.linear1).visible();
        }

        // The delimiter is shown on tablets even when no form was built.
        if (isTablet()) {
            aq.find(R.id.delimiter_linear1).visible();
        }
    }

    @Override
    public boolean onSuccessActionOnView() {
        // On success the hint shows the closed-deposit message and all three commit sections are
        // hidden; returning true reports that the view was handled.
        aq.id(R.id.textView_CommitHint).visible().text(R.string.vklad_uspeshno_zakrit);
        aq.id(R.id.commitScretch).gone();
        aq.id(R.id.commitSmsAndPass).gone();
        aq.id(R.id.commitOtp).gone();
        return true;
    }

    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String id) {

        // The listener ignores the send response and id; it only moves the user away from the
        // confirmation screen.
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog is dismissed before navigating so it does not outlive the screen it
                // belongs to.
                dialog.dismiss();
                // Tablets swap this fragment for a new deposits fragment titled vklady, removing
                // this one first.
                if (isTablet()) {
                    DepsFragment frg = DepsFragment.newInstance();
                    removeHimself();
                    replaceHimself(frg, R.string.vklady);
                } else {
                    // Phones open the deposits activity with Boolean.FALSE and then finish the
                    // current fragment activity.
                    DepsActivity.start(getActivity(), Boolean.FALSE);
                    finishFragmentActivity();
                }
            }
        };
    }

    @Override
    public Integer onSuccessMessageId() {

        // The same message text as the success hint set in onSuccessActionOnView.
        return R.string.vklad_uspeshno_zakrit;
    }
}

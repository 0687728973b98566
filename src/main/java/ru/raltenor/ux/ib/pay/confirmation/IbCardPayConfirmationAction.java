/*
 * Fills the confirmation screen for a card payment and handles its success step.
 * completeDocPayInfo builds a debit-side name/value widget from docPayInfo.debInfo and inserts it
 * into linear2. completeForm parses the payment JSON into an IbTypePay, builds a second widget in
 * linear1, and starts a cursor loader that later fills in the receiver's name, icon and commission
 * label. Each widget gets a FormAnnotationBinder that handles selected description ids by setting
 * text, hiding rows or, on tablets, moving rows into tcCommitTwoColumnWidget. On success,
 * onSuccessListener opens operation details as a fragment on tablets or as an activity on phones.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DebInfo;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.IbDocComm;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

/**
 * Supplies card-payment specific content to the confirmation hooks of BaseConfirmationAction,
 * using the inherited aq, fragment and tcCommitTwoColumnWidget.
 */
public class IbCardPayConfirmationAction extends BaseConfirmationAction {

    public IbCardPayConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    /**
     * Binds debInfo fields through FormField4 annotations and always returns true; linear2 is
     * revealed only when at least one bound row stays visible.
     */
    @Override
    public boolean completeDocPayInfo(DocPayInfo docPayInfo) {

        Params params = Params.createDefaultParams();
        ParamsDocumentWidget paramsDocWidget = new ParamsDocumentWidget(params);
        paramsDocWidget.setAnnotationClass(FormWidget.FormField4.class);
        paramsDocWidget.setNeedDelimiter(false);
        // On tablets, rows use the vertical name/value layout arranged in a horizontal grid, so
        // the debit figures sit side by side.
        if (isTablet()) {
            paramsDocWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            paramsDocWidget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            paramsDocWidget.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocWidget.setLayoutType(Params.LayoutType.GRID);
        }

        FormDocumentWidget paramsNameValueWidget = new FormDocumentWidget(getActivity(), docPayInfo.debInfo, paramsDocWidget);
        paramsNameValueWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

            @Override
            public boolean bindValue(View parent, Object classType, int descriptionId) {

                // Gives each tablet row weight 1, so every cell in the horizontal grid gets an
                // equal share of the width.
                if (isTablet()) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                    parent.setLayoutParams(lp);
                }

                DebInfo debInfo = classType instanceof DebInfo ? (DebInfo) classType : null;
                // Two commission pairs, one for credit_cash commissions and one for all others; a
                // null operator string means no commission of that kind was found.
                String stringCommOperator = null;
                String stringCommPlatfoma = null;
                String stringComm2Operator = null;
                String stringComm2Platfoma = null;
                if (debInfo.comms != null) {
                    // Later entries of the same kind overwrite earlier ones, so only the last
                    // commission of each kind is displayed.
                    for (int i = 0; i < debInfo.comms.length; i++) {

                        IbDocComm comm = debInfo.comms[i];

                        if (comm.commTypeName != null && RequestHelper.CommType.credit_cash.name().equalsIgnoreCase(comm.commTypeName)) {
                            stringComm2Operator = cleanNumberDouble(comm.comm) + " " + getCurrName(getString(R.string.rur));
                            // The percent text is the fraction times 100, formatted to two
                            // decimals in the default locale. For example, feePercentage 0.015
                            // gives "1.50%", followed by the ot word and feeAmount in rubles.
                            stringComm2Platfoma = String.format("%.2f", comm.feePercentage.doubleValue() * 100) + "% " + getString(R.string.ot) + " " + cleanNumberDouble(comm.feeAmount) + getCurrName(getString(R.string.rur));
                        } else {

                            stringCommOperator = cleanNumberDouble(comm.comm) + " " + getCurrName(getString(R.string.rur));
                            // Unlike the credit_cash branch, the ordinary commission's percent is
                            // stated against debInfo.amount rather than against a fee amount.
                            stringCommPlatfoma = String.format("%.2f", comm.percent.doubleValue() * 100) + "% " + getString(R.string.ot) + " " + cleanNumberDouble(debInfo.amount) + getCurrName(getString(R.string.rur));
                        }
                    }
                }

                switch (descriptionId) {
                    // Shows the ruble write-off amount, or hides the row when the amount is null.
                    case R.string.summa_spisaniya:
                        if (debInfo.amount != null) {
                            aq(parent).id(R.id.text2).text(cleanNumberDouble(debInfo.amount) + " " + getCurrName(getString(R.string.rur)));
                        } else {
                            parent.setVisibility(View.GONE);
                        }
                        return true;
                    // With both commission kinds present, the parent row keeps only the ordinary
                    // commission value, and a second row showing the credit commission with its
                    // percent is inflated and appended to parent. With one kind present, the
                    // parent row is relabelled with that kind and its full text. With neither, the
                    // row is hidden.
                    case R.string.komissia_percent:
                        if (stringCommOperator != null && stringComm2Operator != null) {
                            View view = LayoutInflater.from(getActivity()).inflate(paramsDocWidget.getNameValueLayoutId(), null);
                            AQuery aq = IbCardPayConfirmationAction.this.aq(view);
                            aq.id(R.id.text1).text(R.string.komissia_za_ispolzovanie_kredit_deneg);
                            aq.id(R.id.text2).text(stringComm2Operator + " (" + stringComm2Platfoma + ")");
                            aq.id(R.id.delimeter1).gone();
                            aq(parent).id(R.id.text2).text(stringCommOperator);

                            ((LinearLayout) parent).addView(view);
                            return true;
                        } else if(stringCommOperator != null) {
                            AQuery aq = aq(parent);
                            aq.id(R.id.text1).text(R.string.komissia_percent);
                            aq.id(R.id.text2).text(stringCommOperator + " (" + stringCommPlatfoma + ")");
                        } else if(stringComm2Operator != null){
                            AQuery aq = aq(parent);
                            aq.id(R.id.text1).text(R.string.komissia_za_ispolzovanie_kredit_deneg);
                            aq.id(R.id.text2).text(stringComm2Operator + " (" + stringComm2Platfoma + ")");
                        }else{
                            parent.setVisibility(View.GONE);
                        }
                        return true;
                    // The rate is formatted by cleanNumber4zeros. The row is hidden when the debit
                    // currency matches the rur string, compared case-insensitively.
                    case R.string.kurs:
                        aq(parent).id(R.id.text2).text(cleanNumber4zeros(debInfo.rate) + " " + getString(R.string.rur_za) + " " + debInfo.currencyDeb);
                        if(getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb))
                            parent.setVisibility(View.GONE);
                        return true;
                    // The text is set first and then hidden if amountDeb or currencyDeb is
                    // missing, or if the account is in rubles, so that only a foreign-currency
                    // debit amount is shown.
                    case R.string.summa_spisaniya_v_valute_scheta:
                        BaseFragmentUtils.aq(parent).id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.amountDeb) + " " + fragment.getCurrName(debInfo.currencyDeb));
                        if (debInfo.amountDeb == null || debInfo.currencyDeb == null || getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb))
                            parent.setVisibility(View.GONE);

                        return true;
                    // Balance available before the write-off, in the debit currency; the row is
                    // hidden when otb is null.
                    case R.string.card_pay_dostupno_na_schete_spisania_do_spisania:
                        if(debInfo.otb != null) {
                            aq(parent)
                                    .id(R.id.text2)
                                    .text(cleanNumberDouble(debInfo.otb) + " " + getCurrName(debInfo.currencyDeb));
                        }else{
                            parent.setVisibility(View.GONE);
                        }
                        return true;
                    // Balance available after the operation; the row is hidden when otbAfter is
                    // null.
                    case R.string.dostupno_k_ispolzovaniu_posle_operacii:
                        if (debInfo.otbAfter != null) {
                            aq(parent)
                                    .id(R.id.text2)
                                    .text(cleanNumberDouble(debInfo.otbAfter) + " " + getCurrName(debInfo.currencyDeb));
                        }else {
                            parent.setVisibility(View.GONE);
                        }
                        return true;
                    case R.string.card_pay_itogo_k_spisaniu_v_valute_scheta:
                        aq(parent).id(R.id.text2).text(cleanNumberDouble(debInfo.totalAmountDeb) + " " + getCurrName(debInfo.currencyDeb));

                        // A missing currencyDeb is treated as non-ruble, so the row stays shown.
                        if (getString(R.string.rur).equalsIgnoreCase(docPayInfo.debInfo.currencyDeb)) {
                            parent.setVisibility(View.GONE);
                        }
                        return true;
                    case R.string.card_pay_itogo_k_spisaniu:
                        BaseFragmentUtils.aq(parent)
                                .id(R.id.text2)
                                .text(fragment.cleanNumberDouble(debInfo.totalAmount) + " " + fragment.getCurrName(debInfo.currency));

                        // Hides the grand-total row when the total equals the ruble write-off
                        // amount, so a total is shown only when it adds something. A missing
                        // debInfo.amount, as in the summa_spisaniya case, keeps the row shown.
                        if (docPayInfo.debInfo.amount != null && docPayInfo.debInfo.amount.equals(docPayInfo.debInfo.totalAmount))
                            parent.setVisibility(View.GONE);
                        return true;
                }

                // Any description id not handled above returns false.
                return false;
            }
        });
        // The delimiter is made visible whether or not any row in the widget remains visible.
        aq.id(R.id.delimiter_linear2).visible();
        ((LinearLayout) aq.find(R.id.linear2).getView()).addView(paramsNameValueWidget, 0);

        if (paramsNameValueWidget.hasVisibleElement())
            aq.find(R.id.linear2).visible();

        return true;
    }

    /**
     * Parses data into an IbTypePay, reveals the payment-type header views, starts the receiver
     * loader, and then builds the payment-details widget. The loader result may arrive after the
     * widget is already shown.
     */
    @Override
    public void completeForm(String data, final DocPrepareResponse docPrepareResponse, final String signedData) {

        final IbTypePay ibTypePay = getGson().fromJson(data, IbTypePay.class);

        aq.id(R.id.layout_TypePay_Header).visible();
        aq.id(R.id.delimeter_TypePay_Header).visible();
        aq.id(R.id.textView_commisionValue).visible();

        // Load the receiver to show its name, icon and commission
        Bundle recBundle = new Bundle();
        // The receiver id travels in the loader bundle under "rec_id", and onCreateLoader reads it
        // back as the argument of the "rec_id=?" selection.
        recBundle.putString("rec_id", ibTypePay.recId.toString());
        // restartLoader with the fixed id 1 discards any earlier loader under that id, so a
        // repeated completeForm call shows only the latest receiver.
        getLoaderManager().restartLoader(1, recBundle, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return RecProvider.Rec.buildRecLoader(IbCardPayConfirmationAction.this.getActivity(), null, "rec_id=?", new String[] {args.getString("rec_id")}, null, getFragment());
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

                // With an empty cursor nothing is filled in, and the header views made visible
                // above keep their layout defaults.
                if (isCursorNotEmpty(cursor)) {

                    IbPayReceiver payReceiver = ParserUtils.mapCursor(cursor, IbPayReceiver.class);

                    aq.id(R.id.textView_recName).text(payReceiver.label);
                    // The icon address is built from the receiver id followed by the dot_png
                    // string.
                    String iconUrl = "https://www.bank.example/ibMobile/images/pays/receivers/" + payReceiver.id + getString(R.string.dot_png);

                    // Phones show the icon in the existing imageView_recImage. Tablets inflate a
                    // separate ImageView and add it to tcCommitTwoColumnWidget instead.
                    if (!isTablet()) {
                        aq.id(R.id.imageView_recImage).visible().image(iconUrl);
                    } else {
                        ImageView twinImage = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_imageview_operatoricon, tcCommitTwoColumnWidget, false);
                        aq(twinImage).image(iconUrl);

                        tcCommitTwoColumnWidget.addTo(twinImage, 20);
                    }

                    // Checks run in order: a reduced receiver gets the green reduced-payment label
                    // whatever its commType. Otherwise a fix commission shows its value and
                    // currency name, and a pct commission shows its value with "%", both in red.
                    // Any other commType leaves the label unchanged. The matching is
                    // case-insensitive, so "FIX" also counts as fix.
                    if (payReceiver.reduced) {
                        aq.id(R.id.textView_commisionValue).text(R.string.lgotniy_platej).textColor(getResources().getColor(R.color.green));
                    } else if (IbPayReceiver.CommType.fix.name().equalsIgnoreCase(payReceiver.commType)) {
                        String commText = getString(R.string.nelgotniy_platej, payReceiver.commValue + " " + getCurrName(payReceiver.commCurr));
                        aq.id(R.id.textView_commisionValue).text(commText).textColor(Color.RED);
                    } else if (IbPayReceiver.CommType.pct.name().equalsIgnoreCase(payReceiver.commType)) {
                        String commText = getString(R.string.nelgotniy_platej, payReceiver.commValue + "%");
                        aq.id(R.id.textView_commisionValue).text(commText).textColor(Color.RED);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });

        Params params = Params.createDefaultParams();
        ParamsDocumentWidget paramsDocWidget = new ParamsDocumentWidget(params);
        paramsDocWidget.setAnnotationClass(FormWidget.FormField.class);
        // Row delimiters appear only on tablets. This widget uses a vertical grid, whereas the
        // debit widget is horizontal.
        paramsDocWidget.setNeedDelimiter(isTablet());
        paramsDocWidget.setTablet(isTablet());
        if (isTablet()) {
            paramsDocWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            paramsDocWidget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            paramsDocWidget.setOrientation(Params.Orientation.VERTICAL);
            paramsDocWidget.setLayoutType(Params.LayoutType.GRID);
        }

        // This widget binds IbTypePay fields marked with FormField annotations.
        FormDocumentWidget paramsNameValueWidget = new FormDocumentWidget(getActivity(), ibTypePay, paramsDocWidget);
        paramsNameValueWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

            @Override
            public boolean bindValue(View parent, Object classType, int descriptionId) {

                IbTypePay ibTypePay = classType instanceof IbTypePay ? (IbTypePay) classType : null;

                switch (descriptionId) {
                    // The transfer amount is shown without a currency suffix, unlike the debit
                    // rows.
                    case R.string.summa_perevoda:
                        aq(parent).id(R.id.text2).text(cleanNumberDouble(ibTypePay.amount));
                        return true;
                    // Shows each payProps entry as a name/value row. On phones, entry 0 reuses the
                    // parent row and later entries are appended under it. On tablets, every entry
                    // gets its own inflated view added to tcCommitTwoColumnWidget, and the parent
                    // row is hidden. An empty array adds nothing and still returns true.
                    case R.string.info_add:

                        for(int i=0; i < ibTypePay.payProps.length; i++){

                            if(i == 0) {

                                if (!isTablet()) {
                                    AQuery aq = aq(parent);
                                    aq.id(R.id.text1).text(ibTypePay.payProps[i].name);
                                    aq.id(R.id.text2).text(ibTypePay.payProps[i].value);
                                    aq.id(R.id.delimeter1).gone();
                                } else {
                                    View view = LayoutInflater.from(getActivity()).inflate(paramsDocWidget.getNameValueLayoutId(), null);
                                    AQuery aq = aq(view);
                                    (aq.id(R.id.text1)).text(ibTypePay.payProps[i].name);
                                    (aq.id(R.id.text2)).text(ibTypePay.payProps[i].value);

                                    // Every tablet row except the last gets a visible delimiter.
                                    // For example, with three entries, rows 0 and 1 get one and
                                    // row 2 does not.
                                    if (ibTypePay.payProps.length > 1 && i < ibTypePay.payProps.length - 1) {
                                        aq.id(R.id.l_nameValueDelimiter).visible();
                                    }

                                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                    if (tcCommitTwoColumnWidget != null) {
                                        tcCommitTwoColumnWidget.addTo(view, 30);
                                    }
                                    aq(parent).gone();
                                }
                            }else{
                                View view = LayoutInflater.from(getActivity()).inflate(paramsDocWidget.getNameValueLayoutId(), null);
                                AQuery aq = aq(view);
                                (aq.id(R.id.text1)).text(ibTypePay.payProps[i].name);
                                (aq.id(R.id.text2)).text(ibTypePay.payProps[i].value);
                                (aq.id(R.id.delimeter1)).gone();

                                // Later entries on phones are stacked inside the parent row, which
                                // therefore must be a LinearLayout.
                                if (!isTablet()) {
                                    ((LinearLayout) parent).addView(view);
                                } else {

                                    if (ibTypePay.payProps.length > 1 && i < ibTypePay.payProps.length - 1) {
                                        aq.id(R.id.l_nameValueDelimiter).visible();
                                    }

                                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    tcCommitTwoColumnWidget.addTo(view, 30);

                                    aq(parent).gone();
                                }
                            }
                        }

                        return true;
                    // On tablets the so_scheta row itself is moved into the two-column widget. On
                    // phones this case returns false.
                    case R.string.so_scheta:
                        if(isTablet()) {
                            if (tcCommitTwoColumnWidget != null) {
                                tcCommitTwoColumnWidget.addTo(parent, 10);
                            }
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });

        ((LinearLayout) aq.find(R.id.linear1).getView()).addView(paramsNameValueWidget, 0);

        // linear1 is revealed only if at least one row bound by the widget stayed visible, for
        // example after tablet rows were moved out.
        if(paramsNameValueWidget.hasVisibleElement())
            aq.find(R.id.linear1).visible();
    }

    /**
     * The returned listener dismisses the dialog and then opens operation details. The details
     * Params are parsed from paramsJson, or are null when the string is empty.
     */
    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse docSendResponse, final String paramsJson) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                OperDetailsFragment.Params params = TextUtils.isEmpty(paramsJson) ? null : getGson().fromJson(paramsJson, OperDetailsFragment.Params.class);

                // Tablets swap this fragment for an OperDetailsFragment titled
                // informacia_o_operacii. Phones start OperDetailsActivity and finish the hosting
                // activity, so Back does not return to the confirmation screen.
                if(isTablet()) {
                    OperDetailsFragment baseFragment = OperDetailsFragment.newInstance(params, null);

                    removeHimself();

                    replaceHimself(baseFragment, R.string.informacia_o_operacii);
                }else{
                    OperDetailsActivity.start(getActivity(), params, null);

                    finishFragmentActivity();
                }
            }
        };
    }

    /**
     * String resource shown after the document is sent successfully.
     */
    @Override
    public Integer onSuccessMessageId() {
        return R.string.document_uspeshno_otpravlen;
    }
}

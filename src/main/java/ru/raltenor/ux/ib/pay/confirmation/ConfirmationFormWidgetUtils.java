/*
 * Builds the form widget that shows a document's debit details on the confirmation screen.
 * createFormWidget wraps docInfo.debInfo in a FormDocumentWidget and attaches an anonymous binder
 * whose bindValue receives a row view, an object and a field id given as a string resource id.
 * Each call first scans the commission entries to build the commission texts. A switch on the
 * field id then writes into the row's text1 and text2 views or hides the row with GONE. Each
 * listed field returns true, and any other id returns false.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.text.TextUtils;
import android.view.View;

import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DebInfo;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.IbDocComm;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class ConfirmationFormWidgetUtils {

    public static FormWidget createFormWidget(final BaseFragment fragment, DocPayInfo docInfo, ParamsDocumentWidget paramsDocument) {

        // The binder holds only the two comm type names. All commission texts are rebuilt from
        // scratch on every bindValue call.
        final FormDocumentWidget.FormAnnotationBinder formBinder = new FormDocumentWidget.FormAnnotationBinder() {

            // A commission entry whose commTypeName equals this name, ignoring case, counts as a
            // credit-cash fee. Every other entry counts as a transfer fee.
            public final String creditCashName = RequestHelper.CommType.credit_cash.name();
            private final String c2c_avn2other = RequestHelper.CommType.c2c_avn2other.name();

            @Override
            public boolean bindValue(final View view, Object obj, int fieldId) {
                // obj is expected to be the DebInfo that createFormWidget hands to the widget.
                final DebInfo debInfo = obj instanceof DebInfo ? (DebInfo) obj : null;
                String commission_credit_cash = null;
                String commission_credit_cash_information = null;
                String commission_value_ru = null;

                // When several entries fall into the same group, the last one wins, because each
                // match overwrites the earlier text.
                if (debInfo.comms != null)
                    for (int i = 0; i < debInfo.comms.length; i++) {
                        final IbDocComm ibDocComms = debInfo.comms[i];
                        String commTypeName = ibDocComms.commTypeName;
                        if (commTypeName != null && creditCashName.equalsIgnoreCase(commTypeName)) {
                            // The amount is followed by the debit currency name. The next line
                            // adds the rate as a percentage, so a feePercentage of 0.015 becomes
                            // "1.50% ", followed by the ot string and the feeAmount. String.format
                            // uses the default locale, so the decimal separator may be a comma.
                            commission_credit_cash = fragment.cleanNumberDouble(ibDocComms.comm) + " " + fragment.getCurrName(debInfo.currencyDeb);
                            commission_credit_cash_information = String.format("%.2f", ibDocComms.feePercentage * 100)
                                    + "% " + fragment.getString(R.string.ot) + " " + fragment.cleanNumberDouble(debInfo.comms[i].feeAmount) + fragment.getCurrName(debInfo.currencyDeb);
                        } else {
                            // Transfer commissions are always labelled with the currency named by
                            // R.string.rur, whatever currencyDeb is.
                            commission_value_ru = fragment.cleanNumberDouble(debInfo.comms[i].comm) + " " + fragment.getCurrName(fragment.getString(R.string.rur));
                            // The plain amount is wrapped by oper_commission_description only when
                            // both minValue and percent are set. For example, percent 0.01 with
                            // minValue 30 yields "1.00% " plus the minimum label, the formatted 30
                            // and the currency name.
                            if (ibDocComms.minValue != null && ibDocComms.percent != null) {
                                String persent_commission = String.format("%.2f", ibDocComms.percent * 100);
                                String minimum_commission = fragment.getString(R.string.minimum);
                                String minimum_value_commission = fragment.cleanNumberDouble(debInfo.comms[i].minValue);
                                String minimum_comment = persent_commission + "% "
                                        + minimum_commission + " " + minimum_value_commission + fragment.getCurrName(fragment.getString(R.string.rur));
                                commission_value_ru = fragment.getString(R.string.oper_commission_description, commission_value_ru, minimum_comment);

                            }

                        }
                    }

                // Every case reads the commission strings built above or the debInfo fields. Each
                // listed case returns true whether its row is filled or hidden.
                switch (fieldId) {
                    case R.string.itogo_k_spisaniu: {
                        AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.totalAmountDeb) + " " + fragment.getCurrName(debInfo.currencyDeb));
                        // A null total hides the row after the text has been set.
                        if (debInfo.totalAmountDeb == null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return true;
                    // This row appears only when the debit currency differs from R.string.rur,
                    // compared ignoring case.
                    case R.string.itogo_k_spisaniu_v_valute_scheta: {
                        final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.totalAmountDeb) + " "
                                + fragment.getCurrName(debInfo.currencyDeb));
                        if (fragment.getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb))
                            view.setVisibility(View.GONE);
                    }
                    return true;
                    // The row is hidden when the loop found no transfer commission.
                    case R.string.komissia_za_perevod: {
                        if (commission_value_ru != null) {
                            final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                            holder.id(R.id.text1).text(R.string.komissia_za_perevod);
                            holder.id(R.id.text2).text(commission_value_ru);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return true;
                    // Shows the credit-cash amount with its rate detail in parentheses, and
                    // removes this row's delimeter1.
                    case R.string.komissia_za_ispolzovanie_kredit_deneg: {
                        if (!TextUtils.isEmpty(commission_credit_cash)) {
                            final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                            holder.id(R.id.text1).text(R.string.komissia_za_ispolzovanie_kredit_deneg);
                            holder.id(R.id.text2).text(commission_credit_cash + " (" + commission_credit_cash_information + ")");
                            holder.id(R.id.delimeter1).gone();
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return true;
                    // A null otb hides the row.
                    case R.string.dostupno_k_ispolzovaniu_do_operacii: {
                        if (debInfo.otb != null) {
                            AbstractAQuery holder = BaseFragmentUtils.aq(view);
                            holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.otb) + " " + fragment.getCurrName(debInfo.currencyDeb));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return true;
                    // A null otbAfter hides the row. When the row is shown, INVISIBLE keeps the
                    // delimiter's space, unlike GONE.
                    case R.string.dostupno_k_ispolzovaniu_posle_operacii: {
                        if (debInfo.otbAfter != null) {
                            AbstractAQuery holder = BaseFragmentUtils.aq(view);
                            holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.otbAfter) + " " + fragment.getCurrName(debInfo.currencyDeb));
                            holder.id(R.id.delimeter1).invisible();
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return true;
                    // The rate is formatted with cleanNumber4zeros and followed by rur_za and the
                    // raw currencyDeb code. The row is hidden when the debit currency matches
                    // R.string.rur.
                    case R.string.kurs: {
                        final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumber4zeros(debInfo.rate) + " " + fragment.getString(R.string.rur_za) + " "
                                + debInfo.currencyDeb);
                        if (fragment.getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb))
                            view.setVisibility(View.GONE);
                    }
                    return true;
                    // The value comes from totalAmount and currency rather than the Deb fields,
                    // but visibility is still decided by currencyDeb.
                    case R.string.itogo_k_spisaniu_v_rub: {
                        final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.totalAmount) + " " + fragment.getCurrName(debInfo.currency));
                        if (fragment.getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb))
                            view.setVisibility(View.GONE);
                    }
                    return true;
                    // When creditComm is set, the label switches to itogo_k_spisaniu for an
                    // R.string.rur debit currency and to itogo_k_spisaniu_v_rub otherwise. A null
                    // amountWithTransferFee hides the row.
                    case R.string.k_spisaniu: {
                        if (debInfo.creditComm != null) {
                            if (fragment.getString(R.string.rur).equalsIgnoreCase(debInfo.currencyDeb)) {
                                BaseFragmentUtils.aq(view).id(R.id.text1).text(R.string.itogo_k_spisaniu);
                            } else {
                                BaseFragmentUtils.aq(view).id(R.id.text1).text(R.string.itogo_k_spisaniu_v_rub);
                            }
                        }
                        if (debInfo.amountWithTransferFee == null) {
                            view.setVisibility(View.GONE);
                        } else {
                            BaseFragmentUtils.aq(view).id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.amountWithTransferFee) + " " + fragment.getCurrName(debInfo.currency));
                        }
                    }
                    return true;
                    // Shown only when the loop found a credit-cash commission.
                    case R.string.k_spisaniu2: {
                        final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.amountDeb) + " " + fragment.getCurrName(debInfo.currencyDeb));
                        if (commission_credit_cash == null)
                            view.setVisibility(View.GONE);
                    }
                    return true;
                    // Always shown, with no visibility check.
                    case R.string.summa_perevoda: {
                        final AbstractAQuery holder = BaseFragmentUtils.aq(view);
                        holder.id(R.id.text2).text(fragment.cleanNumberDouble(debInfo.amount) + " " + fragment.getCurrName(debInfo.currency));
                    }
                    return true;

                    // The row is hidden when acc is blank after trimming. When shown, the
                    // untrimmed acc is displayed.
                    case R.string.schet_spis:
                        if (!TextUtils.isEmpty(debInfo.acc.trim())) {
                            BaseFragmentUtils.aq(view).id(R.id.text2).text(debInfo.acc);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        return true;

                    // Field ids not listed above are reported as not handled.
                    default:
                        return false;
                }
            }
        };

        // debInfo is the object given to the widget, which matches the DebInfo that bindValue
        // casts its obj to.
        FormWidget formWidget = new FormDocumentWidget(fragment.getActivity(), docInfo.debInfo, paramsDocument);
        ((FormDocumentWidget) formWidget).setFormBinder(formBinder);

        return formWidget;
    }
}

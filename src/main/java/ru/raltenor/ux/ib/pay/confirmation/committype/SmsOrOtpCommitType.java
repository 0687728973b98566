/*
 * Shows the OTP widget and the SMS widget of the confirmation fragment, each only when its init
 * result exists and reports valid. When a method cannot be offered, the reason goes into the
 * shared error text view. Both checks always run in the same order, OTP first, so if both fail the
 * SMS reason overwrites the OTP one. The only non-null result is
 * neobhodimo_podtverjdenie_operacii.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Класс для подтверждения операции через Смс или ОТП
 */
public class SmsOrOtpCommitType extends BaseCommitType {


    public SmsOrOtpCommitType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        // stays null only when neither widget could be shown
        Integer errorMessage = null;

        // Counts the visible widgets so that the separator between them is shown only when both
        // are visible.
        int showedWidgetCount = 0;

        if(getFragment().getOtpInit() != null && getFragment().getOtpInit().isValid()) {

            getFragment().getOtpWidget().setVisibility(View.VISIBLE);
            showedWidgetCount++;

            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getOtpInit() != null) {
                // A failed OTP init supplies its message as a resource id; the SMS branch below
                // instead resolves its text through the fragment's activity.
                aq.id(R.id.textView_commitError).text(getFragment().getOtpInit().getResponseCodeTextId());
            } else {
                // No OTP init result exists at all, so a fixed message is shown instead of the
                // result's own code text.
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_otp);
            }
        }

        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            getFragment().getSmsWidget().setVisibility(View.VISIBLE);
            showedWidgetCount++;

            // Set again here so that the result is non-null when only SMS succeeds.
            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }
        }


        // Only a count of 2 reveals tv_ili_under_sms; with one visible widget this method leaves
        // that view untouched.
        if(showedWidgetCount > 1) aq.id(R.id.tv_ili_under_sms).visible();

        return errorMessage;
    }

}

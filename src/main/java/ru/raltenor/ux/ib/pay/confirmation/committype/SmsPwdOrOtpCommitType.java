/*
 * Shows the OTP widget and the SMS password widget when their init results exist and are valid,
 * OTP checked first. Every failed method puts its reason into the shared error view, so an SMS
 * failure overwrites an OTP failure. Shown widgets are counted, and the separator view appears
 * only when both are on screen. The result is neobhodimo_podtverjdenie_operacii if at least one
 * widget became visible.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Класс для подтверждения операции через смс пароль или ОТП
 */
public class SmsPwdOrOtpCommitType extends BaseCommitType {


    public SmsPwdOrOtpCommitType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        // stays null only when neither widget could be shown
        Integer errorMessage = null;

        // Reaches at most 2, one increment per successful branch.
        int showedWidgetCount = 0;

        if(getFragment().getOtpInit() != null && getFragment().getOtpInit().isValid()) {

            getFragment().getOtpWidget().setVisibility(View.VISIBLE);
            showedWidgetCount++;

            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getOtpInit() != null) {
                // An invalid OTP init provides its own message as a resource id.
                aq.id(R.id.textView_commitError).text(getFragment().getOtpInit().getResponseCodeTextId());
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_otp);
            }
        }

        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            // This variant reveals the SMS password widget rather than the plain SMS widget.
            getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);
            showedWidgetCount++;

            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                // SMS reasons need the activity to be turned into text.
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }

        }


        // Example: both inits valid gives count 2, so the separator is shown; only OTP valid gives
        // count 1, and the separator is not touched.
        if(showedWidgetCount > 1) aq.id(R.id.tv_ili_under_sms).visible();

        return errorMessage;
    }

}

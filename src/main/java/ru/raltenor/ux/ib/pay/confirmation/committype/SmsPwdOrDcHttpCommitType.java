/*
 * Offers confirmation by SMS password and by the DC-over-HTTP method. Each widget is made visible
 * only if the matching init result exists and is valid. Each failed method writes its reason into
 * the shared error view, the DC check running last and so winning when both fail. A valid SMS init
 * reveals the fragment's SMS password widget, not the plain SMS widget used by SmsOrOtpCommitType
 * and SmsOrScretchCommitType.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Класс для подтверждения операции через Смс пароль или ДК
 */
public class SmsPwdOrDcHttpCommitType extends BaseCommitType {


    public SmsPwdOrDcHttpCommitType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        // stays null only when neither widget could be shown
        Integer errorMessage = null;

        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            // A valid SMS init shows the password variant of the SMS widget here.
            getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);


            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                // An existing but invalid SMS init has its reason resolved to text with the
                // activity.
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }
        }


        // Checked regardless of the SMS outcome, so both widgets may end up visible together.
        if(getFragment().getDcViaHttpInit() != null && getFragment().getDcViaHttpInit().isValid()) {

            getFragment().getDcViaHttpWidget().setVisibility(View.VISIBLE);

            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getDcViaHttpInit() != null) {
                // The DC init result gives its reason as a string resource id.
                aq.id(R.id.textView_commitError).text(getFragment().getDcViaHttpInit().getResponseCodeTextId());
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
            }
        }


        return errorMessage;
    }

}

/*
 * Shows the SMS widget and the scratch widget of the confirmation fragment, each only when its
 * init result exists and is valid. For each method that cannot be offered, the error text view is
 * made visible with the reason. SMS is checked first and scratch second, so when both fail the
 * scratch reason is what remains on screen. Unlike the OTP variants, this class never touches the
 * separator view between the two widgets.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Класс для подтверждения операции через смс или скретч
 */
public class SmsOrScretchCommitType extends BaseCommitType {

    public SmsOrScretchCommitType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        // stays null only when neither widget could be shown
        Integer errorMessage = null;

        // A missing init and an invalid init both lead to the else branch; only the message
        // differs.
        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            getFragment().getSmsWidget().setVisibility(View.VISIBLE);


            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                // SMS reasons are resolved to text through the fragment's activity rather than
                // passed as a resource id.
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }
        }

        if(getFragment().getScratchInit() != null && getFragment().getScratchInit().isValid()) {

            getFragment().getScratchWidget().setVisibility(View.VISIBLE);

            // Assigning the same id again keeps the result non-null when only scratch succeeds.
            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getScratchInit() != null) {
                // The scratch init result supplies its reason as a resource id, which AQuery
                // resolves when setting the text.
                aq.id(R.id.textView_commitError).text(getFragment().getScratchInit().getResponseCodeTextId());
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
            }
        }

        return errorMessage;
    }

}

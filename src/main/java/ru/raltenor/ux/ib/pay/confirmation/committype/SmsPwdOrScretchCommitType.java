/*
 * Offers confirmation by SMS password and by scratch code, revealing each widget only when its
 * init result exists and is valid. Both checks run unconditionally, so both widgets can be shown
 * together. No separator view is handled here. A failed check shows the error view with its
 * reason, scratch last, so its reason is the one left when both fail.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * @see ru.raltenor.ux.ib.pay.confirmation.committype.BaseCommitType
 * Класс для подтверждения операции через Смс пароль или скретч
 */
public class SmsPwdOrScretchCommitType extends BaseCommitType {


    public SmsPwdOrScretchCommitType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        // stays null only when neither widget could be shown
        Integer errorMessageId = null;

        // The null check comes first, so isValid is only called on an existing init result.
        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);


            // Both successful branches store the same id; the result depends only on whether any
            // widget was shown.
            errorMessageId = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                // The SMS reason is resolved with the fragment's activity.
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }
        }

        if(getFragment().getScratchInit() != null && getFragment().getScratchInit().isValid()) {

            getFragment().getScratchWidget().setVisibility(View.VISIBLE);

            errorMessageId = R.string.neobhodimo_podtverjdenie_operacii;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getScratchInit() != null) {
                // The scratch reason is a resource id taken from the init result.
                aq.id(R.id.textView_commitError).text(getFragment().getScratchInit().getResponseCodeTextId());
            } else {
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
            }
        }

        return errorMessageId;
    }


}

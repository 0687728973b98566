/*
 * Confirms an operation by SMS only. When the SMS init exists and is valid, it shows the SMS
 * password widget, calls setDoNotAskPassword on it and returns neobhodimo_podtverjdenie_operacii.
 * Otherwise it shows the init result's reason, or a fixed message if there is none, in the error
 * view and returns null.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * @see ru.raltenor.ux.ib.pay.confirmation.committype.BaseCommitType
 * Класс для подтверждения операции через Смс пароль
 */
public class SmsType extends BaseCommitType {


    public SmsType(ConfirmationFragment f, AQuery aq) {
        super(f, aq);
    }

    @Override
    public Integer showWidgetByAuthMethod(String authMethod) {

        Integer errorMessage = null;


        int showedWidgetCount = 0;

        if(getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid()) {

            getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);

            // Called after the widget is made visible. Among the commit types here, only this one
            // adjusts the widget beyond its visibility.
            getFragment().getSmsPwdWidget().setDoNotAskPassword();


            errorMessage = R.string.neobhodimo_podtverjdenie_operacii;

            showedWidgetCount++;

        } else {

            aq.id(R.id.textView_commitError).visible();
            if(getFragment().getSmsInit() != null) {
                // An existing but invalid init result gives its reason as text resolved through
                // the activity.
                aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
            } else {
                // No SMS init result exists, so a fixed message is used.
                aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
            }
            errorMessage = null;
        }

        if(showedWidgetCount > 1) aq.id(R.id.tv_ili_under_sms).visible();

        return errorMessage;
    }

}

package unnamed;

import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone.SendByPhoneFragment;

/**
 * Debit account listener of the fast-payment form: a newly chosen account clears the errors and
 * unlocks the amount field.
 */
public class AccountChangeListener implements AccountChooseWidget.OnAccountChangeListener {

    public final SendByPhoneFragment fragment;

    public AccountChangeListener(SendByPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountChange() {
        fragment.onAccountSelected();
    }

    @Override
    public void onAllAccountsSelected() {
        fragment.clearErrors();
    }
}

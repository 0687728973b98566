/*
 * Callback that hands a picked SelectedBank to whoever listens.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone;

import ru.raltenor.io.resp.pay.fastpayments.SelectedBank;

public interface SelectedBankListener {
    void onSelectedBankListener(SelectedBank bank);
}

/*
 * Callback contract that hands a chosen CountryCurrency to its listener.
 */
package ru.raltenor.ui.selectors.western.listeners;

import ru.raltenor.io.resp.pay.westernunion.CountryCurrency;

public interface CurrencySelectedListener {

	public void onSelectedCurrencyListener(CountryCurrency response);

}

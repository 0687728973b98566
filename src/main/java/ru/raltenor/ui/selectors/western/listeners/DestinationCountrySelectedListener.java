/*
 * Callback contract that hands a chosen DestinationCountry to the object registered for it.
 */
package ru.raltenor.ui.selectors.western.listeners;

import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;

public interface DestinationCountrySelectedListener {

    public  void onSelectedDestinationCountry(DestinationCountry destinationCountry);
}

/*
 * Callback contract that hands a chosen State to its listener.
 */
package ru.raltenor.ui.selectors.western.listeners;

import ru.raltenor.io.resp.pay.westernunion.State;

public interface StateSelectedListener {

    public void onSelectedState(State response);

}

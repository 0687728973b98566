/*
 * Callback the amount widget calls with freshly read amount values.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

public interface AmountWesternUnionSelectedListener {

    void onSelected(AmountWesternUnionValues values);
}

package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

/**
 * Receives sender values that the widget has read back and found valid.
 */
public interface SenderWesternUnionSelectedListener {
     void onSelected(SenderWesternValues values);
}

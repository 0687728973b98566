/*
 * Groups the amount, sender, receiver and additional-info value objects for one transfer into a
 * single holder. It has no logic and does no construction, so every field is null until assigned.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

public class WesternUnionSources {
    public AmountWesternUnionValues amountWesternUnionValues;
    public SenderWesternValues senderWesternValues;
    public ReceiverWesternValues receiverWesternValues;
    public AdditionalInfoWesternValues additionalInfoWesternValues;
}

package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import java.io.Serializable;

import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

/**
 * Document of the Western Union fee request (sent as JSON): the transfer as far as it is known
 * from the sender, receiver, amount and message, in the field names of the Western Union document
 * and of the fee answer.
 */
public class FeeRequestValues implements Serializable {
    public static final long serialVersionUID = 1L;

    public String phAccountCode;
    public String originatingCurrencyCode;
    public String mywunumber;
    public String referenceno;
    public String senderBirthCountry;
    public String senderPhone;
    public String senderPromoCode;

    public String receiverFirstName;
    public String receiverMiddleName;
    public String receiverLastName;
    public String receiverMathernalname;
    public String receiverState;
    public String receiverCity;

    public String destinationCountry;
    public String destinationCurrencyCode;
    public Double principal;
    public Double expectedActualPayout;
    public String moneyTransferType;

    public String message;

    public FeeRequestValues(SenderWesternValues sender, ReceiverWesternValues receiver,
                            AmountWesternUnionValues amount, AdditionalInfoWesternValues additional) {
        if (sender != null) {
            if (sender.accsAccItem != null) {
                phAccountCode = sender.accsAccItem.code;
                originatingCurrencyCode = sender.accsAccItem.currency;
            } else {
                phAccountCode = sender.accCode;
            }
            mywunumber = sender.westernCardNumber;
            referenceno = sender.referenceno;
            senderBirthCountry = sender.birthCountry != null ? sender.birthCountry.countryCode : null;
            senderPhone = sender.phoneNumber;
        }
        if (receiver != null) {
            receiverFirstName = receiver.firstName;
            receiverMiddleName = receiver.middleName;
            receiverLastName = receiver.lastName;
            receiverMathernalname = receiver.motherName;
            receiverState = receiver.state != null ? receiver.state.stateCode : null;
            receiverCity = receiver.city != null ? receiver.city.cityName : null;
            destinationCountry = receiver.destinationCountry != null ? receiver.destinationCountry.countryCode : null;
        }
        if (amount != null) {
            if (amount.getDestinationCountry() != null) {
                destinationCountry = amount.getDestinationCountry().countryCode;
            }
            if (amount.getCurrency() != null) {
                destinationCurrencyCode = amount.getCurrency().getCurrencyCode();
            }
            principal = amount.getPayout();
            expectedActualPayout = amount.getExpectedPayout();
            moneyTransferType = amount.getMoneyTransferType();
            senderPromoCode = amount.getPromocode();
        }
        if (additional != null) {
            message = additional.getMessage();
        }
    }
}

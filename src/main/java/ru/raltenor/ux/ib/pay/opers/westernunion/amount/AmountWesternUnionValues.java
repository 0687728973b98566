/*
 * Holds the state of one transfer's amount step: the amount to send and to receive, chosen
 * currency, destination country, promocode, transfer type, the fee quote, and the sender, receiver
 * and additional-info values carried along with them. The widget in this package fills and reads
 * this object, and it rebuilds it from JSON after the editor finishes. The widget calls
 * clearInputValues when the sender account or card, or the destination country, changes. hasData
 * reports only whether a fee quote with a document is present, and validate checks the entered
 * amount before the currency.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.CountryCurrency;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

public class AmountWesternUnionValues implements HasDataInterface, DataStateInterface {

    /**
     * Amount in the sender account's currency; the widget shows it with the account's currency
     * code.
     */
    public Double payout;
    /**
     * Amount to be received, shown by the widget with the selected currency's code.
     */
    public Double expectedPayout;
    public String promocode;
    public DestinationCountry destinationCountry;
    public CountryCurrency currency;
    /**
     * Fee quote whose doc drives the rate, commission, discount and total rows and hasData;
     * saveDataState does not store it.
     */
    public FeeResponse response;

    public String moneyTransferType;
    public ReceiverWesternValues receiverValues;
    public SenderWesternValues senderValues;
    public AdditionalInfoWesternValues additionalValues;

    /**
     * Drops everything that depends on the quote (amounts, currency and fee response) but keeps
     * promocode, destination country, transfer type and the sender, receiver and additional
     * values.
     */
    public void clearInputValues() {
        this.response = null;
        this.currency = null;
        this.expectedPayout = null;
        this.payout = null;
    }

    /**
     * Compares all ten fields null-safely, with two nulls counting as a match; the exact class
     * check means a subclass instance never equals this class.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || AmountWesternUnionValues.class != object.getClass()) return false;

        AmountWesternUnionValues that = (AmountWesternUnionValues) object;

        if (payout != null ? !payout.equals(that.payout) : that.payout != null) return false;
        if (expectedPayout != null ? !expectedPayout.equals(that.expectedPayout) : that.expectedPayout != null)
            return false;
        if (promocode != null ? !promocode.equals(that.promocode) : that.promocode != null)
            return false;
        if (destinationCountry != null ? !destinationCountry.equals(that.destinationCountry) : that.destinationCountry != null)
            return false;
        if (currency != null ? !currency.equals(that.currency) : that.currency != null)
            return false;
        if (response != null ? !response.equals(that.response) : that.response != null)
            return false;
        if (moneyTransferType != null ? !moneyTransferType.equals(that.moneyTransferType) : that.moneyTransferType != null)
            return false;
        if (receiverValues != null ? !receiverValues.equals(that.receiverValues) : that.receiverValues != null)
            return false;
        if (senderValues != null ? !senderValues.equals(that.senderValues) : that.senderValues != null)
            return false;
        return !(additionalValues != null ? !additionalValues.equals(that.additionalValues) : that.additionalValues != null);

    }

    /**
     * Mixes the same ten fields as equals with the usual 31 multiplier, a null field adding 0, so
     * equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = payout != null ? payout.hashCode() : 0;
        result = 31 * result + (expectedPayout != null ? expectedPayout.hashCode() : 0);
        result = 31 * result + (promocode != null ? promocode.hashCode() : 0);
        result = 31 * result + (destinationCountry != null ? destinationCountry.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (response != null ? response.hashCode() : 0);
        result = 31 * result + (moneyTransferType != null ? moneyTransferType.hashCode() : 0);
        result = 31 * result + (receiverValues != null ? receiverValues.hashCode() : 0);
        result = 31 * result + (senderValues != null ? senderValues.hashCode() : 0);
        result = 31 * result + (additionalValues != null ? additionalValues.hashCode() : 0);
        return result;
    }

    public AdditionalInfoWesternValues getAdditionalValues() {
        return additionalValues;
    }

    public CountryCurrency getCurrency() {
        return currency;
    }

    public DestinationCountry getDestinationCountry() {
        return destinationCountry;
    }

    public Double getExpectedPayout() {
        return expectedPayout;
    }

    public String getMoneyTransferType() {
        return moneyTransferType;
    }

    public Double getPayout() {
        return payout;
    }

    public String getPromocode() {
        return promocode;
    }

    public ReceiverWesternValues getReceiverValues() {
        return receiverValues;
    }

    public FeeResponse getResponse() {
        return response;
    }

    public SenderWesternValues getSenderValues() {
        return senderValues;
    }

    /**
     * True only when a fee quote with a doc exists; entered amounts without a quote still report
     * no data.
     */
    @Override
    public boolean hasData() {
        return response != null && response.doc != null;
    }

    /**
     * Stores every field except the fee quote, so a state rebuilt from this bundle has no quote
     * and hasData is false.
     */
    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();
        // putDouble takes a primitive, so null amounts are skipped instead of unboxed; a missing
        // key then stands for null.
        if (payout != null) bundle.putDouble("payout", payout);
        if (expectedPayout != null) bundle.putDouble("expectedpayout", expectedPayout);
        // putSerializable only accepts Serializable values, so these types must implement it; null
        // references are stored as null.
        bundle.putSerializable("destinationcountry", destinationCountry);
        bundle.putSerializable("currency", currency);
        bundle.putString("promocode", promocode);
        bundle.putString("moneytransfertype", moneyTransferType);
        bundle.putSerializable("receivervalues", receiverValues);
        bundle.putSerializable("sendervalues", senderValues);
        bundle.putSerializable("additionalvalues", additionalValues);
        return bundle;
    }

    public void setAdditionalValues(AdditionalInfoWesternValues additionalValues) {
        this.additionalValues = additionalValues;
    }

    public void setCurrency(CountryCurrency currency) {
        this.currency = currency;
    }

    public void setDestinationCountry(DestinationCountry destinationCountry) {
        this.destinationCountry = destinationCountry;
    }

    public void setExpectedPayout(Double expectedPayout) {
        this.expectedPayout = expectedPayout;
    }

    public void setMoneyTransferType(String moneyTransferType) {
        this.moneyTransferType = moneyTransferType;
    }

    public void setPayout(Double payout) {
        this.payout = payout;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setReceiverValues(ReceiverWesternValues receiverValues) {
        this.receiverValues = receiverValues;
    }

    public void setResponse(FeeResponse response) {
        this.response = response;
    }

    public void setSenderValues(SenderWesternValues senderValues) {
        this.senderValues = senderValues;
    }

    /**
     * Returns a string resource id for the first problem, or null when valid. Either amount alone
     * is enough, and the amount check runs first: payout null, expectedPayout 100 and currency
     * null gives select_currency, while both amounts null gives enter_sum whatever the currency.
     */
    public Integer validate(boolean currencyChanged) {
        Integer error = null;
        if (payout == null && expectedPayout == null) {
            error = R.string.enter_sum;
        } else if (currency == null) {
            error = R.string.select_currency;
        }
        return error;
    }

}

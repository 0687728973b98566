/*
 * Carries a fee quote as a type string plus a nested document of amounts, currencies, transfer
 * kind and sender and receiver details. The outer class and its nested document both define value
 * equality over their own fields, with matching hash codes, so instances can be compared or used
 * as map keys by content. The nested document also offers a small check for whether a quote
 * carries usable numbers.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.io.resp.pay.BaseShowResponse;

/**
 * Equality and hashing here look only at type and doc; anything held by the inherited base class
 * is ignored when comparing two responses.
 */
public class FeeResponse extends BaseShowResponse {

    public String type;

    /**
     * May be null; equals treats two responses with null docs as equal on this field, and hashCode
     * adds 0 for it.
     */
    public FeeDocResponse doc;

    /**
     * Static nested, so it can be created without an enclosing FeeResponse instance.
     */
    public static class FeeDocResponse {
        public String destinationCountry;
        public String destinationCurrencyCode;
        public String originatingCurrencyCode;

        /**
         * Amounts are boxed Doubles so a missing value stays null instead of turning into 0.0,
         * which hasData relies on.
         */
        public Double charges;
        public Double currentfx;
        public Double expectedActualPayout;
        public Double principal;
        public Double promotionDiscountAmount;

        public Double gross;
        public Double rate;

        public String moneyTransferType;
        public String trnType;

        public String phAccountCode;

        public String referenceno;

        public String senderBirthCountry;
        public String senderBirthCountryLat;

        public String mywunumber;
        public String receiverFirstName;
        public String receiverLastName;
        /**
         * Boxed Booleans keep three states: true, false, or absent (null).
         */
        public Boolean cursAgree;
        public Boolean payWithoutIdIndicatorBoolean;

        public String senderPromoCode;

        /**
         * True only when both rate and charges are non-null; for example rate 1.5 with charges
         * null gives false. No other field, and no value range, is checked.
         */
        public boolean hasData() {
            return rate != null && charges != null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance is never equal to a plain
            // FeeDocResponse even with identical fields.
            if (o == null || FeeDocResponse.class != o.getClass()) return false;
            FeeDocResponse that = (FeeDocResponse) o;
            // Each term !(a != null ? !a.equals(b) : b != null) is true when both values are null
            // or both are equal. The && chain stops at the first mismatching field, and all 22
            // fields must match.
            return !(charges != null ? !charges.equals(that.charges) : that.charges != null)
                    && !(currentfx != null ? !currentfx.equals(that.currentfx) : that.currentfx != null)
                    && !(cursAgree != null ? !cursAgree.equals(that.cursAgree) : that.cursAgree != null)
                    && !(destinationCountry != null ? !destinationCountry.equals(that.destinationCountry) : that.destinationCountry != null)
                    && !(destinationCurrencyCode != null ? !destinationCurrencyCode.equals(that.destinationCurrencyCode) : that.destinationCurrencyCode != null)
                    && !(expectedActualPayout != null ? !expectedActualPayout.equals(that.expectedActualPayout) : that.expectedActualPayout != null)
                    && !(gross != null ? !gross.equals(that.gross) : that.gross != null)
                    && !(moneyTransferType != null ? !moneyTransferType.equals(that.moneyTransferType) : that.moneyTransferType != null)
                    && !(originatingCurrencyCode != null ? !originatingCurrencyCode.equals(that.originatingCurrencyCode) : that.originatingCurrencyCode != null)
                    && !(payWithoutIdIndicatorBoolean != null ? !payWithoutIdIndicatorBoolean.equals(that.payWithoutIdIndicatorBoolean) : that.payWithoutIdIndicatorBoolean != null)
                    && !(phAccountCode != null ? !phAccountCode.equals(that.phAccountCode) : that.phAccountCode != null)
                    && !(principal != null ? !principal.equals(that.principal) : that.principal != null)
                    && !(promotionDiscountAmount != null ? !promotionDiscountAmount.equals(that.promotionDiscountAmount) : that.promotionDiscountAmount != null)
                    && !(rate != null ? !rate.equals(that.rate) : that.rate != null)
                    && !(receiverFirstName != null ? !receiverFirstName.equals(that.receiverFirstName) : that.receiverFirstName != null)
                    && !(receiverLastName != null ? !receiverLastName.equals(that.receiverLastName) : that.receiverLastName != null)
                    && !(referenceno != null ? !referenceno.equals(that.referenceno) : that.referenceno != null)
                    && !(senderBirthCountry != null ? !senderBirthCountry.equals(that.senderBirthCountry) : that.senderBirthCountry != null)
                    && !(senderBirthCountryLat != null ? !senderBirthCountryLat.equals(that.senderBirthCountryLat) : that.senderBirthCountryLat != null)
                    && !(mywunumber != null ? !mywunumber.equals(that.mywunumber) : that.mywunumber != null)
                    && !(senderPromoCode != null ? !senderPromoCode.equals(that.senderPromoCode) : that.senderPromoCode != null)
                    && !(trnType != null ? !trnType.equals(that.trnType) : that.trnType != null);
        }

        @Override
        public int hashCode() {
            // Folds the same 22 fields that equals compares, so equal documents always hash alike.
            // Each step multiplies by 31 and adds the field hash, with null adding 0. A document
            // with every field null hashes to 0. The order here differs slightly from equals
            // (senderPromoCode last), which only changes the number produced.
            int result = (charges != null ? charges.hashCode() : 0);
            result = 31 * result + (currentfx != null ? currentfx.hashCode() : 0);
            result = 31 * result + (cursAgree != null ? cursAgree.hashCode() : 0);
            result = 31 * result + (destinationCountry != null ? destinationCountry.hashCode() : 0);
            result = 31 * result + (destinationCurrencyCode != null ? destinationCurrencyCode.hashCode() : 0);
            result = 31 * result + (expectedActualPayout != null ? expectedActualPayout.hashCode() : 0);
            result = 31 * result + (gross != null ? gross.hashCode() : 0);
            result = 31 * result + (moneyTransferType != null ? moneyTransferType.hashCode() : 0);
            result = 31 * result + (originatingCurrencyCode != null ? originatingCurrencyCode.hashCode() : 0);
            result = 31 * result + (payWithoutIdIndicatorBoolean != null ? payWithoutIdIndicatorBoolean.hashCode() : 0);
            result = 31 * result + (phAccountCode != null ? phAccountCode.hashCode() : 0);
            result = 31 * result + (principal != null ? principal.hashCode() : 0);
            result = 31 * result + (promotionDiscountAmount != null ? promotionDiscountAmount.hashCode() : 0);
            result = 31 * result + (rate != null ? rate.hashCode() : 0);
            result = 31 * result + (receiverFirstName != null ? receiverFirstName.hashCode() : 0);
            result = 31 * result + (receiverLastName != null ? receiverLastName.hashCode() : 0);
            result = 31 * result + (referenceno != null ? referenceno.hashCode() : 0);
            result = 31 * result + (senderBirthCountry != null ? senderBirthCountry.hashCode() : 0);
            result = 31 * result + (senderBirthCountryLat != null ? senderBirthCountryLat.hashCode() : 0);
            result = 31 * result + (mywunumber != null ? mywunumber.hashCode() : 0);
            result = 31 * result + (trnType != null ? trnType.hashCode() : 0);
            result = 31 * result + (senderPromoCode != null ? senderPromoCode.hashCode() : 0);
            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, as in the nested document, so subclasses never compare equal.
        if (o == null || FeeResponse.class != o.getClass()) return false;
        FeeResponse that = (FeeResponse) o;
        // Null-safe on both fields; the doc comparison uses FeeDocResponse.equals, which compares
        // the full content.
        return !(type != null ? !type.equals(that.type) : that.type != null)
                && !(doc != null ? !doc.equals(that.doc) : that.doc != null);
    }

    @Override
    public int hashCode() {
        // Example: type null and doc null give 31 * 0 + 0 = 0.
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (doc != null ? doc.hashCode() : 0);
        return result;
    }
}

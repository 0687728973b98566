/*
 * Models the result of a transfer search: an error-code holder carrying one document of amounts,
 * exchange rate, currency codes and names, transfer numbers, and sender and receiver details. It
 * has the same fields as the receive result except accCode and the user* group, and it has no
 * setters. Fields are public, though, so they are read through getters but can still be written
 * directly.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class SearchResponse extends ResponseErrorCodeHolder {
    /**
     * Null when no document was supplied; getDoc returns it without a check.
     */
    public SearchResult doc;

    public SearchResult getDoc() {
        return doc;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing SearchResponse and keeps a
     * reference to it.
     */
    public class SearchResult {
        /**
         * Boxed Doubles let absent amounts and rates stay null.
         */
        public Double currentfx;
        public String destinationCountry;
        public String destinationCurrencyCode;
        public String destinationCurrencyNameRus;
        public Double expectedActualPayout;

        /**
         * Raw text; no date parsing happens here.
         */
        public String filingDateTime;
        public String mtcn;
        /**
         * Separate from mtcn, so both numbers can be kept.
         */
        public String newMtcn;

        public String originalDestinationCountry;
        public String originalDestinationCurrency;

        public String originatingCountry;
        public String originatingCurrencyNameRus;
        public String originatingCurrencyCode;

        public String payoutCurrency;
        /**
         * Lowercase 'a' as in the receive result; the getter name matches.
         */
        public Double payoutamount;

        public Double principal;
        public String receiverCountry;
        public String receiverFirstName;
        public String receiverMiddleName;
        public String receiverLastName;
        public String senderCity;
        public String senderCountry;
        public String senderFirstName;
        public String senderGivenName;
        public String senderMaternalName;
        public String senderPaternalName;
        public String senderLastName;
        public String senderPhone;
        public String senderStreet;

        /**
         * Getters return the stored value as is, including null.
         */
        public Double getCurrentfx() {
            return currentfx;
        }

        public String getDestinationCountry() {
            return destinationCountry;
        }

        public String getDestinationCurrencyCode() {
            return destinationCurrencyCode;
        }

        public String getDestinationCurrencyNameRus() {
            return destinationCurrencyNameRus;
        }

        public Double getExpectedActualPayout() {
            return expectedActualPayout;
        }

        public String getFilingDateTime() {
            return filingDateTime;
        }

        public String getMtcn() {
            return mtcn;
        }

        public String getNewMtcn() {
            return newMtcn;
        }

        public String getOriginalDestinationCountry() {
            return originalDestinationCountry;
        }

        public String getOriginalDestinationCurrency() {
            return originalDestinationCurrency;
        }

        public String getOriginatingCountry() {
            return originatingCountry;
        }

        public String getOriginatingCurrencyCode() {
            return originatingCurrencyCode;
        }

        public String getOriginatingCurrencyNameRus() {
            return originatingCurrencyNameRus;
        }

        public String getPayoutCurrency() {
            return payoutCurrency;
        }

        public Double getPayoutamount() {
            return payoutamount;
        }

        public Double getPrincipal() {
            return principal;
        }

        public String getReceiverCountry() {
            return receiverCountry;
        }

        public String getReceiverFirstName() {
            return receiverFirstName;
        }

        public String getReceiverLastName() {
            return receiverLastName;
        }

        public String getReceiverMiddleName() {
            return receiverMiddleName;
        }

        public String getSenderCity() {
            return senderCity;
        }

        public String getSenderCountry() {
            return senderCountry;
        }

        public String getSenderFirstName() {
            return senderFirstName;
        }

        public String getSenderGivenName() {
            return senderGivenName;
        }

        public String getSenderLastName() {
            return senderLastName;
        }

        public String getSenderMaternalName() {
            return senderMaternalName;
        }

        public String getSenderPaternalName() {
            return senderPaternalName;
        }

        public String getSenderPhone() {
            return senderPhone;
        }

        public String getSenderStreet() {
            return senderStreet;
        }
    }
}

/*
 * Models the result of a receive lookup: an error-code holder carrying one document with amounts,
 * exchange rate, currency codes and names, transfer numbers, and sender and receiver name and
 * address parts. The document has getters for every field and setters only for the user* group, so
 * those six values can be filled in after the response is read. No values are checked or
 * converted; each getter returns the stored field unchanged.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class ReceiveResponse extends ResponseErrorCodeHolder {
    /**
     * Null when no document was supplied; getDoc returns it as is, so callers must check for null.
     */
    public ReceiveResult doc;

    public ReceiveResult getDoc() {
        return doc;
    }

    /**
     * Non-static inner class: every instance holds an implicit reference to an enclosing
     * ReceiveResponse and can only be constructed through one (outer.new ReceiveResult()).
     */
    public class ReceiveResult {
        /**
         * Unlike the search result, this document also carries accCode and the user* fields.
         */
        public String accCode;
        /**
         * Numeric values are boxed Doubles, so a missing value shows up as null rather than 0.0.
         */
        public Double currentfx;
        public String destinationCountry;
        public String destinationCurrencyCode;
        public String destinationCurrencyNameRus;
        public Double expectedActualPayout;

        /**
         * Kept as a raw String; nothing here parses it into a date.
         */
        public String filingDateTime;
        public String mtcn;
        /**
         * Held separately from mtcn, so both the old and the new number can be present at once.
         */
        public String newMtcn;

        /**
         * The original destination country and currency sit alongside the current destination
         * fields, so the two can be compared.
         */
        public String originalDestinationCountry;
        public String originalDestinationCurrency;

        public String originatingCountry;
        public String originatingCurrencyNameRus;
        public String originatingCurrencyCode;

        public String payoutCurrency;
        /**
         * Lowercase 'a' in the name; its getter is getPayoutamount to match.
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
         * Only these six fields have setters. Every field is still public and can be written
         * directly.
         */
        public String userAddr;
        public String userAddrLive;
        public String userBirthday;
        public String userDoc;
        public String userFIO;
        public String userMobilePhone;

        /**
         * Each getter returns the field unchanged, with no default or copy, so null passes
         * straight through to the caller.
         */
        public String getAccCode() {
            return accCode;
        }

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

        public String getUserAddr() {
            return userAddr;
        }

        public String getUserAddrLive() {
            return userAddrLive;
        }

        public String getUserBirthday() {
            return userBirthday;
        }

        public String getUserDoc() {
            return userDoc;
        }

        public String getUserFIO() {
            return userFIO;
        }

        public String getUserMobilePhone() {
            return userMobilePhone;
        }

        /**
         * Setters assign the value as given and accept null.
         */
        public void setUserAddr(String userAddr) {
            this.userAddr = userAddr;
        }

        public void setUserAddrLive(String userAddrLive) {
            this.userAddrLive = userAddrLive;
        }

        public void setUserBirthday(String userBirthday) {
            this.userBirthday = userBirthday;
        }

        public void setUserDoc(String userDoc) {
            this.userDoc = userDoc;
        }

        public void setUserFIO(String userFIO) {
            this.userFIO = userFIO;
        }

        public void setUserMobilePhone(String userMobilePhone) {
            this.userMobilePhone = userMobilePhone;
        }
    }
}

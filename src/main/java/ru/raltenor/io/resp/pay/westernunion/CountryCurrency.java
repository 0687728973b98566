/*
 * Currency offered for a country, usable in selectors, where getName shows currencyNameRus.
 * Equality and hashing use all four string fields, so two instances match only when every field
 * matches. Instances come from the default constructor or from the nested builder, which gathers
 * values through chained setters and copies them in build.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class CountryCurrency implements SelectableModel {
    public String countryCode;
    public String currencyCode;
    public String currencyName;
    public String currencyNameRus;

    public CountryCurrency() {
    }

    /**
     * The getClass comparison means a subclass instance never equals a CountryCurrency. Fields are
     * compared in the order countryCode, currencyCode, currencyName, currencyNameRus, with null
     * matching only null, and the check stops at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CountryCurrency that = (CountryCurrency) o;
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) {
            return false;
        }
        if (currencyCode != null ? !currencyCode.equals(that.currencyCode) : that.currencyCode != null) {
            return false;
        }
        if (currencyName != null ? !currencyName.equals(that.currencyName) : that.currencyName != null) {
            return false;
        }
        return currencyNameRus != null ? currencyNameRus.equals(that.currencyNameRus) : that.currencyNameRus == null;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyNameRus() {
        return currencyNameRus;
    }

    /**
     * Selectors see the Russian currency name, not currencyName or the code. If currencyNameRus is
     * null the shown name is null, even when currencyName is set.
     */
    @Override
    public String getName() {
        return currencyNameRus;
    }

    /**
     * Mirrors equals over the same four fields, treating null as 0 and folding with 31, so equal
     * objects get equal hashes. Example: with only currencyCode set to a string whose hash is h,
     * the result is h, then 31h, then 961h (int overflow wraps).
     */
    @Override
    public int hashCode() {
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (currencyName != null ? currencyName.hashCode() : 0);
        result = 31 * result + (currencyNameRus != null ? currencyNameRus.hashCode() : 0);
        return result;
    }

    /**
     * The only setter on the class. build uses it for currencyCode and assigns the other three
     * fields directly.
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public static final class CountryCurrencyBuilder {
        public String countryCode;
        public String currencyCode;
        public String currencyName;
        public String currencyNameRus;

        public static CountryCurrencyBuilder CountryCurrency() {
            return new CountryCurrencyBuilder();
        }

        public CountryCurrencyBuilder setCountryCode(String val) {
            countryCode = val;
            return this;
        }

        public CountryCurrencyBuilder setCurrencyCode(String val) {
            currencyCode = val;
            return this;
        }

        public CountryCurrencyBuilder setCurrencyName(String val) {
            currencyName = val;
            return this;
        }

        public CountryCurrencyBuilder setCurrencyNameRus(String val) {
            currencyNameRus = val;
            return this;
        }

        /**
         * Fields not set on the builder stay null. Each call returns a new object, so one builder
         * can produce several equal instances.
         */
        public CountryCurrency build() {
            CountryCurrency countryCurrency = new CountryCurrency();
            countryCurrency.setCurrencyCode(this.currencyCode);
            countryCurrency.currencyNameRus = this.currencyNameRus;
            countryCurrency.currencyName = this.currencyName;
            countryCurrency.countryCode = this.countryCode;
            return countryCurrency;
        }
    }
}

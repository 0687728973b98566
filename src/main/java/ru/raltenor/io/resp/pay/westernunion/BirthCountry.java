/*
 * Birth country entry for selectors. getName returns countryName, and countryCode is kept
 * alongside it. The nested builder collects both values through chained setters and copies them
 * into a new BirthCountry on build.
 */
package ru.raltenor.io.resp.pay.westernunion;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class BirthCountry implements SelectableModel {
    public String countryCode;
    public String countryName;

    public BirthCountry() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getName() {
        return countryName;
    }

    public static final class BirthCountryBuilder {
        public String countryCode;
        public String countryName;

        /**
         * Static entry point for the builder; the Contract annotation declares that it is pure and
         * returns a new builder on every call.
         */
        @NotNull
        @Contract(pure = true, value = " -> new")
        public static BirthCountryBuilder BirthCountry() {
            return new BirthCountryBuilder();
        }

        public BirthCountryBuilder setCountryCode(String val) {
            countryCode = val;
            return this;
        }

        public BirthCountryBuilder setCountryName(String val) {
            countryName = val;
            return this;
        }

        /**
         * Each call makes a new BirthCountry, so one builder can produce several copies. Fields
         * that were never set stay null.
         */
        public BirthCountry build() {
            BirthCountry birthCountry = new BirthCountry();
            birthCountry.countryCode = this.countryCode;
            birthCountry.countryName = this.countryName;
            return birthCountry;
        }
    }
}

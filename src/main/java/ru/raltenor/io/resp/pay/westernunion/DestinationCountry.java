/*
 * Destination country entry for selectors, shown by its Russian name, with flags saying whether a
 * city and a state are needed. The flag getters turn a missing flag into false, while equals and
 * hashCode compare the raw fields, so a null flag and a false flag differ there. A nested builder
 * gathers values through chained setters and copies them in build.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class DestinationCountry implements SelectableModel {
    public String countryCode;
    public String countryName;
    public String countryNameRus;
    public Boolean needCity;
    public Boolean needState;

    public DestinationCountry() {
    }

    /**
     * Compares all five fields and uses getClass, so subclasses never match. A null flag and a
     * false flag are unequal here, even though both getters return false for them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DestinationCountry that = (DestinationCountry) o;
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
            return false;
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
            return false;
        if (countryNameRus != null ? !countryNameRus.equals(that.countryNameRus) : that.countryNameRus != null)
            return false;
        if (needCity != null ? !needCity.equals(that.needCity) : that.needCity != null)
            return false;
        return needState != null ? needState.equals(that.needState) : that.needState == null;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNameRus() {
        return countryNameRus;
    }

    /**
     * Selectors display countryNameRus. countryName is not used as a fallback, so a null Russian
     * name shows as null.
     */
    @Override
    public String getName() {
        return countryNameRus;
    }

    /**
     * A null or false flag gives false, and only a true flag gives true, so callers may use the
     * result in a condition without a null check.
     */
    public Boolean getNeedCity() {
        return needCity != null && needCity;
    }

    /**
     * Same rule as getNeedCity, applied to needState: a missing flag reads as false.
     */
    public Boolean getNeedState() {
        return needState != null && needState;
    }

    /**
     * Folds the five fields in equals order with factor 31, using 0 for null. Example: with only
     * countryCode set to a string whose hash is h, the result is h multiplied by 31 four times,
     * that is 923521h (int overflow wraps).
     */
    @Override
    public int hashCode() {
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (countryNameRus != null ? countryNameRus.hashCode() : 0);
        result = 31 * result + (needCity != null ? needCity.hashCode() : 0);
        result = 31 * result + (needState != null ? needState.hashCode() : 0);
        return result;
    }

    /**
     * Setters return the builder itself so calls can be chained before build.
     */
    public static final class DestinationCountryBuilder {
        public String countryCode;
        public String countryName;
        public String countryNameRus;
        public Boolean needCity;
        public Boolean needState;

        public static DestinationCountryBuilder DestinationCountry() {
            return new DestinationCountryBuilder();
        }

        public DestinationCountryBuilder setCountryCode(String val) {
            countryCode = val;
            return this;
        }

        public DestinationCountryBuilder setCountryName(String val) {
            countryName = val;
            return this;
        }

        public DestinationCountryBuilder setCountryNameRus(String val) {
            countryNameRus = val;
            return this;
        }

        public DestinationCountryBuilder setNeedCity(Boolean val) {
            needCity = val;
            return this;
        }

        public DestinationCountryBuilder setNeedState(Boolean val) {
            needState = val;
            return this;
        }

        /**
         * Copies all five builder values into a new instance. Values never set stay null, and the
         * flag getters then read those flags as false.
         */
        public DestinationCountry build() {
            DestinationCountry destinationCountry = new DestinationCountry();
            destinationCountry.countryCode = this.countryCode;
            destinationCountry.needState = this.needState;
            destinationCountry.countryName = this.countryName;
            destinationCountry.needCity = this.needCity;
            destinationCountry.countryNameRus = this.countryNameRus;
            return destinationCountry;
        }
    }
}

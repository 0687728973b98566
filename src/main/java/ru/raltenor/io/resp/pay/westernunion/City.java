/*
 * City entry for selectors: cityName serves as the displayed name and stateCode is kept alongside
 * it. A nested builder with chained setters assembles instances.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class City implements SelectableModel {
    public String cityName;
    public String stateCode;

    public City() {
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Returns the same value as getCityName, so selectors show the city name.
     */
    @Override
    public String getName() {
        return cityName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public static final class CityBuilder {
        public String stateCode;
        public String cityName;

        public static CityBuilder City() {
            return new CityBuilder();
        }

        public CityBuilder setStateCode(String val) {
            stateCode = val;
            return this;
        }

        public CityBuilder setCityName(String val) {
            cityName = val;
            return this;
        }

        /**
         * Copies both builder fields into a new City on every call; unset fields stay null.
         */
        public City build() {
            City city = new City();
            city.stateCode = this.stateCode;
            city.cityName = this.cityName;
            return city;
        }
    }
}

/*
 * Looks up the Russian display name of a destination country by its code in a list of
 * DestinationCountry entries, falling back to the code itself.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion;

import java.util.Iterator;
import java.util.List;

import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;

public class  WesternUnionUtils {
    public static final String WMN = "WMN";
    public static final String WMF = "WMF";

    /**
     * A null or empty list, or a code with no match, returns countryCode unchanged; otherwise the
     * first matching entry's Russian name is returned.
     */
    public static String findCountryName(List<DestinationCountry> countryList, String countryCode) {
        String countryName = countryCode;
        if (countryList == null || countryList.isEmpty()) {
            return countryName;
        }
        for(DestinationCountry country : countryList) {
            if (country.getCountryCode().equals(countryCode)) {
                countryName = country.getCountryNameRus();
                break;
            }
        }
        return countryName;
    }
}

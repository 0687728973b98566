/*
 * Holds the Western Union receiver's name fields and chosen country, state and city, packs them
 * into a Bundle for saved state, and checks them in a fixed order, returning the string resource
 * of the first missing item or null when everything required is present.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.City;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.State;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;

public class ReceiverWesternValues implements HasDataInterface, DataStateInterface, Serializable {

    public String firstName;
    public String lastName;
    public String middleName;
    /**
     * When true, validate also requires a non-empty motherName.
     */
    public boolean spainFormat;
    public String motherName;
    public DestinationCountry destinationCountry;
    public State state;
    public City city;

    @Override
    public boolean hasData() {
        // Reports no data whatever the fields hold.
        return false;
    }

    @Override
    public Bundle saveDataState() {
        // Keys are plain literals, so any code reading this Bundle back must use the same
        // spellings, including the mixed-case motherName key.
        Bundle b = new Bundle();
        b.putString("firstname", firstName);
        b.putString("lastname", lastName);
        b.putString("middlename", middleName);
        b.putBoolean("spainformat", spainFormat);
        b.putString("motherName", motherName);
        b.putSerializable("destinationcountry", destinationCountry);
        b.putSerializable("state", state);
        b.putSerializable("city", city);
        return b;
    }

    /**
     * Checks run in the order first name, last name, country, mother name, state, city, and only
     * the first failure is returned; for example, an empty first name together with a null country
     * yields ukajite_firstname. State and city are required only when the country's getNeedState
     * or getNeedCity is true.
     */
    public Integer validate() {
        if (TextUtils.isEmpty(firstName))
            return R.string.ukajite_firstname;

        if (TextUtils.isEmpty(lastName))
            return R.string.ukajite_lastname;

        if (destinationCountry == null)
            return R.string.ukajite_destination_country;

        if (spainFormat && TextUtils.isEmpty(motherName))
            return R.string.ukajite_mothername;

        if (destinationCountry != null && destinationCountry.getNeedState() && state == null)
            return R.string.ukajite_state;

        if (destinationCountry != null && destinationCountry.getNeedCity() && city == null)
            return R.string.ukajite_city;

        return null;
    }

}

/*
 * Holds selectable birth countries and returns that same list object from getListData, so changes
 * made through one show in the other.
 */
package ru.raltenor.io.resp.pay.westernunion;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.ui.selectors.base.SelectableModel;
import ru.raltenor.ui.selectors.base.SelectableResponse;

public class BirthCountriesResponse<T extends SelectableModel> extends ResponseErrorCodeHolder implements SelectableResponse<T> {

    /**
     * Starts empty rather than null.
     */
    public List<T> birthCountries = new ArrayList<>();

    @Override
    public List<T> getListData() {
        return birthCountries;
    }
}

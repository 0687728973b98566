/*
 * Holds selectable destination countries and returns the same list from getListData. The list
 * starts empty rather than null.
 */
package ru.raltenor.io.resp.pay.westernunion;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.ui.selectors.base.SelectableModel;
import ru.raltenor.ui.selectors.base.SelectableResponse;

public class DestinationCountryResponse<T extends SelectableModel> extends ResponseErrorCodeHolder implements SelectableResponse<T> {

    public List<T> destCountries = new ArrayList<>();

    @Override
    public List<T> getListData() {
        return destCountries;
    }
}

/*
 * Returns a generic list of selectable items through getListData. The list starts empty, so
 * getListData does not return null unless states is reassigned, and callers get the live list
 * rather than a copy.
 */
package ru.raltenor.io.resp.pay.westernunion;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.ui.selectors.base.SelectableModel;
import ru.raltenor.ui.selectors.base.SelectableResponse;

public class StatesResponse<T extends SelectableModel> extends ResponseErrorCodeHolder implements SelectableResponse<T> {
    public List<T> states = new ArrayList<>();

    @Override
    public List<T> getListData() {
        return states;
    }
}

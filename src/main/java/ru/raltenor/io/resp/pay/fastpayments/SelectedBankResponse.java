/*
 * Wraps the banks list read from the JSON key banks and hands that same list to selectors through
 * getListData.
 */
package ru.raltenor.io.resp.pay.fastpayments;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.ui.selectors.base.SelectableModel;
import ru.raltenor.ui.selectors.base.SelectableResponse;

public class SelectedBankResponse<T extends SelectableModel> extends ResponseErrorCodeHolder implements SelectableResponse<T> {

    /**
     * Starts as an empty list rather than null, so getListData on a response with nothing added
     * returns an empty list.
     */
    @SerializedName("banks")
    public List<T> banks = new ArrayList<>();

    @Override
    public List<T> getListData() {
        return banks;
    }
}

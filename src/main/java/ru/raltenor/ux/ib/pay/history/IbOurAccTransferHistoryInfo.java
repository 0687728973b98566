/*
 * Reuses BaseHistoryInfo for transfers between the user's own accounts and only replaces the
 * header with a fixed localized string, so the header never depends on the row.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import ru.raltenor.R;

/**
 * Класс ru.raltenor.ux.ib.pay.history.IbOurAccTransferHistoryInfo.
 *
 */
public class IbOurAccTransferHistoryInfo extends BaseHistoryInfo {
    public IbOurAccTransferHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public String getHeader(Cursor cursor) {
        // The cursor is not read, so every row, even a null cursor, gets the same resource string.
        return getContext().getString(R.string.perevod_na_svoi_scheta);
    }
}

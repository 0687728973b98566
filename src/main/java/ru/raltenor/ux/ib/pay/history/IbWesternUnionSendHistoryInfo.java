/*
 * Reuses BaseHistoryInfo for sending a Western Union transfer and only replaces the header with a
 * fixed localized string, so it never depends on the row.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import ru.raltenor.R;

/**
 * Класс ru.raltenor.ux.ib.pay.history.IbWesternUnionSendHistoryInfo.
 *
 */
public class IbWesternUnionSendHistoryInfo extends BaseHistoryInfo {
    public IbWesternUnionSendHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public String getHeader(Cursor cursor) {
        // The cursor is not read, so every row, even a null cursor, gets the same header.
        return getContext().getString(R.string.perevod_western_union);
    }
}

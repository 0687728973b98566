/*
 * History info whose header is a fixed string resource; all other methods come from
 * BaseHistoryInfo.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import ru.raltenor.R;

public class IbInsidePayRubHistoryInfo extends BaseHistoryInfo {

    public IbInsidePayRubHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public String getHeader(Cursor cursor) {
        // Independent of the row, and also returned when the cursor is null.
        return getContext().getString(R.string.vnutribankovskiy_rubleviy_perevod);
    }
}

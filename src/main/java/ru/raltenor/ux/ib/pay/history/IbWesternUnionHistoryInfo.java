/*
 * History info for one payment type: the context, tablet flag and AQuery go to BaseHistoryInfo,
 * and getHeader ignores the cursor, returning the same string resource for every row.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import ru.raltenor.R;

public class IbWesternUnionHistoryInfo extends BaseHistoryInfo{


    public IbWesternUnionHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public String getHeader(Cursor payment) {
        return getContext().getString(R.string.perevod_western_union);
    }

}

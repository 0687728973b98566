/*
 * History info for one document type whose two overrides only delegate to BaseHistoryInfo. Its
 * credit-side pair and image therefore behave exactly as in the base class.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

public class FpSendByPhoneDocHistoryInfo extends BaseHistoryInfo {


    public FpSendByPhoneDocHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public InfoKeyValue getToInfo(Cursor cursor) {
        return super.getToInfo(cursor);
    }

    @Override
    public String getImageRec(Cursor cursor) {
        return super.getImageRec(cursor);
    }
}

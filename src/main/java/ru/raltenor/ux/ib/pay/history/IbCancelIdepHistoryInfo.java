/*
 * History info that adds nothing to BaseHistoryInfo and uses all its default behaviour.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

public class IbCancelIdepHistoryInfo extends BaseHistoryInfo {

    public IbCancelIdepHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

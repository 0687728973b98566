/*
 * History info with no overrides; every method comes from BaseHistoryInfo.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

public class IbCardBlockHistoryInfo extends BaseHistoryInfo {

    public IbCardBlockHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

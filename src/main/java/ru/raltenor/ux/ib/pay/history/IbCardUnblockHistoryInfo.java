/*
 * History info with no overrides, so every method keeps BaseHistoryInfo's behaviour.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

public class IbCardUnblockHistoryInfo extends BaseHistoryInfo {

    public IbCardUnblockHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

/*
 * History info relying entirely on BaseHistoryInfo for headers, images and display pairs.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

public class IbCancelMdepHistoryInfo extends BaseHistoryInfo {

    public IbCancelMdepHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

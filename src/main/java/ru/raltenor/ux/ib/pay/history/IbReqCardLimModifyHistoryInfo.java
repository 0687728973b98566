/*
 * Adds nothing to BaseHistoryInfo; the constructor only hands the context, tablet flag and AQuery
 * to it, so all behaviour comes from the base.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

/**
 * Класс ru.raltenor.ux.ib.pay.history.IbReqCardLimModifyHistoryInfo.
 *
 */
public class IbReqCardLimModifyHistoryInfo extends BaseHistoryInfo {
    public IbReqCardLimModifyHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

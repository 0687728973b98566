/*
 * Adds nothing to BaseHistoryInfo; the constructor only hands the context, tablet flag and AQuery
 * to it, so every field comes from the base.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;

import com.androidquery.AQuery;

/**
 * Класс ru.raltenor.ux.ib.pay.history.IbOutsideValHistoryInfo.
 *
 */
public class IbOutsideValHistoryInfo extends BaseHistoryInfo {
    public IbOutsideValHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }
}

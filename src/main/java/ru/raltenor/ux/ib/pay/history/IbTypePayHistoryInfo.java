/*
 * Describes mobile-communication payment rows on top of BaseHistoryInfo: a fixed header, the base
 * amount relabelled as the payment sum with a minus prepended on tablets, and a receiver image URL
 * built from the row's recId column.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Класс ru.raltenor.ux.ib.pay.history.IbTypePayHistoryInfo.
 *
 */
public class IbTypePayHistoryInfo extends BaseHistoryInfo {

	public IbTypePayHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
		super(context, isTablet, aq);
	}

    @Override
    public InfoKeyValue getAmount(Cursor cursor) {
        InfoKeyValue keyValue = super.getAmount(cursor);
        // The base may return null; then the label and sign are skipped and null is returned
        // unchanged.
        if (keyValue != null) {
            keyValue.key = getContext().getString(R.string.summa_plateja);

            if (isTablet()) {
                // Text prefix only: a base value of 250.00 is shown as -250.00 on tablets and
                // stays 250.00 elsewhere.
                keyValue.value =  "-" + keyValue.value;
            }
        }
        return keyValue;
    }

    @Override
    public String getHeader(Cursor cursor) {
        // The cursor is not read, so every row gets the same mobile-communication header.
        return getContext().getString(R.string.mobilnaya_svyaz);
    }

    @Override
    public String getImageRec(Cursor cursor) {
        if (cursor != null) {
			final String recId = ParserUtils.getColumnStr(cursor, "recId");
			// A null cursor or an empty or null recId gives null, so no image URL is built; recId
			// 7 gives the receivers path ending in 7 plus the dot_png resource.
			if (!TextUtils.isEmpty(recId)) {
				return "https://www.bank.example/ibMobile/images/pays/receivers/"
						+ recId + getContext().getString(R.string.dot_png);
			}
        }
        return null;
    }




}

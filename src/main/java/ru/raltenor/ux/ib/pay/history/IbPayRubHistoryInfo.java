/*
 * Adapts BaseHistoryInfo for payment rows: the base amount is relabelled as the payment sum and
 * prefixed with a minus on tablets, and the receiver image becomes a URL built from the row's
 * recId column.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;

public class IbPayRubHistoryInfo extends BaseHistoryInfo {
	public IbPayRubHistoryInfo(final Context context,
			final Boolean isTablet, final AQuery aq) {
		super(context, isTablet, aq);
	}

	@Override
	public InfoKeyValue getAmount(final Cursor cursor) {
		final InfoKeyValue keyValue = super.getAmount(cursor);
		// The base may return null; then no label or sign is applied and null is passed on to the
		// caller.
		if (keyValue != null) {
			keyValue.key = getContext().getString(R.string.summa_plateja);

			if (isTablet()) {
				// String prefixing, not arithmetic: a base value of 100.00 becomes -100.00 on
				// tablets, while phones keep 100.00.
				keyValue.value = "-" + keyValue.value;
			}
		}
		return keyValue;
	}

	@Override
	public String getImageRec(final Cursor cursor) {
		if (cursor != null) {
			final String recId = ParserUtils.getColumnStr(cursor, "recId");
			// After the isEmpty check, the null and length tests are always true, so only a null
			// or empty recId leads to the null result.
			if (!TextUtils.isEmpty(recId) && recId != null
					&& recId.length() > 0) {
				// recId 42 yields the receivers path ending in 42 followed by the dot_png string
				// resource.
				return "https://www.bank.example/ibMobile/images/pays/receivers/"
						+ recId + getContext().getString(R.string.dot_png);
			}
		}
		return null;
	}

	

}

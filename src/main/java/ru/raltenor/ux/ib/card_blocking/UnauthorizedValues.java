/*
 * Model behind the form. The sum and date are kept as raw strings, and lastOperIsAuth starts as
 * true so a new object matches a checked box. getDate and getSum replace null or empty text with
 * the ne_zapolneno string resource. hasData asks whether either text is non-empty, while isEmpty
 * only checks lastOperIsAuth for null.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

public class UnauthorizedValues implements EmptyChecker, HasDataInterface {
	public String amountUnauthorized;
	
    public String dateUnauthorized;

	public Boolean lastOperIsAuth;

	{
		// A new object is therefore non-empty by isEmpty and shows as a checked box when filled
		// into the widget.
		lastOperIsAuth = true;
	}
	
	public String getDate(Context context) {
		if (TextUtils.isEmpty(dateUnauthorized)) {
			return context.getString(R.string.ne_zapolneno);
		} else {
			return dateUnauthorized;
		}
	}
	
	public String getSum(Context context) {
		if (TextUtils.isEmpty(amountUnauthorized)) {
			return context.getString(R.string.ne_zapolneno);
		} else {
			return amountUnauthorized;
		}
	}
	
	@Override
	public boolean hasData() {
		// Either text field alone is enough. For example, an empty date with sum "100" returns
		// true.
		if (null != dateUnauthorized && !TextUtils.isEmpty(dateUnauthorized)) {
			return true;
		}
		
		if (null != amountUnauthorized && !TextUtils.isEmpty(amountUnauthorized)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isEmpty() {
		// The text fields are ignored here: only a null lastOperIsAuth makes the object empty.
		return null == lastOperIsAuth;
	}
}

/*
 * Holds a card number and its expiry month and year as strings, formats the expiry for display and
 * checks it against today's month in the default time zone. All fields start as empty strings, so
 * a new value reads as having no expiry date.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class EnterCardNumberValue implements Serializable {

	public String cardNumber = "";
	public String expireMonth = "";
	public String expireYear = "";

	public String getExpireDate() {
		// Blank parts become underscore placeholders, e.g. month "07" with no year gives
		// "07/____".
		String month = "__";
		if (!TextUtils.isEmpty(expireMonth)) {
			month = expireMonth;
		}

		String year = "____";
		if (!TextUtils.isEmpty(expireYear))
			year = expireYear;

		return month + "/" + year;
	}

	public boolean isEmptyExpireDate() {
		return TextUtils.isEmpty(expireMonth) && TextUtils.isEmpty(expireYear);
	}

	public boolean isExpired() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		// Both fields must hold integers here, because Integer.parseInt throws
		// NumberFormatException on the empty default.
		int month = Integer.parseInt(expireMonth);
		int year = Integer.parseInt(expireYear);
		// Calendar.MONTH is zero-based
		int monthToday = cal.get(Calendar.MONTH) + 1;

		int yearToday = cal.get(Calendar.YEAR);

		// A card whose month and year equal the current ones still counts as valid; only an
		// earlier year, or an earlier month of the current year, is expired.
		return (year < yearToday) || ((year == yearToday) && (month < monthToday));
	}

}

package ru.raltenor.receiver;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import ru.raltenor.utils.project.DateUtils;

/**
 * Confirmation code read from a bank SMS together with the time the SMS states (minute precision,
 * Moscow time). Travels as JSON in the {@link SMSReceiver#EXTRA_CODE} extra.
 */
public class ConfirmationCode {

	private static final long MINUTE_MS = 60L * 1000L;

	public String code;

	/**
	 * Time stated in the SMS, ms; 0 when the SMS carries no date.
	 */
	public long date;

	/**
	 * A code is usable only with both its digits and its date, since the date ties it to the SMS
	 * the screen is waiting for.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(code) && date > 0;
	}

	/**
	 * True when the SMS time is the same minute as dateToSend, the server's send date of the
	 * requested SMS (yyyy-MM-dd'T'HH:mm:ssZ).
	 */
	public boolean equalsDate(String dateToSend) {
		if (TextUtils.isEmpty(dateToSend) || date <= 0) {
			return false;
		}
		try {
			Date sendDate = new DateUtils.DateUtilsDateFormat(DateUtils.FORMAT_STRING)
					.parse(DateUtils.fixMoscowOffset(dateToSend));
			return sendDate != null && sendDate.getTime() / MINUTE_MS == date / MINUTE_MS;
		} catch (ParseException e) {
			return false;
		}
	}
}

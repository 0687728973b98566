/*
 * Listens for incoming SMS and looks for a confirmation code in them. onReceive joins the bodies
 * of every PDU in the broadcast into one string and passes it to parseConfirmationCode. That
 * method returns a ConfirmationCode only when the upper-cased text contains the marker and the
 * result passes isValid. A found code is serialized to JSON and re-sent as a local broadcast with
 * action ACTION_SMS_WITH_CODE and extra EXTRA_CODE.
 */
package ru.raltenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.ParserUtils;

public class SMSReceiver extends BroadcastReceiver
{
	private static final String PDUS = "pdus";

	private static final String MARKER_SUBSTRING = "KOD PODTVERZDENIA";
	/**
	 * Matches dd.dd.dd hh.mm followed by END, where each separator may be any single punctuation
	 * character.
	 */
	private static final Pattern PATTERN_DATE = Pattern.compile("(\\d\\d)[\\p{Pd}\\p{Ps}\\p{Pe}\\p{Pc}\\p{Pi}\\p{Pf}\\p{Po}](\\d\\d)[\\p{Pd}\\p{Ps}\\p{Pe}\\p{Pc}\\p{Pi}\\p{Pf}\\p{Po}](\\d\\d)\\s(\\d\\d)[\\p{Pd}\\p{Ps}\\p{Pe}\\p{Pc}\\p{Pi}\\p{Pf}\\p{Po}](\\d\\d)\\sEND");
	/**
	 * Captures exactly six digits that follow the marker words, separated by single whitespace
	 * characters.
	 */
	private static final Pattern PATTERN_CODE = Pattern.compile("KOD\\sPODTVERZDENIA\\s(\\d\\d\\d\\d\\d\\d)");

	public static final String ACTION_SMS_WITH_CODE = "action_sms_with_code";
	public static final String EXTRA_CODE = "extra_code";

	@Override
	public void onReceive(final Context context, Intent intent)
	{

		Bundle bundle;

		if (intent != null)
		{
			bundle = intent.getExtras();
			// The extra must exist and be an Object array before the cast below.
			if (bundle != null && bundle.get(PDUS) != null && Object[].class.isInstance(bundle.get(PDUS)))
			{
				Object[] pdus = (Object[]) bundle.get(PDUS);
				if (pdus != null && pdus.length != 0)
				{
					try
					{
						String message = "";
						// A long SMS arrives as several PDUs, so the bodies are appended in order
						// before parsing.
						for (Object pdu : pdus)
						{
							SmsMessage currentMessage = null;
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
							{
								// From Android M on, the PDU format supplied with the broadcast is
								// passed to the parser.
								String format = bundle.getString("format");
								currentMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
							} else
							{
								currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
							}
							message += currentMessage.getMessageBody();
						}
						ConfirmationCode code = parseConfirmationCode(message);
						if (code != null)
						{
							Intent pushDataIntent = new Intent(ACTION_SMS_WITH_CODE);
							pushDataIntent.putExtra(EXTRA_CODE, ParserUtils.newGson().toJson(code));
							// A local broadcast reaches only receivers inside this app.
							LocalBroadcastManager.getInstance(context).sendBroadcast(pushDataIntent);
						}
					} catch (Exception e)
					{
					}
				}
			}
		}
	}

	private ConfirmationCode parseConfirmationCode(String message)
	{
		if (message == null)
		{
			return null;
		}

		// Upper-casing makes both the marker check and the patterns case-insensitive.
		message = message.toUpperCase();
		if (!message.contains(MARKER_SUBSTRING))
		{
			return null;
		}

		ConfirmationCode code = new ConfirmationCode();

		Matcher matcher = PATTERN_DATE.matcher(message);
		if (matcher.find())
		{
			int day = Integer.parseInt(matcher.group(1));
			// Calendar months start at zero, so a month field of 03 becomes 2.
			int month = Integer.parseInt(matcher.group(2)) - 1;
			int year = Integer.parseInt(matcher.group(3));

			int hours = Integer.parseInt(matcher.group(4));
			int minutes = Integer.parseInt(matcher.group(5));

			// the message carries a two-digit year in Moscow time
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeZone(DateUtils.TIME_ZONE_MSK);
			// The two-digit year is offset by 2000. Seconds and milliseconds are not set here, so
			// they keep the values from when the calendar was created.
			cal.set(2000 + year, month, day, hours, minutes);
			code.date = cal.getTimeInMillis();
		}

		matcher = PATTERN_CODE.matcher(message);
		if (matcher.find())
		{
			code.code = matcher.group(1);
		}

		// A message with the marker but no match for either pattern still reaches this check with
		// fields left unset.
		if (code.isValid())
		{
			return code;
		}

		return null;
	}
}

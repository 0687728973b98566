/*
 * Login reply whose fields carry ParserUtils.CursorField names, plus logon messages, feature
 * lists, client info and accounts. Its methods turn loosely typed flags into booleans. A string
 * flag counts only when it is exactly "true", an integer flag only when it equals 1, and a null
 * reads as false or zero. isSessionExpiredByTimeout combines the ticket timestamp with the timeout
 * taken from ClientInfo.
 */
package ru.raltenor.io.resp.pay;

import java.util.ArrayList;

import ru.raltenor.io.resp.AccsAccCardsItem;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.FeatureToggleItem;
import ru.raltenor.io.resp.RegularPaymentFeatureToggleItem;
import ru.raltenor.utils.project.ParserUtils;

public class LoginResponse extends ErrorCodeHolder
{

	public static final int FORCE_PUSH_STATUS = 1;
	
	public static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "ticket")
	public String ticket;
	
	@ParserUtils.CursorField(fieldName = "ticket_timestamp")
	public Long timestamp;
	
	@ParserUtils.CursorField(fieldName = "session_expired_error")
	public Integer sessionExpiredError;

	public static final String GUEST_TOKEN = "guest";

	/**
	 * isDemoTicket matches ticket against this exact string.
	 */
	public static final String DEMO_TOKEN = "skadmkasdaskdaskdasdas";

	public static final String DEMO_LOGIN = "demo";

	public static final String DEMO_PASS = "demo";

	@ParserUtils.CursorField(fieldName = "login")
	public String login;

	/**
	 * Unlike login, password has no CursorField annotation.
	 */
	public String password;
	
	@ParserUtils.CursorField(fieldName = "language_ru")
	public String languageRU;
	
	@ParserUtils.CursorField(fieldName = "this_push_target")
	public String thisPushTarget;
	
	@ParserUtils.CursorField(fieldName = "has_western_union_country")
	public String hasWesternUnionCountry;
	
	@ParserUtils.CursorField(fieldName = "accruals_сount")
	public Integer unpaidCharges;
	
	@ParserUtils.CursorField(fieldName = "is_push_active")
	public String pushActive;
	
	@ParserUtils.CursorField(fieldName = "is_push_available")
	public Integer pushAvailable;
	
	/** есть ли карты, для которых нужно сменить пин код **/
	@ParserUtils.CursorField(fieldName = "pin_change_needed_count")
	public Integer pinChangeNeededCount;
	
	@ParserUtils.CursorField (fieldName = "push_target")
	public String pushTargetPhoneName;
	
	public ArrayList<LogonMessage> logonMessages;
	
	public RegularPaymentFeatureToggleItem[] featureCardPayList;
	
	public FeatureToggleItem[] featureDenyList;
	
	public ClientInfo clientInfo;

	public AccsAccCardsItem[] accounts;

	@ParserUtils.CursorField (fieldName = "force_push_subscribe")
	public Integer forcePushStatus;
	
	/* End of Fields */

	public boolean needForcePushSubscribe() {
		// A null status means no forced subscription. Only FORCE_PUSH_STATUS, which is 1, returns
		// true.
		if (forcePushStatus == null)
			return false;
		else {
			return forcePushStatus.intValue() == FORCE_PUSH_STATUS;
		}
	}
	
	public boolean isPushActive ()
	{
		// Boolean.TRUE.toString() is "true", so only that lower-case string counts. "TRUE" or "1"
		// gives false.
		return Boolean.TRUE.toString().equals(this.pushActive);
	}
	
	public boolean isPushAvailable ()
	{
		return pushAvailable != null && Integer.valueOf(1).equals(pushAvailable);
	}
	
	public boolean isThisPushTarget ()
	{
		return Boolean.TRUE.toString().equals(thisPushTarget);
	}
	
	public boolean isGuestTicket()
	{
		return GUEST_TOKEN.equals(ticket);
	}
	
	public boolean isDemoTicket()
	{
		return DEMO_TOKEN.equals(ticket);
	}
	
	public boolean isLanguageRu ()
	{
		return Boolean.TRUE.toString().equals(languageRU);
	}
	
	public boolean hasWesternUnionCountry()
	{
		return Boolean.TRUE.toString().equals(hasWesternUnionCountry);
	}

	public Integer getCardCountNoPin() {
		return pinChangeNeededCount != null ? pinChangeNeededCount : 0;
	}

	public long getStartSessionTime() {
		// A missing timestamp becomes 0, so isSessionExpiredByTimeout treats the session as
		// started at the epoch.
		return (timestamp != null) ? timestamp : 0L;
	}
	
	public boolean hasSessionExpiredError() {
		if (sessionExpiredError == null) {
			return false;
		}
		return Integer.valueOf(1).equals(sessionExpiredError);
	}

	
	/** Возможно стоит вынести эту логику в ClientInfo? */
	public boolean isSessionExpiredByTimeout() {
		// Without ClientInfo there is no timeout to compare against, so the session counts as
		// expired.
		if (clientInfo == null) {
			return true;
		}
		
		long currentMS = System.currentTimeMillis();
		
		// Elapsed time is current time minus the timestamp, in currentTimeMillis units. A session
		// started at 1,000,000 with timeout 600,000, checked at 1,700,000, gives 700,000 >
		// 600,000, so it has expired. An elapsed time equal to the timeout has not.
		return (currentMS - getStartSessionTime() > clientInfo.getSessionTimeoutMS());
	}
	
	public static boolean isDemoPassword (final String password)
	{
		// Compares with the literal "demo", the same value as DEMO_PASS, and a null password gives
		// false. isDemoLogin does the same for the login.
		return "demo".equals(password);
	}
	
	public static boolean isDemoLogin(final String login)
	{
		return "demo".equals(login);
	}
	
}

/*
 * Turns a HandlerException into a message for the user. A description supplied by the server comes
 * first; otherwise the exception message is parsed as an integer code and mapped to a string
 * resource, and unknown or unparsable codes fall back to a generic try-later message. The
 * discounts-module overload converts its exception and reuses the same path.
 */
package ru.raltenor.service;

import android.content.Context;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.ErrorCodeHolder;

public final class ErrorCodes {
	
	public static final String TAG = "ErrorCodes";
	
	public static final int CODE_ERROR_WITH_MESSAGE_FOR_USER = 1000;
	
	public static final int CODE_SERVER_AUTHORIZATION_REQUIRED = 1;	
	public static final int CODE_SERVER_INTERNAL_SERVER_ERROR = 2;
	public static final int CODE_SERVER_LOGIN_ATTEMPTS_EXCEED = 3;
	public static final int CODE_SERVER_INVALID_PARAMETERS = 4;
	public static final int CODE_SERVER_SESSION_EXPIRED = 5;
	public static final int CODE_SERVER_INVALID_LOGIN_PARAMETERS = 6;
	public static final int CODE_SERVER_UNSUPPORTED = 7;
	public static final int NOT_ERROR_CODE = -1;
		
	public static String getErrorMessageByExceptionWithErrorCode(
			final Context context,
			final HandlerException e
	) {
		// The code is parsed before the description check but used only when no description is
		// present; for example, a message of "5" with no description gives login_session_expired.
		int port_code = getErrorCode(e.getMessage());
		
		// A server-supplied description takes priority over any numeric code in the message.
		if (ErrorCodeHolder.hasErrorDesc(e.getErrorCodeHolder()))
			return e.getErrorCodeHolder().errorDesc;
		else if (CODE_ERROR_WITH_MESSAGE_FOR_USER == port_code)
			return context.getString(R.string.error_server_try_later);
		else
			switch (port_code) {

			case CODE_SERVER_AUTHORIZATION_REQUIRED:
				return context.getString(R.string.error_authorization_required);

			case CODE_SERVER_INTERNAL_SERVER_ERROR:
				return context.getString(R.string.error_internal_server);

			case CODE_SERVER_LOGIN_ATTEMPTS_EXCEED:
				return context.getString(R.string.error_atempts_exceeded);

			case CODE_SERVER_INVALID_PARAMETERS:
				return context.getString(R.string.error_wrong_param);

			case CODE_SERVER_SESSION_EXPIRED:
				return context.getString(R.string.login_session_expired);

			case CODE_SERVER_INVALID_LOGIN_PARAMETERS:
				return context.getString(R.string.error_login_pass);

			case CODE_SERVER_UNSUPPORTED:
				return context.getString(R.string.error_unsupported);
					
			// Also covers NOT_ERROR_CODE, so a message that is not numeric, such as "timeout",
			// gets the same text as code 1000.
			default:
				return context.getString(R.string.error_server_try_later);
			}
	}

	/**
	 * Same message for an error of the discounts module, whose exception carries its own holder type.
	 */
	public static String getErrorMessageByExceptionWithErrorCode(
			final Context context,
			final ru.raltenor.discounts.io.HandlerException e
	) {
		// With no holder, only the message and cause carry over; otherwise the code and
		// description are copied into a holder of the main module's type.
		ru.raltenor.discounts.io.resp.ErrorCodeHolder holder = e.getErrorCodeHolder();
		return getErrorMessageByExceptionWithErrorCode(context, holder == null
				? new HandlerException(e.getMessage(), e.getCause())
				: new HandlerException(ErrorCodeHolder.createErrorCodeHolder(holder.errorCode, holder.errorDesc)));
	}
	
	/**
	 * Returns NOT_ERROR_CODE for null, empty, padded or non-integer text, because any parse
	 * exception is swallowed; for example, " 5" gives -1.
	 */
	public static int getErrorCode(String text) {
		int ret = NOT_ERROR_CODE;
		try {
			ret = Integer.parseInt(text);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * "-1" parses to NOT_ERROR_CODE itself, so it is reported as not an error code.
	 */
	public static boolean isErrorCode(String text) {		
		return (getErrorCode(text) != NOT_ERROR_CODE);
	}
	
	public static boolean isCodeServerSessionExpired (final int code) {
		return (CODE_SERVER_SESSION_EXPIRED == code);
	}
}

/*
 * Unchecked exception carrying a user-facing message as either a literal String or an Android
 * string resource id, chosen from the cause type or from a server error code. getMessage(Context)
 * turns whichever is stored into text. Codes 1 and 5 also set the session-expired flag. The
 * remaining public fields hold request details; nothing here assigns them, so callers fill them
 * in.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.raltenor.mvp.R;

public class ReasonException extends RuntimeException {

    public static final int CODE_ERROR_WITH_MESSAGE_FOR_USER = 1000;
    public static final int CODE_SERVER_AUTHORIZATION_REQUIRED = 1;
    public static final int CODE_SERVER_INTERNAL_SERVER_ERROR = 2;
    public static final int CODE_SERVER_LOGIN_ATTEMPTS_EXCEED = 3;
    public static final int CODE_SERVER_INVALID_PARAMETERS = 4;
    public static final int CODE_SERVER_SESSION_EXPIRED = 5;
    public static final int CODE_SERVER_INVALID_LOGIN_PARAMETERS = 6;
    public static final int CODE_SERVER_UNSUPPORTED = 7;
    public static final int NO_DEMO_CONTENT = 8;

    public static final int NOT_ERROR_CODE = -1;
    public static final int HTTP_ERROR_OFFSET = 2000;

    public boolean sessionExpired = false;
    /**
     * Either a String shown as is or an Integer resource id; null or any other type makes
     * getMessage(Context) return null.
     */
    public Object message;

    public Integer serverErrorCode;
    public String serverMessage;
    public int responseCode;
    public String requestParams;
    public long time;
    public String requestUrl;

    public ReasonException(Throwable maskedCause) {

        super(maskedCause);

        // Only the cause type picks the user message; the cause's own text is kept by the standard
        // getMessage.
        resolveThrowableMessage(maskedCause);
    }

    public ReasonException(String message, Throwable maskedCause) {
        super(message, maskedCause);
        this.message = message;
    }

    /**
     * No superclass message or cause is set here, so getMessage() returns null and only
     * getMessage(Context) yields text.
     */
    public ReasonException(int errorCode, String errorMessage) {
        applyErrorCode(errorCode, errorMessage);
    }

    public final void resolveThrowableMessage(Throwable ex) {
        // UnknownHostException, SocketTimeoutException and MalformedJsonException are all
        // IOException subclasses, so they must be tested before the plain IOException branch, or
        // the server-down case would never be chosen.
        if (ex instanceof UnknownHostException) {
            message = R.string.error_internet;

        } else if (ex instanceof SocketTimeoutException) {
            message = R.string.error_internet;

        } else if (ex instanceof MalformedJsonException) {
            message = R.string.error_server_down;

        } else if (ex instanceof IOException) {
            message = R.string.error_internet;

        } else {
            message = R.string.error_other;
        }
    }

    @Override public String getMessage() {
        return super.getMessage();
    }

    public String getMessage(Context context) {
        if (message == null) {
            return null;
        }

        if (message instanceof String) {
            return ((String) message);
        } else if (message instanceof Integer) {
            return context.getString((Integer) message);
        }

        return null;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public final void applyErrorCode(int errorCode, String errorMessage) {

        switch (errorCode) {
            case CODE_SERVER_AUTHORIZATION_REQUIRED:
                this.sessionExpired = true;
                this.message = R.string.error_authorization_required;
                break;
            case CODE_SERVER_INTERNAL_SERVER_ERROR:
                this.message = R.string.error_internal_server;
                break;
            case CODE_SERVER_LOGIN_ATTEMPTS_EXCEED:
                this.message = R.string.error_atempts_exceeded;
                break;
            case CODE_SERVER_INVALID_PARAMETERS:
                this.message = R.string.error_wrong_param;
                break;
            case CODE_SERVER_SESSION_EXPIRED:
                this.sessionExpired = true;
                // Empty or null server text falls back to the standard session-expired string;
                // otherwise the server's own wording is shown.
                if (TextUtils.isEmpty(errorMessage)) {
                    this.message = R.string.login_session_expired;
                } else {
                    this.message = errorMessage;
                }
                break;
            case CODE_SERVER_INVALID_LOGIN_PARAMETERS:
                this.message = R.string.error_login_pass;
                break;
            case CODE_SERVER_UNSUPPORTED:
                this.message = R.string.error_unsupported;
                break;
            case NO_DEMO_CONTENT:
                this.message = R.string.no_demo_content;
                break;
            case CODE_ERROR_WITH_MESSAGE_FOR_USER:
                // The given text is stored as is; if it is null, getMessage(Context) returns null.
                this.message = errorMessage;
                break;
            default:
                // Any unlisted code, e.g. 9 or 2404, maps to the try-later message.
                this.message = R.string.error_server_try_later;
                break;
        }
    }
}

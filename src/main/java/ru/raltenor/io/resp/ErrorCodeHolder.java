package ru.raltenor.io.resp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * in addition to the main values from service ({@link #errorCode} and {@link #errorDesc}) also has additional for holding http status
 * 
 */
public class ErrorCodeHolder implements Serializable {

    public static final long serialVersionUID = 1;

    /**
     * latin text pattern
     */
    public static Pattern REGEXP_LATIN_PATTERN = Pattern.compile("^[-a-zA-Z.?!)(,:\\s\\d_/=!\"#$%&'()*+,-./:;<=>?@^_`{|}~\\[\\]]*+");

    /**
     * helper method to determine if the description is a non-latin, human readable text rather than an http status description
     */
    public static boolean hasErrorDesc(ErrorCodeHolder errorCodeHolder) {
        // Null or empty descriptions count as absent.
        if (errorCodeHolder == null) return false;
        if (TextUtils.isEmpty(errorCodeHolder.errorDesc)) return false;
        // Latin-only text is taken as an HTTP status message, not as text to show the user.
        return !isLatinText(errorCodeHolder.errorDesc);
    }

    /**
     * checks if the string contains only latin characters, digits and punctuation
     * 
     * @param text text to check
     * @return true if it matches {@link #REGEXP_LATIN_PATTERN}, false - otherwise
     */
    public static boolean isLatinText(String text) {
        // Throws NullPointerException for null text, so callers must check for null first.
        return REGEXP_LATIN_PATTERN.matcher(text).matches();
    }

    /**
     * Copies only the code and description; httpStatus and subclass fields are dropped.
     */
    public ErrorCodeHolder createErrorCodeHolder() {
        ErrorCodeHolder errorHolder = new ErrorCodeHolder();
        errorHolder.errorCode = errorCode;
        errorHolder.errorDesc = errorDesc;
        return errorHolder;
    }

    public static ErrorCodeHolder createErrorCodeHolder(String serviceErrorCode, String serviceErrorDesc) {
        ErrorCodeHolder errorHolder = new ErrorCodeHolder();
        errorHolder.errorCode = serviceErrorCode;
        errorHolder.errorDesc = serviceErrorDesc;
        return errorHolder;
    }

    public static ErrorCodeHolder createErrorCodeHolder(Integer assignHttpStatus, String serviceErrorDesc) {
        ErrorCodeHolder errorHolder = new ErrorCodeHolder();
        // A null status becomes the string "null", not a null code.
        errorHolder.errorCode = String.valueOf(assignHttpStatus);
        errorHolder.errorDesc = serviceErrorDesc;
        return errorHolder;
    }

    public static ErrorCodeHolder createErrorCodeHolder(Integer assignHttpStatus) {
        ErrorCodeHolder errorHolder = new ErrorCodeHolder();
        errorHolder.errorCode = String.valueOf(assignHttpStatus);
        return errorHolder;
    }

    public String errorCode;
    public String errorDesc;
    /**
     * use it for returning httpstatus if you can't set to {@link #errorCode}
     */
    public Integer httpStatus;

}

/*
 * Carries an error code and description and decides whether the description is worth showing:
 * hasErrorDesc is true only when the text is non-empty and not made up wholly of Latin letters,
 * digits, whitespace and ASCII punctuation. Factory methods copy a holder or build one from given
 * values.
 */
package ru.raltenor.discounts.io.resp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorCodeHolder implements Serializable {
	public static final long serialVersionUID = 1L;

	public String errorCode;
	public String errorDesc;

	public static boolean hasErrorDesc(ErrorCodeHolder holder) {
		if (null == holder) {
			return false;
		}
		if (TextUtils.isEmpty(holder.errorDesc)) {
			return false;
		}
		// A text such as "Server error 500" matches the pattern and yields false; any character
		// outside the set, such as a Cyrillic letter, yields true.
		return !isLatinText(holder.errorDesc);
	}

	/**
	 * With matches(), the whole string must consist of allowed characters; an empty string
	 * matches.
	 */
	public static Pattern latinTextPattern = Pattern.compile("^[-a-zA-Z.?!)(,:\\s\\d_/=!\"#$%&'()*+,-./:;<=>?@^_`{|}~\\[\\]]*+");

	/**
	 * A null text makes Pattern.matcher throw NullPointerException; hasErrorDesc checks emptiness
	 * before calling this.
	 */
	public static boolean isLatinText(String text) {
		Matcher matcher = latinTextPattern.matcher(text);

		return matcher.matches();
	}

	/**
	 * Copies only the two error fields into a new base instance, so subclass data is not carried
	 * over.
	 */
	public ErrorCodeHolder createErrorCodeHolder() {
		ErrorCodeHolder clone = new ErrorCodeHolder();
		clone.errorCode = this.errorCode;
		clone.errorDesc = this.errorDesc;
		return clone;
	}


	public static ErrorCodeHolder createErrorCodeHolder(String errorCode, String errorDesc) {
		ErrorCodeHolder clone = new ErrorCodeHolder();
		clone.errorCode = errorCode;
		clone.errorDesc = errorDesc;
		return clone;
	}

	public static ErrorCodeHolder createErrorCodeHolder(Integer errorCode, String errorDesc) {
		ErrorCodeHolder clone = new ErrorCodeHolder();
		// A null errorCode becomes the string "null" through String.valueOf.
		clone.errorCode = String.valueOf(errorCode);
		clone.errorDesc = errorDesc;
		return clone;
	}

	public static ErrorCodeHolder createErrorCodeHolder(Integer errorCode) {
		ErrorCodeHolder clone = new ErrorCodeHolder();
		clone.errorCode = String.valueOf(errorCode);
		return clone;
	}

}

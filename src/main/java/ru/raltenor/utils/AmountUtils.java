/*
 * Converts a payment amount between its debit and credit sides through an exchange rate, and
 * formats and parses amounts as strings. Conversions go through BigDecimal at two decimals,
 * rounding the debit side up and the credit side down. The formatting methods share static
 * DecimalFormat instances that ensureFormats creates on first use after setting the default
 * locale. parseDouble and cleanNumber4zeros(String) never call ensureFormats, so they depend on an
 * earlier call that did. Helpers for shortening account numbers and capitalising text complete the
 * class.
 */
package ru.raltenor.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class AmountUtils {

	public static final int MAX_ACCOUNT_DIGITS = 20;
	
	/**
	 * Which side was entered; the other side is computed from it.
	 */
	public enum MainAmount {DEB, CRED};

	/**
	 * For CRED the credit text is stripped of spaces, parsed along with the rate and converted;
	 * any other value returns the parsed debit text. A null text becomes empty, which parseDouble
	 * rejects with RuntimeException. The result is null when neither currency equals currUpper.
	 */
	public static Double getAmountDeb(String deb, String cred, String currDeb, String currCred, String currUpper, String curs, MainAmount mainAmount) {
		Double amountDeb;

		switch (mainAmount) {
		case CRED:
			if (cred == null) cred = "";
			cred = cred.replace(" " , "");
			cred = cred.trim();
			double amountCred = AmountUtils.parseDouble(cred);
			double cursDouble = AmountUtils.parseDouble(curs);

			amountDeb =  calcAmountDeb(amountCred, currDeb, currCred, currUpper, cursDouble);
			break;
		default:
			if (deb == null) deb = "";
			deb = deb.replace(" " , "");
			deb = deb.trim();
			amountDeb = parseDouble(deb);
			break;
		}

		return amountDeb;
	}
	
	/**
	 * Mirror of getAmountDeb: DEB converts the debit text with calcAmountCred, and anything else
	 * parses the credit text.
	 */
	public static Double getAmountCred(String deb, String cred, String currDeb, String currCred, String currUpper, String curs, MainAmount mainAmount) {
		Double amountCred;

		switch (mainAmount) {
		case DEB:
			if (deb == null) deb = "";
			deb = deb.replace(" " , "");
			deb = deb.trim();
			double amountDeb = AmountUtils.parseDouble(deb);

			double cursDouble = AmountUtils.parseDouble(curs);

			amountCred =  calcAmountCred(amountDeb, currDeb, currCred, currUpper, cursDouble);
			break;
		default:
			if (cred == null) cred = "";
			cred = cred.replace(" " , "");
			cred = cred.trim();
			amountCred = parseDouble(cred);
			break;
		}

		return amountCred;
	}
	
	/**
	 * Shared by all calls and created together, once, by ensureFormats.
	 */
	static DecimalFormat integerFormat;
	static DecimalFormat twoDecimalFormat;
	static DecimalFormat fourDecimalFormat;
	static char decimalSeparator;
	
	/**
	 * A new DecimalFormat takes the default locale, which is why the locale is set first; with a
	 * null context the current default is used. Such a format keeps up to three fraction digits,
	 * so twoDecimalFormat prints two or three and integerFormat drops trailing zeros but keeps up
	 * to three. Raising the minimum to 4 also raises the maximum to 4.
	 */
	private static void ensureFormats (Context c) {
		if (integerFormat == null || twoDecimalFormat == null || fourDecimalFormat == null) {
			if (c != null) {
				try {
					Locale.setDefault(new Locale("ru", "RU"));
				} catch(Exception e) {			
					Locale.setDefault(c.getResources().getConfiguration().locale);		
				}
			}

			twoDecimalFormat = new DecimalFormat();
			twoDecimalFormat.setMinimumFractionDigits(2);
			
			fourDecimalFormat = new DecimalFormat();
			fourDecimalFormat.setMinimumFractionDigits(4);

			integerFormat = new DecimalFormat();
			integerFormat.setMinimumFractionDigits(0);
			
			// Taken from a created format so separator checks match what the formats print.
			decimalSeparator = twoDecimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
		}
	}
	
	public static String cleanNumberDouble(Context c, Double d, boolean needAfterPoint) {
		if (d == null) return "";
		ensureFormats( c );
		return (needAfterPoint? twoDecimalFormat.format(d) : integerFormat.format(d));
	}
	
	public static String cleanNumberString(Context c, String s) {
		if (s == null) return "";
		ensureFormats( c );
		
		return cleanNumberString(c, s, true);
	}
	
	/**
	 * A string with the locale separator after its first character is parsed by the chosen format;
	 * any other string goes to Double.parseDouble, which expects a point. Spaces are removed
	 * first. On failure the stack trace is printed and s is returned unchanged. With a comma
	 * separator, "1 234,5" is parsed as 1234.5 and printed with at least two fraction digits.
	 */
	public static String cleanNumberString(Context c, String s, boolean needAfterPoint) {
		if (s == null) return "";

		ensureFormats( c );
		DecimalFormat formatUsed = (needAfterPoint? twoDecimalFormat : integerFormat);
		
		if (s.indexOf(decimalSeparator) > 0) {
			try {
				Number numTwoDigits = formatUsed.parse(s.replace(" ", ""));
				s = formatUsed.format(numTwoDigits);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				s = formatUsed.format(Double.parseDouble(s.replace(" ", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	public static String cleanNumberDouble(Context c, Double d) {
		if (d == null) return "";
		ensureFormats( c );
		return twoDecimalFormat.format(d);
	}
	
	/**
	 * Exactly 1 returns "1" instead of a four-digit fraction.
	 */
	public static String cleanNumber4zeros(Context c, Double d) {
		if(d == null) {
			return "";
		} else if (d == 1) {
			return "1";
		} else {
			ensureFormats( c );
			return fourDecimalFormat.format(d);
		}
	}
	
	/**
	 * Skips ensureFormats, so fourDecimalFormat must already exist.
	 */
	public static String cleanNumber4zeros(String s) {
		if (s == null) return null;
		
		if (s.indexOf(decimalSeparator) > 0) {
			try {
				Number numTwoDigits = fourDecimalFormat.parse(s.replace(" ", ""));
				s = fourDecimalFormat.format(numTwoDigits);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				s = fourDecimalFormat.format(Double.parseDouble(s.replace(" ", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	/**
	 * Keeps the last count characters behind a star: "1234567890" with 4 gives "*7890". When count
	 * is not below the length, the account is returned unchanged.
	 */
	public static String trimAccountNumber(String account, int count){
		int length = account.length();
		if(count < length)
			account = "*" + account.substring(length-count,length);
		return account;
	}
	
	/**
	 * Splits on single whitespace characters and rejoins with single spaces, so tabs and newlines
	 * become spaces and trailing whitespace is dropped.
	 */
	public static String firstLetterUpperCaseAllWords(String text) {
		StringBuilder result = new StringBuilder(text.length());
		String words[] = text.split("\\s");
		for(int i = 0, l = words.length; i < l; ++i) {
			if(i > 0) result.append(" ");      
			// An empty word, for example from a double space, is kept empty.
			if (words[i].length() == 0) continue;
			result.append(Character.toUpperCase(words[i].charAt(0)))
			.append(words[i].substring(1));
		}
		return result.toString();
	}
	
	/**
	 * Needs non-empty text; only the first character changes.
	 */
	public static String firstLetterUpperCase(String text) {
		StringBuilder result = new StringBuilder(text.length());
		result.append(Character.toUpperCase(text.charAt(0))).append(text.substring(1));
		return result.toString();
	}

	/**
	 * The currency equal to upper, compared case-insensitively and checked on the debit side
	 * first, decides the direction. At rate 75.5, a credit of 100 gives 100 × 75.5 = 7550.00 when
	 * the credit currency matches, or 100 / 75.5 = 1.3245… rounded up to 1.33 when the debit
	 * currency matches. If neither matches, the result is null.
	 */
	public static Double calcAmountDeb(Double cred, String curDeb, String curCred, String upper, Double cursRate) {
		Double amountDeb = null;

        if (curDeb.equalsIgnoreCase(upper)) {
			amountDeb = amountDeb = divide( cred, cursRate, 2, BigDecimal.ROUND_UP);	
		} else if (curCred.equalsIgnoreCase(upper)) {
			amountDeb = amountDeb = multiply(cred, cursRate, 2, BigDecimal.ROUND_UP);
		}

		return amountDeb;
	}

	/**
	 * Same rule rounded down: a debit of 100 at 75.5 gives 7550.00 when the debit currency
	 * matches, or 1.32 when the credit currency matches.
	 */
	public static Double calcAmountCred(Double deb, String curDeb, String curCred, String upper, Double cursRate) {
		Double amountCred = null;
		
		if (curDeb.equalsIgnoreCase(upper)) {
			amountCred =  multiply(deb, cursRate, 2, BigDecimal.ROUND_DOWN);
		}	else if (curCred.equalsIgnoreCase(upper)) {
			amountCred =  divide( deb, cursRate, 2, BigDecimal.ROUND_DOWN);		
		}
		
		return amountCred;
	}
	
	/**
	 * Вычисляет произведение двух чисел с плавающей точкой заданной точности и способа округления
     *
	 * @param a			множимое
	 * @param b			множитель
	 * @param dec		точность вычисления (количество знаков после запятой)
	 * @param roundingMode	способ округления (константа BigDecimal.ROUND_*)
	 * @return		произведение чисел a и b
	 */
	public static Double multiply(Double a, Double b, int dec, int roundingMode){
        // valueOf uses the double's shortest decimal string, so 0.1 stays 0.1 rather than its
        // binary expansion; null arguments throw on unboxing.
        BigDecimal bdA = BigDecimal.valueOf(a);
        BigDecimal bdB = BigDecimal.valueOf(b);

        BigDecimal bdResult = bdA.multiply(bdB);

        bdResult = bdResult.setScale(dec, roundingMode);

        return bdResult.doubleValue();
    }

    public static Double divide(Double a, Double b, int dec, int roundingMode){
        BigDecimal bdA = BigDecimal.valueOf(a);
        BigDecimal bdB = BigDecimal.valueOf(b);

        // Dividing straight to dec places avoids the ArithmeticException an exact quotient such as
        // 1/3 would raise; a zero divisor still throws.
        BigDecimal bdResult = bdA.divide(bdB, dec, roundingMode);
        bdResult = bdResult.setScale(dec, roundingMode);

        return bdResult.doubleValue();
    }

	/**
	 * The separator is checked on the original string but both paths parse the space-free one.
	 * Both failures become RuntimeException, and null input throws NullPointerException.
	 */
	public static double parseDouble(String numberString) {
		String str = numberString.replace(" ", "");

		// A separator at index 0 takes the Double.valueOf path.
		if (numberString.indexOf(decimalSeparator) > 0) {
			try {
				return fourDecimalFormat.parse(str).doubleValue();
			} catch (ParseException e) {
				throw new RuntimeException("Illegal format to parse");
			}
		}
		
		try {
			return Double.valueOf(str);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Illegal format to parse");
		}
	}

}

package ru.raltenor.discounts.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class AmountUtils {

	public static DecimalFormat formatWhole;
	public static DecimalFormat formatMoney;
	public static DecimalFormat formatFourDigits;
	public static char decimalSeparator;
	public static final int MAX_ACCOUNT_DIGITS = 20;

	/**
	 * property pattern of main amount when setting both cred and deb amount, and
	 * exchange rate
	 */
	public enum MainAmount {
		DEB, CRED
	}

	public static void initFormatters(Context context) {
		// The formatters are built once; later calls keep the locale already set up.
		if (formatWhole != null && formatMoney != null && formatFourDigits != null) {
			return;
		}
		if (context != null) {
			try {
				// Sets the process-wide default locale, which also decides the separators used by
				// the formatters below.
				Locale.setDefault(new Locale("ru", "RU"));
			} catch (Exception e) {
				Locale.setDefault(context.getResources().getConfiguration().locale);
			}
		}
		formatMoney = new DecimalFormat();
		formatMoney.setMinimumFractionDigits(2);

		formatFourDigits = new DecimalFormat();
		formatFourDigits.setMinimumFractionDigits(4);

		formatWhole = new DecimalFormat();
		formatWhole.setMinimumFractionDigits(0);

		// Read after the locale is set, so it follows that locale (a comma for ru-RU).
		decimalSeparator = formatMoney.getDecimalFormatSymbols().getDecimalSeparator();
	}

	/**
	 * @param amountDeb debit amount
	 * @param exchRate the value of exchange rate
	 * @return credit amount, or null if neither type matches side
	 */
	public static Double calcAmountCred(Double amountDeb, String amountType, String docType, String side,
			Double exchRate) {
		Double result = null;
		// Debit rounds down and credit rounds up, so the converted amount never favours the other
		// side. E.g. 10.00 × 1.23456 = 12.3456 gives credit 12.34.
		if (amountType.equalsIgnoreCase(side)) {
			result = multiply(amountDeb, exchRate, 2, BigDecimal.ROUND_DOWN);
		} else if (docType.equalsIgnoreCase(side)) {
			result = divide(amountDeb, exchRate, 2, BigDecimal.ROUND_DOWN);
		}
		return result;
	}

	/**
	 * @param amountCred credit amount
	 * @param exchRate the value of exchange rate
	 * @return debit amount, or null if neither type matches side
	 */
	public static Double calcAmountDeb(Double amountCred, String amountType, String docType, String side,
			Double exchRate) {
		Double result = null;
		if (amountType.equalsIgnoreCase(side)) {
			result = divide(amountCred, exchRate, 2, BigDecimal.ROUND_UP);
		} else if (docType.equalsIgnoreCase(side)) {
			result = multiply(amountCred, exchRate, 2, BigDecimal.ROUND_UP);
		}
		return result;
	}

	/**
	 * Credit amount: computed from the debit amount when debit is the main amount, parsed otherwise
	 */
	public static Double getAmountCred(String amountDeb, String amountCred, String amountType, String docType,
			String side, String exchRate, MainAmount mainAmount) {
		switch (mainAmount) {
			case DEB: {
				// Spaces are removed because the formatters use grouping separators; a null input
				// becomes "" and makes parseDouble throw.
				double deb = parseDouble((amountDeb == null ? "" : amountDeb).replace(" ", "").trim());
				double rate = parseDouble(exchRate);
				return calcAmountCred(deb, amountType, docType, side, rate);
			}
			default:
				return parseDouble((amountCred == null ? "" : amountCred).replace(" ", "").trim());
		}
	}

	/**
	 * Debit amount: computed from the credit amount when credit is the main amount, parsed otherwise
	 */
	public static Double getAmountDeb(String amountDeb, String amountCred, String amountType, String docType,
			String side, String exchRate, MainAmount mainAmount) {
		switch (mainAmount) {
			case CRED: {
				double cred = parseDouble((amountCred == null ? "" : amountCred).replace(" ", "").trim());
				double rate = parseDouble(exchRate);
				return calcAmountDeb(cred, amountType, docType, side, rate);
			}
			default:
				return parseDouble((amountDeb == null ? "" : amountDeb).replace(" ", "").trim());
		}
	}

	/**
	 * Format number with at least 4 fraction digits ("1" for exactly one)
	 */
	public static String cleanNumber4zeros(Context context, Double value) {
		if (value == null) {
			return "";
		}
		// Exactly 1 returns "1" rather than "1,0000".
		if (value == 1) {
			return "1";
		}
		initFormatters(context);
		return formatFourDigits.format(value);
	}

	/**
	 * Format number, with 2 fraction digits or without them
	 */
	public static String cleanNumberDouble(Context context, Double value, boolean withDecimals) {
		if (value == null) {
			return "";
		}
		initFormatters(context);
		if (withDecimals) {
			return formatMoney.format(value);
		}
		return formatWhole.format(value);
	}

	/**
	 * @param numString
	 *            - number in string
	 * @see #cleanNumberString(Context, String, boolean)
	 */
	public static String cleanNumberString(Context context, String numString) {
		if (numString == null) {
			return "";
		}
		initFormatters(context);
		return cleanNumberString(context, numString, true);
	}

	/**
	 * Reformat a number string; returns it unchanged if it cannot be parsed
	 * 
	 * @param isAfterCommaTwo - (true -> at least two fraction digits; false -> no minimum)
	 */
	public static String cleanNumberString(Context context, String numString, boolean isAfterCommaTwo) {

		if (numString == null) {
			return "";
		}

		initFormatters(context);

		DecimalFormat f = formatMoney;

		if (!isAfterCommaTwo) {
			f = formatWhole;
		}

		// Strings with the locale decimal separator go through the formatter; the rest through
		// Double.parseDouble, which takes only a dot.
		if (numString.indexOf(decimalSeparator) > 0) {
			try {
				return f.format(f.parse(numString.replace(" ", "")));
			} catch (ParseException e) {
				e.printStackTrace();
				return numString;
			}
		} else {
			try {
				return f.format(Double.parseDouble(numString.replace(" ", "")));
			} catch (Exception e) {
				e.printStackTrace();
				return numString;
			}
		}
	}

	/**
	 * Reformat a number string with at least 4 fraction digits; returns it unchanged if it cannot be parsed
	 */
	public static String cleanNumber4zeros(String numString) {
		// Does not call initFormatters; before it runs, formatFourDigits is null and the decimal
		// separator is '\0'.
		if (numString == null) {
			return null;
		}
		if (numString.indexOf(decimalSeparator) > 0) {
			try {
				return formatFourDigits.format(formatFourDigits.parse(numString.replace(" ", "")));
			} catch (ParseException e) {
				e.printStackTrace();
				return numString;
			}
		} else {
			try {
				return formatFourDigits.format(Double.parseDouble(numString.replace(" ", "")));
			} catch (Exception e) {
				e.printStackTrace();
				return numString;
			}
		}
	}

	/**
	 * Format number, use 2 digits after comma
	 */
	public static String cleanNumberDouble(Context context, Double value) {
		if (value == null) {
			return "";
		}
		initFormatters(context);
		return formatMoney.format(value);
	}

	/**
	 * Converts the first letter in every word to uppercase
	 * 
	 * @param str
	 *            The string to convert
	 * @return A string with the first letter of every word uppercased
	 */
	public static String firstLetterUpperCaseAllWords(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		// An empty word, such as "" or two spaces in a row, is kept empty.
		String[] part = str.split("\\s");
		for (int i = 0; i < part.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			if (part[i].isEmpty()) {
				continue;
			}
			sb.append(Character.toUpperCase(part[i].charAt(0)));
			sb.append(part[i].substring(1));
		}
		return sb.toString();
	}

	/**
	 * Converts first letter to uppercase
	 * 
	 * @param str
	 *            - the string to convert
	 */
	public static String firstLetterUpperCase(String str) {
		// Throws on an empty string.
		return new StringBuilder(str.length()).append(Character.toUpperCase(str.charAt(0))).append(str.substring(1))
				.toString();
	}

	/**
	 * Multiply two number (BigDecimal)
	 */
	public static Double multiply(Double d1, Double d2, int scale, int roudingMode) {
		// valueOf uses the shortest decimal form of the double, so 0.1 stays 0.1 instead of its
		// binary expansion.
		BigDecimal bd1 = BigDecimal.valueOf(d1);
		BigDecimal bd2 = BigDecimal.valueOf(d2);
		return bd1.multiply(bd2).setScale(scale, roudingMode).doubleValue();
	}

	/**
	 * Divide tow number (BigDecimal)
	 * @see java.math.BigDecimal#divide(BigDecimal, int, int)
	 */
	public static Double divide(Double d1, Double d2, int scale, int roudingMode) {
		BigDecimal bd1 = BigDecimal.valueOf(d1);
		BigDecimal bd2 = BigDecimal.valueOf(d2);
		// Throws ArithmeticException when d2 is zero.
		return bd1.divide(bd2, scale, roudingMode).setScale(scale, roudingMode).doubleValue();
	}

	/**
	 * Parse string to double
	 */
	public static double parseDouble(String str) {
		String cleaned = str.replace(" ", "");
		// The separator is checked on the raw string, but parsing is done on the cleaned one.
		if (str.indexOf(decimalSeparator) > 0) {
			try {
				return formatFourDigits.parse(cleaned).doubleValue();
			} catch (ParseException e) {
				throw new RuntimeException("Illegal format to parse");
			}
		} else {
			try {
				return Double.valueOf(cleaned);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Illegal format to parse");
			}
		}
	}

	/**
	 * Make part account number (second part of accountNum - visible)
	 * @param accountNum account number
	 * @param numDigitShow - number of visible digits
	 * @return Trimmed account number with '*'
	 */
	public static String trimAccountNumber(String accountNum, int numDigitShow) {
		String firstPart;
		int length = accountNum.length();
		// E.g. "1234567890" with 4 gives "*7890"; when numDigitShow is not less than the length,
		// the number is returned unchanged.
		if (numDigitShow < length) {
			firstPart = accountNum.substring(length - numDigitShow, length);
			firstPart = "*" + firstPart;
		} else {
			firstPart = accountNum;
		}
		return firstPart;
	}

}

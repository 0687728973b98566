/*
 * Formats and parses money amounts as locale-aware strings, and converts a debit amount to a
 * credit amount or back through an exchange rate. Three shared static DecimalFormat instances and
 * the decimal separator are built lazily by ensureFormatters. The string helpers call it first,
 * while parseDouble and cleanNumber4zeros(String) read the formatters without creating them, so
 * they need an earlier ensureFormatters call. getAmountDeb and getAmountCred parse the amount the
 * user typed. When the other side was the one entered, they pass it with the rate to calcAmountDeb
 * or calcAmountCred, which round through BigDecimal in divide and multiply.
 */
package ru.raltenor.utils.project;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class AmountUtils {
    public static final int MAX_ACCOUNT_DIGITS = 20;

    /**
     * Null until ensureFormatters runs. Only the minimum fraction digit count is set on each
     * formatter, so the maximum comes from the default locale's pattern.
     */
    public static DecimalFormat DECIMAL_FORMAT_2_DIGIT = null;
    public static DecimalFormat DECIMAL_FORMAT_4_DIGIT = null;
    public static DecimalFormat DECIMAL_FORMAT_0_DIGIT = null;

    /**
     * Taken from the two-digit formatter's symbols, so it matches the default locale in force when
     * the formatters were built; it is unset until then.
     */
    public static char DECIMAL_SEPARATOR;

    /**
     * Tells which side of a transfer was typed: DEB means the debit amount is given and the credit
     * amount is derived, CRED the reverse.
     */
    public static enum MainAmount {
        DEB,
        CRED,
        ;
    }

    public static void ensureFormatters(Context context) {
        // The body runs only once; after all three formatters exist, later calls return at once
        // and ignore the context.
        if (DECIMAL_FORMAT_0_DIGIT != null
                && DECIMAL_FORMAT_2_DIGIT != null
                && DECIMAL_FORMAT_4_DIGIT != null)
            return;

        // With a context, the process-wide default locale is switched to Russian before the
        // formatters are built, which also affects number formatting elsewhere in the process. If
        // that throws, the device configuration locale is used instead. A null context leaves the
        // default locale as it is.
        if (context != null) {
            try {
                Locale.setDefault(new Locale("ru", "RU"));
            } catch (Exception e) {
                Locale.setDefault(context.getResources().getConfiguration().locale);
            }
        }
        // DecimalFormat() picks up the default locale, so this must follow the locale change
        // above.
        DECIMAL_FORMAT_2_DIGIT = new DecimalFormat();
        DECIMAL_FORMAT_2_DIGIT.setMinimumFractionDigits(2);

        DECIMAL_FORMAT_4_DIGIT = new DecimalFormat();
        DECIMAL_FORMAT_4_DIGIT.setMinimumFractionDigits(4);

        DECIMAL_FORMAT_0_DIGIT = new DecimalFormat();
        DECIMAL_FORMAT_0_DIGIT.setMinimumFractionDigits(0);

        DECIMAL_SEPARATOR =
                ((DecimalFormat) DECIMAL_FORMAT_2_DIGIT).getDecimalFormatSymbols().getDecimalSeparator();
    }


    /**
     * Удаляет ненужные для зависимостей сущностей парсинга (дробные нули, разделители и т.д.)
     *
     * @param inText  Число в строковом представлении
     * @param digits2 true if 2 digits are displayed
     */
    public static String cleanNumberString(Context context, String inText, boolean digits2) {
        // Null gives an empty string rather than null.
        if (inText == null)
            return "";

        ensureFormatters(context);

        DecimalFormat decimalFormat = digits2 ? DECIMAL_FORMAT_2_DIGIT : DECIMAL_FORMAT_0_DIGIT;

        // A separator after the first character sends the text through the locale parser;
        // otherwise Double.parseDouble reads it. For example, an empty string has no separator,
        // parseDouble throws, and the catch falls through to return the empty input.
        int idx = inText.indexOf(DECIMAL_SEPARATOR);

        if (idx > 0) {
            try {
                // Plain spaces are stripped first, and parse then reads the longest leading number
                // it can.
                return decimalFormat.format(decimalFormat.parse(inText.replace(" ", "")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return decimalFormat.format(Double.parseDouble(inText.replace(" ", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Text that fails to parse comes back unchanged.
        return inText;
    }

    /**
     * Same routing as cleanNumberString, but always with the four-digit formatter. It does not
     * call ensureFormatters, so that must have run earlier.
     */
    public static String cleanNumber4zeros(String in) {
        if (in == null)
            return null;
        int idx = in.indexOf(DECIMAL_SEPARATOR);
        if (idx > 0) {
            try {
                return DECIMAL_FORMAT_4_DIGIT.format(DECIMAL_FORMAT_4_DIGIT.parse(in.replace(" ", "")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return DECIMAL_FORMAT_4_DIGIT.format(Double.parseDouble(in.replace(" ", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return in;
    }

    /**
     * Needs a non-empty source, since charAt(0) throws on an empty string. Only the first
     * character changes, so "ivanov" gives "Ivanov".
     */
    public static String firstLetterUpperCase(String source) {
        return new StringBuilder(source.length())
                .append(Character.toUpperCase(source.charAt(0)))
                .append(source.substring(1))
                .toString();
    }

    /**
     * Each whitespace character, including tabs and newlines, comes back as one space, and split
     * drops trailing empty items. So "anna  maria " gives "Anna  Maria", with the double space
     * kept and the trailing one lost.
     */
    public static String firstLetterUpperCaseAllWords(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        // Each whitespace character splits separately, so two adjacent spaces leave an empty item,
        // which is skipped after its separating space is kept.
        String[] items = source.split("\\s");
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(' ');
            if (items[i].isEmpty())
                continue;
            sb.append(Character.toUpperCase(items[i].charAt(0)));
            sb.append(items[i].substring(1));
        }
        return sb.toString();
    }

    /**
     * When the number is longer than cnt, only its last cnt characters are kept, behind a single
     * asterisk. A 20-digit number with cnt 4 gives "*" plus its final four digits; with cnt 20 or
     * more it is returned whole.
     */
    public static String trimAccountNumber(String accountNumber, int cnt) {
        int s = accountNumber.length();
        return cnt < s
                ? '*' + accountNumber.substring(s - cnt, s)
                : accountNumber
                ;
    }

    /**
     * Same as the three-argument form with two fraction digits; null gives an empty string.
     */
    public static String cleanNumberString(Context context, String in) {
        if (in == null)
            return "";
        ensureFormatters(context);
        return cleanNumberString(context, in, true);
    }

    /**
     * Needs a non-null s and formatters already built. A locale separator after the first
     * character sends the spaceless text to the four-digit formatter; otherwise Double.valueOf
     * reads it. Either parse failure surfaces as an unchecked RuntimeException instead of a
     * checked exception.
     */
    public static double parseDouble(String s) {
        String cleaned = s.replace(" ", "");
        if (s.indexOf(DECIMAL_SEPARATOR) > 0) {
            try {
                return DECIMAL_FORMAT_4_DIGIT.parse(cleaned).doubleValue();
            } catch (ParseException e) {
                throw new RuntimeException("Illegal format to parse");
            }
        } else {
            try {
                // Without a locale separator the text with spaces removed goes to
                // Double.valueOf.
                return Double.valueOf(cleaned);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Illegal format to parse");
            }
        }
    }

    /**
     * When mainAmount is DEB, returns the typed debit amount. Otherwise it derives the amount from
     * the credit text and rate through calcAmountDeb, which gives null when neither currency code
     * matches mainAmountCurency. Null amount strings become empty, and parseDouble then rejects
     * them with a RuntimeException; the rate string is not normalized this way.
     */
    public static Double getAmountDeb(String amountDeb, String amountCred, String curCodeDeb, String curCodeCred, String mainAmountCurency, String rate, MainAmount mainAmount) {
        if (amountDeb == null)
            amountDeb = "";
        if (amountCred == null)
            amountCred = "";
        Double dAmountCred = null;

        switch (mainAmount) {
            case DEB:
                String amount_ = amountDeb.replace(" ", "").trim();
                return parseDouble(amount_);
            case CRED:
            default:
                dAmountCred = parseDouble(amountCred.replace(" ", "").trim());
                double dRate = parseDouble(rate);
                return calcAmountDeb(dAmountCred, curCodeDeb, curCodeCred, mainAmountCurency, dRate);
        }
    }

    /**
     * Mirror of getAmountDeb: CRED returns the typed credit amount, and DEB derives it from the
     * debit text through calcAmountCred.
     */
    public static Double getAmountCred(String amountDeb, String amountCred, String curCodeDeb, String curCodeCred, String mainAmountCurency, String rate, MainAmount mainAmount) {
        if (amountDeb == null)
            amountDeb = "";
        if (amountCred == null)
            amountCred = "";
        switch (mainAmount) {
            case DEB:
                Double dAmountDeb = parseDouble(amountDeb.replace(" ", "").trim());
                double dRate = parseDouble(rate);
                return calcAmountCred(dAmountDeb, curCodeDeb, curCodeCred, mainAmountCurency, dRate);
            case CRED:
            default:
                String amount_ = amountCred.replace(" ", "").trim();
                return parseDouble(amount_);

        }
    }

    /**
     * Codes compare case-insensitively, and the debit code is checked first. If the debit currency
     * is the main one, credit 100 at rate 3 gives 100/3 rounded up to 33.34. If the credit
     * currency is the main one, 100 times 3 gives 300.00. With no match the result stays null.
     */
    public static Double calcAmountDeb(Double amountCred, String curCodeDeb, String curCodeCred, String mainAmountCurency, Double rate) {
        Double amountDeb = null;
        if (curCodeDeb.equalsIgnoreCase(mainAmountCurency))
            amountDeb = divide(amountCred, rate, 2, BigDecimal.ROUND_UP);
        else if (curCodeCred.equalsIgnoreCase(mainAmountCurency))
            amountDeb = multiply(amountCred, rate, 2, BigDecimal.ROUND_UP);
        return amountDeb;
    }

    /**
     * Rounds down, where calcAmountDeb rounds up. If the debit currency is the main one, debit
     * 1.005 at rate 3 gives 3.015, cut to 3.01. If the credit currency is the main one, 100/3
     * gives 33.33.
     */
    public static Double calcAmountCred(Double amountDeb, String curCodeDeb, String curCodeCred, String mainAmountCurency, Double rate) {
        Double amountCred = null;
        if (curCodeDeb.equalsIgnoreCase(mainAmountCurency))
            amountCred = multiply(amountDeb, rate, 2, BigDecimal.ROUND_DOWN);
        else if (curCodeCred.equalsIgnoreCase(mainAmountCurency))
            amountCred = divide(amountDeb, rate, 2, BigDecimal.ROUND_DOWN);
        return amountCred;
    }

    /**
     * Exactly 1.0 returns "1" instead of the four-fraction-digit form; null returns an empty
     * string.
     */
    public static String cleanNumber4zeros(Context context, Double amount) {
        if (amount == null)
            return "";
        else if (amount.doubleValue() == 1.0d)
            return "1";
        ensureFormatters(context);
        String res = DECIMAL_FORMAT_4_DIGIT.format(amount);

        return res;
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 is taken as the decimal 0.1 rather
     * than its binary value. The quotient is rounded to numScale with numMode. A zero divisor
     * throws ArithmeticException, and null arguments fail on unboxing.
     */
    public static Double divide(Double dividend, Double divisor, int numScale, int numMode) {
        BigDecimal bigDividend = BigDecimal.valueOf(dividend);
        BigDecimal bigDivisor = BigDecimal.valueOf(divisor);
        BigDecimal bigQuotient = bigDividend.divide(bigDivisor, numScale, numMode).setScale(numScale, numMode);
        return bigQuotient.doubleValue();
    }

    /**
     * The exact product is rounded once to numScale before it becomes a double, which may not hold
     * that decimal exactly.
     */
    public static Double multiply(Double multiplicand, Double multiplier, int numScale, int numMode) {
        BigDecimal bigMultiplicand = BigDecimal.valueOf(multiplicand);
        BigDecimal bigMultiplier = BigDecimal.valueOf(multiplier);
        BigDecimal bigProduct = bigMultiplicand.multiply(bigMultiplier).setScale(numScale, numMode);
        return bigProduct.doubleValue();
    }

    /**
     * Two-fraction-digit form; null gives an empty string.
     */
    public static String cleanNumberDouble(Context context, Double amount) {
        if (amount == null)
            return "";
        ensureFormatters(context);
        String res = DECIMAL_FORMAT_2_DIGIT.format(amount);

        return res;

    }

    /**
     * decimal picks the two-digit formatter; otherwise the zero-minimum formatter is used, which
     * still shows fraction digits up to the locale pattern's maximum.
     */
    public static String cleanNumberDouble(Context context, Double amount, boolean decimal) {
        if (amount == null)
            return "";
        ensureFormatters(context);
        String res = null;
        if (decimal)
            res = DECIMAL_FORMAT_2_DIGIT.format(amount);
        else
            res = DECIMAL_FORMAT_0_DIGIT.format(amount);

        return res;

    }
}

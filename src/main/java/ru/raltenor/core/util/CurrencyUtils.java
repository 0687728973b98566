/*
 * Static helpers that turn money amounts and currency codes into display text. formatLimits runs
 * formatAmount with every Amount scale, keeps the shortest text for the used limit, then formats
 * the daily limit in that same scale and fills one of two string resources. getCurrShortName
 * builds a locale currency formatter for the three known codes and falls back to AmountUtils for
 * any other code. The Currency enum and its lookups map the internal code "RUR" to the shown
 * "RUB"; no state is kept between calls.
 */
package ru.raltenor.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;

import ru.raltenor.core.R;
import ru.raltenor.utils.ListUtils;
import ru.raltenor.utils.project.AmountUtils;

public class CurrencyUtils {
	public static final String CURR_USD = "USD";
	public static final String CURR_EUR = "EUR";
	public static final String CURR_RUR = "RUR";
	public static final String CURR_RUR_DISPLAY = "RUB";

	/**
	 * Divides amount by type.quantity. A unit of 1 or more is rounded to a whole number, and a
	 * unit from 0.1 up to 1 gets one decimal. Below 0.1 the raw amount is returned unscaled. With
	 * THOUSANDS, 2500 gives "3", 500 gives "0.5" and 50 gives "50.0". String.format uses the
	 * default locale, so the separator may be a comma.
	 */
	public static String formatAmount(double amount, Amount type) {
		double unit = amount / type.quantity;
		String result = String.valueOf(amount);
		if (unit >= 1) {
			result = String.format("%.0f", unit);
		} else if (unit >= 0.1) {
			result = String.format("%.1f", unit);
		}
		return result;
	}

	/**
	 * @param usedLimit   использованный суточный лимит
	 * @param dailyLimits суточный лимит
	 */
	public static String formatLimits(Resources resources, Double usedLimit, Double dailyLimits) {
		if (resources == null) {
			return "";
		}
		if (usedLimit == null)
			usedLimit = 0.0;
		if (dailyLimits == null)
			dailyLimits = 0.0;

		// The starting text is the raw used amount. A zero used amount renders "0.0" in every
		// scale and never beats it, so UNITS stays selected.
		Amount type = Amount.UNITS;
		String min = String.valueOf(usedLimit);
		for (int i = 0; i < Amount.values().length; i++) {
			Amount t = Amount.values()[i];
			String value = formatAmount(usedLimit, t);
			// The shortest text wins, and a later, larger unit takes a tie when it scales the amount:
			// 5000 gives "5000" in UNITS and "5" in THOUSANDS, so THOUSANDS is chosen.
			if (value.length() < min.length() || (value.length() == min.length() && usedLimit / t.quantity >= 0.1)) {
				min = value;
				type = t;
			}
		}
		String typeStr = resources.getString(type.labelResId);
		String result;
		// The daily limit is formatted in the scale picked for the used amount, not in its own.
		// Used 5000 and daily 2000000 give "5" and "2000" in THOUSANDS. When both are null they
		// become 0, so the over-limit pattern is used.
		if (usedLimit < dailyLimits) {
			String limit1 = formatAmount(dailyLimits, type);
			result = resources.getString(R.string.limits_pattern, min, limit1, typeStr);
		} else {
			result = resources.getString(R.string.limits_pattern_over, min, typeStr);
		}
		return result;
	}

	/**
	 * Divisor and short label resource for each display scale; formatLimits tries them in
	 * declaration order, and that order decides ties.
	 */
	public enum Amount {
		UNITS(1, R.string.curr_units_short),
		THOUSANDS(1000, R.string.curr_thousands_short),
		MILLIONS(1000000, R.string.curr_millions_short)
		;

		public final int quantity;
		public final int labelResId;

		Amount(int quantity, int labelResId) {
			this.quantity = quantity;
			this.labelResId = labelResId;
		}
	}

	/**
	 * Case-insensitive lookup of a human name resource for the three known codes; null gives an
	 * empty string and an unknown code comes back unchanged.
	 */
	public static String getCurrName(Context context, String currency) {
		if (currency == null)
			return "";
		if (CurrencyUtils.CURR_RUR.equalsIgnoreCase(currency)) {
			return context.getString(R.string.curr_rur);
		} else if (CurrencyUtils.CURR_USD.equalsIgnoreCase(currency)) {
			return context.getString(R.string.curr_usd);
		} else if (CurrencyUtils.CURR_EUR.equalsIgnoreCase(currency)) {
			return context.getString(R.string.curr_eur);
		}
		return currency;
	}

	public static String getCurrShortName(Context context, double amount, String currency) {
		return getCurrShortName(context, amount, currency, false);
	}

	/**
	 * Each known code gets a currency formatter for the default language with a fixed country, and
	 * RUR also swaps in the curr_rur symbol. With the flag set, only positive amounts gain "+";
	 * zero stays unsigned. An unknown non-empty code is appended after a plain number with one
	 * space.
	 */
	public static String getCurrShortName(Context context, double amount, String currency, boolean addSignIntoStringIfPossible) {
		if (currency == null) {
			return AmountUtils.cleanNumberDouble(context, amount, true);
		}

		NumberFormat format = null;
		if (CurrencyUtils.CURR_RUR.equalsIgnoreCase(currency)) {
			// отдельно выставляем символ 'руб'
			format = DecimalFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "RU"));
			DecimalFormat decimalFormat = (DecimalFormat) format;
			DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
			decimalFormatSymbols.setCurrencySymbol(context.getString(R.string.curr_rur));
			decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		} else if (CurrencyUtils.CURR_USD.equalsIgnoreCase(currency)) {
			format = DecimalFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), Locale.US.getCountry()));
		} else if (CurrencyUtils.CURR_EUR.equalsIgnoreCase(currency)) {
			format = DecimalFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "LU"));
		}

		if (format == null) {
			if (!TextUtils.isEmpty(currency))
				return AmountUtils.cleanNumberDouble(context, amount, true) + " " + currency;
			return AmountUtils.cleanNumberDouble(context, amount, true);
		}


		String amountString;
		if (addSignIntoStringIfPossible) {
			String sign = "";
			if (amount > 0)
				sign = "+";
			amountString = sign + format.format(amount);
		} else {
			amountString = format.format(amount);
		}

		return amountString;
	}

	/**
	 * Exact, case-sensitive match on display name or code; anything unmatched, null included,
	 * yields RUR.
	 */
	public static Currency getCurrencyFromString(String currencyString) {
		for (int i = 0; i < Currency.values().length; i++) {
			Currency currency = Currency.values()[i];
			if (currency.getDisplayName().equals(currencyString) || currency.getName().equals(currencyString)) {
				return currency;
			}
		}
		return Currency.RUR;
	}

	public static Collection<String> getDisplayCurrenciesNames(Collection<String> currencies) {
		return ListUtils.replace(currencies, new ListUtils.Adapter<String>() {
			@Override
			public String apply(String c) {
				if (CURR_RUR.equals(c)) {
					return CURR_RUR_DISPLAY;
				} else {
					return c;
				}
			}
		});
	}

	/**
	 * Matches on the code only: "RUR" gives "RUB", but "RUB" itself gives null, as do null and any
	 * unknown code.
	 */
	public static String getDisplayNameForCurrency(String currencyName) {
		if (currencyName == null)
			return null;
		for (int i = 0; i < Currency.values().length; i++) {
			Currency currency = Currency.values()[i];
			if (currency.getName().equals(currencyName)) {
				return currency.getDisplayName();
			}
		}
		return null;
	}

	public enum Currency {
		RUR(CURR_RUR, CURR_RUR_DISPLAY, R.string.curr_rur_str),
		USD(CURR_USD, CURR_USD, R.string.curr_usd_str),
		EUR(CURR_EUR, CURR_EUR, R.string.curr_eur_str)
		;

		public String code;
		public String displayName;
		public int humanNameResId;

		Currency(String code, String displayName, int humanNameResId) {
			this.code = code;
			this.displayName = displayName;
			this.humanNameResId = humanNameResId;
		}

		public String getDisplayName() {
			return displayName;
		}

		public int getHumanNameResId() {
			return humanNameResId;
		}

		public String getName() {
			return code;
		}
	}
}

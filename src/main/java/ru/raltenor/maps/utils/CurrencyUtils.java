/*
 * Formats money amounts and currency codes for display. Amount scales a sum to units, thousands or
 * millions; formatAmount divides and rounds, and formatLimits tries every scale and keeps the
 * shortest text before filling a range string resource. Currency and the CURR_ constants cover the
 * same three codes, with RUR shown as RUB. The lookup methods differ in case sensitivity and in
 * what an unknown code yields: null, the code itself, or RUR. getCurrShortName builds a locale
 * currency formatter for each known code and otherwise falls back to a plain number.
 */
package ru.raltenor.maps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;

import ru.raltenor.maps.R;
import ru.raltenor.utils.ListUtils;
import ru.raltenor.utils.project.AmountUtils;

public class CurrencyUtils {

    /**Величина округления суммы. Округление НЕ по правилам математики*/
    public enum Amount {
        UNITS(            1, R.string.curr_units_short),
        THOUSANDS(     1000, R.string.curr_thousands_short),
        MILLIONS(1000 * 1000, R.string.curr_millions_short);

        /**
         * Suffix string resource that formatLimits passes to the limits patterns as the unit
         * label.
         */
        public final int labelResId;
        /**Величина округления суммы. Округление НЕ по правилам математики*/
        public final int quantity;

        Amount(int quantity, int labelId) {
            this.quantity = quantity;
            this.labelResId = labelId;
        }
    }

    /**
     * 1 цифра после зпт, без знаков после зпт, отсечение исходного числа по указанной величине</br>
     * Примеры:</br>
     * Для величины {@link Amount#MILLIONS}</br>
     * * 11_228_846 => 11</br>
     * * 1_123_846 => 1</br>
     * Для величины {@link Amount#THOUSANDS}</br>
     * * 11_228_846 => 11229</br>
     * * 1_123_846 => 1124</br>
     * Для величины {@link Amount#UNITS}</br>
     * * < 1            => 0.3 </br>
     * * < 0.1           => 0.08 </br>
     * * < 0.01           => 0.009 </br>
     *
     * @param sum исходное число.
     * @param curr округляем по этой величине.
     * */
    public static String formatAmount(double sum, Amount curr){
        // Divides by the step size, so for THOUSANDS 11_228_846 gives 11228.846 and "%.0f" prints
        // "11229". Quotients below 0.1 keep the unrounded quotient as a string.
        double sum2 = sum / curr.quantity;
        String res = String.valueOf(sum2);
        if (sum2 >= 1) res = String.format("%.0f", sum2);
        else
        if (sum2 >= 0.1) res = String.format("%.1f", sum2);

        return res;
    }

    /**Форматирует диапазон лимитов, подбирая самую короткую величину округления*/
    public static String formatLimits(Resources res, Double start, Double stop){
        // A null Resources yields an empty string; null bounds are treated as zero.
        if (res == null) return "";
        if (start == null) start = 0.0d;
        if (stop == null) stop = 0.0d;
        Amount curr = Amount.UNITS;
        // The seed is String.valueOf(start), for example "250000.0", so UNITS wins whenever its
        // rounded text is no longer than that.
        String minStr =  String.valueOf(start);
        for (int i = 0; i< Amount.values().length; i++){
            Amount newCurr =  Amount.values()[i];
            String newMinStr = CurrencyUtils.formatAmount(start, newCurr);
            // "<=" gives ties to the later, larger scale, because values() runs UNITS, THOUSANDS,
            // MILLIONS. For 250000: UNITS "250000", THOUSANDS "250", MILLIONS "0.3", so MILLIONS
            // wins on the tie. For start 0, every scale gives "0.0", so MILLIONS is chosen.
            if (newMinStr.length() <= minStr.length()) {
                curr = newCurr;
                minStr = newMinStr;
            }
        }
        String metric = res.getString(curr.labelResId);
        String outStr = "";
        // Both bounds use start's scale. When stop is not above start (equal, smaller or null),
        // only the minimum is shown with the "over" pattern.
        if(start < stop){
            String maxStr = CurrencyUtils.formatAmount(stop, curr);
            outStr = res.getString(R.string.limits_pattern, minStr, maxStr, metric);
        }
        else{
            outStr = res.getString(R.string.limits_pattern_over, minStr, metric);
        }

        return outStr;

    }

    /**
     * code is the internal identifier; displayName is what the user sees, differing only for RUR.
     */
    public enum Currency {
        RUR("RUR", "RUB", R.string.curr_rur_str),
        USD("USD", "USD", R.string.curr_usd_str),
        EUR("EUR", "EUR", R.string.curr_eur_str);

        // fields
        public String code, displayName;
        public int humanNameResId;

        Currency(String code, String displayName, int humanNameResId){
            this.code = code;
            this.displayName = displayName;
            this.humanNameResId = humanNameResId;
        }

        // getters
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

    /**
     * Same codes as the Currency enum; the string-based helpers below compare against these.
     */
    public static final String CURR_RUR = "RUR";
    public static final String CURR_USD = "USD";
    public static final String CURR_EUR = "EUR";
    public static final String CURR_RUR_DISPLAY = "RUB";

    /**
     * Case-insensitive; returns null for an empty or unrecognised code.
     */
    public static Integer getCurrDrawable(String curr){
        Integer res = null;
        if(TextUtils.isEmpty(curr))
            return res;
        else
        if (curr.equalsIgnoreCase(CURR_RUR))
            res = R.drawable.maps_ic_rur;
        else
        if (curr.equalsIgnoreCase(CURR_USD))
            res = R.drawable.maps_ic_usd;
        else
        if (curr.equalsIgnoreCase(CURR_EUR))
            res = R.drawable.maps_ic_eur;
        return res;
    }

    /**
     * ctx is only read for the three known codes; any other code is returned unchanged.
     */
    public static String getCurrName(Context ctx, String curr) {
        if (null == curr)
            return "";

        else if (CURR_RUR.equalsIgnoreCase(curr))
            return ctx.getString(R.string.curr_rur);
        else if (CURR_USD.equalsIgnoreCase(curr))
            return ctx.getString(R.string.curr_usd);
        else if (CURR_EUR.equalsIgnoreCase(curr))
            return ctx.getString(R.string.curr_eur);
        else
            return  curr;
    }

    public static String getCurrShortName(Context ctx, double money, String curr) {
       return getCurrShortName(ctx, money, curr, false);
    }

    /**
     * Case-sensitive match on either the code or the display name; null or unknown input falls
     * back to RUR.
     */
    public static Currency getCurrencyFromString(String currency) {
        for (Currency item : Currency.values()) {
            if (item.getDisplayName().equals(currency) || item.getName().equals(currency)) {
                return item;
            }
        }
        return Currency.RUR;
    }

    public static Collection<String> getDisplayCurrenciesNames(Collection<String> originalCurrenciesList) {
        // Only an exact "RUR" element becomes "RUB"; every other element passes through unchanged.
        Collection<String> displayList = ListUtils.replace(originalCurrenciesList, new ListUtils.Adapter<String>() {
            @Override
            public String apply(String object) {
                if (CurrencyUtils.CURR_RUR.equals(object)) return CurrencyUtils.CURR_RUR_DISPLAY;
                return object;
            }
        });
        return displayList;
    }

    /**
     * Matches the code only, so display-name input such as "RUB" returns null.
     */
    public static String getDisplayNameForCurrency(String originalName) {
        if (originalName == null) return null;

        for (Currency currency : Currency.values()) {
            if (currency.getName().equals(originalName)) return currency.getDisplayName();
        }

        return null;
    }

    public static String getCurrShortName(Context ctx, double money, String curr, boolean hasPlus) {

        // Without a code, the sum is formatted as a plain number.
        if (null == curr)
            return AmountUtils.cleanNumberDouble(ctx, money, true);

        NumberFormat strFormatter = null;
        if (CURR_RUR.equalsIgnoreCase(curr)) {
            // Keeps the user's language with country RU, then replaces the currency symbol with
            // the resource text.
            strFormatter = NumberFormat.getCurrencyInstance(new Locale(
                            Locale.getDefault().getLanguage(), "RU"));
            DecimalFormat formatter = (DecimalFormat) strFormatter;
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setCurrencySymbol(ctx.getString(R.string.curr_rur));
            formatter.setDecimalFormatSymbols(symbols);
        } else if (CURR_USD.equalsIgnoreCase(curr)) {
            strFormatter = NumberFormat.getCurrencyInstance(new Locale(Locale
                    .getDefault().getLanguage(), Locale.US.getCountry()));
        } else if (CURR_EUR.equalsIgnoreCase(curr)) {
            // Country LU makes the currency instance use the euro.
            strFormatter = NumberFormat.getCurrencyInstance(new Locale(Locale
                    .getDefault().getLanguage(), "LU"));
        }

        // An unrecognised non-empty code is appended after the plain number.
        if (null == strFormatter) {
            if (!TextUtils.isEmpty(curr))
                return AmountUtils.cleanNumberDouble(ctx, money, true) + " " + curr;
            else
                return AmountUtils.cleanNumberDouble(ctx, money, true);
        } else if (hasPlus) {
            // A plus is added only for amounts above zero; negative signs come from the formatter,
            // and zero gets no sign.
            String plus = money > 0 ? "+" : "";
            return plus + strFormatter.format(money);
        } else
            return strFormatter.format(money);
    }


}

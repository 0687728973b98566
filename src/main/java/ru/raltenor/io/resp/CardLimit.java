/*
 * Describes one card limit and turns it into display strings. limitType decides both the
 * thresholds and the format: MONETARY values print as an amount plus a currency name, QUANTIFIED
 * ones through the raz plurals resource. isLimitMax and isLimitZero sort a limit into unlimited or
 * zero, and getLimit, getRemain and getUsedLimit check these before formatting. Each of these
 * methods switches on limitType, so a null limitType throws NullPointerException;
 * getMaxLimitString alone handles null.
 */
package ru.raltenor.io.resp;

import android.content.Context;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract.Curr;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CardLimit implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Monetary limits at or above 9999999999.99 count as unlimited in isLimitMax.
     */
    public static final double MONETARY_MAX_VALUE = 9.99999999999E09;

    /**
     * Values below 0.01 count as zero for both limit types, in isLimitZero and in the monetary
     * branch of getUsedLimit.
     */
    public static final double MIN_VALUE = 0.01;

    /**
     * A quantified limit whose long value reaches 999999999999 counts as unlimited.
     */
    public static final long QUANTIFIED_MAX_VALUE = 999999999999L;

    public static enum LimitType {
        MONETARY,
        QUANTIFIED;
    }

    @CursorField(fieldName = "cardId")
    public Long cardId;

    @CursorField(fieldName = "cycleType")
    public String cycleType;

    /**
     * Boxed, and the static helpers unbox it, so a null limit throws NullPointerException for
     * either type.
     */
    @CursorField(fieldName = "limit_")
    public Double limit;

    @CursorField(fieldName = "limitId")
    public Long limitId;

    @CursorField(fieldName = "limitTitle")
    public String limitTitle;

    @CursorField(fieldName = "limitType")
    public LimitType limitType;

    @CursorField(fieldName = "limitUnit")
    public String limitUnit;

    @CursorField(fieldName = "remain")
    public Double remain;

    @CursorField(fieldName = "current")
    public Double current;

    /**
     * Проверка - бесконечный лимит или нет
     *
     * @return true - значит лимит бесконечный
     * false - нет
     */
    public boolean isLimitMax() {
        return isLimitMax(this.limitType, this.limit);
    }

    /**
     * Проверка - бесконечный лимит или нет
     *
     * @param limitType тип лимита
     * @param limit     значение лимита
     * @return true - значит лимит бесконечный
     * false - нет
     */
    public static boolean isLimitMax(LimitType limitType, Double limit) {
        // MONETARY compares the raw double, so 9999999999.99 is unlimited. QUANTIFIED truncates
        // first: 999999999999.9 becomes 999999999999 and is unlimited, while 999999999998.9 is
        // not.
        switch (limitType) {
            case MONETARY: {
                if (limit >= MONETARY_MAX_VALUE) return true;
                break;
            }
            case QUANTIFIED: {
                if (limit.longValue() >= QUANTIFIED_MAX_VALUE) return true;
                break;
            }

        }
        return false;
    }

    /**
     * Проверка - лимит равен нулю или нет
     *
     * @return true - значит лимит равен нулю
     * false - нет
     */
    public boolean isLimitZero() {
        return isLimitZero(this.limitType, this.limit);
    }

    /**
     * Проверка - лимит равен нулю или нет
     *
     * @param limitType тип лимита
     * @param limit     значение лимита
     * @return true - значит лимит равен нулю
     * false - нет
     */
    public static boolean isLimitZero(LimitType limitType, Double limit) {
        // Both types use the same 0.01 test on the raw double, so 0.005 counts as zero and so does
        // any negative value.
        switch (limitType) {
            case MONETARY: {
                if (limit < MIN_VALUE) return true;
                break;
            }
            case QUANTIFIED: {
                if (limit < MIN_VALUE) return true;
                break;
            }

        }
        return false;
    }

    /**
     * Compares cycleType, ignoring case, with one localized resource string and swaps in a shorter
     * one on a match. Any other value, null included, comes back unchanged.
     */
    public String getCycleType(Context ctx) {
        if (ctx.getString(R.string.kalendarniy_mesyac).equalsIgnoreCase(cycleType))
            return ctx.getString(R.string.mesyac);
        else
            return cycleType;
    }

    public String getLimit(Context ctx) {
        return getLimit(ctx, limitType, limit, limitUnit);
    }

    public String getMaxLimitString() {
        return getMaxLimitString(this);
    }

    /**
     * Max is tested before zero, so the unlimited text wins, and only a limit between the two
     * thresholds gets formatted. For QUANTIFIED, 3.7 is truncated to 3 for both the plural choice
     * and the number shown.
     */
    public static String getLimit(Context ctx, LimitType limitType, Double limit, String limitUnit) {
        switch (limitType) {
            case MONETARY: {
                if (isLimitMax(limitType, limit)) {
                    return ctx.getString(R.string.bez_ogranicheniy);
                }
                if (isLimitZero(limitType, limit)) {
                    return ctx.getString(R.string.limit_zero);
                }
                return AmountUtils.cleanNumberDouble(ctx, limit) + " " + Curr.getCurrName(ctx, limitUnit);
            }
            case QUANTIFIED: {
                if (isLimitMax(limitType, limit)) {
                    return ctx.getString(R.string.bez_ogranicheniy);
                }
                if (isLimitZero(limitType, limit)) {
                    return ctx.getString(R.string.limit_zero);
                }
                return ctx.getResources().getQuantityString(R.plurals.raz, limit.intValue(), limit.intValue());
            }
        }
        return "";
    }

    /**
     * The unlimited test looks at limit, not remain. remain is never tested for zero, and a null
     * remain throws when it is unboxed on a limited card.
     */
    public String getRemain(Context ctx) {
        switch (limitType) {
            case MONETARY: {
                if (isLimitMax()) {
                    return ctx.getString(R.string.bez_ogranicheniy);
                }
                return AmountUtils.cleanNumberDouble(ctx, remain) + " " + Curr.getCurrName(ctx, limitUnit);
            }
            case QUANTIFIED: {
                if (isLimitMax()) {
                    return ctx.getString(R.string.bez_ogranicheniy);
                }
                return ctx.getResources().getQuantityString(R.plurals.raz, remain.intValue(), remain.intValue());
            }
        }
        return "";
    }

    /**
     * Prefers the current value. Without it, used is limit - remain, or 0 when unlimited. Example:
     * limit 5000 and remain 3200.5 give 1799.5 with the currency name. A monetary result under
     * 0.01 returns the bare string "0" with no unit.
     */
    public String getUsedLimit(Context ctx) {
        switch (limitType) {
            case MONETARY: {
                Double usedLimit = 0d;
                if (this.current == null) {
                    if (isLimitMax()) {
                        usedLimit = 0D;
                    } else {
                        usedLimit = limit - remain;
                    }
                } else usedLimit = this.current;
                if (usedLimit < MIN_VALUE) {
                    return "0";
                }
                return AmountUtils.cleanNumberDouble(ctx, usedLimit) + " " + Curr.getCurrName(ctx, limitUnit);
            }
            case QUANTIFIED: {
                Integer usedLimit = 0;
                if (this.current == null) {
                    if (isLimitMax()) {
                        usedLimit = 0;
                    } else {
                        // Subtracts as doubles, then truncates: limit 10 and remain 7.5 give 2.
                        usedLimit = Double.valueOf(limit - remain).intValue();
                    }
                } else usedLimit = this.current.intValue();
                // Only exactly 0 returns "0"; a negative count still goes through the plurals
                // resource.
                if (usedLimit == 0) {
                    return "0";
                }
                return ctx.getResources().getQuantityString(R.plurals.raz, usedLimit, usedLimit);
            }
        }
        return "";
    }

    /**
     * A null CardLimit or limitType falls back to the QUANTIFIED threshold. The MONETARY text
     * comes out in scientific form, 9.99999999999E9, because Double.toString uses it for values of
     * this size.
     */
    public static String getMaxLimitString(CardLimit cardLimit) {
        if (cardLimit != null && cardLimit.limitType != null) {
            switch (cardLimit.limitType) {
                case MONETARY:
                    return String.valueOf(MONETARY_MAX_VALUE);
                case QUANTIFIED:
                    return String.valueOf(QUANTIFIED_MAX_VALUE);
            }
        }
        return String.valueOf(QUANTIFIED_MAX_VALUE);
    }

    @Override
    public String toString() {
        return Logger.dump(this);
    }

}

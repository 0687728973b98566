/*
 * Chooses a money icon from a value and a stock level code. value is matched against 100, 500,
 * 1000 or 5000, and amountType picks the none, few or many icon for that value.
 * getResourceFromAmount routes each of those four values to its own getter. Whenever value or
 * amountType is null or unrecognised, the choice falls to getUnknownAmountIcon, which picks the hz
 * icon by value alone.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.R;

public class NotesInfo implements Serializable {

    /**
     * Level codes stored in amountType. Codes 0 to 2 select the none, few or many icon. Code 3 and
     * any other integer fall back to getUnknownAmountIcon.
     */
    public static final int AMOUNT_TYPE_NONE = 0;
    public static final int AMOUNT_TYPE_FEW = 1;
    public static final int AMOUNT_TYPE_MANY = 2;
    public static final int AMOUNT_TYPE_UNKNOWN = 3;

    public static final long serialVersionUID = 1L;

    /**
     * Nullable. When null, every per-value icon getter returns getUnknownAmountIcon().
     */
    public Integer amountType;
    /**
     * Compared through intValue() against 100, 500, 1000 and 5000. A null value, or any other
     * number, gets ic_money_100_hz.
     */
    public Long value;
    public String currency;

    /**
     * getResourceFromAmount calls this only for value 100, so its fallback then resolves to
     * ic_money_100_hz. Called directly, the fallback still depends on value.
     */
    public final int getIcon100Resource() {
        if (amountType == null) return getUnknownAmountIcon();
        switch (amountType) {
            case AMOUNT_TYPE_FEW:
                return R.drawable.ic_money_100_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.ic_money_100_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.ic_money_100_none;
            case AMOUNT_TYPE_UNKNOWN:
                return getUnknownAmountIcon();
            default:
                return getUnknownAmountIcon();
        }
    }

    /**
     * Same mapping as getIcon100Resource, with the 500 drawables; reached from
     * getResourceFromAmount for value 500.
     */
    public final int getIcon500Resource() {
        if (amountType == null) return getUnknownAmountIcon();
        switch (amountType) {
            case AMOUNT_TYPE_FEW:
                return R.drawable.ic_money_500_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.ic_money_500_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.ic_money_500_none;
            case AMOUNT_TYPE_UNKNOWN:
                return getUnknownAmountIcon();
            default:
                return getUnknownAmountIcon();
        }
    }

    /**
     * Same mapping with the 1000 drawables; reached from getResourceFromAmount for value 1000.
     */
    public final int getIcon1000Resource() {
        if (amountType == null) return getUnknownAmountIcon();
        switch (amountType) {
            case AMOUNT_TYPE_FEW:
                return R.drawable.ic_money_1000_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.ic_money_1000_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.ic_money_1000_none;
            case AMOUNT_TYPE_UNKNOWN:
                return getUnknownAmountIcon();
            default:
                return getUnknownAmountIcon();
        }
    }

    /**
     * Same mapping with the 5000 drawables; reached from getResourceFromAmount for value 5000.
     */
    public final int getIcon5000Resource() {
        if (amountType == null) return getUnknownAmountIcon();
        switch (amountType) {
            case AMOUNT_TYPE_FEW:
                return R.drawable.ic_money_5000_few;
            case AMOUNT_TYPE_MANY:
                return R.drawable.ic_money_5000_many;
            case AMOUNT_TYPE_NONE:
                return R.drawable.ic_money_5000_none;
            case AMOUNT_TYPE_UNKNOWN:
                return getUnknownAmountIcon();
            default:
                return getUnknownAmountIcon();
        }
    }

    /**
     * Ignores amountType. For example, value 5000 gives ic_money_5000_hz, while null or 200 gives
     * ic_money_100_hz.
     */
    public final int getUnknownAmountIcon() {
        if (value == null) return R.drawable.ic_money_100_hz;
        switch (value.intValue()) {
            case 500:
                return R.drawable.ic_money_500_hz;
            case 100:
                return R.drawable.ic_money_100_hz;
            case 5000:
                return R.drawable.ic_money_5000_hz;
            case 1000:
                return R.drawable.ic_money_1000_hz;
            default:
                return R.drawable.ic_money_100_hz;
        }
    }

    /**
     * Main entry point. Value 1000 with amountType 1 returns ic_money_1000_few. Value 1000 with
     * amountType 7 reaches the default branch of getIcon1000Resource and ends at ic_money_1000_hz.
     * Value 50 never looks at amountType and yields ic_money_100_hz.
     */
    public int getResourceFromAmount() {
        if (value == null) return getUnknownAmountIcon();
        switch (value.intValue()) {
            case 500:
                return getIcon500Resource();
            case 100:
                return getIcon100Resource();
            case 5000:
                return getIcon5000Resource();
            case 1000:
                return getIcon1000Resource();
            default:
                return getUnknownAmountIcon();
        }
    }
}

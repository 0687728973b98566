/*
 * Availability of one banknote denomination at an ATM, and the drawable that shows it.
 * getResourceFromAmount dispatches on value (100, 500, 1000 or 5000) to the matching getIcon
 * method. That method picks a none, few or many drawable from amountType. A null or unlisted value
 * at either step falls back to getDefaultIcon.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.maps.R;

public class NotesInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Codes expected in amountType. AMOUNT_TYPE_UNKNOWN is handled the same way as a code outside
     * this set.
     */
    public static final int AMOUNT_TYPE_NONE = 0;
    public static final int AMOUNT_TYPE_FEW = 1;
    public static final int AMOUNT_TYPE_MANY = 2;
    public static final int AMOUNT_TYPE_UNKNOWN = 3;


    public Integer amountType;
    /**
     * Denomination of the note. The switches use intValue, which keeps the low 32 bits, so
     * 4294967396 also matches 100.
     */
    public Long value;
    public String currency;

    /**
     * Maps amountType 0, 1 and 2 to the 100 none, few and many drawables; null, 3 or any other
     * code falls back to getDefaultIcon. The drawable follows the method, not value: a note with
     * value 500 and amountType 2 still gets the 100 "many" icon here.
     */
    public final int getIcon100() {
        if (amountType == null)
            return getDefaultIcon();

        switch (amountType) {
            case AMOUNT_TYPE_NONE: {
                return R.drawable.maps_ic_money_100_none;
            }
            case AMOUNT_TYPE_FEW: {
                return R.drawable.maps_ic_money_100_few;
            }
            case AMOUNT_TYPE_MANY: {
                return R.drawable.maps_ic_money_100_many;
            }
            case AMOUNT_TYPE_UNKNOWN: {
                return getDefaultIcon();
            }
        }
        return getDefaultIcon();
    }

    /**
     * Same mapping as getIcon100 with the 1000 drawables. Like the other icon methods it is final
     * and cannot be overridden.
     */
    public final int getIcon1000() {
        if (amountType == null)
            return getDefaultIcon();

        switch (amountType) {
            case AMOUNT_TYPE_NONE: {
                return R.drawable.maps_ic_money_1000_none;
            }
            case AMOUNT_TYPE_FEW: {
                return R.drawable.maps_ic_money_1000_few;
            }
            case AMOUNT_TYPE_MANY: {
                return R.drawable.maps_ic_money_1000_many;
            }
            case AMOUNT_TYPE_UNKNOWN: {
                return getDefaultIcon();
            }
        }
        return getDefaultIcon();
    }

    /**
     * Same mapping as getIcon100 with the 500 drawables.
     */
    public final int getIcon500() {
        if (amountType == null)
            return getDefaultIcon();

        switch (amountType) {
            case AMOUNT_TYPE_NONE: {
                return R.drawable.maps_ic_money_500_none;
            }
            case AMOUNT_TYPE_FEW: {
                return R.drawable.maps_ic_money_500_few;
            }
            case AMOUNT_TYPE_MANY: {
                return R.drawable.maps_ic_money_500_many;
            }
            case AMOUNT_TYPE_UNKNOWN: {
                return getDefaultIcon();
            }
        }
        return getDefaultIcon();
    }

    /**
     * Same mapping as getIcon100 with the 5000 drawables.
     */
    public final int getIcon5000() {
        if (amountType == null)
            return getDefaultIcon();

        switch (amountType) {
            case AMOUNT_TYPE_NONE: {
                return R.drawable.maps_ic_money_5000_none;
            }
            case AMOUNT_TYPE_FEW: {
                return R.drawable.maps_ic_money_5000_few;
            }
            case AMOUNT_TYPE_MANY: {
                return R.drawable.maps_ic_money_5000_many;
            }
            case AMOUNT_TYPE_UNKNOWN: {
                return getDefaultIcon();
            }
        }
        return getDefaultIcon();
    }

    /**
     * A null value or any denomination other than the four listed falls back to the 100 drawable,
     * so a value of 200 gives maps_ic_money_100_hz.
     */
    public final int getDefaultIcon() {
        // the fallback icon depends on the note's denomination
        if (value == null)
            return R.drawable.maps_ic_money_100_hz;

        switch (value.intValue()) {
            case 100: {
                return R.drawable.maps_ic_money_100_hz;
            }
            case 500: {
                return R.drawable.maps_ic_money_500_hz;
            }
            case 1000: {
                return R.drawable.maps_ic_money_1000_hz;
            }
            case 5000: {
                return R.drawable.maps_ic_money_5000_hz;
            }
        }

        return R.drawable.maps_ic_money_100_hz;
    }

    /**
     * Example: value 500 with amountType 0 goes through getIcon500 to maps_ic_money_500_none.
     * Value 200 skips the getIcon methods and goes straight to getDefaultIcon.
     */
    public int getResourceFromAmount() {
        if (value == null)
            return getDefaultIcon();
        switch (value.intValue()) {
            case 100: {
                return getIcon100();
            }
            case 500: {
                return getIcon500();
            }
            case 1000: {
                return getIcon1000();
            }
            case 5000: {
                return getIcon5000();
            }
        }
        return getDefaultIcon();
    }
}

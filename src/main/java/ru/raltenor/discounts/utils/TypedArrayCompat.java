/*
 * Reads a double attribute from a TypedArray and returns the default when the attribute is not
 * set.
 */
package ru.raltenor.discounts.utils;

import android.content.res.TypedArray;
import android.text.TextUtils;

public class TypedArrayCompat {
    /**
     * Computed once at class load from how Double prints 0.01f, and it selects which read path
     * getDouble takes.
     */
    public static final boolean DOUBLE_COMPAT = Double.valueOf(0.01f).toString().endsWith("*");

    public static double getDouble(TypedArray array, int index, double defValue) {
        if (DOUBLE_COMPAT) {
            if (!array.hasValue(index)) {
                return defValue;
            }
            String data = array.getString(index);
            if (TextUtils.isEmpty(data)) {
                return defValue;
            }
            // The raw text is parsed directly, so a non-numeric string throws
            // NumberFormatException.
            return Double.parseDouble(data);
        }
        // This path goes through float, so the result only has float precision; defValue is
        // narrowed to float only as the fallback argument.
        return array.hasValue(index) ? Double.valueOf(array.getFloat(index, (float) defValue)) : defValue;
    }
}

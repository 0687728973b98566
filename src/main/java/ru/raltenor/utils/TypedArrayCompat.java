/*
 * Reads a double attribute from a TypedArray, returning defVal when the index holds no value.
 */
package ru.raltenor.utils;

import android.content.res.TypedArray;
import android.text.TextUtils;

public class TypedArrayCompat {

    private static final boolean DOUBLE_COMPAT;

    static {
        // Chosen once at class load from how Double prints; when set the attribute string is
        // parsed as a double, otherwise it is read as a float and widened.
        DOUBLE_COMPAT = Double.valueOf(0.01f).toString().endsWith("*");
    }

    public static double getDouble(TypedArray attrs, int index, double defVal) {
        if (DOUBLE_COMPAT) {
            if (attrs.hasValue(index)) {
                String value = attrs.getString(index);
                if (!TextUtils.isEmpty(value))
                    defVal = Double.parseDouble(value);
            }
        } else if (attrs.hasValue(index)) {
            defVal = attrs.getFloat(index, (float)defVal);
        }
        return defVal;
    }

}

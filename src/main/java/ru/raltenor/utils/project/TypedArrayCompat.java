/*
 * Reads a double from a styled attribute array. The mode is fixed once at class load by whether
 * the string form of a float-converted Double ends with an asterisk. In that mode the attribute's
 * string is parsed as a double; otherwise it is read as a float and widened.
 */
package ru.raltenor.utils.project;

import android.content.res.TypedArray;
import android.text.TextUtils;

public class TypedArrayCompat {

    public static final boolean DOUBLE_COMPAT;

    static {
        String result = Double.valueOf(0.01f).toString();
        DOUBLE_COMPAT = result.endsWith("*");
    }

    public static double getDouble(TypedArray ta, int index, double defValue) {
        if (DOUBLE_COMPAT) {
            if (!ta.hasValue(index)) {
                return defValue;
            }
            String strResult = ta.getString(index);
            if (TextUtils.isEmpty(strResult)) {
                return defValue;
            }
            return Double.parseDouble(strResult);
        } else {
            if (ta.hasValue(index)) {
                return (double) ta.getFloat(index, (float) defValue);
            } else {
                return defValue;
            }
        }
    }

}

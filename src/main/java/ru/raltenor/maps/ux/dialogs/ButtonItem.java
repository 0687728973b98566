/*
 * Holds the label and look of one dialog button. The label can come from a string, a string
 * resource id or any object, and `setName` routes a value into one of these by its type.
 * `getName(Context)` resolves the label to text in a fixed priority order.
 */
package ru.raltenor.maps.ux.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

public class ButtonItem {
    public String text;
    public int textResId = 0;
    public Object nameObject;
    public int backgroundResId;
    public boolean disable;
    public int textColorResId;
    public int gravity = Gravity.CENTER;

    /**
     * Text is used only when non-empty, then `nameObject` via `String.valueOf`, and otherwise the
     * resource text for `textResId`.
     */
    public String getName( Context context ) {
        if(!TextUtils.isEmpty( text )) {
            return text;
        }

        if(nameObject != null) {
            return String.valueOf(nameObject);
        }

        return context.getString(textResId);
    }

    public void setName(Object name) {
        if(name instanceof String) {
            text = (String) name;
        } else if(name instanceof Integer) {
            textResId = (int) name;
        } else {
            nameObject = name;
        }
    }

    /**
     * Unlike the `Context` overload, an empty but non-null `text` is returned here. With nothing
     * set, this returns the boxed resource id.
     */
    public Object getName() {
        if(text != null) {
            return text;
        }
        else if(nameObject != null) {
            return  nameObject;
        }
        return textResId;
    }
}

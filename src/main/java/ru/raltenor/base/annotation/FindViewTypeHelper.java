/*
 * Maps the leading lowercase prefix of a field name to a widget class: "tv" gives TextView, "et"
 * gives EditText and "bt" gives Button. extractPrefix takes the run of lowercase letters at the
 * start of the name, and getType compares that whole run with each ViewType tag.
 */
package ru.raltenor.base.annotation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindViewTypeHelper {

    public static enum ViewType {
        TV("tv", TextView.class), ET("et", EditText.class), BT("bt", Button.class);
        public String tag;
        public Class<? extends View> viewClass;

        private ViewType(String tag, Class<? extends View> viewClass) {
            this.tag = tag;
            this.viewClass = viewClass;
        }

        public String getName() {
            return tag;
        }

        public Class<? extends View> getClassName() {
            return viewClass;
        }
    }

    public static final String TAG = FindViewTypeHelper.class.getCanonicalName()
            .toString();

    public static String extractPrefix(String name) {
        // The match stops at the first character that is not a lowercase letter, so "tvTitle"
        // yields "tv". A name that starts with an uppercase letter or a digit yields null.
        Pattern pattern = Pattern.compile("^([a-z]+)");
        Matcher matcher = pattern.matcher(name);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static Class<? extends View> getType(Field field) {
        String prefix = extractPrefix(field.getName());
        // An unknown prefix such as "lv" gives null.
        if (prefix != null) {
            for (ViewType type : ViewType.values()) {
                // The whole lowercase run is compared, so "tvxTitle" gives "tvx" and does not
                // match "tv".
                if (type.getName().equals(prefix)) {
                    return type.getClassName();
                }
            }
        }
        return null;
    }
}

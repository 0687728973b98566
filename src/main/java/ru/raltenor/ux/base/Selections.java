/*
 * Builds an SQL selection string with ? placeholders together with its argument list, appending to
 * both as fluent calls are made. Nothing is inserted between conditions automatically, so callers
 * add and(), or() and brackets themselves. The bracket counters only record calls and are never
 * checked.
 */
package ru.raltenor.ux.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Selections {

    public String selection = "";
    public List<String> selectionArgs = new ArrayList<String>();

    public int openBrackets = 0;
    public int closeBrackets = 0;


    /**
     * Any % or _ already in the value keeps its wildcard meaning in LIKE.
     */
    public static String text(String value) {
        return "%" + value + "%";
    }

    /**
     * Collapses runs of spaces, lowercases and splits on single spaces. "Red  Apple" becomes
     * ["red", "apple"], and a leading space yields an empty first element.
     */
    public static String[] normalizeStringAsArray(String value) {
        while (value.contains("  ")) {
            value = value.replace("  ", " ");
        }
        return value.toLowerCase().split(" ");
    }

    public Selections addSelection(String value) {
        selection += value;
        return this;
    }

    public Selections and() {
        selection += " AND ";
        return this;
    }

    public Selections equal(String key, String value) {
        return operator(key, "=", value);
    }

    public Selections like(String key, String value) {
        return operator(key, "LIKE", value);
    }

    public Selections fullLike(String key, String value) {
        return fullLike(key, normalizeStringAsArray(value));
    }

    /**
     * Each non-blank word adds key LIKE ?, joined by AND and wrapped in one bracket pair. Key
     * "name" with ["red", "apple"] appends ( name LIKE ? AND name LIKE ? ) with arguments %red%
     * and %apple%. All-blank input appends nothing.
     */
    public Selections fullLike(String key, String[] values) {
        if (values.length > 0) {
            String localSelection = "";
            for (String item : values) {
                final String trimmedItem = item.trim();
                if (!TextUtils.isEmpty(trimmedItem)) {
                    if (localSelection.length() > 0) {
                        localSelection += " AND ";
                    }
                    localSelection += key + " LIKE ? ";
                    selectionArgs.add(text(trimmedItem));
                }
            }

            if (!TextUtils.isEmpty(localSelection)) {
                selection += " ( " + localSelection + " ) ";
            }
        }
        return this;
    }

    public Selections in(String key, List<?> values) {
        return operatorWithValues(key, "IN", values);
    }

    public Selections notIn(String key, List<?> values) {
        return operatorWithValues(key, "NOT IN", values);
    }

    public Selections notEqual(String key, String value) {
        return operator(key, "!=", value);
    }

    public Selections operator(String key, String operator, String value) {
        selection += key + " " + operator + " ? ";
        selectionArgs.add(value);
        return this;
    }

    public Selections operatorWithValues(String key, String operator, List<?> values) {
        // A null or empty list appends nothing, not even the key.
        if (values != null && values.size() != 0) {
            String localSelection = "";
            for (Object item : values) {
                if (localSelection.length() > 0) {
                    localSelection += ", ";
                }
                localSelection += "?";
                // Items are stored through String.valueOf, so in("id", [3, 5]) appends id IN ( ?,
                // ?) with arguments "3" and "5".
                selectionArgs.add(String.valueOf(item));
            }

            selection += key + " " + operator + " ( " + localSelection + ")";
        }
        return this;
    }

    public Selections or() {
        selection += " OR ";
        return this;
    }

    public Selections oBracket() {
        openBrackets++;
        selection += " ( ";
        return this;
    }

    public Selections cBracket() {
        closeBrackets++;
        selection += " ) ";
        return this;
    }

    public boolean needCBracket() {
        return openBrackets > closeBrackets;
    }

    public int getCountCBrackets() {
        return closeBrackets;
    }

    public int getCountOBrackets() {
        return openBrackets;
    }

    public boolean isEmptySelection() {
        return TextUtils.isEmpty(selection);
    }

    public String getSelection() {
        return selection;
    }

    /**
     * Returns the live list, so changes made through it affect this builder. getSelectionsArgs
     * returns a new array instead.
     */
    public List<String> getSelectionArgs() {
        return selectionArgs;
    }

    public String[] getSelectionsArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

}

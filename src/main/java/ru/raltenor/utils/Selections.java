/*
 * Builds an SQL selection string and its positional argument list, appending text in the order the
 * methods are called. Every "?" is paired with an argument appended at the same moment, so
 * placeholders and arguments stay aligned. Connectors (and, or) and brackets are never inserted
 * automatically; callers chain them between conditions. Example:
 * oBracket().equal("a","1").or().like("b", text("x")).cBracket() yields " ( a = ? OR b LIKE ? ) "
 * with args "1" and "%x%".
 */
package ru.raltenor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Selections {
    public String selection = "";
    public List<String> selectionArgs = new ArrayList<String>();
    /**
     * Counted by oBracket and cBracket so that needCBracket can tell whether a group is still
     * open.
     */
    public int oBracketCount = 0;
    public int cBracketCount = 0;

    public Selections() {
    }

    public static String text(String text) {
        return "%" + text + "%";
    }

    /**
     * Collapses repeated spaces, lowercases the text and splits on single spaces; a leading space
     * leaves an empty first element. Example: " Foo  Bar" gives "", "foo", "bar".
     */
    public static String[] normalizeStringAsArray(String text) {
        while (text.contains("  ")) {
            text = text.replace("  ", " ");
        }
        return text.toLowerCase().split(" ");
    }

    public Selections addSelection(String sel) {
        selection += sel;
        return this;
    }

    public Selections and() {
        selection += " AND ";
        return this;
    }

    public Selections between(String columnName, String from, String till) {
        selection += columnName + " BETWEEN  ? AND ?";
        selectionArgs.add(from);
        selectionArgs.add(till);
        return this;
    }

    public Selections cBracket() {
        cBracketCount++;
        selection += " ) ";
        return this;
    }

    public Selections equal(String columnName, String value) {
        return operator(columnName, "=", value);
    }

    /**
     * Each word that is non-empty after trimming becomes a LIKE test wrapped in %, joined with
     * AND, and the whole set goes in parentheses. If no word survives, nothing is appended.
     * Example: column name with "foo" and "bar" gives " ( name LIKE ? AND name LIKE ? ) " with
     * args "%foo%" and "%bar%".
     */
    public Selections fullLike(String columnName, String[] string) {
        if (string.length > 0) {
            String sel = "";
            for (String str : string) {
                str = str.trim();
                if (!TextUtils.isEmpty(str)) {
                    if (sel.length() > 0) {
                        sel += " AND ";
                    }
                    sel += columnName + " LIKE ? ";
                    selectionArgs.add(text(str));
                }
            }
            if (!TextUtils.isEmpty(sel)) {
                selection += " ( " + sel + " ) ";
            }
        }
        return this;
    }

    public int getCountCBrackets() {
        return cBracketCount;
    }

    public int getCountOBrackets() {
        return oBracketCount;
    }

    public String getSelection() {
        return selection;
    }

    /**
     * Returns the live list, so later additions show up in it; getSelectionsArgs copies into an
     * array instead.
     */
    public List<String> getSelectionArgs() {
        return selectionArgs;
    }

    public String[] getSelectionsArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Selections in(String columnName, List<?> list) {
        return operatorWithValues(columnName, "IN", list);
    }

    public boolean isEmptySelection() {
        return TextUtils.isEmpty(selection);
    }

    public Selections isNotNull(String columnName) {
        selection += columnName + " is not null ";
        return this;
    }

    public Selections isNull(String columnName) {
        selection += columnName + " isnull ";
        return this;
    }

    public Selections like(String columnName, String value) {
        return operator(columnName, "LIKE", value);
    }

    public boolean needCBracket() {
        return oBracketCount > cBracketCount;
    }

    public Selections notEqual(String columnName, String value) {
        return operator(columnName, "!=", value);
    }

    public Selections notIn(String columnName, List<?> list) {
        return operatorWithValues(columnName, "NOT IN", list);
    }

    public Selections oBracket() {
        oBracketCount++;
        selection += " ( ";
        return this;
    }

    public Selections operator(String columnName, String operator, String value) {
        selection += columnName + " " + operator + " ? ";
        selectionArgs.add(value);
        return this;
    }

    /**
     * A null or empty list appends neither text nor arguments, so any connector already added
     * stays at the end of the selection. Each element is turned into text by concatenation.
     * Example: id with [3, 5] gives "id IN ( ?, ?)" with args "3" and "5".
     */
    public Selections operatorWithValues(String columnName, String operator, List<?> list) {
        if ((list == null) || (list.size() == 0))
            return this;
        String values = "";
        for (Object object : list) {
            if (values.length() > 0) {
                values += ", ";
            }
            values += "?";
            selectionArgs.add(object + "");
        }
        selection += columnName + " " + operator + " ( " + values + ")";
        return this;
    }

    public Selections or() {
        selection += " OR ";
        return this;
    }

    public Selections fullLike(String columnName, String string) {
        return fullLike(columnName, normalizeStringAsArray(string));
    }

}

/*
 * Maps Android Cursor rows onto objects by reflection and offers parsing helpers for numbers,
 * timestamps, JSON and XML. Fields marked with CursorField are matched to columns once by
 * getFieldsFromClass; mapCursorByFieldsList then builds an instance through a public no-arg
 * constructor and fills each matched field from the current row, converting the column text
 * according to the field's type. mapCursorToArrayList walks every row from the first, reusing one
 * field list and a Mapper that defaults to mapCursorByFieldsList. The shared gson instance decodes
 * JSON columns, and the pull parser factory is created on first use.
 */
package ru.raltenor.utils.project;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.raltenor.io.resp.FullAddress;

public class ParserUtils {

    /**
     * Matches an empty JSON object with at most one whitespace character before, inside and after
     * the braces, e.g. "{}" or " { } " but not "{  }"; matching values are skipped instead of
     * being decoded.
     */
    public static final Pattern NULL_JSON_PATTERN = Pattern.compile("^\\s?\\{\\s?\\}\\s?$");

    /**
     * Retained at runtime so getFieldsFromClass can read it; fieldName names the cursor column,
     * which may differ from the Java field's own name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CursorField {

        String fieldName();

    }

    /**
     * Turns the cursor's current row into an object; it is handed the field list computed once per
     * cursor, so each row skips the reflection lookup.
     */
    public interface Mapper<T> {
        Mapper DEFAULT_MAPPER = new Mapper() {
            @Override
            public Object map(Cursor c, Class clazz, List fields) {
                return ParserUtils.mapCursorByFieldsList(c, clazz, fields);
            }
        };

        T map(Cursor c, Class<? extends T> clazz, List<FieldsFromClass> fields);
    }

    /**
     * The current GSON instance
     */
    public static Gson gson = newGson();

    /**
     * The XML Pull Parser factory
     */
    public static XmlPullParserFactory xmlPullParserFactory;

    /**
     * Reads the column as text, so an empty, null or unparsable value comes back as null.
     */
    public static Double getColumnDbl(Cursor cursor, String columnName) {
        String column = cursor.getString(cursor.getColumnIndex(columnName));
        if (TextUtils.isEmpty(column)) {
            return null;
        } else {
            try {
                return Double.parseDouble(column);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static int getColumnInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Checking isNull first lets a SQL NULL come back as null rather than as whatever getInt
     * yields for it.
     */
    public static Integer getColumnIntegerOfNull(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static long getColumnLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    public static Long getColumnLongOrNull(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static String getColumnStr(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * Takes only fields declared on clazz itself, not inherited ones, and only those carrying
     * CursorField whose column exists in c; getColumnIndex gives -1 for a missing column, so that
     * field is skipped and keeps its constructor value.
     */
    public static List<FieldsFromClass> getFieldsFromClass(Cursor c, Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        List<FieldsFromClass> fieldsFromCursor = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            CursorField cursorField = fields[i].getAnnotation(CursorField.class);
            if (cursorField != null) {
                FieldsFromClass fieldFromCursor = new FieldsFromClass();
                fieldFromCursor.field = fields[i];
                fieldFromCursor.fieldName = cursorField.fieldName();
                fieldFromCursor.fieldClass = fields[i].getType();
                fieldFromCursor.columnIndex = c.getColumnIndex(fieldFromCursor.fieldName);
                if (fieldFromCursor.columnIndex >= 0) {
                    fieldsFromCursor.add(fieldFromCursor);
                }
            }
        }
        return fieldsFromCursor;
    }

    /**
     * Decodes with the platform default charset in 4096-char chunks until read returns -1; the
     * stream is not closed here, so the caller keeps ownership of it.
     */
    public static String inputStreamToString(InputStream iStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(iStream);
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4 * 1024];
        int len;
        while ((len = reader.read(buf)) > 0) {
            sb.append(buf, 0, len);
        }
        return sb.toString();
    }

    /**
     * Accepts an optional sign but rejects spaces, decimals and values outside int range:
     * "2147483648" gives false here, while isLong gives true.
     */
    public static final boolean isInteger(String val) {
        if (val == null) {
            return false;
        }
        try {
            Integer.valueOf(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static final boolean isLong(String val) {
        if (val == null) {
            return false;
        }
        try {
            Long.valueOf(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @SuppressWarnings("ResourceType")
    public static void logAllRows(Cursor cursor) {
        if (cursor == null) {
            Logger.e("logAllRows", "cursor is null");
            return;
        }
        Logger.e("logAllRows", "count=" + cursor.getCount());
        // The position is saved before moveToFirst and restored afterwards, so a caller already
        // walking this cursor stays on its row; output goes through Logger.e.
        final int originalPos = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                logOneRow(cursor);
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(originalPos);
    }

    @SuppressWarnings("ResourceType")
    public static void logOneRow(Cursor cursor) {
        if (cursor == null) {
            Logger.e("logOneRow", "cursor is null");
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Each column is read as text and joined as name:value with tabs; the row position
            // becomes the log tag.
            line.append(cursor.getColumnName(i) + ":" + cursor.getString(i) + "\t");
        }
        Logger.e(cursor.getPosition() + "", line.toString());
    }


    /**
     * Maps only the current row, so the cursor must already sit on a row.
     */
    public static <T> T mapCursor(Cursor c, Class<? extends T> clazz) {
        List<FieldsFromClass> fields = getFieldsFromClass(c, clazz);
        return mapCursorByFieldsList(c, clazz, fields);
    }

    /**
     * Needs a public no-arg constructor, because getConstructor finds only public ones. Fields are
     * set without setAccessible, so a field this class cannot write raises IllegalAccessException;
     * that and the other caught reflection errors make the whole call return null.
     */
    public static <T> T mapCursorByFieldsList(Cursor c, Class<? extends T> clazz, List<FieldsFromClass> fields) {
        T resultObject = null;
        try {
            resultObject = clazz.getConstructor().newInstance();
            for (int i = 0; i < fields.size(); i++) {
                FieldsFromClass fieldFromCursor = fields.get(i);
                // Types are compared by exact class, so primitive fields such as int or boolean
                // match none of these and reach the final branch.
                if (fieldFromCursor.fieldClass.equals(String.class)) {
                    fieldFromCursor.field.set(resultObject, c.getString(fieldFromCursor.columnIndex));
                } else if (fieldFromCursor.fieldClass.equals(Double.class)) {
                    fieldFromCursor.field.set(resultObject, parseDoubleOrNull(c.getString(fieldFromCursor.columnIndex)));
                } else if (fieldFromCursor.fieldClass.equals(Long.class)) {
                    fieldFromCursor.field.set(resultObject, parseLongOrNull(c.getString(fieldFromCursor.columnIndex)));
                } else if (fieldFromCursor.fieldClass.equals(Integer.class)) {
                    fieldFromCursor.field.set(resultObject, parseIntegerOrNull(c.getString(fieldFromCursor.columnIndex)));
                } else if (fieldFromCursor.fieldClass.equals(Timestamp.class)) {
                    fieldFromCursor.field.set(resultObject, parseTimestampOrNull(c.getString(fieldFromCursor.columnIndex)));
                } else if (fieldFromCursor.fieldClass.equals(Boolean.class)) {
                    // "0" or "false" gives FALSE and "1" or "true" gives TRUE, ignoring case; any
                    // other text or null leaves the field untouched.
                    String value = c.getString(fieldFromCursor.columnIndex);
                    if (value != null) {
                        if (value.equalsIgnoreCase("0")
                                || value.equalsIgnoreCase("false")) {
                            fieldFromCursor.field.set(resultObject, Boolean.FALSE);
                        } else if (value.equalsIgnoreCase("1")
                                || value.equalsIgnoreCase("true")) {
                            fieldFromCursor.field.set(resultObject, Boolean.TRUE);
                        }
                    }
                } else if (fieldFromCursor.fieldClass.equals(FullAddress.class)) {
                    String addrJson = c.getString(fieldFromCursor.columnIndex);
                    if (addrJson == null) {
                        fieldFromCursor.field.set(resultObject, null);
                    } else {
                        fieldFromCursor.field.set(resultObject, gson.fromJson(addrJson, FullAddress.class));
                    }
                } else if (fieldFromCursor.fieldClass.isEnum()) {
                    String e = c.getString(fieldFromCursor.columnIndex);
                    if (e != null) {
                        fieldFromCursor.field.set(resultObject, Enum.valueOf(fieldFromCursor.fieldClass, e));
                    }
                } else {
                    try {
                        String parse = c.getString(fieldFromCursor.columnIndex);
                        // Only text that contains "{" and is not an empty object is decoded; a
                        // decoding error is printed and leaves just this field unset, and the rest
                        // of the row still maps.
                        if (parse != null && parse.contains("{") && !NULL_JSON_PATTERN.matcher(parse).matches()) {
                            fieldFromCursor.field.set(resultObject, gson.fromJson(parse, fieldFromCursor.fieldClass));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }

        return resultObject;
    }

    public static <T> LinkedList<T> mapCursorToArrayList(Cursor c, Class<? extends T> clazz) {
        return (LinkedList<T>) mapCursorToArrayList(c, clazz, Mapper.DEFAULT_MAPPER);
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, and leaves the cursor past its
     * last row. Rows whose mapping fails are added as null entries.
     */
    public static <T> LinkedList<T> mapCursorToArrayList(Cursor c, Class<? extends T> clazz, Mapper<T> mapper) {
        if (c.moveToFirst()) {
            List<FieldsFromClass> fields = getFieldsFromClass(c, clazz);

            LinkedList<T> result = new LinkedList<>();
            do {
                result.add(mapper.map(c, clazz, fields));
            } while (c.moveToNext());
            return result;
        } else {
            return null;
        }
    }

    public static class FieldsFromClass {

        public Field field;

        public String fieldName;

        public Class fieldClass;

        public int columnIndex;

    }

    /**
     * Besides static and transient fields, final fields are also excluded, so they are neither
     * written nor read. Dates use a zone offset such as +0300.
     */
    public static Gson newGson(){
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
    }

    /**
     * The charset is given explicitly as UTF-8 rather than left to the platform default.
     */
    public static JsonReader newJsonReader(InputStream input) throws MalformedJsonException,
            UnsupportedEncodingException {
        return new JsonReader(new InputStreamReader(input, "utf-8"));
    }

    /**
     * Gets a new XML Pull Parser instance.
     *
     * @param input The input stream
     * @return The XML Pull Parser
     * @throws XmlPullParserException if an error occurs while creating the parser
     */
    public static XmlPullParser newPullParser(InputStream input) throws XmlPullParserException {
        // The factory is made once and kept in the shared field for later calls.
        if (xmlPullParserFactory == null) {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
        }
        XmlPullParser parser = xmlPullParserFactory.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(input, null);
        return parser;
    }

    public static Double parseDoubleOrNull(String str) {
        if (str == null) {
            return null;
        } else {
            // When the separator appears after the first character, the text is parsed with
            // AmountUtils.DECIMAL_FORMAT_4_DIGIT and any error yields null; text without it, or
            // starting with it, goes to Double.valueOf instead.
            if (str.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
                try {
                    return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(str).doubleValue();
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    return Double.valueOf(str);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
    }

    public static Integer parseIntegerOrNull(String str) {
        if (str == null) {
            return null;
        } else {
            // On the separator path any fraction is dropped by intValue.
            if (str.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
                try {
                    return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(str).intValue();
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    return Integer.valueOf(str);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
    }

    public static Long parseLongOrNull(String str) {
        if (str == null) {
            return null;
        } else {
            if (str.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
                try {
                    return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(str).longValue();
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    return Long.valueOf(str);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
    }

    public static Timestamp parseTimestampOrNull(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                // Timestamp.valueOf expects the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...];
                // other text yields null.
                return Timestamp.valueOf(str);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

}

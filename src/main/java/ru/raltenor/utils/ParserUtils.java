/*
 * Shared parsing helpers: reading a stream to a string, detecting empty JSON text, a Gson setup
 * with one fixed date format, and XML pull parsers made from a factory created lazily and then
 * cached.
 */
package ru.raltenor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserUtils {
    public static XmlPullParserFactory factory;

    /**
     * Each pattern allows at most one whitespace character before, inside and after the brackets,
     * and the anchors make the whole string match. "{ }" counts as empty, but "{  }" does not.
     */
    public final static Pattern NULL_OBJECT_JSON_PATTERN = Pattern.compile("^\\s?\\{\\s?\\}\\s?$"), NULL_ARRAY_JSON_PATTERN = Pattern.compile("^\\s?\\[\\s?\\]\\s?$");

    /**
     * Reads until read returns -1, using the platform default charset; the stream is left open for
     * the caller to close.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder buf = new StringBuilder();
        int len = 0;
        char[] bufChar = new char[1024];
        while ((len = reader.read(bufChar)) > 0) {
            buf.append(bufChar, 0, len);
        }
        return buf.toString();
    }

    // проверяет, пуста ли строка или является ли она пустым json-объектом/массивом
    public static boolean isEmptyJson(String json) {
        if (TextUtils.isEmpty(json))
            return true;
        return NULL_OBJECT_JSON_PATTERN.matcher(json).find() || NULL_ARRAY_JSON_PATTERN.matcher(json).find();
    }

    public static Gson newGson() {
        return newGsonBuilder().create();
    }

    public static GsonBuilder newGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return builder;
    }

    public static XmlPullParser newPullParser(InputStream inputStream) throws XmlPullParserException {
        // Created on first use and kept in the static field for every later parser.
        if (factory == null) {
            factory = XmlPullParserFactory.newInstance();
        }
        XmlPullParser xmlPullParser = factory.newPullParser();
        // A null encoding lets the parser detect the encoding from the input itself.
        xmlPullParser.setInput(inputStream, null);
        return xmlPullParser;
    }
}

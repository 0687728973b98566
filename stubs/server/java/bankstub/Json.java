/*
 * Stand-in for the bank's REST server, which can't be had here: JSON output of the stand-in.
 * The app parses the answers with Gson using the Java field names, so the stand-in builds each
 * answer as ordered maps and lists with those names and writes them here. Null values are left
 * out, as Gson leaves them out (a success answer must not carry "errorCode" at all). It also reads
 * the JSON the app sends inside form parameters (a payment document) into the same shapes:
 * objects as ordered maps, arrays as lists, numbers as BigDecimal.
 */
package bankstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private Json() {
    }

    /**
     * An object from name/value pairs; pairs whose value is null are skipped.
     */
    public static Map<String, Object> obj(Object... namesAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                map.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return map;
    }

    public static List<Object> list(Collection<?> items) {
        return new ArrayList<>(items);
    }

    public static String write(Object value) {
        final StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (!first) {
                    out.append(',');
                }
                first = false;
                string(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Object[]) {
            write(out, java.util.Arrays.asList((Object[]) value));
        } else if (value instanceof BigDecimal) {
            out.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            string(out, value.toString());
        }
    }

    private static void string(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    /** Reads a JSON text; throws IllegalArgumentException when it is not JSON. */
    public static Object parse(String text) {
        final int[] at = {0};
        final Object value = value(text, at);
        skipSpace(text, at);
        if (at[0] != text.length()) {
            throw new IllegalArgumentException("JSON ends at " + at[0]);
        }
        return value;
    }

    private static Object value(String s, int[] at) {
        skipSpace(s, at);
        if (at[0] >= s.length()) {
            throw new IllegalArgumentException("JSON value missing at " + at[0]);
        }
        final char c = s.charAt(at[0]);
        if (c == '{') {
            final Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            skipSpace(s, at);
            if (s.startsWith("}", at[0])) {
                at[0]++;
                return map;
            }
            while (true) {
                skipSpace(s, at);
                final String name = (String) value(s, at);
                skipSpace(s, at);
                expect(s, at, ':');
                map.put(name, value(s, at));
                skipSpace(s, at);
                if (s.startsWith("}", at[0])) {
                    at[0]++;
                    return map;
                }
                expect(s, at, ',');
            }
        }
        if (c == '[') {
            final List<Object> list = new ArrayList<>();
            at[0]++;
            skipSpace(s, at);
            if (s.startsWith("]", at[0])) {
                at[0]++;
                return list;
            }
            while (true) {
                list.add(value(s, at));
                skipSpace(s, at);
                if (s.startsWith("]", at[0])) {
                    at[0]++;
                    return list;
                }
                expect(s, at, ',');
            }
        }
        if (c == '"') {
            final StringBuilder out = new StringBuilder();
            at[0]++;
            while (s.charAt(at[0]) != '"') {
                char ch = s.charAt(at[0]++);
                if (ch == '\\') {
                    ch = s.charAt(at[0]++);
                    switch (ch) {
                        case 'n': ch = '\n'; break;
                        case 'r': ch = '\r'; break;
                        case 't': ch = '\t'; break;
                        case 'b': ch = '\b'; break;
                        case 'f': ch = '\f'; break;
                        case 'u':
                            ch = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                            at[0] += 4;
                            break;
                        default:
                            break;
                    }
                }
                out.append(ch);
            }
            at[0]++;
            return out.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return "null".equals(word) ? null : Boolean.valueOf(word);
            }
        }
        final int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) {
            at[0]++;
        }
        try {
            return new BigDecimal(s.substring(start, at[0]));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not JSON at " + start);
        }
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static void expect(String s, int[] at, char c) {
        if (at[0] >= s.length() || s.charAt(at[0]) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + at[0]);
        }
        at[0]++;
    }
}

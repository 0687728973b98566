/*
 * Russian text helpers: one chooses the noun form that agrees with a number, and the other gives
 * passport-style Latin transliteration. The Context overload of numerals only resolves three
 * string resources and then defers to the String overload.
 */
package ru.raltenor.utils;

import android.content.Context;

public class PhrasesUtils {

    public static String numerals(Context context, long num, int nom, int gen, int plu) {
        String word = "";
        // A null context yields an empty string and no resource lookup.
        if (context != null) {
            word = numerals(num,
                    context.getString(nom).toString(),
                    context.getString(gen).toString(),
                    context.getString(plu).toString());
        }
        return word;
    }

    public static String numerals(long num, String nom, String gen, String plu) {
        // Negative counts use their absolute value, so -3 behaves as 3.
        long abs = Math.abs(num);
        String word;
        if (String.valueOf(abs).indexOf('.') > -1) {
            word = gen;
        } else if (abs % 10 == 1 && abs % 100 != 11) {
            // Numbers ending in 1 take nom unless they end in 11: 1, 21 and 101 give nom, while 11
            // does not.
            word = nom;
        } else if (abs % 10 >= 2 && abs % 10 <= 4 && (abs % 100 < 10 || abs % 100 >= 20)) {
            // Endings 2 to 4 outside the teens take gen: 3 and 22 do, while 12 falls to plu along
            // with 0, 5 and 25.
            word = gen;
        } else {
            word = plu;
        }
        return word;
    }

    /**
     * Russian letters in Latin as in a foreign passport: "Щукин" gives "Shchukin". Other
     * characters are kept, so text already in Latin comes back unchanged.
     */
    public static String translit(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char lower = Character.toLowerCase(c);
            // Lowercasing first lets one table serve both cases; the index is the position shared
            // by CYRILLIC and LATIN.
            int index = CYRILLIC.indexOf(lower);
            if (index < 0) {
                result.append(c);
                continue;
            }
            String latin = LATIN[index];
            // An empty mapping, as for 'ь', skips case handling, which also avoids calling
            // charAt(0) on an empty string.
            if (c != lower && latin.length() > 0) {
                // A capital inside a capitalised word is written all in capitals: "ЮЛИЯ" gives
                // "IULIIA", "Юлия" gives "Iuliia".
                boolean wordInCapitals = (i + 1 < text.length() && Character.isUpperCase(text.charAt(i + 1)))
                        || (i > 0 && Character.isUpperCase(text.charAt(i - 1)));
                latin = wordInCapitals ? latin.toUpperCase(java.util.Locale.ROOT)
                        : Character.toUpperCase(latin.charAt(0)) + latin.substring(1);
            }
            result.append(latin);
        }
        return result.toString();
    }

    /**
     * Must stay aligned position by position with LATIN: 33 letters, each matching one entry.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";

    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "i",
            "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch",
            "ie", "y", "", "e", "iu", "ia"};

}

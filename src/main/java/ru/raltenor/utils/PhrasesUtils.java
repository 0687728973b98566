package ru.raltenor.utils;

import android.content.Context;

public class PhrasesUtils {

    /**
     * Returns an empty string when context is null; nom, gen and plu are string resource ids.
     */
    public static String numerals(Context context, long num, int nom, int gen, int plu) {
        String word = "";
        if (context != null) {
            word = numerals(num,
                    context.getString(nom).toString(),
                    context.getString(gen).toString(),
                    context.getString(plu).toString());
        }
        return word;
    }

    /**
     * Russian plural choice: 1, 21, 101 take nom; 2-4, 22-24 take gen; 11-14, 5-20 and 0 take plu.
     */
    public static String numerals(long num, String nom, String gen, String plu) {
        // Sign is ignored, so -3 picks the same form as 3.
        long abs = Math.abs(num);
        String word;
        // A long never prints a dot, so this branch never fires.
        if (String.valueOf(abs).indexOf('.') > -1) {
            word = gen;
        } else if (abs % 10 == 1 && abs % 100 != 11) {
            word = nom;
        } else if (abs % 10 >= 2 && abs % 10 <= 4 && (abs % 100 < 10 || abs % 100 >= 20)) {
            word = gen;
        } else {
            word = plu;
        }
        return word;
    }

}

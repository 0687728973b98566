/*
 * Helpers for arrays and lists: a membership comparison of two object arrays, boxing and unboxing
 * between long[], Long[] and List<Long>, summing list sizes, and an emptiness test for several
 * array types. Each method is independent and keeps no state.
 */
package ru.raltenor.utils.project;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * Checks that the lengths match and that each element of ts occurs somewhere in ts1 via find.
     * Counts are not compared, so [a, a, b] matches [a, b, b]. Either array being null gives
     * false.
     */
    public static <T> boolean equalsWithoutSort(T[] ts, T[] ts1) {
        if (ts == null || ts1 == null)
            return false;
        if (ts.length != ts1.length)
            return false;
        for (int i = 0; i < ts.length; i++) {
            int idx = find(ts1, ts[i]);
            if (idx < 0)
                return false;
        }
        return true;
    }

    /**
     * Calls equals on item, so item must be non-null, while null slots in ts never match. Returns
     * the first matching index or -1.
     */
    public static <T> int find(T[] ts, T item) {
        for (int i = 0; i < ts.length; i++) {
            if (item.equals(ts[i]))
                return i;
        }
        return -1;
    }

    public static Long[] toObject(long[] a) {
        Long[] res = new Long[a.length];
        for (int i = 0; i < a.length; i++)
            res[i] = a[i];
        return res;
    }

    /**
     * A null array gives null; a null element throws NullPointerException on unboxing.
     */
    public static long[] toPrimitive(Long[] a) {
        if (a == null)
            return null;
        long[] res = new long[a.length];
        for (int i = 0; i < a.length; i++)
            res[i] = a[i];
        return res;
    }

    public static List<Long> convertToList(long[] a) {
        List<Long> l = new ArrayList<Long>();
        for (int i = 0; i < a.length; i++) {
            l.add(a[i]);
        }
        return l;
    }

    public static long[] convertToArray(List<Long> l) {
        return convertToArray(l, false);
    }


    /**
     * A null list always gives null; an empty list gives an empty array unless nullIfEmpty is set.
     */
    public static long[] convertToArray(List<Long> l, boolean nullIfEmpty) {
        if (l == null || nullIfEmpty && l.isEmpty())
            return null;
        long[] a = new long[l.size()];
        int i = 0;
        for (long item : l) {
            a[i] = item;
            i++;
        }
        return a;
    }

    /**
     * Null lists among the varargs count as zero, and a call with no arguments gives 0.
     */
    public static int size(List... l) {
        if (l == null)
            return 0;
        int res = 0;
        for (List item : l) {
            if (item == null)
                continue;
            res += item.size();
        }
        return res;
    }

    /**
     * Recognizes only Object, int, long, double, float and byte arrays. Char, short and boolean
     * arrays throw IllegalArgumentException, as non-arrays do.
     */
    public static boolean isEmpty(Object arr) {
        if (arr == null)
            return true;
        if (arr instanceof Object[])
            return ((Object[]) arr).length == 0;
        else if (arr instanceof int[])
            return ((int[]) arr).length == 0;
        else if (arr instanceof long[])
            return ((long[]) arr).length == 0;
        else if (arr instanceof double[])
            return ((double[]) arr).length == 0;
        else if (arr instanceof float[])
            return ((float[]) arr).length == 0;
        else if (arr instanceof byte[])
            return ((byte[]) arr).length == 0;
        else
            throw new IllegalArgumentException("The value is not instanceof array");
    }
}

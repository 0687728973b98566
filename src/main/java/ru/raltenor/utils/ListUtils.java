package ru.raltenor.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection helpers.
 */
public class ListUtils {

    /**
     * Maps one element to the element that takes its place.
     */
    public interface Adapter<T> {
        T apply(T object);
    }

    /**
     * Returns a new list with every element passed through the adapter, in the same order; the
     * source collection is not changed. A null source gives null.
     */
    public static <T> Collection<T> replace(Collection<T> source, Adapter<T> adapter) {
        if (source == null) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>(source.size());
        for (T item : source) {
            result.add(adapter.apply(item));
        }
        return result;
    }
}

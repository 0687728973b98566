package libcore.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded cache; the map runs in access order, so iteration always starts at the least recently
 * used entry and trimming evicts from there.
 */
public class AvBasicLruCache<K, V> {
    public final LinkedHashMap<K, V> map;
    /** Maximum number of entries in this cache. */
    public final int maxSize;
    public static final String TAG = "AvBasicLruCache";

    /**
     * @param maxSize the maximum number of entries in the cache.
     */
    public AvBasicLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument true selects access order: every get or put moves the entry to the
        // tail, which is what makes this LRU.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Not synchronized itself; callers hold the lock. Any exception, including one thrown by
     * entryEvicted, stops trimming silently, so the map may stay above maxSize.
     */
    public final void trimToSize(int maxSize) {
        // LRU by “access order”: iteration starts at the least recently used entry.
        try {
            Iterator<Map.Entry<K, V>> entries = map.entrySet().iterator();
            while (map.size() > maxSize) {
                Map.Entry<K, V> toEvict = entries.next();
                K toEvictKey = toEvict.getKey();
                V toEvictValue = toEvict.getValue();
                // Removing through the iterator keeps it valid; calling map.remove here would make
                // the next entries.next() fail.
                entries.remove();
                // Called after removal, so the hook never sees the evicted entry still in the map.
                entryEvicted(toEvictKey, toEvictValue);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the cache, calling {@link #entryEvicted} on each removed entry.
     */
    public final synchronized void evictAll() {
        trimToSize(0);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache or can be
     * created by {@code #create}. If a value was returned, it is moved to the
     * head of the queue. This returns null if a value is not cached and cannot
     * be created.
     */
    public final synchronized V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        // Null means a miss, because put rejects null values and nothing else is stored.
        V mapValue = map.get(key);
        if (mapValue != null) {
            return mapValue;
        }

        // create runs while the lock is held, so a slow create blocks every other caller.
        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        map.put(key, createdValue);
        trimToSize(maxSize);
        return createdValue;
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final synchronized V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException(key == null ? "key == null" : "value == null");
        }

        V previous = map.put(key, value);
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Returns a copy of the current contents of the cache, ordered from least
     * recently accessed to most recently accessed.
     */
    public final synchronized Map<K, V> snapshot() {
        // The copy keeps LRU-to-MRU order but is insertion-ordered, so reading it does not reorder
        // the cache.
        return new LinkedHashMap<K, V>(map);
    }

    /**
     * Called for entries that have been evicted to make space. The default
     * implementation does nothing.
     *
     * @param key the key of the entry to remove
     * @param value the value of the entry to remove
     */
    public void entryEvicted(K key, V value) {
    }

    /**
     * Called after a cache miss to compute a value for the corresponding key.
     * Returns the computed value or null if no value can be computed. The
     * default implementation returns null.
     */
    public V create(K key) {
        return null;
    }
}

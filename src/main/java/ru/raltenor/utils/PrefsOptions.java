/*
 * Stores app options in one named preference file through a lazily created PrefsExchanger. Geo
 * point options and the selected card list are kept as Gson JSON strings, and the init-cache flag
 * as a boolean. Readers are callback adapters: each receives the raw stored string, decodes it
 * with the shared Gson instance, and hands a typed value to the caller's callback. Adding and
 * removing cards go through getPrefsAsync, so reading the current JSON, editing the list and
 * committing it back all happen inside one callback.
 */
package ru.raltenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PrefsOptions {

    /**
     * Name of the preference file; the three keys below index entries inside it.
     */
    private static final String PREFS_NAME = "options_name";
    private static final String GEO_POINT_OPTIONS = "geo_point_options";
    private static final String SELECTED_CARDS = "selected_cards";
    private static final String INIT_CACHE = "init_cache";
    private static PrefsExchanger exchanger;
    private static Gson gson = ParserUtils.newGson();


    /**
     * Created on first use and reused afterwards, so every method here works on the same
     * preference file.
     */
    public static PrefsExchanger getExchanger() {
        if (exchanger == null)
            exchanger = new PrefsExchanger(PREFS_NAME);
        return exchanger;
    }

    public static void readGeoPointOptionsAsync(Context context, PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {

        getExchanger().readStringAsync(context, GEO_POINT_OPTIONS, new GeoPointOptionsReader(callback));
    }

    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions options) {
        writeGeoPointOptionsAsync(context, options, null);
    }

    /**
     * Serializes the whole options object to JSON and stores it under one key, replacing any
     * earlier value; the two-argument overload passes a null callback.
     */
    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions options, PrefsExchanger.ExchangerCallback<Void> callback) {
        getExchanger().writeStringAsync(context, GEO_POINT_OPTIONS, gson.toJson(options), callback);
    }

    /**
     * Both card readers decode the same stored JSON: this one yields ids and
     * readSelectedCardsAsync yields names, each in stored list order.
     */
    public static void readSelectedCardsIdsAsync(Context context, PrefsExchanger.ExchangerCallback<Long[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new IdCardsReader(callback));
    }

    public static void readSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<String[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new NameCardsReader(callback));
    }

    public static void clearSelectedCardsAsync(Context context) {
        clearSelectedCardsAsync(context, null);
    }

    public static void clearSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<Void> callback) {
        getExchanger().removeAsync(context, SELECTED_CARDS, callback);
    }

    /**
     * Wraps a single id and name pair in a map so it goes through the same merge as bulk adds.
     */
    public static void addSelectedCardAsync(Context context, Long selectedCard, String name) {
        HashMap<Long, String> selectedCardsHashMap = new HashMap<>();
        selectedCardsHashMap.put(selectedCard, name);
        PrefsOptions.addSelectedCardAsync(context, selectedCardsHashMap);
    }

    /**
     * The merge runs in SelectedCardsWriter once the SharedPreferences are delivered; no callback
     * reports completion.
     */
    public static void addSelectedCardAsync(Context context, HashMap<Long, String> selectedCardsHashMap) {
        getExchanger().getPrefsAsync(context, new SelectedCardsWriter(selectedCardsHashMap));
    }

    /**
     * Writes synchronously through writeBoolean, unlike the async writers here; nothing in this
     * class sets the flag back to false.
     */
    public static void setInitCacheStatus(Context context) {
        getExchanger().writeBoolean(context, INIT_CACHE, true);
    }

    public static void getInitCacheStatus(Context context, PrefsExchanger.ExchangerCallback<Boolean> callback) {
        getExchanger().readBooleanAsync(context, INIT_CACHE, callback);
    }

    static final class SelectedCard {

        // JSON keys of the stored selected cards
        @SerializedName("a")
        public String name;
        @SerializedName("b")
        public Long id;

        SelectedCard(String name, Long cardId) {
            this.name = name;
            this.id = cardId;
        }

        /**
         * Compares ids only, so list contains treats two cards with the same id but different
         * names as equal; an argument whose id is null never matches.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof SelectedCard &&
                    ((SelectedCard) o).id != null &&
                    ((SelectedCard) o).id.equals(id);
        }
    }

    /**
     * Top-level object stored under SELECTED_CARDS; its key a holds the card list.
     */
    static final class SelectedCardsHolder {
        @SerializedName("a")
        public ArrayList<SelectedCard> cards;

        private SelectedCardsHolder() {
        }
    }

    static class GeoPointOptionsReader implements PrefsExchanger.ExchangerCallback<String> {

        private final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback;

        public GeoPointOptionsReader(PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String result) {
            // Gson returns null for a missing or empty string, so a first read falls back to a
            // default GeoPointOptions instead of passing null on.
            GeoPointOptions options = gson.fromJson(result, GeoPointOptions.class);
            if (options == null)
                options = new GeoPointOptions();
            this.callback.backgroundResult(options);
        }
    }

    /**
     * Shared decoding for the two card readers; subclasses choose the array element type and which
     * field of each card to extract.
     */
    static abstract class CardsReader<T> implements PrefsExchanger.ExchangerCallback<String> {

        private PrefsExchanger.ExchangerCallback<T[]> callback;

        public CardsReader(PrefsExchanger.ExchangerCallback<T[]> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String result) {
            // Nothing stored, or a cleared key, is reported as a null array rather than an empty
            // one.
            if (TextUtils.isEmpty(result)) {
                callback.backgroundResult(null);
            } else {

                SelectedCardsHolder cards = gson.fromJson(result, SelectedCardsHolder.class);
                if (cards != null) {
                    // T is erased, so a typed array cannot be created directly and the subclass
                    // supplies the runtime class; for three stored cards IdCardsReader receives a
                    // Long[3].
                    T[] array = (T[]) Array.newInstance(elementClass(), cards.cards.size());
                    int i = 0;
                    for (SelectedCard card : cards.cards) {
                        array[i++] = convertCard(card);
                    }
                    callback.backgroundResult(array);
                }
            }
        }

        protected abstract Class<T> elementClass();

        protected abstract T convertCard(SelectedCard card);
    }

    static class NameCardsReader extends CardsReader<String> {


        @Override
        protected Class<String> elementClass() {
            return String.class;
        }

        @Override
        protected String convertCard(SelectedCard card) {
           return getName(card);
        }

        public NameCardsReader(PrefsExchanger.ExchangerCallback<String[]> callback) {
            super(callback);


        }

        protected String getName(SelectedCard card) {
            return card.name;
        }
    }

    static class IdCardsReader extends CardsReader<Long> {

        @Override
        protected Class<Long> elementClass() {
            return Long.class;
        }

        @Override
        protected Long convertCard(SelectedCard card) {
            return getId(card);
        }

        public IdCardsReader(PrefsExchanger.ExchangerCallback<Long[]> callback) {
            super(callback);

        }

        protected Long getId(SelectedCard card) {
            return card.id;
        }
    }

    static class SelectedCardsWriter implements PrefsExchanger.ExchangerCallback<SharedPreferences> {

        private final HashMap<Long, String> ids;

        public SelectedCardsWriter(HashMap<Long, String> selectedCards) {
            this.ids = selectedCards;
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            // Current JSON is null when absent; an empty holder or list is created so the merge
            // below always has a list to add to.
            String old = result.getString(PrefsOptions.SELECTED_CARDS, null);
            SelectedCardsHolder holder = PrefsOptions.gson.fromJson(old, SelectedCardsHolder.class);
            if (holder == null)
                holder = new SelectedCardsHolder();
            if (holder.cards == null) {
                holder.cards = new ArrayList<SelectedCard>();
            }
            // Each map entry becomes a card, and contains uses the id-only equals, so an id
            // already stored is skipped and keeps its old name: stored {5, "A"} plus {5: "B"}
            // still yields name A.
            Iterator<Long> it = ids.keySet().iterator();
            while (it.hasNext()) {
                Long key = it.next();
                String name = ids.get(key);
                SelectedCard val = new SelectedCard(name, key);
                if (!holder.cards.contains(val)) {
                    holder.cards.add(val);
                }
            }
            String str = PrefsOptions.gson.toJson(holder);
            // The merged list replaces the whole stored string.
            PrefsExchanger.commit(result.edit().putString(PrefsOptions.SELECTED_CARDS, str));
        }
    }

    /**
     * Removes the first card with the given id; when that empties the list the key itself is
     * deleted, so later reads report null instead of an empty array.
     */
    public static void removeSelectedCard(Context context, final Long id) {
        getExchanger().getPrefsAsync(context, new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
            @Override
            public void backgroundResult(SharedPreferences result) {
                String old = result.getString(PrefsOptions.SELECTED_CARDS, null);
                SelectedCardsHolder holder = PrefsOptions.gson.fromJson(old, SelectedCardsHolder.class);
                if (holder == null || holder.cards == null) {
                    return;
                }
                for (SelectedCard card : holder.cards) {
                    if (id.equals(card.id)) {
                        // Removing inside the for-each loop works here only because the loop exits
                        // right after, by return or break.
                        holder.cards.remove(card);
                        if (holder.cards.size() == 0) {
                            PrefsExchanger.commit(result.edit().remove(PrefsOptions.SELECTED_CARDS));
                            return;
                        }
                        break;
                    }
                }

                // Also runs when no card matched, rewriting the same list unchanged.
                String str = PrefsOptions.gson.toJson(holder);
                PrefsExchanger.commit(result.edit().putString(PrefsOptions.SELECTED_CARDS, str));
            }
        });
    }
}

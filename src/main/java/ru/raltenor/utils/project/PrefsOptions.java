/*
 * Keeps three values in the preferences file named by PREFS_NAME: the selected cards as one JSON
 * list of id and name pairs, geo point options as JSON, and a boolean init-cache flag. Every
 * access goes through one lazily created PrefsExchanger. Reads pass it small adapter callbacks
 * that parse the JSON with the shared Gson and hand a typed result to the caller's callback.
 * Adding and removing cards is a read-modify-write inside a single getPrefsAsync callback, which
 * loads the list, edits it and commits the whole list back.
 */
package ru.raltenor.utils.project;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("Convert2Diamond")
public class PrefsOptions {

    public static final String PREFS_NAME = "options_name";
    public static final String SELECTED_CARDS = "selected_cards";
    public static final String GEO_POINT_OPTIONS = "geo_point_options";

    public static final String INIT_CACHE = "init_cache";

    /**
     * Created on first use by getExchanger and null until then, so read it through that method.
     */
    public static PrefsExchanger exchanger;

    public static Gson gson = ParserUtils.newGson();

    public static PrefsExchanger getExchanger() {
        if (PrefsOptions.exchanger == null) {
            PrefsOptions.exchanger = new PrefsExchanger(PREFS_NAME);
        }
        return exchanger;
    }

    /**
     * This class only ever writes true for this key, through setInitCacheStatus; what arrives when
     * the key was never written depends on PrefsExchanger.readBooleanAsync.
     */
    public static void getInitCacheStatus(Context context, PrefsExchanger.ExchangerCallback<Boolean> callback) {
        getExchanger().readBooleanAsync(context, INIT_CACHE, callback);
    }

    public static void setInitCacheStatus(Context context) {
        getExchanger().writeBoolean(context, INIT_CACHE, true);
    }

    public static void clearSelectedCardsAsync(Context context) {
        clearSelectedCardsAsync(context, null);
    }

    /**
     * Drops the whole SELECTED_CARDS key, so later reads find no JSON and the array callbacks
     * deliver null.
     */
    public static void clearSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<Void> callback) {
        getExchanger().removeAsync(context, SELECTED_CARDS, callback);
    }

    /**
     * Wraps the single pair in a one-entry map so both overloads share SelectedCardAdder's merge;
     * an id that is already stored is left unchanged.
     */
    public static void addSelectedCardAsync(Context context, Long id, String name) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        map.put(id, name);
        addSelectedCardAsync(context, map);
    }

    /**
     * Loads the stored list, drops the first card with the given id and writes the list back; if
     * that leaves no cards, the key is removed instead of storing an empty list. The id must not
     * be null, since it is compared with equals.
     */
    public static void removeSelectedCard(final Context context, final Long id) {
        getExchanger().getPrefsAsync(context, new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
            @Override
            public void backgroundResult(SharedPreferences sharedPreferences) {
                String json = sharedPreferences.getString(SELECTED_CARDS, null);
                SelectedCardList list = getGson().fromJson(json, SelectedCardList.class);
                if (list == null) {
                    return;
                }

                ArrayList<SelectedCard> entries = list.entries;
                if (entries == null) {
                    return;
                }

                for (SelectedCard card : entries) {
                    if (id.equals(card.id)) {
                        // The loop is left right after this removal, so the list is never iterated
                        // past the change.
                        list.entries.remove(card);
                        if (list.entries.size() == 0) {
                            PrefsExchanger.commit(sharedPreferences.edit().remove(SELECTED_CARDS));
                            return;
                        }
                        break;
                    }
                }
                // Reached also when no card matched, in which case the unchanged list is written
                // back.
                String str = getGson().toJson(list);
                PrefsExchanger.commit(sharedPreferences.edit().putString(SELECTED_CARDS, str));
            }
        });
    }

    public static void addSelectedCardAsync(Context context, HashMap<Long, String> map) {
        getExchanger().getPrefsAsync(context, new SelectedCardAdder(map));
    }

    /**
     * Delivers the stored card names in list order, or null when nothing is stored.
     */
    public static void readSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<String[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new SelectedCardNamesCallback(callback));
    }

    public static void readSelectedCardsIdsAsync(Context context, PrefsExchanger.ExchangerCallback<Long[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new SelectedCardIdsCallback(callback));
    }

    /**
     * The caller gets a non-null object, because a missing value is replaced by a default
     * GeoPointOptions.
     */
    public static void readGeoPointOptionsAsync(Context context, PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
        getExchanger().readStringAsync(context, GEO_POINT_OPTIONS, new GeoPointOptionsCallback(callback));
    }

    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions options) {
        writeGeoPointOptionsAsync(context, options, null);
    }

    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions options, PrefsExchanger.ExchangerCallback<Void> callback) {
        getExchanger().writeStringAsync(context, GEO_POINT_OPTIONS, gson.toJson(options), callback);
    }

    /**
     * One stored card; Gson maps its fields to the name and id keys of each JSON entry.
     */
    public static final class SelectedCard {

        public String name;
        public Long id;

        public SelectedCard(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Equality depends on id alone, so cards with the same id and different names are equal,
         * and a card with a null id equals no card, itself included. SelectedCardAdder relies on
         * this through contains to skip ids already stored.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof SelectedCard) {
                SelectedCard selectedCard = (SelectedCard) o;
                return selectedCard.id != null && selectedCard.id.equals(id);
            }
            return false;
        }

    }

    /**
     * Root object of the SELECTED_CARDS JSON, shaped like {"entries":[{"name":...,"id":...}]}.
     */
    public static final class SelectedCardList {

        public ArrayList<SelectedCard> entries;

    }

    /**
     * Turns the raw SELECTED_CARDS string into a typed array; subclasses choose which card field
     * to take and the array's element class.
     */
    public static abstract class ArrayCallback<T> implements PrefsExchanger.ExchangerCallback<String> {

        public PrefsExchanger.ExchangerCallback<T[]> callback;

        public ArrayCallback(PrefsExchanger.ExchangerCallback<T[]> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String json) {
            // No stored value yields null rather than an empty array, so callers must check for
            // null.
            if (TextUtils.isEmpty(json)) {
                callback.backgroundResult(null);
                return;
            }
            SelectedCardList list = getGson().fromJson(json, SelectedCardList.class);
            // When Gson yields null, the caller's callback is not invoked at all.
            if (list == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            T[] result = (T[]) Array.newInstance(getElementClass(), list.entries.size());
            int index = 0;
            for (SelectedCard selectedCard : list.entries) {
                T value = extractValue(selectedCard);
                result[index++] = value;
            }
            callback.backgroundResult(result);
        }

        public abstract T extractValue(SelectedCard selectedCard);

        public abstract Class<T> getElementClass();

    }

    public static class SelectedCardNamesCallback extends ArrayCallback<String> {

        public SelectedCardNamesCallback(PrefsExchanger.ExchangerCallback<String[]> callback) {
            super(callback);
        }

        @Override
        public String extractValue(SelectedCard selectedCard) {
            return selectedCard.name;
        }

        @Override
        public Class<String> getElementClass() {
            return String.class;
        }

    }

    public static class SelectedCardIdsCallback extends ArrayCallback<Long> {

        public SelectedCardIdsCallback(PrefsExchanger.ExchangerCallback<Long[]> callback) {
            super(callback);
        }

        @Override
        public Class<Long> getElementClass() {
            return Long.class;
        }

        @Override
        public Long extractValue(SelectedCard selectedCard) {
            return selectedCard.id;
        }

    }

    public static class GeoPointOptionsCallback implements PrefsExchanger.ExchangerCallback<String> {

        public final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback;

        public GeoPointOptionsCallback(PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String json) {
            GeoPointOptions result = getGson().fromJson(json, GeoPointOptions.class);
            if (result == null) {
                result = new GeoPointOptions();
            }
            callback.backgroundResult(result);
        }

    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Merges the given id-to-name pairs into the stored card list, creating the list when none
     * exists, and commits it back in one write.
     */
    public static class SelectedCardAdder implements PrefsExchanger.ExchangerCallback<SharedPreferences> {

        public final HashMap<Long, String> map;

        public SelectedCardAdder(HashMap<Long, String> map) {
            this.map = map;
        }

        @Override
        public void backgroundResult(SharedPreferences sharedPreferences) {
            String json = sharedPreferences.getString(SELECTED_CARDS, null);
            SelectedCardList list = getGson().fromJson(json, SelectedCardList.class);
            if (list == null) {
                list = new SelectedCardList();
            }

            if (list.entries == null) {
                list.entries = new ArrayList<PrefsOptions.SelectedCard>();
            }

            // Ids already present are skipped through SelectedCard.equals, so an existing card
            // keeps its old name; new cards are appended in HashMap iteration order, which is not
            // fixed.
            for (Long id : map.keySet()) {
                String label = map.get(id);
                SelectedCard card = new SelectedCard(label, id);
                if (!list.entries.contains(card)) {
                    list.entries.add(card);
                }
            }

            String str = getGson().toJson(list);
            PrefsExchanger.commit(sharedPreferences.edit().putString(SELECTED_CARDS, str));
        }

    }

}

/*
 * Stores the user's selected cards, geo point options and an init-cache flag in one
 * SharedPreferences file, through a shared PrefsExchanger created on first use. Selected cards
 * live under a single key as a JSON SelectedCardList. Writers fetch the preferences in the
 * background, decode the list, change it and commit it back as JSON. Readers receive the raw
 * string and pass it through callback adapters that turn it into typed arrays or a
 * GeoPointOptions. Every JSON conversion goes through the one static Gson built by ParserUtils.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import ru.raltenor.utils.project.GeoPointOptions;
import ru.raltenor.utils.project.ParserUtils;

public class PrefsOptions {
    public static final String PREFS_NAME = "options_name";
    public static final String SELECTED_CARDS = "selected_cards";
    public static final String GEO_POINT_OPTIONS = "geo_point_options";
    public static final String INIT_CACHE = "init_cache";
    /**
     * Created on the first getExchanger call and reused after that; being public and static, it
     * can also be assigned directly.
     */
    public static PrefsExchanger exchanger;
    public static Gson gson = ParserUtils.newGson();

    /**
     * Wraps the card in a single-entry map so it takes the same merge path as the map overload;
     * the address becomes the stored card name, and a card already stored with the same id is left
     * unchanged.
     */
    public static void addSelectedCardAsync(Context context, Long cardId, String address) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        map.put(cardId, address);
        addSelectedCardAsync(context, map);
    }

    public static void clearSelectedCardsAsync(Context context) {
        clearSelectedCardsAsync(context, null);
    }

    /**
     * Delivers card names in stored order, or null when nothing is stored under the key.
     */
    public static void readSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<String[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new StringArrayCallback(callback));
    }

    /**
     * Same as readSelectedCardsAsync, but delivers card ids instead of names.
     */
    public static void readSelectedCardsIdsAsync(Context context, PrefsExchanger.ExchangerCallback<Long[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new LongArrayCallback(callback));
    }

    /**
     * Runs in the exchanger's preferences callback and removes only the first card whose id equals
     * cardId. cardId must not be null, because it is the receiver of equals. It does nothing when
     * nothing is stored or the list has no cards.
     */
    public static void removeSelectedCard(Context context, final Long cardId) {
        getExchanger().getPrefsAsync(context, new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
            @Override
            public void backgroundResult(SharedPreferences prefs) {
                String data = prefs.getString(SELECTED_CARDS, null);
                SelectedCardList list = gson.fromJson(data, SelectedCardList.class);
                if (list == null) return;
                ArrayList<SelectedCard> cards = list.cards;
                if (cards == null) return;
                for (SelectedCard card : cards) {
                    if (!cardId.equals(card.cardId)) continue;
                    // The loop breaks right after removing, so it never keeps iterating over the
                    // list it has just changed.
                    list.cards.remove(card);
                    if (list.cards.size() == 0) {
                        // An emptied list deletes the key, so later readers get null rather than
                        // an empty array.
                        PrefsExchanger.commit(prefs.edit().remove(SELECTED_CARDS));
                        return;
                    }
                    break;
                }
                // Reached when a card was removed and others remain, or when no card matched; in
                // the second case the same list is written back unchanged.
                data = gson.toJson(list);
                PrefsExchanger.commit(prefs.edit().putString(SELECTED_CARDS, data));
            }
        });
    }

    public static void readGeoPointOptionsAsync(Context context, PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
        getExchanger().readStringAsync(context, GEO_POINT_OPTIONS, new GeoPointOptionsCallback(callback));
    }

    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions pointOptions) {
        writeGeoPointOptionsAsync(context, pointOptions, null);
    }

    public static void writeGeoPointOptionsAsync(Context context, GeoPointOptions pointOptions, PrefsExchanger.ExchangerCallback<Void> callback) {
        // Serializes the whole options object; on reading, GeoPointOptionsCallback falls back to a
        // new GeoPointOptions when nothing was stored.
        getExchanger().writeStringAsync(context, GEO_POINT_OPTIONS, gson.toJson(pointOptions), callback);
    }

    /**
     * Only ever sets the flag to true; no code here resets it.
     */
    public static void setInitCacheStatus(Context context) {
        getExchanger().writeBoolean(context, INIT_CACHE, true);
    }

    public static void getInitCacheStatus(Context context, PrefsExchanger.ExchangerCallback<Boolean> callback) {
        getExchanger().readBooleanAsync(context, INIT_CACHE, callback);
    }

    /**
     * Keys are card ids and values are the names that readSelectedCardsAsync later returns.
     */
    public static void addSelectedCardAsync(Context context, HashMap<Long, String> cardMap) {
        getExchanger().getPrefsAsync(context, new AddSelectedCardCallback(cardMap));
    }

    public static void clearSelectedCardsAsync(Context context, PrefsExchanger.ExchangerCallback<Void> callback) {
        // The callback may be null, as passed by the single-argument overload.
        getExchanger().removeAsync(context, SELECTED_CARDS, callback);
    }

    public static PrefsExchanger getExchanger() {
        if (exchanger == null)
            exchanger = new PrefsExchanger(PREFS_NAME);
        return exchanger;
    }

    public static Gson getGson() {
        return gson;
    }

    public static class GeoPointOptionsCallback implements PrefsExchanger.ExchangerCallback<String> {
        public final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback;

        public GeoPointOptionsCallback(PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String data) {
            // A missing key gives null data, which Gson turns into null. The wrapped callback
            // therefore always gets an object, a default-constructed one when nothing was saved.
            GeoPointOptions geoPointOptions = gson.fromJson(data, GeoPointOptions.class);
            if (geoPointOptions == null)
                geoPointOptions = new GeoPointOptions();
            callback.backgroundResult(geoPointOptions);
        }
    }

    /**
     * Adds the given cards to the stored list, skipping cards whose id is already present.
     */
    public static class AddSelectedCardCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences> {
        public final HashMap<Long, String> cardMap;

        public AddSelectedCardCallback(HashMap<Long, String> cardMap) {
            this.cardMap = cardMap;
        }

        @Override
        public void backgroundResult(SharedPreferences prefs) {
            String data = prefs.getString(SELECTED_CARDS, null);
            SelectedCardList selectedCardList = gson.fromJson(data, SelectedCardList.class);
            if (selectedCardList == null)
                selectedCardList = new SelectedCardList();
            if (selectedCardList.cards == null)
                selectedCardList.cards = new ArrayList<SelectedCard>();
            // Keys come in HashMap order, so the order of newly added cards is not defined. The
            // duplicate check uses SelectedCard.equals, which compares ids only, so a card that is
            // already stored keeps its old name.
            for (Long cardId : cardMap.keySet()) {
                String name = cardMap.get(cardId);
                SelectedCard selectedCard = new SelectedCard(name, cardId);
                if (selectedCardList.cards.contains(selectedCard)) continue;
                selectedCardList.cards.add(selectedCard);
            }
            data = gson.toJson(selectedCardList);
            PrefsExchanger.commit(prefs.edit().putString(SELECTED_CARDS, data));
        }
    }

    /**
     * Converts the stored JSON string into a typed array, with the subclass choosing the element
     * class and which card field fills each slot.
     */
    public static abstract class ArrayCallbackBase<T> implements PrefsExchanger.ExchangerCallback<String> {
        public PrefsExchanger.ExchangerCallback<T[]> callback;

        public ArrayCallbackBase(PrefsExchanger.ExchangerCallback<T[]> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(String data) {
            // A missing or empty string yields a null array rather than an empty one.
            if (TextUtils.isEmpty(data)) {
                callback.backgroundResult(null);
                return;
            }
            SelectedCardList selectedCardList = getGson().fromJson(data, SelectedCardList.class);
            if (selectedCardList == null) return;
            int i = 0;
            //noinspection unchecked
            T[] strings = (T[]) Array.newInstance(getComponentClass(), selectedCardList.cards.size());
            for (SelectedCard selectedCard : selectedCardList.cards) {
                strings[i++] = extractValue(selectedCard);
            }
            callback.backgroundResult(strings);
        }

        public abstract Class<T> getComponentClass();

        public abstract T extractValue(SelectedCard selectedCard);
    }

    public static class StringArrayCallback extends ArrayCallbackBase<String> {

        public StringArrayCallback(PrefsExchanger.ExchangerCallback<String[]> callback) {
            super(callback);
        }

        @Override
        public Class<String> getComponentClass() {
            return String.class;
        }

        @Override
        public String extractValue(SelectedCard selectedCard) {
            return selectedCard.name;
        }
    }

    public static class LongArrayCallback extends ArrayCallbackBase<Long> {

        public LongArrayCallback(PrefsExchanger.ExchangerCallback<Long[]> callback) {
            super(callback);
        }

        @Override
        public Class<Long> getComponentClass() {
            return Long.class;
        }

        @Override
        public Long extractValue(SelectedCard selectedCard) {
            return selectedCard.cardId;
        }
    }

    /**
     * Gson maps this to an object with a "cards" array of {name, cardId} entries.
     */
    public final static class SelectedCardList {
        public ArrayList<SelectedCard> cards;
    }

    public final static class SelectedCard {
        public String name;
        public Long cardId;

        public SelectedCard(String name, Long cardId) {
            this.name = name;
            this.cardId = cardId;
        }

        /**
         * Equality depends on cardId alone, so a matching id with a different name still counts as
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof SelectedCard)) return false;
            Long cardId = ((SelectedCard) o).cardId;
            // Example: ("A", 5) equals ("B", 5). A null id on either side always gives false, so a
            // card with a null id is not even equal to itself.
            return cardId != null && cardId.equals(this.cardId);
        }
    }
}

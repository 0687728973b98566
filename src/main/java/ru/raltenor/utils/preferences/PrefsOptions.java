/*
 * Stores two user settings in one SharedPreferences file through a lazily created PrefsExchanger:
 * map filter flags (GeoPointOptions) and a list of selected cards, each kept as a Gson JSON string
 * under its own key. Reads hand the raw string to an adapter callback (GeoPointOptionsCallback,
 * CardNamesCallback or CardIdsCallback), which parses it and passes a typed result to the caller's
 * callback. Adding and removing cards works on the SharedPreferences object itself. Each does
 * read, change, serialize and commit inside one backgroundResult call, so the JSON list is
 * rewritten whole every time.
 */
package ru.raltenor.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import ru.raltenor.utils.ParserUtils;

public class PrefsOptions {

	/**
	 * Name of the SharedPreferences file the exchanger opens; changing it points every read and
	 * write here at a different file.
	 */
	public static final String PREFS_NAME = "options_name";
	
	public static final String GEO_POINT_OPTIONS = "geo_point_options";
	public static final String SELECTED_CARDS = "selected_cards";
    public static final String LAST_SHOW_NOT_GPS_DIALOG = "last_show_not_gps_dialog";
    public static final String LAST_SHOW_NOT_MAP_API_DIALOG = "last_show_not_map_api_dialog";
	
	/**
	 * Shared Gson used for every read and write here, so stored JSON must stay parseable by this
	 * same configuration.
	 */
	public static Gson gson = ParserUtils.newGson();

    /**
     * JSON root for the SELECTED_CARDS value; cards can be null after parsing, which the add and
     * remove paths check for.
     */
    public static final class SelectedCards {

        public ArrayList<SelectedCard> cards;
    }

	/**
	 * Created on the first getExchanger call and reused after that; the methods here reach it only
	 * through getExchanger.
	 */
	public static PrefsExchanger exchanger;

    public static final class SelectedCard {

        public SelectedCard(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        public String name;
        public Long id;

        /**
         * Equality uses only id, so cards with the same id and different names count as equal;
         * ArrayList.contains and remove rely on this, and a card whose argument id is null equals
         * nothing.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof SelectedCard) {
                Long id = ((SelectedCard) o).id;
                if (id != null && id.equals(this.id)) return true;
            }

            return false;
        }
    }

	public static Gson getGson() {
		return gson;
	}
	
	public static PrefsExchanger getExchanger() {
		if (exchanger == null) {
			exchanger = new PrefsExchanger(PREFS_NAME);
		}
		return exchanger;
	}
	
	public static void writeGeoPointOptionsAsync(final Context context, final GeoPointOptions options) {
		writeGeoPointOptionsAsync(context, options, null);
	}
	
	/**
	 * Serializes the whole options object to JSON and stores it under GEO_POINT_OPTIONS; the
	 * two-argument overload passes a null callback.
	 */
	public static void writeGeoPointOptionsAsync(final Context context, final GeoPointOptions options, final PrefsExchanger.ExchangerCallback<Void> callback) {
		getExchanger().writeStringAsync(context, GEO_POINT_OPTIONS, gson.toJson(options), callback);
	}

	/**
	 * Without stored options the caller receives a fresh GeoPointOptions with its field defaults.
	 */
	public static void readGeoPointOptionsAsync(final Context context, final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
		getExchanger().readStringAsync(context, GEO_POINT_OPTIONS, new GeoPointOptionsCallback(callback));
	}

	/**
	 * Same as above but falls back to defaultOptions, which is handed on as the same object, not a
	 * copy.
	 */
	public static void readGeoPointOptionsAsync(final Context context, final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback, final GeoPointOptions defaultOptions) {
		getExchanger().readStringAsync(context, GEO_POINT_OPTIONS, new GeoPointOptionsCallback(callback, defaultOptions));
	}

    /**
     * Loads the stored list, drops the first card whose id equals id and writes the list back; if
     * that removal leaves the list empty, the key is removed instead of storing an empty list.
     */
    public static void removeSelectedCard(final Context context, final Long id) {
        getExchanger().getPrefsAsync(context, new PrefsExchanger.ExchangerCallback<SharedPreferences>() {

            @Override
            public void backgroundResult(SharedPreferences prefs) {

                String cardsStr = prefs.getString(SELECTED_CARDS, null);
                SelectedCards selectedCards = gson.fromJson(cardsStr, PrefsOptions.SelectedCards.class);

                // Nothing stored or no list: nothing to remove and nothing is written.
                if (selectedCards == null) return;
                if (selectedCards.cards == null) return;

                // Each removal inside the for-each is followed at once by break or return, so the
                // iterator never advances after the list has changed.
                for (SelectedCard card : selectedCards.cards) {
                    if (id.equals(card.id)) {
                        selectedCards.cards.remove(card);

                        if (selectedCards.cards.size() == 0) {
                            PrefsExchanger.commit(prefs.edit().remove(PrefsOptions.SELECTED_CARDS));
                            return;
                        }

                        break;
                    }
                }

                // Also reached when no card matched, in which case the unchanged list is
                // rewritten.
                String selectedCardsStr = gson.toJson(selectedCards);
                PrefsExchanger.commit(prefs.edit().putString(PrefsOptions.SELECTED_CARDS, selectedCardsStr));
            }
        });
    }

	public static class GeoPointOptionsCallback implements PrefsExchanger.ExchangerCallback<String>{
		
		public final PrefsExchanger.ExchangerCallback<GeoPointOptions> callback;
		public final GeoPointOptions defaultOptions;
		
		public GeoPointOptionsCallback(PrefsExchanger.ExchangerCallback<GeoPointOptions> callback) {
			this.callback = callback;
			this.defaultOptions = new GeoPointOptions();
		}
		
		public GeoPointOptionsCallback(PrefsExchanger.ExchangerCallback<GeoPointOptions> callback, GeoPointOptions defaultOptions) {
			this.callback = callback;
			this.defaultOptions = defaultOptions;
		}
		
		@Override
		public void backgroundResult(String result) {
			// Gson yields null for a null or empty string, which is when the fallback applies; for
			// example an absent preference gives the caller defaultOptions.
			GeoPointOptions geoPointOptions = gson.fromJson(result, GeoPointOptions.class);
			if (geoPointOptions == null) {
				geoPointOptions = defaultOptions;
			}
			callback.backgroundResult(geoPointOptions);
		}
	}

    public static void clearSelectedCardsAsync(final Context context) {
        clearSelectedCardsAsync(context, null);
    }

    /**
     * Removes the whole SELECTED_CARDS key, so later reads get no string and the names and ids
     * callbacks receive null.
     */
    public static void clearSelectedCardsAsync(final Context context, final PrefsExchanger.ExchangerCallback<Void> callback) {
        getExchanger().removeAsync(context, SELECTED_CARDS, callback);
    }

    /**
     * Turns the stored card list into an array of names in list order; an empty or absent value
     * gives null rather than an empty array.
     */
    public static class CardNamesCallback implements PrefsExchanger.ExchangerCallback<String> {

        public PrefsExchanger.ExchangerCallback<String[]> namesCallback;

        public CardNamesCallback(PrefsExchanger.ExchangerCallback<String[]> namesCallback) {
            this.namesCallback = namesCallback;
        }

        @Override
        public void backgroundResult(String result) {
            if (TextUtils.isEmpty(result)) {
                namesCallback.backgroundResult(null);
                return;
            }

            SelectedCards selectedCards = gson.fromJson(result, SelectedCards.class);
            if (selectedCards != null) {

                String[] cardNames = new String[selectedCards.cards.size()];

                int cardIndex = 0;
                for (SelectedCard card : selectedCards.cards) {
                    cardNames[cardIndex] = card.name;
                    cardIndex++;
                }

                namesCallback.backgroundResult(cardNames);
            }

        }
    }

    /**
     * Works like CardNamesCallback but collects ids in the same list order, so index i of both
     * arrays refers to the same card.
     */
    public static class CardIdsCallback implements PrefsExchanger.ExchangerCallback<String> {

        public PrefsExchanger.ExchangerCallback<Long[]> idsCallback;

        public CardIdsCallback(PrefsExchanger.ExchangerCallback<Long[]> idsCallback) {
            this.idsCallback = idsCallback;
        }

        @Override
        public void backgroundResult(String result) {
            if (TextUtils.isEmpty(result)) {
                idsCallback.backgroundResult(null);
                return;
            }

            SelectedCards selectedCards = gson.fromJson(result, SelectedCards.class);
            if (selectedCards != null) {

                Long[] cardIds = new Long[selectedCards.cards.size()];

                int cardIndex = 0;
                for (SelectedCard card : selectedCards.cards) {
                    cardIds[cardIndex] = card.id;
                    cardIndex++;
                }

                idsCallback.backgroundResult(cardIds);
            }

        }
    }

    public static void readSelectedCardsAsync(final Context context, final PrefsExchanger.ExchangerCallback<String[]> callback) {

        getExchanger().readStringAsync(context, SELECTED_CARDS, new CardNamesCallback(callback));
    }

	
	public static void readSelectedCardsIdsAsync(final Context context, final PrefsExchanger.ExchangerCallback<Long[]> callback) {

        getExchanger().readStringAsync(context, SELECTED_CARDS, new CardIdsCallback(callback));
    }
	
	/**
	 * Wraps a single card in a one-entry map so both add paths share AddCardsCallback.
	 */
	public static void addSelectedCardAsync(final Context context, final Long id, final String cardIdentity) {

        HashMap<Long, String> cards = new HashMap<Long, String>();
        cards.put(id, cardIdentity);

        addSelectedCardAsync(context, cards);
	}

    public static void addSelectedCardAsync(final Context context, final HashMap<Long, String> cardsById) {

        getExchanger().getPrefsAsync(context, new AddCardsCallback(cardsById));
    }

    /**
     * Merges new cards into the stored list: parse, create a missing root or list, append each
     * card whose id is not yet present, then serialize and commit.
     */
    public static class AddCardsCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences> {

        public final HashMap<Long, String> cardsById;

        public AddCardsCallback(HashMap<Long, String> cardsById){
            this.cardsById = cardsById;
        }

        @Override
        public void backgroundResult(SharedPreferences prefs) {

            String cardsStr = prefs.getString(SELECTED_CARDS, null);

            SelectedCards selectedCards = gson.fromJson(cardsStr, SelectedCards.class);
            if (selectedCards == null) {
                selectedCards = new SelectedCards();
            }

            if (selectedCards.cards == null) {
                selectedCards.cards = new ArrayList<SelectedCard>();
            }

            // HashMap iteration order is not defined, so cards added in one call may be appended
            // in any order among themselves.
            Set<Long> keySet = cardsById.keySet();
            for (Long cardId : keySet) {

                String cardName = cardsById.get(cardId);
                SelectedCard card = new SelectedCard(cardName, cardId);

                // contains uses SelectedCard.equals, so an id already stored keeps its original
                // name instead of taking the new one.
                if (!selectedCards.cards.contains(card)) {
                    selectedCards.cards.add(card);
                }
            }

            String selectedCardsStr = gson.toJson(selectedCards);
            PrefsExchanger.commit(prefs.edit().putString(SELECTED_CARDS, selectedCardsStr));
        }
    }

    /**
     * Map filter flags persisted as JSON. Gson builds them through the no-argument constructor, so
     * a field missing from stored JSON keeps its initializer value: true for all but the two
     * IsOpen flags.
     */
    public static final class GeoPointOptions {
		
		public boolean offices = true;
		public boolean atms = true;
		
		@Deprecated
		public boolean atmsWithCachIn = true;
		
		@Deprecated
		public boolean atmTerminals = true;
		
		public boolean officesIsOpen = false;
		public boolean atmsIsOpen = false;

		public boolean atmCashIn = true;
		public boolean atmCashOut = true;
		
		public GeoPointOptions() {}
		
		/**
		 * Copies all eight flags, deprecated ones included, so the copy compares equal to its
		 * source.
		 */
		public GeoPointOptions(GeoPointOptions p) {
			this.offices = p.offices;
			this.atms = p.atms;
			this.atmsWithCachIn = p.atmsWithCachIn;
			this.atmTerminals = p.atmTerminals;
			this.officesIsOpen = p.officesIsOpen;
			this.atmsIsOpen = p.atmsIsOpen;
			this.atmCashIn = p.atmCashIn;
			this.atmCashOut = p.atmCashOut;
		}
		
		/**
		 * Requires the exact same class and equality of all eight flags.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || GeoPointOptions.class != o.getClass()) return false;
			
			GeoPointOptions c = (GeoPointOptions)o;
			if (offices != c.offices) return false;
			if (atms != c.atms) return false;
			if (atmsWithCachIn != c.atmsWithCachIn) return false;
			if (atmTerminals != c.atmTerminals) return false;
			if (officesIsOpen != c.officesIsOpen) return false;
			if (atmsIsOpen != c.atmsIsOpen) return false;
			if (atmCashIn != c.atmCashIn) return false;
			if (atmCashOut != c.atmCashOut) return false;
			return true; 
		}
		
		/**
		 * Combines the same eight flags as equals, in field order, with the multiplier 31 and
		 * wrapping int arithmetic. The defaults (1,1,1,1,0,0,1,1) give 917086145 before the last
		 * step and -1635100576 after it.
		 */
		@Override
		public int hashCode() {
			int res = offices ? 1 : 0;
			res = 31 * res + (atms ? 1 : 0);
			res = 31 * res + (atmsWithCachIn ? 1 : 0);
			res = 31 * res + (atmTerminals ? 1 : 0);
			res = 31 * res + (officesIsOpen ? 1 : 0);
			res = 31 * res + (atmsIsOpen ? 1 : 0);
			res = 31 * res + (atmCashIn ? 1 : 0);
			res = 31 * res + (atmCashOut ? 1 : 0);
			return res;
		}
	}
	
}

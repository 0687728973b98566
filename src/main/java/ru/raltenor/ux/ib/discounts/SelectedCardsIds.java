/*
 * Keeps the selected card ids both as Longs and as comma-wrapped strings, for substring matching
 * against comma-delimited id lists. readAsync loads the stored ids through PrefsOptions and
 * compares them with the held ones. It replaces the held ids and calls the not-equal callback only
 * when they differ. containedIn then tests whether any held id occurs in a delimited string.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;

import java.util.Arrays;

import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsOptions;

public class SelectedCardsIds {
	private String[] delimitedIds; // each id surrounded by commas: ",1,"
	private Long[] longIDs;

	// ==================================================================================================
	// ========================================= get/set ================================================
	// ==================================================================================================

	/**
	 * Set all data for compare.
	 */
	public void setLongIDs(Long[] longIDs) {
		// Both forms are rebuilt together so they stay in step: {3, 12} gives {",3,", ",12,"}, and
		// null clears both.
		this.longIDs = longIDs;
		this.delimitedIds = null;
		if (longIDs != null) {
			this.delimitedIds = new String[longIDs.length];

			for (int i = 0; i < longIDs.length; i++) {
				this.delimitedIds[i] = "," + longIDs[i] + ",";
			}
		}
	}

	public Long[] getLongIDs() {
		return longIDs;
	}

	private String[] getDelimitedIds() {
		return delimitedIds;
	}

	// ==================================================================================================
	// ======================================== logic ===================================================
	// ==================================================================================================

	public boolean compare(Long[] compareIds) {
		// Both arrays are sorted in place, including the caller's, so the comparison ignores
		// order: held {5, 2} and given {2, 5} both become {2, 5} and compare equal. A sort that
		// throws is ignored, and the comparison uses whatever order the array then has.
		if (compareIds != null && compareIds.length > 1) {
			try {
				Arrays.sort(compareIds);
			} catch (Exception e) {
			}
		}

		if (longIDs != null) {
			try {
				Arrays.sort(longIDs);
			} catch (Exception e) {
			}
		}

		return Arrays.equals(longIDs, compareIds);
	}

	public boolean isEmpty() {
		// Null and zero-length both count as empty.
		return !(longIDs != null && longIDs.length != 0);
	}

	public boolean containedIn(String delimitedStringWithIds) {
		return containOneOfItem(getDelimitedIds(), delimitedStringWithIds);
	}

	public static boolean containOneOfItem(String[] subStrings, String delimitedStringWithIds) {
		if (subStrings == null || delimitedStringWithIds == null) {
			return false;
		}
		for (int i = 0; i < subStrings.length; i++) {
			boolean contains;
			// Wrapping bare ids in commas means 3 matches ",3," but not the 3 inside ",33,"; the
			// delimited string must therefore start and end with a comma for its first and last
			// ids to be found.
			if (subStrings[i].contains(",")) { // поиск идет по подстроке ,33,
				contains = delimitedStringWithIds.contains(subStrings[i]);

			} else {// поиск идет по подстроке 33
				contains = delimitedStringWithIds.contains("," + subStrings[i] + ",");
			}

			if (contains) {
				return true;
			}
		}

		return false;
	}


	public interface ReadAsyncCallback {

		/**
		 * Сравнение getLongIds() == compareIds произведено.
		 * Вернулись с фона, но они равны compareIds. Действие не требуется.
		 */
		public void backgroundActionWhenEquals();

		/**
		 * Сравнение getLongIds() == compareIds произведено, ids обновлены.
		 * Вернулись с фона, они не равны compareIds. Необходимо обновить представление данных.
		 */
		public void backgroundActionWhenNotEquals();
	}

	public void readAsync(Context context, final ReadAsyncCallback callback) {
		PrefsOptions.readSelectedCardsIdsAsync(context, new PrefsExchanger.ExchangerCallback<Long[]>() {

			@Override
			public void backgroundResult(Long[] readedLongIds) {
				// compare sorts readedLongIds before they are stored, so the held array ends up
				// sorted; both callback methods run from within backgroundResult.
				if (!compare(readedLongIds)) {
					setLongIDs(readedLongIds);
					callback.backgroundActionWhenNotEquals();
				} else {
					callback.backgroundActionWhenEquals();
				}
			}
		});
	}
}

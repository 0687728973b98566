/*
 * Keeps the ids of the selected cards in two forms: the raw Long array and a matching array of
 * comma-wrapped strings used to search comma-separated id lists. readAsync loads the saved ids
 * from preferences, stores them only if they differ from the current ones, and tells the callback
 * which case occurred. setLongIDs is the only place both arrays are written, which keeps them in
 * step.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;

import java.util.Arrays;

import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsOptions;

public class SelectedCardsIds {


    public Long[] longIds;
    public String[] wrappedIds;

    /**
     * Entries without a comma are wrapped before searching: "5" is looked for as ",5," and so
     * matches ",3,5,9," but not ",15,". Entries already wrapped, as setLongIDs produces them, are
     * searched as they are.
     */
    public static boolean containOneOfItem(String[] wrapped, String text) {
        if (wrapped == null || text == null) return false;
        for (int i = 0; i < wrapped.length; i++) {
            if (!wrapped[i].contains(",")) {
                if (text.contains("," + wrapped[i] + ",")) {
                    return true;
                }
            } else {
                if (text.contains(wrapped[i]))
                    return true;
            }
        }
        return false;
    }

    public final String[] getWrappedIds() {
        return wrappedIds;
    }

    /**
     * @return true если такой же список ID
     */
    public boolean compare(Long[] cardIds) {
        //sort array not null
        if (cardIds != null && cardIds.length > 1) {
            // Sorts the caller's array in place. A null element makes the sort throw; the
            // exception is ignored and the arrays are compared in their current order.
            try {
                Arrays.sort(cardIds);
            } catch (Exception e) {

            }
        }
        //sort prev array
        if (longIds != null) {
            try {
                Arrays.sort(longIds);
            } catch (Exception e) {
            }
        }
        // Order-insensitive equality for arrays without nulls; two null arrays are equal, and a
        // null against an empty array is not.
        return Arrays.equals(longIds, cardIds);
    }

    public boolean containedIn(String ids) {
        return containOneOfItem(getWrappedIds(), ids);
    }

    /**
     * Do not change array
     */
    public Long[] getLongIDs() {
        return longIds;
    }

    //true if null or size 0
    public boolean isEmpty() {
        return this.longIds == null || this.longIds.length == 0;
    }

    public void readAsync(Context context, final ReadAsyncCallback callback) {
        PrefsOptions.readSelectedCardsIdsAsync(context, new PrefsExchanger.ExchangerCallback<Long[]>() {
            @Override
            public void backgroundResult(Long[] value) {
                // When the stored ids differ, they are saved before the callback runs, so the
                // callback already sees the new ids.
                if (!compare(value)) {
                    //save value
                    setLongIDs(value);
                    callback.backgroundActionWhenNotEquals();
                } else {
                    callback.backgroundActionWhenEquals();
                }
            }
        });
    }

    /**
     * The wrapped array is rebuilt from scratch: [4, 10] gives [",4,", ",10,"], and null clears
     * both fields.
     */
    public void setLongIDs(Long[] ids) {
        this.longIds = ids;
        this.wrappedIds = null;
        if (ids == null) {
            return;
        }
        wrappedIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            wrappedIds[i] = "," + ids[i] + ",";

        }
    }


    public interface ReadAsyncCallback {
        void backgroundActionWhenNotEquals();

        void backgroundActionWhenEquals();
    }


}

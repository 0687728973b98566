/*
 * Holds the ordered rows of the scratch-card list, each a header, card or empty-state row, and
 * reports for each position which kind it holds. The adapter uses the is-checks to choose view
 * types and calls the getters only after a check has passed.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.data;

import java.util.ArrayList;

import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.HeaderViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.ViewType;

public class AdapterData extends ArrayList<ViewType> {

    public boolean isCardInfo(int position) {
        // Positions at or past the end give false rather than throwing, which lets the decorator
        // look one row past the last row; negative positions are not checked here.
        if (position >= this.size()) {
            return false;
        }
        final ViewType item = this.get(position);

        return item instanceof CardViewType;
    }

    public boolean isEmptyType(int position) {
        if (position >= this.size()) {
            return false;
        }
        final ViewType item = this.get(position);

        return item instanceof EmptyViewType;
    }

    public boolean isHeader(int position) {
        if (position >= this.size()) {
            return false;
        }
        final ViewType item = this.get(position);

        return item instanceof HeaderViewType;
    }

    public CardViewType getCardViewType(int position) {
        // The cast is unchecked: the item must be a CardViewType, otherwise a ClassCastException
        // is thrown, so isCardInfo comes first.
        return (CardViewType) this.get(position);
    }

    public EmptyViewType getEmptyViewType(int position) {
        return (EmptyViewType) this.get(position);
    }

    public HeaderViewType getHeader(int position) {
        return (HeaderViewType) this.get(position);
    }
}

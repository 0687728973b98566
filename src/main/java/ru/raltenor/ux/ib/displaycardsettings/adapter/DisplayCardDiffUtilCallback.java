/*
 * Tells DiffUtil how rows correspond between two AdapterData snapshots, so setData can animate
 * inserts, moves and removals. Rows of different kinds never match. Headers match by their text,
 * cards by id, and any empty-state row matches another.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter;

import java.util.ArrayList;

import ru.raltenor.utils.BaseDiffUtilCallback;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.HeaderViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.ViewType;

public class DisplayCardDiffUtilCallback extends BaseDiffUtilCallback<ViewType> {

    public DisplayCardDiffUtilCallback(ArrayList<ViewType> oldList, ArrayList<ViewType> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areItemsTheSame(ViewType oldItem, ViewType newItem) {
        if (oldItem instanceof HeaderViewType) {
            if (!(newItem instanceof HeaderViewType))
                return false;
            return ((HeaderViewType) oldItem).getHeader().equals(((HeaderViewType) newItem).getHeader());
        }
        if (oldItem instanceof CardViewType) {
            if (!(newItem instanceof CardViewType))
                return false;
            // The old card's id must be non-null, since equals is called on it.
            return ((CardViewType) oldItem).getCardInfo().id.equals(((CardViewType) newItem).getCardInfo().id);
        }
        if (oldItem instanceof EmptyViewType)
            return newItem instanceof EmptyViewType;
        return false;
    }

    @Override
    public boolean areContentsTheSame(ViewType oldItem, ViewType newItem) {
        // Contents are compared with equals, so a card whose status changes
        // but keeps its id is rebound by the diff.
        return areItemsTheSame(oldItem, newItem) && oldItem.equals(newItem);
    }
}

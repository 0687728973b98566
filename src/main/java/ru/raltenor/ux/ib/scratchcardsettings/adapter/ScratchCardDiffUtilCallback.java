/*
 * Tells DiffUtil which rows of the scratch-card list match between the old and new lists and
 * whether their contents changed, building on BaseDiffUtilCallback.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter;

import java.util.ArrayList;

import ru.raltenor.utils.BaseDiffUtilCallback;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.HeaderViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.ViewType;

public class ScratchCardDiffUtilCallback extends BaseDiffUtilCallback<ViewType> {

    public ScratchCardDiffUtilCallback(ArrayList<ViewType> oldItems, ArrayList<ViewType> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(ViewType oldItem, ViewType newItem) {
        // Rows of different kinds never match; headers match by their text and cards by card
        // number.
        if (oldItem instanceof HeaderViewType) {
            if (!(newItem instanceof HeaderViewType)) {
                return false;
            }
            return ((HeaderViewType) oldItem).getHeader().equals(((HeaderViewType) newItem).getHeader());
        }
        if (oldItem instanceof CardViewType) {
            if (!(newItem instanceof CardViewType)) {
                return false;
            }
            return ((CardViewType) oldItem).getCardInfo().card.equals(((CardViewType) newItem).getCardInfo().card);
        }
        // Any two empty-state rows count as the same item.
        if (oldItem instanceof EmptyViewType) {
            return newItem instanceof EmptyViewType;
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(ViewType oldItem, ViewType newItem) {
        // Contents count as unchanged only when the rows match and equals holds; the shown row
        // classes do not override equals, so this holds only for the very same object, and a
        // freshly built row is rebound.
        return areItemsTheSame(oldItem, newItem) && oldItem.equals(newItem);
    }
}

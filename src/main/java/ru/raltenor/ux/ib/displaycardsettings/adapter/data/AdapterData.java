/*
 * Keeps a list's rows in order as ViewType objects: headers, cards and empty-state rows. Callers
 * test a position with an is-method, then read it with the matching getter, whose cast throws
 * ClassCastException for any other kind of row.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.data;

import java.util.ArrayList;

import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.HeaderViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.ViewType;

public class AdapterData extends ArrayList<ViewType> {

  public HeaderViewType getHeader(int position) {
    return (HeaderViewType) get(position);
  }

  public CardViewType getCardViewType(int position) {
    return (CardViewType) get(position);
  }

  public EmptyViewType getEmptyViewType(int position) {
    return (EmptyViewType) get(position);
  }

  /**
   * Positions at or past the end give false rather than throwing, but a negative position still
   * reaches get and throws.
   */
  public boolean isHeader(int position) {
    if (position >= size()) {
      return false;
    }
    return get(position) instanceof HeaderViewType;
  }

  public boolean isCardInfo(int position) {
    if (position >= size()) {
      return false;
    }
    return get(position) instanceof CardViewType;
  }

  public boolean isEmptyType(int position) {
    if (position >= size()) {
      return false;
    }
    return get(position) instanceof EmptyViewType;
  }
}

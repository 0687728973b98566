/*
 * Wraps one AccsCardItem as a list row, so a card can sit in the same list as headers.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype;

import ru.raltenor.io.resp.AccsCardItem;

public class CardViewType implements ViewType {
  public final AccsCardItem cardInfo;

  public CardViewType(AccsCardItem cardInfo) {
    this.cardInfo = cardInfo;
  }

  public AccsCardItem getCardInfo() {
    return cardInfo;
  }
}

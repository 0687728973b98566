/*
 * Wraps one ScratchCardInfo as a card row; the adapter binds it and the diff matches it by card
 * number.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype;

import ru.raltenor.io.resp.ScratchCardInfo;

public class CardViewType implements ViewType {
    public final ScratchCardInfo cardInfo;

    public CardViewType(final ScratchCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public ScratchCardInfo getCardInfo() {
        return cardInfo;
    }
}

package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.io.resp.pay.doc.IbCardBlock;

/**
 * Temporary block of a card: the client's own words on why the card is blocked go into the
 * document as the conditions of the cause.
 */
public abstract class CardBlockingTemporaryFragment extends CardBlockingDocFragment {

    public String cause;

    public void setCause(String cause) {
        this.cause = cause;
    }

    @Override
    public void fillDoc(IbCardBlock doc) {
        doc.conditionsCause = cause;
    }
}

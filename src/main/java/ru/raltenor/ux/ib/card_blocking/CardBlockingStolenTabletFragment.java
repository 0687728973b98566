package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;

/**
 * Tablet pane for blocking a lost or stolen card; same fields as the broken-card pane.
 */
@DataChecker.DataCheckerContainer
public class CardBlockingStolenTabletFragment extends CardBlockingBrokenTabletFragment {

    public static CardBlockingStolenTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
        CardBlockingStolenTabletFragment fragment = new CardBlockingStolenTabletFragment();
        fragment.setArguments(buildArgs(cardItem, cardBlockCause));
        return fragment;
    }
}

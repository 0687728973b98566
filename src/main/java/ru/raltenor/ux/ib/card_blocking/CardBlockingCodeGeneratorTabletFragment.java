package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.io.resp.AccsCardItem;

/**
 * Tablet pane of the code generator block, shown in the details area of
 * CardBlockingRepresentationFragment.
 */
public class CardBlockingCodeGeneratorTabletFragment extends CardBlockingCodeGeneratorPhoneFragment {

    public static CardBlockingCodeGeneratorTabletFragment newInstance(AccsCardItem cardItem) {
        CardBlockingCodeGeneratorTabletFragment fragment = new CardBlockingCodeGeneratorTabletFragment();
        fragment.setArguments(buildArgs(cardItem, null));
        return fragment;
    }
}

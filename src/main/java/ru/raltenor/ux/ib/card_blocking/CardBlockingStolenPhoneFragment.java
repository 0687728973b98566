package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;

/**
 * Block of a lost or stolen card on phones. The form is the one of a broken card: when, where and
 * how it happened, and whether a new card is wanted; the cause passed in names the case.
 */
public class CardBlockingStolenPhoneFragment extends CardBlockingBrokenPhoneFragment {

    public static CardBlockingStolenPhoneFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
        CardBlockingStolenPhoneFragment fragment = new CardBlockingStolenPhoneFragment();
        fragment.setArguments(buildArgs(cardItem, cardBlockCause));
        return fragment;
    }
}

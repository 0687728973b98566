/*
 * Phone screen that shows four unblocking causes as clickable rows. A tap looks up the matching
 * cause loaded by the parent class and opens that cause's screen with the card and the cause. One
 * listener instance serves all four rows, so onClick tells them apart by view id.
 */
package ru.raltenor.ux.ib.card_unblocking.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingOtherActivity;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingStolenActivity;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingUnauthorizedActivity;
import ru.raltenor.ux.ib.card_unblocking.card.causes.CardUnblockingWithdrawalActivity;

public class CardUnblockingCausesPhoneFragment extends CardUnblockingCausesFragment implements View.OnClickListener {
	public static final String TAG = CardUnblockingCausesPhoneFragment.class.getSimpleName();

	/**
	 * A null card is simply not stored; the arguments bundle then holds no card and loadCardItem
	 * leaves cardItem null.
	 */
	public static CardUnblockingCausesPhoneFragment newInstance(AccsCardItem cardItem) {
		CardUnblockingCausesPhoneFragment fragment = new CardUnblockingCausesPhoneFragment();

		Bundle args = new Bundle();

		if (cardItem != null) {
			args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
		}

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onClick(View v) {
		PriorInfoCardBlockCause cause;

		// The row id picks both the cause key and the target activity; for example, tapping
		// ll_lost reads the stolen entry and opens the stolen screen. If the causes have not
		// arrived yet, the lookup yields null and that null is passed on as the cause.
		switch (v.getId()) {
		case R.id.ll_lost:
			cause = causes.get(CardBlockCause.CardBlockCauseName.stolen);
			CardUnblockingStolenActivity.start(getActivity(), cardItem, cause);
			break;
		case R.id.ll_withdrawal:
			cause = causes.get(CardBlockCause.CardBlockCauseName.withdrew);
			CardUnblockingWithdrawalActivity.start(getActivity(), cardItem, cause);
			break;
		case R.id.ll_unauthorized:
			cause = causes.get(CardBlockCause.CardBlockCauseName.illegal_access);
			CardUnblockingUnauthorizedActivity.start(getActivity(), cardItem, cause);
			break;
		case R.id.ll_other:
			cause = causes.get(CardBlockCause.CardBlockCauseName.other);
			CardUnblockingOtherActivity.start(getActivity(), cardItem, cause);
			break;
		// Clicks from any other view do nothing.
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached by the fragment manager, not
		// by the inflater.
		View view = inflater.inflate(R.layout.fragment_cardunblockingcauses, container, false);

		ViewGroup llLost = (ViewGroup) view.findViewById(R.id.ll_lost);
		ViewGroup llWithdrawal = (ViewGroup) view.findViewById(R.id.ll_withdrawal);
		ViewGroup llUnauthorized = (ViewGroup) view.findViewById(R.id.ll_unauthorized);
		ViewGroup llOther = (ViewGroup) view.findViewById(R.id.ll_other);

		llLost.setOnClickListener(this);
		llWithdrawal.setOnClickListener(this);
		llUnauthorized.setOnClickListener(this);
		llOther.setOnClickListener(this);

		return view;
	}
}

/*
 * Phone version of the cause picker: it inflates four clickable rows. On a click it looks up the
 * matching cause in the map the base class filled, then starts that cause's statement activity
 * with the loaded card. The rows map to cause names as follows: ll_lost to stolen, ll_withdrawal
 * to withdrew, ll_unauthorized to illegal_access and ll_other to other.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingOtherActivity;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingStolenActivity;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingUnauthorizedActivity;
import ru.raltenor.ux.ib.card_unblocking.codegenerator.causes.CodeGenCardUnblockingWithdrawalActivity;

public class CodeGenUnblockingCausesPhoneFragment extends CodeGenUnblockingCausesFragment
		implements View.OnClickListener {

	public static final String TAG = CodeGenUnblockingCausesPhoneFragment.class.getSimpleName();

	/**
	 * With a null item the key is never written, so loadCardItem finds nothing and cardItem stays
	 * null.
	 */
	public static CodeGenUnblockingCausesPhoneFragment newInstance(AccsCardItem item) {
		CodeGenUnblockingCausesPhoneFragment f = new CodeGenUnblockingCausesPhoneFragment();
		Bundle args = new Bundle();
		if (item != null) {
			args.putSerializable(EXTRA_ACCS_CARD_ITEM, item);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_codegeneratorunblockingcauses, container, false);

		ViewGroup llLost = (ViewGroup) v.findViewById(R.id.ll_lost);
		ViewGroup llWithdrawal = (ViewGroup) v.findViewById(R.id.ll_withdrawal);
		ViewGroup llUnauthorized = (ViewGroup) v.findViewById(R.id.ll_unauthorized);
		ViewGroup llOther = (ViewGroup) v.findViewById(R.id.ll_other);
		// The fragment itself handles all four clicks; onClick tells them apart by view id.
		llLost.setOnClickListener(this);
		llWithdrawal.setOnClickListener(this);
		llUnauthorized.setOnClickListener(this);
		llOther.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View view) {
		PriorInfoCardBlockCause cause;
		switch (view.getId()) {
			case R.id.ll_lost:
				// If the causes request has not finished, or did not return this name, get yields
				// null and that null is passed on as the cause extra.
				cause = causes.get(CardBlockCause.CardBlockCauseName.stolen);
				CodeGenCardUnblockingStolenActivity.start(getActivity(), cardItem, cause);
				break;
			case R.id.ll_withdrawal:
				cause = causes.get(CardBlockCause.CardBlockCauseName.withdrew);
				CodeGenCardUnblockingWithdrawalActivity.start(getActivity(), cardItem, cause);
				break;
			case R.id.ll_unauthorized:
				// The unauthorized row looks up illegal_access, so the enum name and the row id
				// differ here.
				cause = causes.get(CardBlockCause.CardBlockCauseName.illegal_access);
				CodeGenCardUnblockingUnauthorizedActivity.start(getActivity(), cardItem, cause);
				break;
			case R.id.ll_other:
				cause = causes.get(CardBlockCause.CardBlockCauseName.other);
				CodeGenCardUnblockingOtherActivity.start(getActivity(), cardItem, cause);
				break;
			// Clicks from any other view do nothing.
			default:
				break;
		}
	}

}

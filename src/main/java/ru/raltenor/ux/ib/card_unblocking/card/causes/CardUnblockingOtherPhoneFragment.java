/*
 * Phone form for the other-cause unblock. The user enters why the card was blocked and why it
 * should be unblocked, sees a guarantee text with the card's account code and today's date, and
 * taps next. sendDocument is overridden so both fields are checked before the base class builds
 * the document through generateDoc and sends it.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentDataChecker;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class CardUnblockingOtherPhoneFragment extends CardUnblockingOtherFragment {
	public EditText etBlockReason, etReason;
	public TextView tvGuarantee;
	
	public static CardUnblockingOtherPhoneFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CardUnblockingOtherPhoneFragment fragment = new CardUnblockingOtherPhoneFragment();
		Bundle args = CardUnblockingOtherFragment.buildArgs(cardItem, cardCause);
		
		fragment.setArguments(args);
		
		return fragment;		
	}
	
	/**
	 * Fields are checked top to bottom and checking stops at the first empty one, which is
	 * scrolled into view; if both are empty, only the block reason is highlighted.
	 */
	public final boolean validateInput() {
		if (TextUtils.isEmpty(etBlockReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(etBlockReason);
			return false;
		}
		if (TextUtils.isEmpty(etReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(etReason);
			return false;
		}		
		return true;
	}
	
	@Override
	public String generateDoc() {
		IbCardUnblock docParams = new IbCardUnblock();
		
		docParams.cardId = cardItem.id;
		// Reads the id of the nested cause, so a cause must have been supplied in the arguments;
		// if it is null, the exception ends up logged by the base sendDocument.
		docParams.blockReason = cardCause.cause.id;
		// Both descriptions are taken as the plain text typed into the EditText fields.
		docParams.blockReasonDesc = etBlockReason.getText().toString();
		docParams.unblockReasonDesc = etReason.getText().toString();
		
		return ParserUtils.newGson().toJson(docParams);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_unblocking_other, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// When this fragment is nested inside a parent that implements BaseFragmentDataChecker, it
		// hands its own data checker to that parent.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof BaseFragmentDataChecker) {
				((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());
			}
		}		
		
		etReason = (EditText) view.findViewById(R.id.et_reason);
		etBlockReason = (EditText) view.findViewById(R.id.et_blockReason);
		tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
		
		// The format arguments are the card's account code, then today's date formatted with
		// DDMMYYYY_FORMAT.
		String guaranteeText = getString(R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila, getCardItem().accountCode,
				DateUtils.DDMMYYYY_FORMAT.format(new Date()));
		
		tvGuarantee.setText(guaranteeText);
		
		View btnNext = view.findViewById(R.id.bt_next);
		
		btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});
	}
	
	@Override
	public void sendDocument() {
		// Validation runs first, so an empty field never reaches generateDoc or the prepare
		// request.
		if (!validateInput()) return;
		super.sendDocument();
	}
}

/*
 * Tablet form for the other-cause unblock, with the same flow as the phone form but built on
 * LabeledEditText fields found under the let_ ids. Both reasons must be filled in before
 * sendDocument hands over to the base class, which calls generateDoc to build the parameters and
 * then sends the prepare request. The guarantee text shows the card's account code and the current
 * date.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentDataChecker;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class CardUnblockingOtherTabletFragment extends CardUnblockingOtherFragment {
	public LabeledEditText letBlockReason, letReason;
	public TextView tvGuarantee;
	
	public static CardUnblockingOtherTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CardUnblockingOtherTabletFragment fragment = new CardUnblockingOtherTabletFragment();
		Bundle args = CardUnblockingOtherFragment.buildArgs(cardItem, cardCause);
		
		fragment.setArguments(args);
		
		return fragment;		
	}
	
	/**
	 * Stops at the first empty field in order, block reason and then unblock reason, and scrolls
	 * to it; the caller then sends nothing.
	 */
	public final boolean validateInput() {
		if (TextUtils.isEmpty(letBlockReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(letBlockReason);

			return false;
		}
		if (TextUtils.isEmpty(letReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(letReason);

			return false;
		}		
		
		return true;
	}
	
	@Override
	public String generateDoc() {
		IbCardUnblock docParams = new IbCardUnblock();
		
		docParams.cardId = cardItem.id;
		// The id of the nested cause is used, so a cause must have been passed in; if it is
		// missing, the exception surfaces only in the base class's log.
		docParams.blockReason = cardCause.cause.id;
		// LabeledEditText.getText is assigned directly to the document fields, with no toString
		// call as in the phone form.
		docParams.blockReasonDesc = letBlockReason.getText();
		docParams.unblockReasonDesc = letReason.getText();
		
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

		// Only a parent that implements BaseFragmentDataChecker receives this fragment's data
		// checker; a top-level fragment skips this step.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof BaseFragmentDataChecker) {
				((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());
			}
		}		
		
		letReason= (LabeledEditText) view.findViewById(R.id.let_reason);
		letBlockReason = (LabeledEditText) view.findViewById(R.id.let_blockReason);
		tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);
		
		// The guarantee text is filled with the card's account code and today's date in DDMMYYYY
		// form, taken when the view is created.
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
		// Returns early on empty input, so neither generateDoc nor the remote request runs.
		if (!validateInput()) return;
		super.sendDocument();
	}
}

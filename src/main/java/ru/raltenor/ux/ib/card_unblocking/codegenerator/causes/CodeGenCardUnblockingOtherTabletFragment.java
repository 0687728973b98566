/*
 * Tablet form for the "other" cause. It works like the phone form but reads both reasons from
 * LabeledEditText views, let_reason and let_blockReason. sendDocument validates both before the
 * base class builds the body with generateDoc and sends it.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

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

public class CodeGenCardUnblockingOtherTabletFragment extends CodeGenCardUnblockingOtherFragment {

	public TextView tvGuarantee;
	public LabeledEditText letBlockReason;
	public LabeledEditText letReason;


	public static CodeGenCardUnblockingOtherTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CodeGenCardUnblockingOtherTabletFragment f = new CodeGenCardUnblockingOtherTabletFragment();
		f.setArguments(buildArgs(cardItem, cardCause));
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_codegen_card_unblocking_other, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Registers this form's data checker with a parent fragment that accepts one, the same as
		// the phone form.
		if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
			((BaseFragmentDataChecker) getParentFragment()).setDataChecker(this.getDataChecker());
		}

		letReason = (LabeledEditText)v.findViewById(R.id.let_reason);
		letBlockReason = (LabeledEditText)v.findViewById(R.id.let_blockReason);
		tvGuarantee = (TextView) v.findViewById(R.id.tv_guarantee);
		// Uses the account code and today's date in DDMMYYYY_FORMAT. getCardItem is dereferenced
		// directly, so the card argument is required.
		String guarantee = getString(R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila, getCardItem().accountCode, DateUtils.DDMMYYYY_FORMAT.format(new Date()));
		tvGuarantee.setText(guarantee);
		v.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});

	}

	// проверяет, что оба поля причин заполнены
	public final boolean isInputValid() {
		// Block reason first: when both are empty, only let_blockReason is scrolled to and
		// animated.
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
	public void sendDocument() {
		// Returning early keeps generateDoc and the server request from running while a field is
		// empty.
		if (!isInputValid()) return;
		super.sendDocument();
	}

	@Override
	public String generateDoc() {
		IbCardUnblock doc = new IbCardUnblock();
		doc.cardId = cardItem.id;
		// Sends the cause id. cardCause is dereferenced, so it must have been supplied through
		// buildArgs.
		doc.blockReason = cardCause.cause.id;
		// LabeledEditText.getText is assigned directly, with no toString call as in the phone
		// form.
		doc.blockReasonDesc = letBlockReason.getText();
		doc.unblockReasonDesc = letReason.getText();
		// A fresh Gson from ParserUtils is built rather than the cached getGson instance.
		return ParserUtils.newGson().toJson(doc);
	}
}

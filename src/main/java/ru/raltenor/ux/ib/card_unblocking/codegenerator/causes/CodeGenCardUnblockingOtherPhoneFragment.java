/*
 * Phone form for the "other" cause. It shows a guarantee text with the card's account code and
 * today's date, plus two fields: one for the block reason and one for the unblock reason. The next
 * button calls sendDocument. That method first checks both fields are filled, and only then lets
 * the base class call generateDoc and send the result.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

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

/**
 * фрагмент заявлений на разблокировку карты по причине "Другое" phone layout
 */
public class CodeGenCardUnblockingOtherPhoneFragment extends CodeGenCardUnblockingOtherFragment {

	public TextView tvGuarantee;
	public EditText etBlockReason;
	public EditText etReason;

	public static CodeGenCardUnblockingOtherPhoneFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CodeGenCardUnblockingOtherPhoneFragment f = new CodeGenCardUnblockingOtherPhoneFragment();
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

		// When nested in a fragment that collects data checkers, this form registers its own
		// checker with the parent.
		if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
			((BaseFragmentDataChecker) getParentFragment()).setDataChecker(this.getDataChecker());
		}

		etReason = (EditText)v.findViewById(R.id.et_reason);
		etBlockReason = (EditText)v.findViewById(R.id.et_blockReason);

		tvGuarantee = (TextView) v.findViewById(R.id.tv_guarantee);
		// The string resource is filled with the account code and the current date in
		// DDMMYYYY_FORMAT. getCardItem is dereferenced directly, so the card must have been passed
		// in.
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
		// The block reason is checked first, so when both fields are empty only it is scrolled to
		// and animated.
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
	public void sendDocument() {
		// Empty input stops here, so the base method, and with it generateDoc, never runs with an
		// empty field.
		if (!isInputValid()) return;
		super.sendDocument();
	}

	@Override
	public String generateDoc() {
		IbCardUnblock doc = new IbCardUnblock();
		doc.cardId = cardItem.id;
		// The server receives the cause's id, not its name. cardCause is dereferenced here, so it
		// must have been passed in.
		doc.blockReason = cardCause.cause.id;

		doc.blockReasonDesc = etBlockReason.getText().toString();
		doc.unblockReasonDesc = etReason.getText().toString();

		// A fresh Gson from ParserUtils is built here instead of the cached getGson instance.
		return ParserUtils.newGson().toJson(doc);
	}
}

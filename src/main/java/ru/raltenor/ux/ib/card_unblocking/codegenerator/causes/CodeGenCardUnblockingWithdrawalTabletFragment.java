/*
 * Tablet variant of the withdrawal reason screen. It inflates the same layout as the phone
 * fragment but binds a LabeledEditText with the let_reason id. It shows a guarantee statement with
 * the card's account code and today's date. The next button validates the reason before the base
 * class sends the prepare request. generateDoc reads cardItem, cardCause and letReason, so it
 * depends on the restored arguments and the view binding. A BaseFragmentDataChecker parent
 * receives this fragment's data checker.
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

/**
 * Ввод причины разблокировки карты. NOTE : Только для
 * планшета
 * 
 */
public class CodeGenCardUnblockingWithdrawalTabletFragment extends
		CodeGenCardUnblockingWithdrawalFragment {

	/**
	 * Stores the card and cause through buildArgs, so the base onCreate restores them into
	 * cardItem and cardCause.
	 */
	public static CodeGenCardUnblockingWithdrawalTabletFragment newInstance(
			AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CodeGenCardUnblockingWithdrawalTabletFragment result = new CodeGenCardUnblockingWithdrawalTabletFragment();
		result.setArguments(buildArgs(cardItem, cardCause));
		return result;
	}
	
	public LabeledEditText letReason;

	public TextView tvGuarantee;

	@Override
	public String generateDoc() {
		IbCardUnblock doc = new IbCardUnblock();
		// cardItem and cardCause.cause are used without null checks, so both arguments must have
		// been supplied.
		doc.cardId = cardItem.id;
		doc.blockReason = cardCause.cause.id;
		doc.unblockReasonDesc = letReason.getText();
		return ParserUtils.newGson().toJson(doc);
	}

	/**
	 * Валидация полей
	 */
	public final boolean validateReason() {
		// Null or zero-length text counts as empty. The field is then scrolled into view and
		// animated, and no request is made.
		if (TextUtils.isEmpty(letReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(letReason);
			return false;
		}
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Shares the phone fragment's layout resource, so that resource must provide let_reason
		// for this class and et_reason for the phone one.
		return inflater.inflate(
				R.layout.fragment_codegen_card_unblocking_withdrawal, container,
				false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// if has parent fragment
		if ((getParentFragment() != null)
				&& (getParentFragment() instanceof BaseFragmentDataChecker)) {
			((BaseFragmentDataChecker) getParentFragment())
					.setDataChecker(getDataChecker());
		}

		letReason = (LabeledEditText) view.findViewById(R.id.let_reason);
		tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);

		// init guarantee
		final String guarantee = getString(
				R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila,
				getCardItem().accountCode,
				DateUtils.DDMMYYYY_FORMAT.format(new Date()));
		// The date is formatted with DDMMYYYY_FORMAT when the view is created, not when the
		// document is sent.
		tvGuarantee.setText(guarantee);

		// next button
		view.findViewById(R.id.bt_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDocument();
					}
				});
	}

	@Override
	public void sendDocument() {
		// Validation guards the base send, so the prepare request is never started with an empty
		// reason.
		if (!validateReason()) {
			return;
		}
		super.sendDocument();
	}

}

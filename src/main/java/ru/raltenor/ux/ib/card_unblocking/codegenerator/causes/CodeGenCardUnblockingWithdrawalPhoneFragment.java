/*
 * Phone variant. It inflates the withdrawal layout with a plain EditText for the reason and shows
 * a guarantee statement with the card's account code and today's date. The next button validates
 * the reason before the base class sends the prepare request. generateDoc reads cardItem,
 * cardCause and etReason. It therefore depends on onCreate having restored the arguments and
 * onViewCreated having bound the field. Inside a BaseFragmentDataChecker parent, this fragment's
 * data checker is handed to that parent.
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
 * Ввод причины разблокировки карты. NOTE : Только для телефона
 * 
 */
public class CodeGenCardUnblockingWithdrawalPhoneFragment extends CodeGenCardUnblockingWithdrawalFragment {

	/**
	 * Stores the card and cause through buildArgs, so the base onCreate restores them into
	 * cardItem and cardCause.
	 */
	public static CodeGenCardUnblockingWithdrawalPhoneFragment newInstance(AccsCardItem cardItem,
			PriorInfoCardBlockCause cardCause) {
		CodeGenCardUnblockingWithdrawalPhoneFragment result = new CodeGenCardUnblockingWithdrawalPhoneFragment();
		result.setArguments(buildArgs(cardItem, cardCause));
		return result;
	}
	
	public EditText etReason;

	public TextView tvGuarantee;

	@Override
	public String generateDoc() {
		IbCardUnblock doc = new IbCardUnblock();
		doc.cardId = cardItem.id;
		doc.blockReason = cardCause.cause.id;
		// An EditText returns an Editable, so toString is needed. The text is sent as typed,
		// without trimming, so a reason made only of spaces passes validateReason.
		doc.unblockReasonDesc = etReason.getText().toString();
		return ParserUtils.newGson().toJson(doc);
	}

	/**
	 * Валидация полей
	 */
	public final boolean validateReason() {
		// Null or zero-length text counts as empty. In that case the field is scrolled into view
		// and animated, and nothing is sent.
		if (TextUtils.isEmpty(etReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(etReason);
			return false;
		}
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_codegen_card_unblocking_withdrawal, container,
				false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// if has parent fragment
		if ((getParentFragment() != null)
				&& (getParentFragment() instanceof BaseFragmentDataChecker)) {
			((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker());
		}

		// Both ids must exist in fragment_codegen_card_unblocking_withdrawal, because the fields
		// are used without null checks.
		etReason = (EditText) view.findViewById(R.id.et_reason);
		tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);

		// init guarantee
		final String guarantee = getString(
				R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila,
				getCardItem().accountCode,
				DateUtils.DDMMYYYY_FORMAT.format(new Date()));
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
		// Stops before the base request when validation fails, so generateDoc only ever sees a
		// non-empty reason.
		if (!validateReason()) {
			return;
		}
		super.sendDocument();
	}

}

/*
 * Collects a card unblocking reason on a tablet layout and shows a guarantee statement built from
 * the card's account code and today's date. When the next button is pressed, the reason is
 * validated before control passes to the inherited sendDocument. newInstance stores the card and
 * block cause as arguments. onViewCreated binds letReason and must run before validateReason or
 * generateDoc, since both read that field. generateDoc packs the card id, the block cause id and
 * the typed reason into an IbCardUnblock and serializes it with Gson.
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
public class CodeGenCardUnblockingUnauthorizedTabletFragment extends
		CodeGenCardUnblockingUnauthorizedFragment {

	/**
	 * Passes the card and cause through setArguments rather than a constructor, so the framework
	 * can restore them when it re-creates the fragment.
	 */
	public static CodeGenCardUnblockingUnauthorizedTabletFragment newInstance(
			AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		CodeGenCardUnblockingUnauthorizedTabletFragment result = new CodeGenCardUnblockingUnauthorizedTabletFragment();
		result.setArguments(buildArgs(cardItem, cardCause));
		return result;
	}
	
	public LabeledEditText letReason;

	public TextView tvGuarantee;

	@Override
	public String generateDoc() {
		// Reads cardItem and cardCause.cause without null checks, so both must be non-null by the
		// time the document is built.
		IbCardUnblock doc = new IbCardUnblock();
		doc.cardId = cardItem.id;
		doc.blockReason = cardCause.cause.id;
		doc.unblockReasonDesc = letReason.getText();
		return ParserUtils.newGson().toJson(doc);
	}

	/**
	 * Валидация полей
	 */
	public final boolean validateReason() {
		// TextUtils.isEmpty treats both null and a zero-length string as empty. An empty reason
		// scrolls to the field and animates it instead of sending anything.
		if (TextUtils.isEmpty(letReason.getText())) {
			BaseFragmentUtils.scrollAndAnimate(letReason);
			return false;
		}
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_codegen_card_unblocking_unauthorized, container,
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

		// These lookups must match ids in fragment_codegen_card_unblocking_unauthorized; a missing
		// id gives null and fails on first use.
		letReason = (LabeledEditText) view.findViewById(R.id.let_reason);
		tvGuarantee = (TextView) view.findViewById(R.id.tv_guarantee);

		// init guarantee
		final String guarantee = getString(
				R.string.garantiruu_shto_karta_v_rukah_tretih_lic_ne_bila,
				getCardItem().accountCode,
				DateUtils.DDMMYYYY_FORMAT.format(new Date()));
		// The date is taken when the view is created, so a re-created view shows the date of its
		// re-creation.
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
		// Validation runs first, so an empty reason never reaches the inherited send path.
		if (!validateReason()) {
			return;
		}
		super.sendDocument();
	}

}

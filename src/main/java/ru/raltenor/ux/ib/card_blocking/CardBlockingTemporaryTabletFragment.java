/*
 * Tablet layout of the temporary card-blocking screen. The cause is typed into a LabeledEditText,
 * and the block type comes from an inline card generator widget. Views are looked up in
 * onCreateView. onViewCreated then shares this fragment's data checker with a
 * BaseFragmentDataChecker parent, shows the cause description and wires the next button to
 * sendDocument.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentDataChecker;

/**
 * CardBlockingTemporaryTabletFragment for Tablet device
 */
@DataChecker.DataCheckerContainer
public class CardBlockingTemporaryTabletFragment extends CardBlockingTemporaryFragment {

	public BlockCardGeneratorWidgetInline cardGenerator;
	@DataChecker.DataCheckerField
	public LabeledEditText causeEditText;

	public static CardBlockingTemporaryTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause blockCause) {
		CardBlockingTemporaryTabletFragment fragment = new CardBlockingTemporaryTabletFragment();
		fragment.setArguments(buildArgs(cardItem, blockCause));
		return fragment;
	}

	@Override
	public BlockType getBlockType() {
		return cardGenerator.getBlockType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_blocking_temporary_tablet, container, false);

		causeEditText = (LabeledEditText) view.findViewById(R.id.let_cause);

		cardGenerator = (BlockCardGeneratorWidgetInline) view.findViewById(R.id.cardGeneratorWidget);
		cardGenerator.setCardItem(getCardItem());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only a parent that is a BaseFragmentDataChecker receives this fragment's checker; with
		// no parent, or a parent of another type, nothing is passed on.
		if (getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
			((BaseFragmentDataChecker) getParentFragment()).setDataChecker(this.getDataChecker());
		}

		((TextView) view.findViewById(R.id.tv_causeDesc)).setText(getCardBlockCause().desc);

		view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});
	}

	@Override
	public void sendDocument() {
		try {
			// The text is trimmed first, so input of only spaces counts as empty and puts the
			// error on the field. A valid cause clears any earlier error before setCause and the
			// base submission, and exceptions are logged and swallowed.
			String conditionsCause = causeEditText.getText().trim();
			if (TextUtils.isEmpty(conditionsCause)) {
				causeEditText.setError(R.string.vvedite_prichiny_blokirivki);
			} else {
				causeEditText.setError(null);
				setCause(conditionsCause);
				super.sendDocument();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}

/*
 * Tablet variant of the broken-card form, built from inline widgets. Its cause and reissue widgets
 * are marked as data-checker fields, and the data checker is handed to a parent fragment that
 * accepts one. Submitting validates both widgets before passing their values to the base fragment.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentDataChecker;

@DataChecker.DataCheckerContainer
public class CardBlockingBrokenTabletFragment extends CardBlockingBrokenFragment {

	/**
	 * Marked for the data checker together with reissueWidgetInline; the generator widget is not.
	 */
	@DataChecker.DataCheckerField
	public CauseWidgetInline causeWidgetInline;
	@DataChecker.DataCheckerField
	public ReissueWidgetInline reissueWidgetInline;
	public BlockCardGeneratorWidgetInline blockCardGeneratorWidgetInline;

	public CardBlockingBrokenTabletFragment() {
		super();
	}

	public static CardBlockingBrokenTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
		final CardBlockingBrokenTabletFragment fragment = new CardBlockingBrokenTabletFragment();
		fragment.setArguments(buildArgs(cardItem, cardBlockCause));
		return fragment;
	}

	@Override
	public BlockType getBlockType() {
		return blockCardGeneratorWidgetInline.getBlockType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_card_blocking_broken_tablet, container, false);
		blockCardGeneratorWidgetInline = (BlockCardGeneratorWidgetInline) root.findViewById(R.id.cardGeneratorWidget);
		blockCardGeneratorWidgetInline.setCardItem(getCardItem());
		causeWidgetInline = (CauseWidgetInline) root.findViewById(R.id.causeWidget);
		reissueWidgetInline = (ReissueWidgetInline) root.findViewById(R.id.reissueWidget);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a parent that is a BaseFragmentDataChecker receives the checker; otherwise none is
		// registered.
		if(getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker) {
			((BaseFragmentDataChecker) getParentFragment()).setDataChecker(getDataChecker()); 
		}

		final TextView tv_causeDesc = (TextView) view.findViewById(R.id.tv_causeDesc);
		tv_causeDesc.setText(getCardBlockCause().desc);

		view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});
	}

	@Override
	public void sendDocument() {
		// The && stops at the first failing widget, so the reissue widget is not validated while
		// the cause widget is invalid, and nothing is sent unless both pass.
		if (causeWidgetInline.validate() && reissueWidgetInline.validate()) {
			setCauseValues(causeWidgetInline.getCauseValues());
			setReissueValues(reissueWidgetInline.getReissueValues());
			try {
				// Exceptions from building or starting the request are logged, not rethrown.
				super.sendDocument();
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}
}

/*
 * Shows the tablet form for blocking a card because of unauthorized access. onCreateView binds a
 * reissue widget, an unauthorized-transactions widget and a generator widget from the layout, and
 * gives the card item to the generator widget. onViewCreated fills in the cause text and wires the
 * next button. sendDocument validates both input widgets, copies their values through the
 * inherited setters and then runs the inherited submission. getBlockType asks the generator
 * widget, so it needs onCreateView to have run first.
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
public class CardBlockingIllegalAccessTabletFragment extends CardBlockingIllegalAccessFragment 
{
	
	
	public static CardBlockingIllegalAccessTabletFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause priorCause)
	{
		CardBlockingIllegalAccessTabletFragment fragment = new CardBlockingIllegalAccessTabletFragment();
		// The card and prior cause are packed with the inherited buildArgs. The representation
		// screen builds this fragment through this method with the cause it stored for
		// illegal_access.
		Bundle args = buildArgs(cardItem, priorCause);
		fragment.setArguments(args);
		return fragment;
	}

	@DataChecker.DataCheckerField
	public ReissueWidgetInline reissueWidget;
	@DataChecker.DataCheckerField
	public UnauthorizedTransactionsWidgetInline unauthorizedTransactionsWidget;
	/**
	 * Unlike the two widgets above, this field has no DataCheckerField annotation.
	 */
	public BlockCardGeneratorWidgetInline cardGeneratorWidget;
	
	
	@Override
	public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState)
	{
		View root = factory.inflate(R.layout.fragment_card_blocking_illegal_access_tablet, container, false);
		unauthorizedTransactionsWidget = (UnauthorizedTransactionsWidgetInline) root.findViewById(R.id.unauthorizedTransactionsWidget);
		reissueWidget = (ReissueWidgetInline) root.findViewById(R.id.reissueWidget);
		cardGeneratorWidget = (BlockCardGeneratorWidgetInline) root.findViewById(R.id.cardGeneratorWidget);

		final AccsCardItem cardItem = getCardItem();
		cardGeneratorWidget.setCardItem(cardItem);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The checker is handed on only when the parent fragment is a BaseFragmentDataChecker.
		// Under any other host nothing is registered.
		if(getParentFragment() != null && getParentFragment() instanceof BaseFragmentDataChecker)
		{
		    ((BaseFragmentDataChecker)getParentFragment()).setDataChecker(getDataChecker());
		}
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_causeDesc);
		PriorInfoCardBlockCause priorCause = getCardBlockCause();
		// The prior cause must be non-null because its desc is dereferenced here.
		tv_desc.setText(priorCause.desc);
		
		View bt_next = view.findViewById(R.id.bt_next);
	    bt_next.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				sendDocument();
			}
		});
	}

	@Override
	public BlockType getBlockType()
	{
		return cardGeneratorWidget.getBlockType();
	}

	@Override
	public void sendDocument() {
		// The || short-circuits. If the reissue widget fails validation, the transactions widget
		// is never validated and nothing is sent.
		if(!reissueWidget.validate() || !unauthorizedTransactionsWidget.validate())
			return;
		
		setReissueValues(reissueWidget.getReissueValues());
		setUnauthorizedValues(unauthorizedTransactionsWidget.getUnauthorizedValues());
		try {
			// Any exception from the inherited submission is logged and not rethrown to the click
			// listener.
			super.sendDocument();
		} catch (Exception ex) {
			Logger.e(ex);
		}
		
	}
	
}

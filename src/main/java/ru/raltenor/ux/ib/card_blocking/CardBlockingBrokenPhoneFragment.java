/*
 * Phone screen for blocking a broken card. It shows a statement with the client's name and card
 * number, the cause description, and the cause and reissue widgets. On "next" it collects the
 * widgets' values into the base fragment before submitting. The block type is read from the
 * generator widget each time the document is built.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class CardBlockingBrokenPhoneFragment extends CardBlockingBrokenFragment {
	public static final String TAG = CardBlockingBrokenPhoneFragment.class.getSimpleName();
	
	public BlockCardGeneratorWidget blockCardGeneratorWidget;
	public TextView tv_statement;
	public TextView tv_causeDesc;
	public CauseWidget causeWidget;
	public ReissueWidget reissueWidget;

	public static CardBlockingBrokenPhoneFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
		final CardBlockingBrokenPhoneFragment fragment = new CardBlockingBrokenPhoneFragment();
		fragment.setArguments(buildArgs(cardItem, cardBlockCause));
		return fragment;
	}
	
	public CardBlockingBrokenPhoneFragment() {
		super();
	}
	
	@Override
	public BlockType getBlockType() {
		// Read at document build time, so the user's current choice in the widget is used.
		return blockCardGeneratorWidget.getValues().blockType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_cardblockingbrokenphone, container, false);

		blockCardGeneratorWidget = (BlockCardGeneratorWidget) root.findViewById(R.id.cardGeneratorWidget);
		blockCardGeneratorWidget.setCardItem(getCardItem());
		tv_statement = (TextView) root.findViewById(R.id.textView_statement);
		tv_causeDesc = (TextView) root.findViewById(R.id.tv_causeDesc);
		causeWidget = (CauseWidget) root.findViewById(R.id.conditionsWidget);
		reissueWidget = (ReissueWidget) root.findViewById(R.id.reissueWidget);

		// The client info callback runs on a background thread, so the text update is posted to
		// the UI thread.
		RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>() {
			@Override
			public void callbackInBackground(Context context, final ClientInfo clientInfo) {
				final Activity activity = getActivity();
				// The fragment may have been detached while the info loaded; with no activity
				// there is no thread to post to.
				if(activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread because the fragment can be removed
						// between posting and running.
						if(isAdded() && getActivity() != null) {
							if(null != clientInfo && null != getCardItem()) {
								tv_statement.setText(getString(R.string.ya_x_proshu_zablokirovat_kartu_n_x, clientInfo.fullName, getCardItem().number));
							}
						}
					}
				});
			}
		});
		
		// Requires a cause in the arguments; its desc is shown as passed.
		tv_causeDesc.setText(getCardBlockCause().desc);
		
		root.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});
		
		return root;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void sendDocument() {
		try {
			// Reissue values are stored before the cause check, so they are set even when sending
			// stops.
			setReissueValues(reissueWidget.getReissueValues());
			final CauseValues causeValues = causeWidget.getCauseValues();
			if(causeValues == null || causeValues.isEmpty() || TextUtils.isEmpty(causeValues.conditionsCause)) {
				// Invalid cause input scrolls to and animates the cause widget; the thrown
				// exception is then caught below, so nothing is sent and the error is only logged.
				BaseFragmentUtils.scrollAndAnimate(causeWidget);
				throw new RuntimeException("causeWidget");
			}
			setCauseValues(causeValues);
			super.sendDocument();
		} catch (Exception e) {
			// Also catches failures from super.sendDocument, such as generateDoc's own cause
			// check.
			Logger.e(e);
		}
	}
}

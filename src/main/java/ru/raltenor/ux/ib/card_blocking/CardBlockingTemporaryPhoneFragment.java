/*
 * Phone layout of the temporary card-blocking screen. It inflates its own layout and passes the
 * card to a BlockCardGeneratorWidget, which later supplies the block type. It fills in the
 * statement text once client info arrives asynchronously, and it reads the cause from a
 * TemporaryCauseWidget. The next button runs sendDocument, which hands over to the base class only
 * after a non-empty cause has been stored with setCause.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * CardBlockingTemporaryFragment for Phone device
 */
public class CardBlockingTemporaryPhoneFragment extends CardBlockingTemporaryFragment {
	public static final String TAG = CardBlockingTemporaryPhoneFragment.class.getSimpleName();

	public BlockCardGeneratorWidget cardGenerator;
	public TemporaryCauseWidget causeWidget;
	public AQuery query;

	public static CardBlockingTemporaryPhoneFragment newInstance(AccsCardItem cardItem, PriorInfoCardBlockCause blockCause) {
		CardBlockingTemporaryPhoneFragment fragment = new CardBlockingTemporaryPhoneFragment();
		fragment.setArguments(buildArgs(cardItem, blockCause));
		return fragment;
	}

	@Override
	public BlockType getBlockType() {
		// Read from the generator widget on each call, so this is only valid after onCreateView
		// has assigned cardGenerator.
		return cardGenerator.getValues().blockType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cardblockingtemporaryphone, container, false);
		cardGenerator = (BlockCardGeneratorWidget) view.findViewById(R.id.cardGeneratorWidget);
		cardGenerator.setCardItem(getCardItem());

		query = BaseFragmentUtils.aq(view);
		// The callback runs in the background. It returns if the fragment is no longer attached
		// (getActivity() is null). Otherwise it posts the text update to the UI thread, formatting
		// the statement string with the client's full name and the card number.
		RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>() {
			@Override
			public void callbackInBackground(Context context, final ClientInfo result) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						query.id(R.id.textView_statement).text(R.string.ya_x_proshu_zablokirovat_kartu_n_x, result.fullName, getCardItem().number);
					}
				});
			}
		});

		causeWidget = (TemporaryCauseWidget) query.id(R.id.temporaryCauseBlockWidget).getView();
		query.id(R.id.tv_causeDesc).text(getCardBlockCause().desc);

		view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDocument();
			}
		});

		return view;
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
			// A null or empty cause stops the submission and scrolls to the cause widget with an
			// animation instead. Any exception here is logged and swallowed, so the click then has
			// no further effect.
			String conditionsCause = causeWidget.getCause();
			if (TextUtils.isEmpty(conditionsCause)) {
				BaseFragmentUtils.scrollAndAnimate(causeWidget);
			} else {
				setCause(conditionsCause);
				super.sendDocument();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}

/*
 * Shared base for the other-cause unblocking form. Subclasses build the document parameters, and
 * this class sends them for preparation and routes the prepared document to confirmation. The card
 * and cause come from arguments made by buildArgs and read in onCreate. sendDocument puts the
 * document type name and the JSON from generateDoc into a prepare request tagged TAG_PREPARE_DOC.
 * onRemoteFinished then opens confirmation (inline on tablets, as an activity on phones) or shows
 * the response's error. The three remote callbacks throw for any other tag.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public abstract class CardUnblockingOtherFragment extends BaseFragment {
	public static final String TAG = CardUnblockingOtherFragment.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_CAUSE = "extra_card_cause";
	
	public static final int TAG_PREPARE_DOC = 1;
	
	public AccsCardItem cardItem;
	public PriorInfoCardBlockCause cardCause;

	/**
	 * Created lazily by getGson and reused for every later conversion in this fragment.
	 */
	public Gson gson;

	public final DocType getDocType() {
		return DocType.IB_UNBLOCK_CARD_STATEMENT;
	}

	public AccsCardItem getCardItem() {
		return cardItem;
	}
	
	/**
	 * Returns the JSON of the document parameters. It runs inside sendDocument's try block, so any
	 * exception thrown here is logged and no request is sent.
	 */
	public abstract String generateDoc();	
	
	public final Gson getGson() {
		if (gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().setTitle(R.string.razblokirovka_karti);
		
		// A missing key leaves cardItem or cardCause null. Because buildArgs omits null values,
		// this is what a null passed to newInstance becomes.
		if (getArguments() != null) {
			if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM)) {
				cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
			}
			if (getArguments().containsKey(EXTRA_CARD_CAUSE)) {
				cardCause = (PriorInfoCardBlockCause) getArguments().getSerializable(EXTRA_CARD_CAUSE);
			}
		}
	}
	
	@Override
	public void onRemoteError(int tag, Bundle data) {
		switch (tag) {
		case TAG_PREPARE_DOC:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);			
			break;
		default:
			throw new UnsupportedOperationException("no such handler with id " + tag);
		}					
	}

	@Override
	public void onRemoteFinished(int tag, Bundle data) {
		switch (tag) {
		case TAG_PREPARE_DOC:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

			DocPrepareResponse response = (DocPrepareResponse) data.getSerializable("extra_results");
			
			// There are three outcomes: success goes on to confirmation; a failure code shows the
			// error in the form's textView_error; anything else shows the error with no target
			// view.
			if (response.isResponseCodeSuccess()) {
				// The document alone, the whole response and the cause are each turned into
				// separate JSON strings for the confirmation step, while docType is passed as the
				// enum itself.
				String docJson = getGson().toJson(response.doc);
				String paymentParamsJson = getGson().toJson(response);
				DocType docType = getDocType();
				String causeJson = getGson().toJson(cardCause);
				
				// On tablets the confirmation fragment replaces this one in place; on phones a
				// separate confirmation activity is started instead.
				if (isTablet()) {
					ConfirmationFragment fragment = ConfirmationFragment.newInstance(docJson, docType, paymentParamsJson, null, causeJson, null);
					replaceHimself(fragment, R.string.podtverjdenie);
				} else {
					ConfirmationActivity.start(getActivity(), docType, docJson, paymentParamsJson, null, causeJson, null);				
				}
			} else if (response.isResponseCodeFail()) {
				response.showError(this, null, null, (TextView) getView().findViewById(R.id.textView_error));
			} else {
				response.showError(this, null, null, null);
			}			
			break;
		default:
			throw new UnsupportedOperationException("no such handler with id " + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle data) {
		switch (tag) {
		case TAG_PREPARE_DOC:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("no such handler with id " + tag);
		}
	}
	
	public void sendDocument() {
		try {
			// The enum constant's name is lower-cased with Locale.ROOT, so the result does not
			// depend on the device language; for example, IB_UNBLOCK_CARD_STATEMENT becomes
			// ib_unblock_card_statement.
			String docName = getDocType().name().toLowerCase(Locale.ROOT);
			String docParamsJson = generateDoc();
			RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, docName, docParamsJson);
		} catch (Exception e) {
			Logger.e(e);
		}		
	}
	
	/**
	 * Null values are left out of the bundle instead of being stored, so onCreate's containsKey
	 * checks find nothing for them.
	 */
	public static Bundle buildArgs(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		Bundle args = new Bundle();
		
		if (cardItem != null) {
			args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
		}
		
		if (cardCause != null) {
			args.putSerializable(EXTRA_CARD_CAUSE, cardCause);
		}
		
		return args;		
	}
}

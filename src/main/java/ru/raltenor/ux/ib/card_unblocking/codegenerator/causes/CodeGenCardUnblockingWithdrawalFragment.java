/*
 * Shared base for the reason-entry fragments. It restores the card and block cause from arguments,
 * asks the subclass for a JSON document through generateDoc, and sends it as a prepare request of
 * type IB_UNBLOCK_DCARD_STATEMENT. Progress comes back through onRemoteRunning, onRemoteFinished
 * and onRemoteError, keyed by TAG_PREPARE_DOC, which start and stop a progress bar. On a
 * successful response, the prepared document, the whole response and the cause are serialized and
 * passed on to confirmation. On a tablet this replaces the fragment; on a phone it starts an
 * activity.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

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

public abstract class CodeGenCardUnblockingWithdrawalFragment extends BaseFragment {

	public static final String TAG = CodeGenCardUnblockingWithdrawalFragment.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	public static final String EXTRA_CARD_CAUSE = "extra_card_cause";

	/**
	 * Filled in onCreate from the arguments. They stay null when buildArgs received null, yet
	 * subclasses dereference both in generateDoc and onViewCreated.
	 */
	public AccsCardItem cardItem;

	public PriorInfoCardBlockCause cardCause;

	/**
	 * Ties the remote callbacks to the prepare request. Any other message id reaching a callback
	 * throws UnsupportedOperationException.
	 */
	public static final int TAG_PREPARE_DOC = 1;
	
	public final DocType getDocType(){
		return DocType.IB_UNBLOCK_DCARD_STATEMENT;
	}

	public abstract String generateDoc();
	
	public Gson gson;
	
	/**
	 * Creates one Gson lazily and reuses it for the callback serializations. The subclasses'
	 * generateDoc methods build their own instance instead.
	 */
	public final Gson getGson() {
		if (gson == null){
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	public AccsCardItem getCardItem() {
		return cardItem;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
	public void onRemoteError(final int messageId, final Bundle data) {
		switch (messageId) {
		case TAG_PREPARE_DOC:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;

		default:
			throw new UnsupportedOperationException("no such handler with id " + messageId);
		}
	}

	@Override
	public void onRemoteFinished(final int messageId, final Bundle data) {
		switch (messageId) {
		case TAG_PREPARE_DOC:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// The response is read from the extra_results key and dereferenced without a null
			// check, so the request service has to supply it.
			DocPrepareResponse response = (DocPrepareResponse) data
					.getSerializable("extra_results");
			if (response.isResponseCodeSuccess()) {
				String jsonDoc = getGson().toJson(response.doc);
				String strResponse = getGson().toJson(response);
				String jsonCause = getGson().toJson(cardCause);
				DocType docType = getDocType();
				// A tablet replaces this fragment in place with ConfirmationFragment, titled with
				// the podtverjdenie string. A phone starts ConfirmationActivity with the same
				// data.
				if (isTablet()) {
					replaceHimself(
							ConfirmationFragment.newInstance(
									jsonDoc, docType, strResponse,
									null, jsonCause, null), R.string.podtverjdenie);
				} else {
					ConfirmationActivity.start(getActivity(),
							docType, jsonDoc, strResponse, null, jsonCause, null);
				}
				break;
			} else if (response.isResponseCodeFail()) {
				response.showError(CodeGenCardUnblockingWithdrawalFragment.this, null, null,
						(TextView) getView().findViewById(R.id.textView_error));
				break;
			} else {
				response.showError(CodeGenCardUnblockingWithdrawalFragment.this, null, null, null);
				break;
			}

		// Every branch of TAG_PREPARE_DOC ends in break, so none of them falls through to this
		// throw.
		default:
			throw new UnsupportedOperationException("no such handler with id " + messageId);
		}
	}

	@Override
	public void onRemoteRunning(final int messageId, final Bundle data) {
		switch (messageId) {
		case TAG_PREPARE_DOC:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;

		default:
			throw new UnsupportedOperationException("no such handler with id " + messageId);
		}
	}

	/**
	 * Отправить документ
	 */
	public void sendDocument() {
		try {
			// For example, IB_UNBLOCK_DCARD_STATEMENT becomes ib_unblock_dcard_statement.
			// Locale.ROOT keeps the lowercasing independent of the device locale.
			final String docTypeCode = getDocType().name().toLowerCase(Locale.ROOT);
			final String jsonDoc = generateDoc();
			RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC,
					docTypeCode, jsonDoc);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Построить аргументы для фрагмента
	 * 
	 * @param cardItem
	 *            - Карта.
	 * @param cardCause
	 *            - Причина блокировки карты.
	 */
	public static Bundle buildArgs(final AccsCardItem cardItem, final PriorInfoCardBlockCause cardCause) {
		final Bundle result = new Bundle();
		// Null values are left out rather than stored, so the containsKey checks in onCreate leave
		// the matching field null.
		if (cardItem != null) {
			result.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
		}
		if (cardCause != null) {
			result.putSerializable(EXTRA_CARD_CAUSE, cardCause);
		}
		return result;
	}

}

/*
 * Base for the "other"-cause statement form. It reads the card and cause from its arguments. When
 * sendDocument runs, it asks the subclass's generateDoc for a JSON body and sends it for
 * preparation under TAG_PREPARE_DOC. On success it serializes the prepared document, the whole
 * response and the cause to JSON and opens confirmation: in place of itself on a tablet, as a new
 * activity on a phone. Failure codes show the response's error.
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

/**
 * фрагмент поддержки заявлений на разблокировку карты по причине "Другое"
 *
 */
public abstract class CodeGenCardUnblockingOtherFragment extends BaseFragment {

	public static final String TAG = CodeGenCardUnblockingOtherFragment.class.getSimpleName();

	/**
	 * Обязательный параметр
	 */
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	public static final String EXTRA_CARD_CAUSE = "extra_card_cause";
	/**
	 * Created lazily by getGson and reused for the three toJson calls in onRemoteFinished.
	 */
	public Gson gson;

	public final Gson getGson() {
		if (gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	public static final int TAG_PREPARE_DOC = 1;

	/**
	 * Что разблокируем
	 */
	public AccsCardItem cardItem;

	public AccsCardItem getCardItem() {
		return cardItem;
	}

	/**
	 * Stays null when no cause argument was given, because buildArgs skips null values.
	 */
	public PriorInfoCardBlockCause cardCause;

	/**
	 * Null values are left out rather than stored, so onCreate's containsKey checks skip them and
	 * the fields stay null.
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

	/**
	 * Fixed type whose lowercased enum name, ib_unblock_dcard_statement, becomes the document name
	 * in sendDocument.
	 */
	public final DocType getDocType() {
		return DocType.IB_UNBLOCK_DCARD_STATEMENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// выхватим информацию о карте и причине
			if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM)) {
				cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);
			}
			if (getArguments().containsKey(EXTRA_CARD_CAUSE)) {
				cardCause = (PriorInfoCardBlockCause) getArguments().getSerializable(EXTRA_CARD_CAUSE);
			}

		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle in) {
		switch (tag) {
			case TAG_PREPARE_DOC:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such handler with id " + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle out) {

		switch (tag) {
			case TAG_PREPARE_DOC:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				// парсим результат:
				DocPrepareResponse res = (DocPrepareResponse) out.getSerializable("extra_results");
				// Three outcomes: success opens confirmation, a fail code puts the error into
				// textView_error, and any other code shows it with no target view.
				if (res.isResponseCodeSuccess()) {
					String docJson = getGson().toJson(res.doc);
					String docRsp = getGson().toJson(res);
					DocType type = getDocType();
					// The cause goes to the confirmation screen as JSON, alongside the document
					// and the full response. The null slots are passed empty in both branches.
					String causeJson = getGson().toJson(cardCause);

					// A tablet swaps this fragment for the confirmation fragment with the
					// podtverjdenie title; a phone starts ConfirmationActivity.
					if (isTablet()) {
						replaceHimself(ConfirmationFragment.newInstance(docJson, type, docRsp,
								null, causeJson, null), R.string.podtverjdenie);
					} else {
						ConfirmationActivity.start(getActivity(), type, docJson, docRsp, null, causeJson, null);
					}
				} else if (res.isResponseCodeFail()) {
					TextView errorView = (TextView) getView().findViewById(R.id.textView_error);
					res.showError(CodeGenCardUnblockingOtherFragment.this, null, null, errorView);
				} else {
					res.showError(CodeGenCardUnblockingOtherFragment.this, null, null, null);
				}
				break;
			default:
				throw new UnsupportedOperationException("no such handler with id " + tag);
		}
	}

	/**
	 * sendDocument calls this to get the request body.
	 */
	public abstract String generateDoc();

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

	public void sendDocument() {
		try {
			// Locale.ROOT keeps the lowercasing independent of the device language:
			// IB_UNBLOCK_DCARD_STATEMENT always becomes ib_unblock_dcard_statement.
			String docName = getDocType().name().toLowerCase(Locale.ROOT);
			String body = generateDoc();
			RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, docName, body);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

}

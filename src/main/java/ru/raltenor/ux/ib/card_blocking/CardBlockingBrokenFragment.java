/*
 * Builds and submits a card-blocking document for the broken-card cause, then routes the server's
 * prepared document to a confirmation screen. Subclasses supply the block type and set the cause
 * and reissue values through the setters before sendDocument runs. generateDoc merges those values
 * with the card and cause read from the arguments into an IbCardBlock, serialized with one shared
 * Gson. The prepare request is tagged TAG_PREPARE_DOC, and the remote callbacks start and stop the
 * progress bar around it, then open ConfirmationFragment on tablets or ConfirmationActivity
 * otherwise.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public abstract class CardBlockingBrokenFragment extends BaseFragment {
	public static final String TAG = CardBlockingBrokenFragment.class.getSimpleName();
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_BLOCK_CAUSE = "extra_card_block_cause";
	
	/**
	 * Request id that ties the prepare-document call to its callbacks; every handler below throws
	 * UnsupportedOperationException for any other id.
	 */
	public static final int TAG_PREPARE_DOC = 1;
	
	/**
	 * Карта, которую надо заблокировать
	 */
	public AccsCardItem cardItem;
	
	/**
	 * Причина блокировки
	 */
	public PriorInfoCardBlockCause cardBlockCause;
	
	/**
	 * Set by a subclass before sendDocument; generateDoc refuses to build a document when it is
	 * null, empty or lacks conditionsCause.
	 */
	public CauseValues causeValues;
	
	/**
	 * Optional: when null, the document goes out without the new-card, expiry-change and office
	 * fields.
	 */
	public ReissueValues reissueValues;
	
	public Gson gson;
	
	/**
	 * Null values are left out of the bundle, so the containsKey checks in onCreate keep the
	 * matching field null.
	 */
	public static Bundle buildArgs(AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
		Bundle args = new Bundle();
		if (cardItem != null) {
			args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
		}
		if (cardBlockCause != null) {
			args.putSerializable(EXTRA_CARD_BLOCK_CAUSE, cardBlockCause);
		}
		return args;
	}
	
	/**
	 * Creates the Gson on first use and reuses it for both the outgoing document and the
	 * confirmation payloads.
	 */
	public final Gson getGson() {
		if(gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}
	
	/**
	 * Requires cardItem and cardBlockCause to be set, since their ids are read without checks.
	 */
	public final String generateDoc() {
		IbCardBlock doc = new IbCardBlock();
		doc.cardId = cardItem.id;
		doc.causeTypeId = cardBlockCause.cause.id;
		doc.blockType = getBlockType();

		if (reissueValues != null) {
			doc.needNewCard = reissueValues.needNewCard;
			doc.changeExpDate = reissueValues.changeExpDate;
			GeoPoint geoPoint = reissueValues.geoPoint;
			if (geoPoint != null) {
				doc.newCardOfficeId = geoPoint.office_id;
			}
		}

		// Checked after the reissue fields are copied, so an invalid cause aborts the whole
		// document; the subclasses' sendDocument catches and logs this exception.
		if(causeValues == null || causeValues.isEmpty() || TextUtils.isEmpty(causeValues.conditionsCause)) {
			throw new RuntimeException("causeWidget");
		}

		doc.countryCause = causeValues.countryCause;
		doc.dateCause = causeValues.dateCause;
		doc.conditionsCause = causeValues.conditionsCause;

		return getGson().toJson(doc);
	}
	
	public PriorInfoCardBlockCause getCardBlockCause() {
		return cardBlockCause;
	}
	
	public AccsCardItem getCardItem() {
		return cardItem;
	}
	
	public abstract BlockType getBlockType();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read without a null check, so the fragment expects to be created through
		// buildArgs, which always supplies a bundle.
		final Bundle args = getArguments();
		if(args.containsKey(EXTRA_ACCS_CARD_ITEM)) {
			cardItem = (AccsCardItem) args.getSerializable(EXTRA_ACCS_CARD_ITEM);
		}
		if(args.containsKey(EXTRA_CARD_BLOCK_CAUSE)) {
			cardBlockCause = (PriorInfoCardBlockCause) args.getSerializable(EXTRA_CARD_BLOCK_CAUSE);
		}
	}

	@Override
	public void onRemoteError(int id, Bundle resultData) {
		switch (id) {
			case TAG_PREPARE_DOC:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such handler with id "+id);
		}
	}

	@Override
	public void onRemoteFinished(int id, Bundle resultData) {
		switch (id) {
			case TAG_PREPARE_DOC:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				// The result arrives under the "extra_results" key as a serialized
				// DocPrepareResponse.
				final DocPrepareResponse response = (DocPrepareResponse) resultData.getSerializable("extra_results");
				if (response.isResponseCodeSuccess()) {
					// The prepared doc, the full response and the chosen cause are each passed to
					// the confirmation screen as JSON strings.
					final String preparedDoc = getGson().toJson(response.doc);
					final String responseJson = getGson().toJson(response);
					final DocType docType = DocType.IB_CARD_BLOCK;
					String causeJson = getGson().toJson(cardBlockCause);

					// On tablets the confirmation replaces this fragment in place, titled with
					// R.string.podtverjdenie; on phones it opens as a separate activity.
					if (isTablet()) {
						final Fragment confirmation = ConfirmationFragment.newInstance(preparedDoc,
								docType ,
								responseJson,
								null,
								causeJson,
								null);
						replaceHimself(confirmation, R.string.podtverjdenie);
					} else {
						ConfirmationActivity.start(getActivity(),docType, preparedDoc,responseJson, null, causeJson, null);
					}
				} else {
					// Only a failure code points showError at the inline error TextView; any other
					// non-success code passes null there.
					TextView error = null;
					if (response.isResponseCodeFail()) {
						error = (TextView) getView().findViewById(R.id.textView_error);
					}
					response.showError(this, null, null, error);
				}
				break;
			default:
				throw new UnsupportedOperationException("no such handler with id "+id);
		}
	}

	@Override
	public void onRemoteRunning(int id, Bundle resultData) {
		switch (id) {
			case TAG_PREPARE_DOC:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such handler with id "+id);
		}
	}
	
	public void sendDocument() {
		// The enum name lowercased with Locale.ROOT, so IB_CARD_BLOCK becomes "ib_card_block"
		// regardless of the device locale's case rules.
		final String doctypename = DocType.IB_CARD_BLOCK.name().toLowerCase(Locale.ROOT);
		// generateDoc may throw before the request starts, so nothing is sent when the cause
		// values are invalid.
		final String jsondoc = generateDoc();
		RemoteRequest.startPrepareDoc(getActivity(), getMessageBox(), TAG_PREPARE_DOC, doctypename, jsondoc);
	}
	
	public void setCardBlockCause(PriorInfoCardBlockCause cardBlockCause) {
		this.cardBlockCause = cardBlockCause;
	}
	
	public void setCardItem(AccsCardItem cardItem) {
		this.cardItem = cardItem;
	}
	
	public void setCauseValues(CauseValues causeValues) {
		this.causeValues = causeValues;
	}
	
	public void setReissueValues(ReissueValues reissueValues) {
		this.reissueValues = reissueValues;
	}
}

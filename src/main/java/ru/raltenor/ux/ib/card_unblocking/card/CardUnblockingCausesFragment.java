/*
 * Loads the causes that can be cited when unblocking a card and keeps them keyed by cause name so
 * subclasses can look them up. The card arrives as a serializable fragment argument and is read in
 * onCreate. onViewCreated then sends one remote request for that card's id. The three remote
 * callbacks route by tag: they drive the progress bar and fill the causes map when results arrive.
 * Any tag other than TAG_GET_CARD_UNBLOCK_CAUSES makes a callback throw.
 */
package ru.raltenor.ux.ib.card_unblocking.card;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCausesResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class CardUnblockingCausesFragment extends BaseFragment {
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	
	public static final String TAG = CardUnblockingCausesFragment.class.getSimpleName();
	
	public static final int TAG_GET_CARD_UNBLOCK_CAUSES = 1;
	
	public AccsCardItem cardItem;
	/**
	 * Keyed by cause name, so if the response lists two entries with the same name, the later one
	 * replaces the earlier. The map stays empty until the request finishes, and lookups before
	 * then return null.
	 */
	public HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause> causes = new HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause>();
	
	public final void loadCardItem() {
		// With no arguments bundle, or no card under EXTRA_ACCS_CARD_ITEM, cardItem stays null.
		if (getArguments() == null) return;
		if (getArguments().containsKey(EXTRA_ACCS_CARD_ITEM)) {
			cardItem = (AccsCardItem) getArguments().getSerializable(EXTRA_ACCS_CARD_ITEM);				
		}		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		loadCardItem();
	}
	
	@Override
	public void onRemoteError(int tag, Bundle data) {
		switch (tag) {
		case TAG_GET_CARD_UNBLOCK_CAUSES:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;

		default:
			throw new UnsupportedOperationException("no such remote handler with id=" + tag);			
		}		
	}	
	
	@Override
	public void onRemoteFinished(int tag, Bundle data) {
		switch (tag) {
		case TAG_GET_CARD_UNBLOCK_CAUSES:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// A null response leaves the map untouched; the progress bar has already been stopped
			// either way.
			PriorInfoCardBlockCausesResponse response = (PriorInfoCardBlockCausesResponse) data.getSerializable("extra_results");
			
			if (response != null) {				
				// Each entry is stored under the name of its nested cause, which is the key the
				// subclass uses when a row is tapped.
				for (PriorInfoCardBlockCause cause : response.info) {
					causes.put(cause.cause.name, cause);
				}
			}
			break;
			
		default:
			throw new UnsupportedOperationException("no such remote handler with id=" + tag);
		}		
	}
	
	@Override
	public void onRemoteRunning(int tag, Bundle data) {
		switch (tag) {
		case TAG_GET_CARD_UNBLOCK_CAUSES:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);						
			break;
			
		default:
			throw new UnsupportedOperationException("no such remote handler with id=" + tag);
		}
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CardId cardIdObject = new CardId();
		
		// onViewCreated runs after onCreate, so cardItem has already been read from the arguments
		// by this point.
		cardIdObject.cardId = cardItem.id;
		
		RemoteRequest.startGetPriorInfoCardBlockCauses(this, TAG_GET_CARD_UNBLOCK_CAUSES, cardIdObject, "ib_unblock_card_statement");
	}
}

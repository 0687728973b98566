/*
 * Reads the card from the fragment arguments and, as soon as the view exists, asks the server for
 * that card's block causes, indexing them by cause name so a subclass can look one up when the
 * user picks a reason. The single request uses TAG_GET_CARD_UNBLOCK_CAUSES. The remote callbacks
 * show the progress bar while it runs and hide it on finish or error. Any other tag throws.
 * loadCardItem runs in onCreate, which must come before onViewCreated reads cardItem.id.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator;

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

/**
 * Генератор кодов. Выбор причины блокировки.
 * фрагмент
 *
 */
public class CodeGenUnblockingCausesFragment extends BaseFragment {

	public static final String TAG = CodeGenUnblockingCausesFragment.class.getSimpleName();

	/**
	 * Argument key that newInstance in the subclass fills with a serialized AccsCardItem.
	 */
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	// Получить список причин блокировок карты
	public static final int TAG_GET_CARD_UNBLOCK_CAUSES = 1;

	/**
	 * Set from the arguments in onCreate; it stays null when there are no arguments or the key is
	 * absent.
	 */
	public AccsCardItem cardItem;

	/**
	 * Only onRemoteFinished fills this map. A lookup before the response arrives, or for a name
	 * the server did not send, returns null. Causes sharing a name overwrite each other, so the
	 * later one in response.info wins.
	 */
	public HashMap<CardBlockCause.CardBlockCauseName, PriorInfoCardBlockCause> causes = new HashMap<>();

	public final void loadCardItem() {
		if (getArguments() == null) {
			return;
		}
		// выхватим информацию о карте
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// сразу получим список всех причин разблокировки карты!
		CardId cardId = new CardId();
		cardId.cardId = cardItem.id;
		// The document name equals DocType.IB_UNBLOCK_DCARD_STATEMENT lowercased, the same name
		// the statement form sends when it prepares its document.
		RemoteRequest.startGetPriorInfoCardBlockCauses(this, TAG_GET_CARD_UNBLOCK_CAUSES, cardId, "ib_unblock_dcard_statement");
	}

	@Override
	public void onRemoteRunning(int tag, Bundle in) {
		switch (tag) {
			case TAG_GET_CARD_UNBLOCK_CAUSES:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				// An unknown tag fails fast instead of being ignored, here and in both callbacks
				// below.
				throw new UnsupportedOperationException("no such remote handler with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle out) {
		switch (tag) {
			case TAG_GET_CARD_UNBLOCK_CAUSES:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				PriorInfoCardBlockCausesResponse response = (PriorInfoCardBlockCausesResponse) out.getSerializable("extra_results");
				// A null response only hides the progress bar and leaves the map unchanged, so the
				// rows later find no cause.
				if (response != null) {
					for (PriorInfoCardBlockCause item : response.info) {
						causes.put(item.cause.name, item);
					}
				}
				break;
			default:
				throw new UnsupportedOperationException("no such remote handler with id=" + tag);
		}
	}

	@Override
	public void onRemoteError(int tag, Bundle out) {
		switch (tag) {
			case TAG_GET_CARD_UNBLOCK_CAUSES:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such remote handler with id=" + tag);
		}
	}

}

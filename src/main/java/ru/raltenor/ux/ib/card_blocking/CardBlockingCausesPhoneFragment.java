/*
 * Lets the user pick why a card is being blocked. On view creation it requests the causes
 * available for the card under the "ib_card_block" document type. When the response arrives, each
 * of four options is shown only if a matching cause came back. Tapping an option looks up its
 * cause by name and starts the screen for that cause with the card and the cause. The card comes
 * from the arguments in onCreate and the causes from the response, and both are held in fields.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCausesResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Фрагмент для выбора причины блокировки карты
 */
public class CardBlockingCausesPhoneFragment extends BaseFragment {
	public static final String TAG = CardBlockingCausesPhoneFragment.class.getSimpleName();
	
	/**
	 * Request id for the causes call; the remote handlers throw for any other id.
	 */
	public static final int TAG_GET_CARD_BLOCK_CAUSES = 1;
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	public AccsCardItem cardItem;

	/**
	 * Null until the causes response arrives with info.
	 */
	public List<PriorInfoCardBlockCause> causes;
	public AQuery aq;
	
	/**
	 * Option names and cause names differ: lost maps to stolen, damaged to broken, unauthorized to
	 * illegal_access, temporarily to temporary.
	 */
	public static void onLostClicked(CardBlockingCausesPhoneFragment fragment) {
		fragment.openStolen();
	}
	
	public static void onDamagedClicked(CardBlockingCausesPhoneFragment fragment) {
		fragment.openBroken();
	}
	
	public static void onUnauthorizedClicked(CardBlockingCausesPhoneFragment fragment) {
		fragment.openIllegalAccess();
	}
	
	public static void onTemporarilyClicked(CardBlockingCausesPhoneFragment fragment) {
		fragment.openTemporary();
	}
	
	public static CardBlockingCausesPhoneFragment newInstance(AccsCardItem cardItem) {
		final CardBlockingCausesPhoneFragment fragment = new CardBlockingCausesPhoneFragment();
		final Bundle args = new Bundle();
		if(cardItem != null) {
			args.putSerializable(EXTRA_ACCS_CARD_ITEM, cardItem);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Linear search returning the first cause whose name matches, or null when none does; it reads
	 * causes, so it is meant for use after the response has filled it.
	 */
	public final PriorInfoCardBlockCause findCause(CardBlockCause.CardBlockCauseName name) {
		for (PriorInfoCardBlockCause cause : causes) {
			if(cause.cause.name.equals(name)) {
				return cause;
			}
		}
		return null;
	}
	
	/**
	 * findCause may return null, and that null is passed on to the started activity as is.
	 */
	public final void openBroken() {
		final PriorInfoCardBlockCause cause = findCause(CardBlockCause.CardBlockCauseName.broken);
		CardBlockingBrokenActivity.start(getActivity(), cardItem, cause);
		
	}

	public final void openStolen() {
		final PriorInfoCardBlockCause cause = findCause(CardBlockCause.CardBlockCauseName.stolen);
		CardBlockingStolenActivity.start(getActivity(), cardItem, cause);
	}

	public final void openTemporary() {
		final PriorInfoCardBlockCause cause = findCause(CardBlockCause.CardBlockCauseName.temporary);
		CardBlockingTemporaryActivity.start(getActivity(), cardItem, cause);
	}

	public final void openIllegalAccess() {
		final PriorInfoCardBlockCause cause = findCause(CardBlockCause.CardBlockCauseName.illegal_access);
		CardBlockingIllegalAccessActivity.start(getActivity(), cardItem, cause);
	}

	/**
	 * Missing arguments or a missing card key leave cardItem unchanged.
	 */
	public final void readArguments() {
		if(getArguments() == null) {
			return;
		}
	
		Bundle args = getArguments();
		if(args.containsKey(EXTRA_ACCS_CARD_ITEM)) {
			cardItem = (AccsCardItem) args.getSerializable(EXTRA_ACCS_CARD_ITEM);
		}
	}
	
	public final void updateCauseVisibility() {
		// All four options are hidden first, so an option stays visible only if the latest
		// response lists its cause.
		aq.id(R.id.ll_lost).gone();
		aq.id(R.id.ll_damaged).gone();
		aq.id(R.id.ll_unauthorized).gone();
		aq.id(R.id.ll_temporarily).gone();
		// A response without info leaves causes null, and all options then stay hidden.
		if (causes == null) {
			return;
		}
		// Duplicate causes just show the same option again; names outside the four cases are
		// ignored.
		for (final PriorInfoCardBlockCause cause : causes) {
			switch (cause.cause.name) {
				case broken:
					aq.id(R.id.ll_damaged).visible();
					break;
				case stolen:
					aq.id(R.id.ll_lost).visible();
					break;
				case temporary:
					aq.id(R.id.ll_temporarily).visible();
					break;
				case illegal_access:
					aq.id(R.id.ll_unauthorized).visible();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_cardblockingcauses, container, false);
		
		aq = BaseFragmentUtils.aq(root);
		
		aq.id(R.id.ll_lost).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardBlockingCausesPhoneFragment.onLostClicked(CardBlockingCausesPhoneFragment.this);
			}
		});
		aq.id(R.id.ll_damaged).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardBlockingCausesPhoneFragment.onDamagedClicked(CardBlockingCausesPhoneFragment.this);
			}
		});
		aq.id(R.id.ll_unauthorized).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardBlockingCausesPhoneFragment.onUnauthorizedClicked(CardBlockingCausesPhoneFragment.this);
			}
		});
		aq.id(R.id.ll_temporarily).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardBlockingCausesPhoneFragment.onTemporarilyClicked(CardBlockingCausesPhoneFragment.this);
			}
		});
		
	
		// The request uses cardItem.id, so the card must have come through the arguments; the
		// request is sent each time the view is created.
		CardId cardId = new CardId();
		cardId.cardId = cardItem.id;
		RemoteRequest.startGetPriorInfoCardBlockCauses(this, TAG_GET_CARD_BLOCK_CAUSES, cardId, "ib_card_block");
		
		
		
		return root;
	}

	@Override
	public void onRemoteError(int id, Bundle resultData) {
		switch (id) {
			case TAG_GET_CARD_BLOCK_CAUSES:
				// On error the options keep whatever visibility they had, since
				// updateCauseVisibility is not called.
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such remote handler with id="+id);
		}

	}

	@Override
	public void onRemoteFinished(int id, Bundle resultData) {
		switch (id) {
			case TAG_GET_CARD_BLOCK_CAUSES:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				final PriorInfoCardBlockCausesResponse response = (PriorInfoCardBlockCausesResponse) resultData
						.getSerializable("extra_results");
				// A null response keeps the previous causes, and visibility is still recalculated
				// from them.
				if (response != null) {
					causes = response.info;
				}
				updateCauseVisibility();
				break;
			default:
				throw new UnsupportedOperationException("no such remote handler with id="+id);
		}
	}

	@Override
	public void onRemoteRunning(int id, Bundle resultData) {
		switch (id) {
			case TAG_GET_CARD_BLOCK_CAUSES:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
			default:
				throw new UnsupportedOperationException("no such remote handler with id="+id);
		}

	}
}

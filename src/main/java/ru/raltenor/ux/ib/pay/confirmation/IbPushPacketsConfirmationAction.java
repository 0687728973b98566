/*
 * Confirms a change to push-notification packets. completeForm parses the document from
 * responseJson and the full packet list from requestType. It then shows which account, card or
 * client the change applies to, and one row per packet with a check or remove icon. Account rows
 * take precedence over card rows, and card rows over client rows, so only the first non-empty
 * group is shown. Packet names come from matching each row's packId against notificationList. On
 * success tablets return to push settings and other devices finish the activity.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PushPacket;
import ru.raltenor.io.resp.PushPacketDoc;
import ru.raltenor.io.resp.PushPacketDocItem;
import ru.raltenor.io.resp.PushPacketsResponse;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.settings.PushSettingsFragment;

public class IbPushPacketsConfirmationAction extends DefaultConfirmationAction {
	
	public IbPushPacketsConfirmationAction(BaseFragment bf, AQuery aq) {
        super(bf, aq);
	}

	/**
	 * The LinkedHashSet judges duplicates by PushPacketDocItem's equals and hashCode, and it keeps
	 * the first occurrence of each item in its original place.
	 */
	public final void addPacketRows(ViewGroup container,
			Collection<PushPacketDocItem> packetRows,
			Collection<PushPacket> allItems) {
		// убираем дубликаты
		LinkedHashSet<PushPacketDocItem> set = new LinkedHashSet<PushPacketDocItem>();
		set.addAll(packetRows);

		LayoutInflater inflater = LayoutInflater.from(container.getContext());

		for (PushPacketDocItem item : set) {
			View v = inflater.inflate(R.layout.list_pushpacket_confirm, container, false);
			TextView title = (TextView) v.findViewById(R.id.tvName);
			title.setText(findPacketDescription(item.packId, allItems));
			
			ImageView iv = (ImageView) v.findViewById(R.id.image);
			iv.setImageResource(item.enabled ? R.drawable.ic_check_black_24dp : R.drawable.ic_remove_black_24dp);

			container.addView(v);
		}
	}

	/**
	 * Linear scan that returns the first packet with the same id. It returns null when none
	 * matches, and the row title then gets null text.
	 */
	public final String findPacketDescription(int packId, Collection<PushPacket> allItems) {
		for (PushPacket packet : allItems) {
			if (packId == packet.id)
				return packet.description;
		}
		return null;
	}

	@Override
	public void completeForm(String responseJson, DocPrepareResponse resp, String requestType) {
		PushPacketDoc prepare = getGson().fromJson(responseJson, PushPacketDoc.class);
		// requestType must hold JSON for PushPacketsResponse here; its notificationList supplies
		// the packet descriptions.
		PushPacketsResponse pushResp = getGson().fromJson(requestType, PushPacketsResponse.class);

		LinearLayout ll = (LinearLayout) aq.find(R.id.linearMain).getView();
		TextView headerTv = aq.find(R.id.textView_firstBlockHeader).getTextView();
		LinearLayout firstLayout = (LinearLayout) aq.find(R.id.linear1).getView();
		LinearLayout pacetsRows = (LinearLayout) aq.find(R.id.linear3).getView();
		pacetsRows.setVisibility(View.VISIBLE);

		aq.find(R.id.textView_ll3Header).text(R.string.sobitiya);

		if (prepare.accountRows != null && prepare.accountRows.size() > 0) {
			headerTv.setText(firstLayout.getResources().getString(
					R.string.schet));
			addAccountWidget(prepare.accountRows, firstLayout);
			addPacketRows(pacetsRows, prepare.accountRows, pushResp.notificationList);
		}
		else if (prepare.cardRows != null && prepare.cardRows.size() > 0) {
			headerTv.setText(firstLayout.getResources().getString(
					R.string.karta));
			addCardRow(prepare.cardRows, firstLayout);
			addPacketRows(pacetsRows, prepare.cardRows, pushResp.notificationList);
		}
		else {
			// With neither accounts nor cards present, linearMain and the first header are hidden
			// and only the clientRows packets are listed.
			ll.setVisibility(View.GONE);
			headerTv.setVisibility(View.GONE);
			addPacketRows(pacetsRows, prepare.clientRows, pushResp.notificationList);
		}

	}

	public final void addAccountWidget(List<PushPacketDocItem> accountRows, ViewGroup container) {
		container.setVisibility(View.VISIBLE);

		AccountChooseWidget account = new AccountChooseWidget(
				container.getContext());
		account.setCanSelectAllAccounts(true);
		account.setEnabled(false);
		account.setShowArrow(false);
		account.setShowBottomDelimiter(false);
		account.setShowTopDelimiter(false);

		// уникальные счета
		Set<String> accClfSet = new HashSet<String>();
		// Example: rows with accClf values A, A, B collapse to a set of size 2, so the widget is
		// given a null account instead of a single one.
		for (PushPacketDocItem item : accountRows) {
			accClfSet.add(item.accClf);
		}
		if (accClfSet.size() == 1) {
			// если счет один, то покажем его, иначе покажем что выбраны все
			account.setAccClf(accClfSet.iterator().next());
		} else {
			AccsAccItem preparedAcc = null;
			account.setAccount(preparedAcc);
		}

		container.addView(account);
	}

	public final void addCardRow(List<PushPacketDocItem> cardRows, ViewGroup container) {
		container.setVisibility(View.VISIBLE);

		// check one ID
		Set<String> cardIds = new HashSet<String>();
		for (PushPacketDocItem item : cardRows) {
			cardIds.add(item.cardId);
		}
		if (cardIds.size() == 1) {
			final View row = LayoutInflater.from(container.getContext()).inflate(R.layout.row_account_card,
							container, false);
			row.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
			final Bundle b = new Bundle();
			b.putString("cardId", cardIds.iterator().next());
			// Loader id 0 is restarted on each call, so a newer card request replaces an older
			// one. The row is added to the container at once and filled when the cursor arrives.
			// It stays unfilled if no card matches.
			getLoaderManager().restartLoader(0, b, new LoaderManager.LoaderCallbacks<Cursor>() {
						@Override
						public Loader<Cursor> onCreateLoader(int id, Bundle args) {
							final String cardId = args.getString("cardId");
							// Selects the card whose card_id equals the single id passed in the
							// bundle.
							return new CursorLoader(getActivity(),
									RaltenorContract.Card.URI_CONTENT, null, "card_id = ?",
									new String[] { cardId }, null);
						}

						@Override
						public void onLoadFinished(Loader<Cursor> loader,
								Cursor cursor) {
							if (isCursorNotEmpty(cursor)) {
								AccsCardItem card = ParserUtils.mapCursor(
										cursor, AccsCardItem.class);
								AccountDetailsFragment
										.fillCardViewFromAccsCardItem(row, card);
							}
						}

						@Override
						public void onLoaderReset(Loader<Cursor> loader) {

						}
					});
			container.addView(row);
		} else {
			// Several distinct card ids show a bold R.string.vibrani_vse_karti label, padded
			// equally on all four sides, instead of a card row.
			TextView tv = new TextView(container.getContext());
			tv.setText(R.string.vibrani_vse_karti);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, container.getResources().getDimensionPixelSize(R.dimen.text_medium));
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

			int paddingLeftRight = container.getResources().getDimensionPixelOffset(R.dimen.padding_large);
			tv.setPadding(paddingLeftRight, paddingLeftRight, paddingLeftRight, paddingLeftRight);
			container.addView(tv);
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse resp, String responseJson) {
		// Tablets swap this screen for a new PushSettingsFragment; other devices finish the
		// hosting activity. Neither resp nor responseJson is read.
		return (dialog, which) -> {
			dialog.dismiss();
			if (isTablet()) {
				PushSettingsFragment f = PushSettingsFragment.newInstance();
				removeHimself();
				replaceHimself(f, R.string.push_uvedomleniya);
			} else {
				finishFragmentActivity();
			}
		};
	}
}

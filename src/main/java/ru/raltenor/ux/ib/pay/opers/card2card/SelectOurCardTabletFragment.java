/*
 * Lists the user's own cards in a tablet layout and passes the chosen card, or all of them,
 * onward. Each resume restarts the accounts loader; once accounts arrive they are indexed by code,
 * and then either the cards loader restarts directly or push card ids are fetched remotely first,
 * and that fetch's completion restarts the cards loader filtered by those ids. The cards result
 * feeds both the adapter and the cards list used by the select-all footer. A selection either
 * starts the activity named in the params for a result, or stores the cards' JSON under the widget
 * id in a task and then fires the callback.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardStatus;
import ru.raltenor.io.resp.PushCardsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Выбор из своих карт
 */
public class SelectOurCardTabletFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final int LOADER_CARDS = 1;
	public static final int LOADER_ACCOUNTS = 2;

	/**
	 * Keyed by account code; stays null until the accounts loader returns at least one row, and
	 * the adapter reads it to show a balance above an account's first card.
	 */
	public Map<String, AccsAccItem> accountsByCode;
	public static final int TAG_PUSH_CARDS = 0;
	/**
	 * Card ids from the latest push-cards response, kept as strings because they become selection
	 * args for the card_id IN clause; cleared on every finished response, so a failed response
	 * leaves it empty.
	 */
	public final Collection<String> pushCardIds = new ArrayList<String>();
	/**
	 * Mirror of the rows of the latest cards cursor, rebuilt on each load and handed whole to
	 * finishWithCards by the select-all footer.
	 */
	public final ArrayList<AccsCardItem> cards = new ArrayList<AccsCardItem>();
	public SelectCardParams params;
	public AQuery query;

	public ListView listView;
	public SimpleCursorAdapter adapter;
	public View footerView;
	public OnCardSelectedCallback callback;
	public static final String EXTRA_PARAMS = "extra_params";
	public static final String EXTRA_CALLBACK = "extra_callback";

	/**
	 * Params travel as Gson JSON in the arguments. The callback is wrapped in a ResultReceiver so
	 * it fits in the Bundle as a Parcelable; the no-argument Handler binds to the calling thread's
	 * looper, so onCardSelected runs there. The result code and data are ignored.
	 */
	public static SelectOurCardTabletFragment newInstance(final SelectCardParams params, final OnCardSelectedCallback cardCallback) {
		final SelectOurCardTabletFragment fragment = new SelectOurCardTabletFragment();
		final Bundle bundle = new Bundle();
		bundle.putString(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
		if (cardCallback != null) {
			bundle.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
				@Override
				public void onReceiveResult(int resultCode, Bundle resultData) {
					if (cardCallback != null) {
						cardCallback.onCardSelected();
					}
				}
			});
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * List positions count header views, so the header count is subtracted to get the cursor row;
	 * with one header, position 3 reads row 2. The single card is passed on as a one-element list.
	 */
	public final void selectCardAt(final Cursor cursor, final int position) {
		cursor.moveToPosition(position - listView.getHeaderViewsCount());
		final AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);
		final ArrayList<AccsCardItem> list = new ArrayList<AccsCardItem>();
		list.add(card);
		finishWithCards(list);
	}

	/**
	 * Footer with a button that selects every loaded card; onCreateView adds it only when params
	 * allow selecting all.
	 */
	public final View createFooterView(final LayoutInflater inflater, final ViewGroup parent) {
		final View allView = inflater.inflate(R.layout.list_cards_all, parent, false);
		allView.findViewById(R.id.btGreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				selectAllCards();
			}
		});
		return allView;

	}

	/**
	 * If a target activity is named, its class is resolved by name, and an unknown name is only
	 * logged. The cards go in as the "EXTRA_CARDS" extra, and the activity, not this fragment,
	 * receives the result under the request code from params.
	 */
	public final void finishWithCards(final ArrayList<AccsCardItem> cards) {
		if (params.targetActivityName != null) {
			try {
				final Intent pin = new Intent(getActivity(), Class.forName(params.targetActivityName));
				if (cards != null) {
					pin.putExtra("EXTRA_CARDS", cards);
				}
				getActivity().startActivityForResult(pin, params.targetActivityRequestCode);
			} catch (ClassNotFoundException e) {
				Logger.e(e);
			}

		} else {
			// JSON is built before the task starts; a null list stores null. Inside the task,
			// params is the varargs (activity, widget id as string, JSON) and shadows the field;
			// the callback fires only after both values are written.
			final Gson gson = ParserUtils.newGson();
			final String cardJson = cards != null ? gson.toJson(cards) : null;
			TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
				@Override
				public void run(Object... params) {
					final Activity activity = (Activity) params[0];
					RaltenorContract.AdditionData.putString(activity, (String)params[1], (String)params[2]);
					RaltenorContract.AdditionData.putString(activity, "card_2_card_account_selected", Boolean.TRUE.toString());
					if (callback != null) {
						callback.onCardSelected();
					}
				}
			}, getActivity(), String.valueOf(params.widgetId), cardJson);
		}
	}

	public final void selectAllCards() {
		finishWithCards(cards);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Gson gson = ParserUtils.newGson();
		// Must run before onCreateView and the loaders, since both dereference params.
		params = gson.fromJson(getArguments().getString(EXTRA_PARAMS), SelectCardParams.class);
		// With a receiver in the arguments, the callback forwards to the ResultReceiver built in
		// newInstance; otherwise it is a no-op, so callers never need a null check.
		if (getArguments().containsKey(EXTRA_CALLBACK)) {
			callback = new OnCardSelectedCallback() {
				ResultReceiver receiver = getArguments().getParcelable(EXTRA_CALLBACK);
				@Override
				public void onCardSelected() {
					receiver.send(0, Bundle.EMPTY);
				}
			};
		} else {
			callback = new OnCardSelectedCallback() {
				@Override
				public void onCardSelected() {

				}
			};
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_CARDS:
			// The caller's clause is ANDed first, then the active test (or DENY_DEBIT status), the
			// not-expired test and the optional card_id list. Placeholders must match the order of
			// args3, e.g. no caller clause, no deny-debit, two push ids: "is_active = ? AND
			// is_expired = ? AND card_id in (?, ?)" with [TRUE, FALSE, id1, id2].
			String selection = params.selection != null ? params.selection + " AND " : "";
			selection += params.includeDenyDebit ? "(" + "is_active" + " = ? OR " + "status_code"
					+ " = ? )" : "is_active" + " = ?";
			selection += " AND " + "is_expired" + " = ?";
			if (params.filterPushCards) {
				final String[] placeHolders = new String[pushCardIds.size()];
				Arrays.fill(placeHolders, "?");
				selection += " AND " + "card_id" + " in (" + TextUtils.join(", ", placeHolders) + ")";
			}
			final List<String> args3 = new ArrayList<String>();
			if (params.selectionArgs != null && params.selectionArgs.length > 0) {
				args3.addAll(Arrays.asList(params.selectionArgs));
			}
			if (params.includeDenyDebit) {
				args3.add(RaltenorContract.BaseEntity.TRUE_VALUE);
				args3.add(Integer.toString(CardStatus.DENY_DEBIT.getStatusCode()));
			} else {
				args3.add(RaltenorContract.BaseEntity.TRUE_VALUE);
			}
			args3.add(RaltenorContract.BaseEntity.FALSE_VALUE);
			if (params.filterPushCards) {
				args3.addAll(pushCardIds);
			}
			return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, selection, args3.toArray(new String[args3.size()]), null);
		case LOADER_ACCOUNTS:
			// Accounts whose type is 0, 2 or 4, passed as string args to match the three
			// placeholders.
			final List<String> args2 = new ArrayList<String>();
			args2.add(String.valueOf(0));
			args2.add(String.valueOf(2));
			args2.add(String.valueOf(4));
			return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, " ( " + "type" + " =? " + " OR "
					+ "type" + " =? " + " OR " + "type" + " =? " + " ) ",
					args2.toArray(new String[args2.size()]), null);
		default:
			throw new UnsupportedOperationException("no such loader with id=" + id);

		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_selectourcard, container, false);
		query = BaseFragmentUtils.aq(rootView);
		// Pull-to-refresh is wired only when filtering by push cards; onRefreshStarted then
		// refetches the ids rather than only requerying.
		listView = query.id(R.id.listView).getListView();
		if (params.filterPushCards) {
			setRefreshTarget(listView);
		}
		adapter = new CardAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCardAt(adapter.getCursor(), position);

			}
		});
		if (params.canSelectAllCards) {
			footerView = createFooterView(inflater, listView);
			// Added as not selectable, so taps on it never reach onItemClick; its visibility is
			// toggled by the load callbacks.
			listView.addFooterView(footerView, null, false);
		}
		return rootView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A reset shows the loading label again and hides select-all until a non-empty card load
		// shows it.
		switch (loader.getId()) {
		case LOADER_CARDS:
			query.id(R.id.tv_loadingCards).visible();
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
			break;
		case LOADER_ACCOUNTS:
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}

	}

	@Override
	public void onRefreshStarted() {
		// Same branch as after the accounts load: push filtering needs fresh ids before the cards
		// query.
		if (params.filterPushCards) {
			RemoteRequest.startGetPushCards(this, TAG_PUSH_CARDS);
		} else {
			getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, SelectOurCardTabletFragment.this);
		}
	}

	@Override
	public void onRemoteError(int tag, Bundle results) {
		switch (tag) {
		case TAG_PUSH_CARDS:
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle results) {
		switch (tag) {
		case TAG_PUSH_CARDS:
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			// Cleared before parsing, so on a failed response the error is shown and the cards
			// loader still restarts with no push ids.
			pushCardIds.clear();
			final PushCardsResponse cardsResponse = (PushCardsResponse) results.getSerializable("extra_results");
			if (cardsResponse != null && cardsResponse.isResponseCodeSuccess()) {
				if (cardsResponse.cardList != null) {
					for (AccsCardItem card : cardsResponse.cardList) {
						pushCardIds.add(String.valueOf(card.id));
					}

				}
			} else if (cardsResponse != null) {
				cardsResponse.showError(SelectOurCardTabletFragment.this, null, null, null);
			}
			getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, SelectOurCardTabletFragment.this);
			break;
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle results) {
		switch (tag) {
		case TAG_PUSH_CARDS:
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// После небольшой задержки в фоне перезапускаем загрузку счетов в UI-потоке
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... params) {
				try {
					TimeUnit.MILLISECONDS.sleep(10);
				} catch (Exception ignored) {

				}
				final Activity activity = (Activity)params[0];
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isAttached()) {
							getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, SelectOurCardTabletFragment.this);
						}
					}
				});

			}
		}, getActivity());

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADER_ACCOUNTS:
			// An empty accounts cursor builds no map and starts neither the push request nor the
			// cards loader, so the loading label stays visible.
			if (cursor.moveToFirst()) {
				accountsByCode = new HashMap<String, AccsAccItem>(cursor.getCount());
				do {
					final AccsAccItem account = ParserUtils.mapCursor(cursor, AccsAccItem.class);
					if (account != null) {
						accountsByCode.put(account.code, account);
					}
				} while (cursor.moveToNext());
				if (params.filterPushCards) {
					RemoteRequest.startGetPushCards(this, TAG_PUSH_CARDS);
				} else {
					getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, SelectOurCardTabletFragment.this);
				}
			}
			break;
		case LOADER_CARDS:
			// The cards list is filled from the same cursor the adapter gets, so select-all sends
			// exactly the rows on screen.
			cards.clear();
			if (cursor.moveToFirst()) {
				query.id(R.id.listView).visible();
				query.id(R.id.textView_noCard).gone();
				do {
					final AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);
					cards.add(card);
				} while (cursor.moveToNext());
				// The cursor is swapped in only when it has rows; an empty result hides the list
				// and shows the no-card text instead.
				adapter.swapCursor(cursor);
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
			} else {
				query.id(R.id.listView).gone();
				query.id(R.id.textView_noCard).visible();
			}
			query.id(R.id.tv_loadingCards).gone();
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	public static interface OnCardSelectedCallback {
		void onCardSelected();
	}

	/**
	 * The superclass gets empty column and view arrays, so it binds nothing itself; every row is
	 * built in getView.
	 */
	public class CardAdapter extends SimpleCursorAdapter {
		public List<ParserUtils.FieldsFromClass> fieldsCache;

		public CardAdapter() {

			super(getActivity(), R.layout.list_selectourcard_item, null, new String[0], new int[0], SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		public final AccsAccItem getAccountFor(final AccsCardItem card) {
			if (accountsByCode != null && accountsByCode.containsKey(card.accountCode)) {
				return accountsByCode.get(card.accountCode);
			}
			return null;
		}

		/**
		 * Field mapping is computed once from the first cursor seen and reused on later cursors.
		 */
		public final List<ParserUtils.FieldsFromClass> getFieldsList() {
			if (fieldsCache == null) {
				fieldsCache = ParserUtils.getFieldsFromClass(getCursor(), AccsCardItem.class);
			}
			return fieldsCache;
		}

		/**
		 * Peeks at the next row's account_number and then moves back to the current row.
		 */
		public final boolean isLastOfAccount(final AccsCardItem card) {
			if (!getCursor().moveToNext()) {
				return true;
			} else {
				final String accountNumber = ParserUtils.getColumnStr(getCursor(), "account_number");
				getCursor().moveToPrevious();
				return accountNumber.equals(card.accountCode);

			}
		}

		/**
		 * Peeks at the previous row. On row 0 the failed move leaves the cursor at -1, and
		 * moveToNext returns it to 0. For accounts A, A, B, row 2 sees A, which is not B, so it
		 * starts a group.
		 */
		public final boolean isFirstOfAccount(final AccsCardItem card) {
			if (!getCursor().moveToPrevious()) {
				getCursor().moveToNext();
				return true;
			} else {
				final String accountNumber = ParserUtils.getColumnStr(getCursor(), "account_number");
				getCursor().moveToNext();
				return !accountNumber.equals(card.accountCode);

			}
		}

		/**
		 * Maps the raw code through CardStatus, so a code with no ACTIVE mapping counts as not
		 * active.
		 */
		public final boolean isActiveStatus(final Integer statusCode) {
			return CardStatus.ACTIVE.equals(CardStatus.fromStatusCode(statusCode));
		}

		public final void bindBalance(final AccsAccItem acc, final TextView text) {
			if (acc == null || text == null) {
				return;
			}
			// Shows the account's otb, formatted by AmountUtils, followed by its currency code.
			text.setText(AmountUtils.cleanNumberString(getActivity(), acc.otb) + " " + acc.currency);
			text.setVisibility(View.VISIBLE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cursor is moved by list position minus headers before mapping. Cards flagged
			// accAccountable get an empty placeholder view, and a fresh row view is inflated on
			// every call instead of reusing convertView.
			getCursor().moveToPosition(position - listView.getHeaderViewsCount());
			final AccsCardItem card = ParserUtils.mapCursor(getCursor(), AccsCardItem.class);
			if (card.accAccountable) {
				View empty = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, parent, false);
				return empty;
			}
			View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_selectourcard_item, parent, false);
			if (new Integer(position).equals(rootView.getTag())) {
				return rootView;
			}
			rootView.setTag(position);
			final com.androidquery.AQuery query = BaseFragmentUtils.aq(rootView);
			ParserUtils.mapCursorByFieldsList(getCursor(), AccsCardItem.class, getFieldsList());
			final CardImageView cardImageView = (CardImageView) rootView.findViewById(R.id.iv_card);
			final int photoSize = (int)getResources().getDimension(R.dimen.card_icon_width_in_acclist);
			query.id(R.id.iv_card).image(card.getPhotoUrl(), true, true, photoSize, 0);
			cardImageView.setCard(card);
			query.id(R.id.tv_cardNum).text(card.number);
			// Supplementary cards show the name and expiry date in italics.
			final Typeface cardNameFont = card.supplementary ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;
			query.id(R.id.tv_cardName).text(card.embossedName).typeface(cardNameFont);
			final Typeface expireDateFont = card.supplementary ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;
			query.id(R.id.tv_cardExpireDate).text(card.dateOfExpire).typeface(expireDateFont);
			// The status line is shown only for cards whose status is not ACTIVE, and it uses the
			// server's description.
			if (!isActiveStatus(card.statusCode)) {
				query.id(R.id.tv_cardStatus).visible().text(card.statusDesc);
			}
			// The group header with account code and balance appears on the first card of each
			// account; this relies on one account's rows being adjacent in the cursor.
			if (isFirstOfAccount(card)) {
				query.id(R.id.ll_top).visible();
				query.id(R.id.tv_date).text(card.accountCode);
				bindBalance(getAccountFor(card), query.id(R.id.tv_cardAccountBalance).getTextView());
			} else {
				query.id(R.id.ll_top).gone();
			}
			// The bottom delimiter is hidden after the last card of an account group and at or
			// past the end of the cursor.
			if (isLastOfAccount(card) || position >= getCursor().getCount()) {
				query.id(R.id.hp_cardDelimiterBottom).gone();
			} else {
				query.id(R.id.hp_cardDelimiterBottom).visible();
			}
			return rootView;
		}
	}
}

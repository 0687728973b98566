/*
 * Shows the user's cards from the local card provider so that one card, or optionally every listed
 * card, can be picked and handed back to the caller. Settings arrive as Gson JSON in the arguments
 * and are parsed in onCreate. loadCards then either restarts the cursor loader directly or, in
 * push-card mode, first runs a remote request whose returned ids narrow the query before the
 * loader is restarted. onLoadFinished copies every row into allCards and swaps the cursor into a
 * per-card adapter on phones or a grouped grid adapter on tablets. A pick goes through
 * returnCards, which either launches a target activity or stores the cards as JSON under the
 * widget id.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardStatus;
import ru.raltenor.io.resp.PushCardsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.ui.FixedGridLayout;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Build instances with newInstance: onCreate reads EXTRA_PARAMS from the arguments with no null
 * check, so a fragment created without them fails there.
 */
public class SelectOurCardFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key whose value is the SelectCardParams serialized to JSON by newInstance and
     * parsed back in onCreate.
     */
    public static final String EXTRA_PARAMS = "extra_params";
    /**
     * The only loader id this fragment handles; the loader callbacks throw
     * UnsupportedOperationException for any other id.
     */
    public static final int LOADER_CARDS = 1;
    /**
     * Tag of the push-card remote request, matched in onRemoteRunning, onRemoteFinished and
     * onRemoteError.
     */
    public static final int TAG_PUSH_CARDS = 0;
    /**
     * Card ids from the last push-card response, as strings. onCreateLoader emits one "?" per
     * entry in the card_id IN clause and appends the entries in the same order, so the
     * placeholders and arguments stay aligned.
     */
    private final Collection<String> pushCardIds = new ArrayList<>();
    /**
     * Every row of the last non-empty load, mapped to items. It is cleared and refilled in
     * onLoadFinished and handed back whole by the select-all footer.
     */
    private final ArrayList<AccsCardItem> allCards = new ArrayList<>();
    private ListView listView;
    private AQuery query;
    private SimpleCursorAdapter adapter;
    private SelectCardParams params;
    /**
     * Stays null unless params.canSelectAllCards is set. It is hidden while push cards load or the
     * loader resets, and shown again only when a load returns rows.
     */
    private View footerView;

    /**
     * @param params {@link SelectCardParams}
     */
    public static SelectOurCardFragment newInstance(SelectCardParams params) {
        SelectOurCardFragment fragment = new SelectOurCardFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
        fragment.setArguments(args);
        return fragment;
    }

    private void pickCard(Cursor cursor, int position) {
        // List positions include header views, so the header count is subtracted to reach the
        // cursor row. With one header, a tap at position 1 reads row 0.
        cursor.moveToPosition(position - listView.getHeaderViewsCount());
        AccsCardItem pickedCard = ParserUtils.mapCursor(cursor, AccsCardItem.class);
        ArrayList<AccsCardItem> list = new ArrayList<>();
        list.add(pickedCard);
        returnCards(list);
    }


    /**
     * The footer's button returns allCards. Tapping the rest of the footer does nothing, because
     * it is added as non-selectable.
     */
    private View createFooterView(LayoutInflater inflater, ViewGroup parent) {
        View footerView = inflater.inflate(R.layout.list_cards_all, parent, false);
        footerView.findViewById(R.id.btGreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnAllCards();
            }
        });
        return footerView;
    }

    /**
     * Fills one card cell of the tablet grid. The cell gets its own click listener because one
     * list row holds several cards there.
     */
    private void bindCardView(View view, final AccsCardItem item, final Cursor cursor, final int position) {
        final AQuery query = BaseFragmentUtils.aq(view);

        query.id(R.id.iv_card).image(item.getPhotoUrl());
        ((CardImageView) query.id(R.id.iv_card).getView()).setCard(item);

        query.id(R.id.tv_cardNum).text(item.number);
        query.id(R.id.tv_cardName).text(item.embossedName);
        query.id(R.id.tv_cardExpireDate).text(item.dateOfExpire);

        // Supplementary cards get italic name and expiry text. Any other card gets the default
        // typeface.
        if (item.supplementary) {
            query.id(R.id.tv_cardName).typeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            query.id(R.id.tv_cardExpireDate).typeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } else {
            query.id(R.id.tv_cardName).typeface(Typeface.DEFAULT);
            query.id(R.id.tv_cardExpireDate).typeface(Typeface.DEFAULT);

        }

        query.id(R.id.tv_cardStatus).text(item.statusDesc);
        // The listener keeps the shared cursor and this card's list position. When tapped,
        // pickCard moves the cursor back to that row before reading it, so the row the cursor sits
        // on at bind time does not matter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCard(cursor, position);
            }
        });
    }

    /**
     * Called on first view creation and on every pull-to-refresh. In push mode the loader restart
     * happens later, in onRemoteFinished, after the ids are known.
     */
    private void loadCards() {
        if (params.filterPushCards) {
            RemoteRequest.startGetPushCards(this, TAG_PUSH_CARDS);
        } else {
            getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
        }
    }

    /**
     * With a target activity name, the cards go to that activity as the Serializable extra
     * "EXTRA_CARDS", started through the host activity with the given request code. If the class
     * cannot be found, the error is only logged and nothing is returned.
     */
    private void returnCards(ArrayList<AccsCardItem> items) {
        if (params.targetActivityName != null) {
            try {
                Intent returnIntent = new Intent(getActivity(), Class.forName(params.targetActivityName));
                if (items != null) returnIntent.putExtra("EXTRA_CARDS", items);
                getActivity().startActivityForResult(returnIntent, params.targetActivityRequestCode);
            } catch (ClassNotFoundException e) {
                Logger.e(e);
            }
        } else {
            // Widget mode: the key and the JSON value are computed here and passed to TaskExecutor
            // as arguments. The lambda reads them back by index as activity, key and value. The
            // value stays null when items is null.
            final Gson gson = ParserUtils.newGson();
            final String widgetId = String.valueOf(params.widgetId);
            String value = null;
            if (items != null) value = gson.toJson(items);
            TaskExecutor.execute(args -> {
                Activity activity = (Activity) args[0];
                RaltenorContract.AdditionData.putString(activity, (String) args[1], (String) args[2]);
                // Next to the cards, a "true" flag is stored under a fixed key. Only after both
                // writes does the task close the fragment.
                RaltenorContract.AdditionData.putString(activity, "card_2_card_account_selected", Boolean.TRUE.toString());
                finishFragmentOrRemoveHimself();
            }, getActivity(), widgetId, value);
        }
    }

    private void returnAllCards() {
        returnCards(allCards);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_PARAMS), SelectCardParams.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case LOADER_CARDS: {
                // A caller-supplied selection is prefixed and joined with AND. Its own arguments
                // come first in selectionArgs, so its placeholders must precede the ones added
                // below.
                String selection = params.selection == null ? "" : params.selection + " AND ";
                if (params.includeDenyDebit) {
                    // With includeDenyDebit, a card also qualifies when it is inactive but has the
                    // DENY_DEBIT status code. This needs two arguments instead of one.
                    selection += "(is_active = ? OR status_code = ? )";
                } else {
                    selection += "is_active = ?";
                }

                // The accountable filter keeps only cards that are neither accountable nor
                // supplementary. Both of its arguments below are FALSE_VALUE.
                if (params.filterAccountable) {
                    selection += " AND (accAccountable = ? AND is_suppl = ? )";
                }

                selection += " AND is_expired = ?";

                if (params.filterPushCards) {
                    String[] quests = new String[pushCardIds.size()];
                    Arrays.fill(quests, "?");
                    selection += " AND card_id in (" + TextUtils.join(", ", quests) + ")";
                }

                // The arguments are added in the same order as the clauses above. Example: no
                // caller selection, no deny-debit, accountable filter on, push ids [5, 7] give
                // "is_active = ? AND (accAccountable = ? AND is_suppl = ? ) AND is_expired = ? AND
                // card_id in (?, ?)" with TRUE, FALSE, FALSE, FALSE, "5", "7".
                ArrayList<String> selectionArgs = new ArrayList<>();

                if (params.selectionArgs != null && params.selectionArgs.length > 0) {
                    selectionArgs.addAll(Arrays.asList(params.selectionArgs));
                }

                if (params.includeDenyDebit) {
                    selectionArgs.add(RaltenorContract.BaseEntity.TRUE_VALUE);
                    selectionArgs.add(Integer.toString(CardStatus.DENY_DEBIT.getStatusCode()));
                } else {
                    selectionArgs.add(RaltenorContract.BaseEntity.TRUE_VALUE);
                }

                if (params.filterAccountable) {
                    selectionArgs.add(RaltenorContract.BaseEntity.FALSE_VALUE); // accountable
                    selectionArgs.add(RaltenorContract.BaseEntity.FALSE_VALUE); // suppl
                }

                selectionArgs.add(RaltenorContract.BaseEntity.FALSE_VALUE);

                if (params.filterPushCards) {
                    selectionArgs.addAll(pushCardIds);
                }

                // All columns, with no sort order. The adapters treat only adjacent rows with the
                // same account_number as one account group, so grouping follows the provider's row
                // order.
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, selection, selectionArgs.toArray(new String[selectionArgs.size()]),
                        null);
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectourcard, container, false);
        query = BaseFragmentUtils.aq(view);
        listView = query.id(R.id.listView).getListView();
        // Pull-to-refresh is wired only in push mode, where refreshing re-runs the remote request.
        if (params.filterPushCards) {
            setRefreshTarget(listView);
        }
        if (!isTablet()) {
            adapter = new CardAdapter();
        } else {
            adapter = new GroupedCardAdapter();
        }

        // The footer is attached before setAdapter. On older ListView versions, footers cannot be
        // added once an adapter is set.
        if (params.canSelectAllCards) {
            footerView = createFooterView(inflater, listView);
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(adapter);

        // Only the phone layout uses list item clicks. On tablets one row can show a whole
        // account's cards, so each cell handles its own click in bindCardView.
        if (!isTablet()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickCard(adapter.getCursor(), position);
                }
            });
        }

        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CARDS: {
                // On reset the loading label comes back and select-all is hidden until the next
                // load delivers rows.
                query.id(R.id.tv_loadingCards).visible();
                if (footerView != null) footerView.setVisibility(View.GONE);
                return;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }

    }

    @Override
    public void onRefreshStarted() {
        loadCards();
    }

    @Override
    public void onRemoteError(int tag, Bundle resultData) {
        if (tag == TAG_PUSH_CARDS) {
            // On failure the progress bar stops and no reload follows, so the list keeps whatever
            // it showed before.
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData) {
        if (tag == TAG_PUSH_CARDS) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            // The ids are cleared before parsing. A failed or null response therefore leaves the
            // set empty, and the loader is still restarted below with that empty set.
            pushCardIds.clear();

            final PushCardsResponse response = (PushCardsResponse) resultData.getSerializable("extra_results");

            if (response != null && response.isResponseCodeSuccess()) {
                if (response.cardList != null) {
                    for (AccsCardItem pushCard : response.cardList) {
                        pushCardIds.add(String.valueOf(pushCard.id));
                    }
                }
            } else if (response != null) {
                // An error is shown only when a response object arrived but reported failure. A
                // null response is ignored silently.
                response.showError(this, null, null, null);
            }

            getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData) {
        if (tag == TAG_PUSH_CARDS) {
            // Select-all is hidden while the push list is reloading, so it cannot return cards
            // from the previous load.
            if (footerView != null) footerView.setVisibility(View.GONE);
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreate because the callbacks touch listView, query
        // and footerView, which exist only after onCreateView.
        loadCards();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_CARDS: {
                // Every row is mapped into allCards first. The cursor is swapped into the adapter
                // only when at least one row exists. On an empty result the adapter keeps its
                // previous cursor, but the list is hidden in favour of the no-card text.
                allCards.clear();
                if (data.moveToFirst()) {
                    query.id(R.id.listView).visible();
                    query.id(R.id.textView_noCard).gone();
                    do {
                        AccsCardItem pickedCard = ParserUtils.mapCursor(data, AccsCardItem.class);
                        allCards.add(pickedCard);
                    }
                    while (data.moveToNext());

                    // swapCursor leaves closing the cursor to the loader that owns it.
                    adapter.swapCursor(data);
                    if (footerView != null) footerView.setVisibility(View.VISIBLE);
                } else {
                    query.id(R.id.listView).gone();
                    query.id(R.id.textView_noCard).visible();
                }
                query.id(R.id.tv_loadingCards).gone();
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Phone adapter with empty from/to mappings, so SimpleCursorAdapter binds nothing itself.
     * getView builds each row from the cursor and shows an account header above the first card of
     * an account and a footer below its last.
     */
    private class CardAdapter extends SimpleCursorAdapter {
        private List<ParserUtils.FieldsFromClass> fieldsFromClass;

        public CardAdapter() {
            super(getActivity(), R.layout.list_card, null, new String[]{}, new int[]{}, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        /**
         * The field list is built lazily from the first cursor seen and cached for the adapter's
         * lifetime.
         */
        private List<ParserUtils.FieldsFromClass> getFieldsList() {
            if (fieldsFromClass == null) {
                fieldsFromClass = ParserUtils.getFieldsFromClass(getCursor(), AccsCardItem.class);
            }
            return fieldsFromClass;
        }

        /**
         * Looks one row ahead and compares its account_number with the card's accountCode, then
         * steps back. If there is no next row, the cursor is left past the end. getView
         * repositions the cursor before each use, so this does not disturb later rows.
         */
        private boolean isLastInGroup(AccsCardItem pickedCard) {
            boolean last = false;
            if (!getCursor().moveToNext()) {
                last = true;
            } else {
                String next = ParserUtils.getColumnStr(getCursor(), "account_number");
                getCursor().moveToPrevious();
                last = !next.equals(pickedCard.accountCode);
            }

            return last;

        }

        /**
         * A failed moveToPrevious leaves the cursor before the first row, so moveToNext returns it
         * to row 0. Example: with accounts A, A, B, rows 0 and 2 are first in their group and row
         * 1 is not.
         */
        private boolean isFirstInGroup(AccsCardItem pickedCard) {
            boolean first = false;
            if (!getCursor().moveToPrevious()) {
                getCursor().moveToNext();
                first = true;
            } else {
                String prev = ParserUtils.getColumnStr(getCursor(), "account_number");
                getCursor().moveToNext();
                first = !prev.equals(pickedCard.accountCode);
            }

            return first;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            // Each call repositions the shared cursor to this row, minus the header count, before
            // reading it. The group checks below depend on this position.
            getCursor().moveToPosition(position - listView.getHeaderViewsCount());
            final AccsCardItem pickedCard = ParserUtils.mapCursor(getCursor(), AccsCardItem.class);

            // When the query does not filter accountable cards, an accountable card still occupies
            // a list position but renders as an empty view.
            if (pickedCard.accAccountable && !params.filterAccountable) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, parent, false);
            }

            // A fresh row is inflated on every call and convertView is not reused. The tag records
            // which position the row was bound for.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_card, parent, false);

            if (new Integer(position).equals(convertView.getTag())) {
                return convertView;
            }
            convertView.setTag(position);

            ParserUtils.mapCursorByFieldsList(getCursor(), AccsCardItem.class, getFieldsList());

            final CardImageView photoView = (CardImageView) convertView.findViewById(R.id.iv_card);

            final AQuery query = BaseFragmentUtils.aq(convertView);

            final int photoViewHeight = (int) getResources().getDimension(R.dimen.card_small_width);

            // Uses AQuery's memory and file caches and downsamples the image to the
            // card_small_width dimension, in pixels, as its target width.
            query.id(R.id.iv_card).image(pickedCard.getPhotoUrl(), true, true, photoViewHeight, 0, null, -1);
            photoView.setCard(pickedCard);

            query.id(R.id.tv_cardNum).text(pickedCard.number);
            Typeface typeface = pickedCard.supplementary ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;

            query.id(R.id.tv_cardName).text(pickedCard.embossedName).typeface(typeface);
            typeface = pickedCard.supplementary ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;

            query.id(R.id.tv_cardExpireDate).text(pickedCard.dateOfExpire).typeface(typeface);

            query.id(R.id.tv_cardStatus).text(pickedCard.statusDesc);

            // The header carries the "schet" label plus the account code and appears only above
            // the first card of each account.
            if (isFirstInGroup(pickedCard)) {
                query.id(R.id.ll_top).visible();
                query.id(R.id.tv_date).text(getString(R.string.schet) + " " + pickedCard.accountCode);
            } else {
                query.id(R.id.ll_top).gone();
            }

            if (isLastInGroup(pickedCard)) {
                query.id(R.id.ll_bottom).visible();
            } else {
                query.id(R.id.ll_bottom).gone();
            }

            return convertView;
        }
    }

    /**
     * Tablet adapter. The first row of each account group renders a two-column grid with that card
     * and every following card of the same account. The group's other rows collapse their content
     * and show at most the closing footer.
     */
    private class GroupedCardAdapter extends SimpleCursorAdapter {
        private Map<String, Integer> colorMap = new HashMap<>();

        public GroupedCardAdapter() {
            super(getActivity(), R.layout.list_card, null, new String[]{}, new int[]{}, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        /**
         * Two equal columns spanning the row width. Its height wraps to the number of card rows.
         */
        private FixedGridLayout createGridLayout() {
            FixedGridLayout layout = new FixedGridLayout(getActivity());
            layout.setNumColumns(2);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return layout;
        }

        /**
         * Следующей строки нет или она относится к другому счёту.
         * Курсор остаётся сдвинутым вперёд.
         */
        private boolean isLastInGroup(AccsCardItem pickedCard) {
            // When this is the last call in getView, the forward shift is harmless, because the
            // next getView call repositions the cursor.
            boolean last = false;
            if (!getCursor().moveToNext()) {
                last = true;
            } else {
                String next = ParserUtils.getColumnStr(getCursor(), "account_number");
                last = !next.equals(pickedCard.accountCode);
            }
            return last;
        }

        /**
         * Предыдущей строки нет или она относится к другому счёту.
         */
        private boolean isFirstInGroup(AccsCardItem pickedCard) {
            boolean first = false;
            if (!getCursor().moveToPrevious()) {
                getCursor().moveToNext();
                first = true;
            } else {
                String prev = ParserUtils.getColumnStr(getCursor(), "account_number");
                getCursor().moveToNext(); //вернемся на место;
                first = !prev.equals(pickedCard.accountCode);
            }
            return first;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            getCursor().moveToPosition(position - listView.getHeaderViewsCount());
            final AccsCardItem pickedCard = ParserUtils.mapCursor(getCursor(), AccsCardItem.class);

            if (pickedCard.accAccountable && !params.filterAccountable) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, parent, false);
            }

            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_card, parent, false);

            if (new Integer(position).equals(convertView.getTag())) {
                return convertView;
            }
            convertView.setTag(position);

            final AQuery query = BaseFragmentUtils.aq(convertView);
            LinearLayout parentLL = (LinearLayout) query.id(R.id.fdl_cardContent).getView();
            // The card container is emptied before this row's cells are added to it.
            parentLL.removeAllViews();

            if (isFirstInGroup(pickedCard)) {
                LinearLayout child = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_account_card, null);
                child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                child.setVisibility(View.VISIBLE);
                // The first cell gets this row's own position, so its click reads this cursor row.
                bindCardView(child, pickedCard, getCursor(), position);
                final FixedGridLayout gridLayout = createGridLayout();
                gridLayout.addView(child);
                parentLL.addView(gridLayout);
                // остальные карты того же счёта идут в ту же сетку
                int forward = 0;
                // The loop stops on the first row of another account or after the last row. In
                // both cases the cursor ends one step past the group, which the single
                // moveToPrevious below undoes.
                while (getCursor().moveToNext() && ParserUtils.getColumnStr(getCursor
                        (), "account_number").equals(pickedCard.accountCode)) {
                    child = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_account_card, null);

                    AccsCardItem child2 = ParserUtils.mapCursor(getCursor(), AccsCardItem.class);
                    bindCardView(child, child2, getCursor(), position + ++forward);

                    gridLayout.addView(child);
                }
                getCursor().moveToPrevious(); //вернемся на место;
                if (forward > 0) {
                    // "forward --> 0" means forward-- > 0, so the body runs exactly forward times.
                    // This returns the cursor to the group's first row, where isLastInGroup below
                    // must start. Example: start at row r with two extra cards: the loop ends at
                    // r+3, one step back gives r+2, two more give r.
                    while (forward --> 0) {
                        getCursor().moveToPrevious(); //вернемся на место;
                    }
                }

                query.id(R.id.ll_top).visible();
                query.id(R.id.tv_date).text(getString(R.string.schet) + " " + pickedCard.accountCode);
                BaseFragmentUtils.aq(parentLL).visible();
            } else {
                // Later cards of the group were already drawn in the first row's grid. Their own
                // rows hide both header and content so no card appears twice.
                query.id(R.id.ll_top).gone();
                BaseFragmentUtils.aq(parentLL).gone();
            }

            // For a group of several cards, the first row finds a same-account neighbour and hides
            // the footer. The footer then shows on the group's last row.
            if (isLastInGroup(pickedCard)) {
                query.id(R.id.ll_bottom).visible();
            } else {
                query.id(R.id.ll_bottom).gone();
            }

            return convertView;
        }
    }
}

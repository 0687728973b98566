/*
 * Shows one card limit for a group of cards and lets the user set a single new value for all of
 * them, split into MIR and non-MIR cards by a flag. When the page becomes visible, the first pass
 * loads accounts, which fills per-account type and cash-only maps, then active unexpired cards,
 * then the stored limits for mLimitId. If no limits are stored, a server request fetches them and
 * a second limits loader reads the result. The limits are drawn as per-account blocks of card
 * rows, and each row opens a single-card editor. The Next button builds a JSON request from the
 * entered or maximum value and the primary cards, sends it for preparation, and opens confirmation
 * on success.
 */
package ru.raltenor.ux.ib.limits;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.io.resp.pay.doc.IbReqGroupCardLimModify;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.LimitProgressView;
import ru.raltenor.ui.Switch;
import ru.raltenor.utils.project.BarrierHandler;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

@DataChecker.DataCheckerContainer
public class ChangeManyCardsLimitFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public class EmptySupplementaryCards extends RuntimeException { }

    public static final String HANDLER_NAME = ChangeManyCardsLimitFragment.class.getName();
    public static final int TAG_GET_CARD_LIMITS = 4;
    public static final int TAG_PREPARE_DOC = 5;
    public static final int LOADER_CARDS = 1;
    public static final int LOADER_CARDS_LIMITS_FIRST = 2;
    public static final int LOADER_CARDS_LIMITS_SECOND = 3;
    public static final int LOADER_ACCOUNTS = 4;
    public static final String EXTRA_LIMIT_ID = "extra_limit_id";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";

    /**
     * Builds the fragment with its arguments, which onCreate reads back into mLimitId and
     * mirCards; the limits loaders rely on mLimitId being set.
     */
    public static ChangeManyCardsLimitFragment newInstance(Long limitId, boolean mirCards) {
        ChangeManyCardsLimitFragment f = new ChangeManyCardsLimitFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIMIT_ID, limitId);
        args.putBoolean(EXTRA_CARD_TYPE, mirCards);
        f.setArguments(args);
        return f;
    }

    public AQuery aq;
    /**
     * Id of the limit being edited; it is the bind value of the limits query and is also checked
     * against restrictedLimitIds.
     */
    public Long mLimitId;
    /**
     * When true, only cards whose lowercased card_type starts with "mir" are loaded; otherwise
     * only the rest are loaded.
     */
    public boolean mirCards;
    @DataChecker.DataCheckerField
    public EditText etLimit;
    public ImageView iv_currency;
    public TextView limitLabel;

    public Switch sw_limitValue;
    public LinearLayout limitBlock;
    public Gson gson;

    /**
     * Stays null until the cards loader returns at least one row; restartCardsLoader and the
     * refresh item both branch on that.
     */
    public List<AccsCardItem> cards;

    /**
     * Limit from the first row of the latest limits load; it feeds the header, the maximum-value
     * fallback in generateDoc and the confirmation screen.
     */
    public CardLimit cardLimit;
    public BarrierHandler barrierHandler = BarrierHandler.getHandler(HANDLER_NAME);
    public static final String TAG = ChangeManyCardsLimitFragment.class.getSimpleName();

    /**
     * Account number to account type, filled from the accounts loader; accounts mapped to 1 are
     * left out of the card list, and the value is passed to the single-card editor.
     */
    public HashMap<String, Integer> cardTypes = new HashMap<String, Integer>();
    /**
     * Account number to cash-only flag; a value above 0 marks the account as cash-only for the
     * filter in fillCardBlocks.
     */
    public HashMap<String, Integer> cashOnlyFlags = new HashMap<String, Integer>();

    /**
     * Holds the single id 2; only for that limit id are cash-only accounts shown.
     */
    public final Set<Long> restrictedLimitIds = Collections.unmodifiableSet(
                    new HashSet<Long>(Collections.singletonList(Long.valueOf(2L))));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_LIMIT_ID)) {
                mLimitId = getArguments().getLong(EXTRA_LIMIT_ID);
            }
            if (getArguments().containsKey(EXTRA_CARD_TYPE)) {
                mirCards = getArguments().getBoolean(EXTRA_CARD_TYPE);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_changecardslimits, menu);
        super.onCreateActionBarOptionsMenu(menu, menuInflater);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CARDS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                String query = null;
                if (mirCards) {
                    query = "is_active = ? AND is_expired = ? AND LOWER(card_type) LIKE 'mir%' ";
                } else {
                    query = "is_active = ? AND is_expired = ? AND LOWER(card_type) NOT LIKE 'mir%' ";
                }
                // Bound in order to is_active and is_expired, so only active, unexpired cards
                // match.
                String[] queryArgs = new String[]{RaltenorContract.BaseEntity.TRUE_VALUE, RaltenorContract.BaseEntity.FALSE_VALUE};

                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, query, queryArgs, null);
            case LOADER_ACCOUNTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, null, null, null);
            case LOADER_CARDS_LIMITS_FIRST:
            case LOADER_CARDS_LIMITS_SECOND:
                String where = "limitId = ? ";
                String[] params = new String[]{mLimitId.toString()};
                return new CursorLoader(getActivity(), RaltenorContract.CardLimits.URI_CONTENT, null, where, params, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_changecardslimit, container, false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            case LOADER_ACCOUNTS:
            case LOADER_CARDS_LIMITS_FIRST:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            case LOADER_CARDS_LIMITS_SECOND:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh does nothing until cards have loaded; its result arrives in
                // onRemoteFinished, which reloads through the second limits loader.
                Long[] cardIds = cards != null ? getCardIds() : null;
                if (cardIds != null && cardIds.length > 0) {
                    RemoteRequest.startGetCardLimits(getActivity(), getMessageBox(), TAG_GET_CARD_LIMITS, cardIds);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);

        boolean hasCards = false;
        if (cards != null && !cards.isEmpty()) {
            for (AccsCardItem item : cards) {
                if (!Boolean.TRUE.equals(item.supplementary)) {
                    hasCards = true;
                    break;
                }
            }
        }
        if (aq != null) {
            if (hasCards) {
                aq.id(R.id.ll_newValue).enabled(true);
            } else {
                aq.id(R.id.ll_newValue).enabled(false);
            }
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle extras) {
        switch (tag) {
            case TAG_GET_CARD_LIMITS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("not found tag handler " + tag);
        }
    }

    @Override
    public void onRemoteFinished(final int tag, Bundle extras) {
        switch (tag) {
            case TAG_GET_CARD_LIMITS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                getLoaderManager().restartLoader(LOADER_CARDS_LIMITS_SECOND, Bundle.EMPTY, this);
                break;
            case TAG_PREPARE_DOC:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // On success the document, the whole response and the current cardLimit go to
                // confirmation as JSON; a fail code shows its error in the on-screen error view,
                // and any other code shows it without a view.
                DocPrepareResponse response = (DocPrepareResponse) extras.getSerializable("extra_results");
                if (response.isResponseCodeSuccess()) {
                    String doc = getGson().toJson(response.doc);
                    String result = getGson().toJson(response);
                    DocType docType = DocType.IB_REQ_GROUP_CARD_LIM_MODIFY;
                    String cardLimitJson = getGson().toJson(this.cardLimit);
                    // Tablets swap this fragment for the confirmation fragment in place; phones
                    // open the confirmation activity.
                    if (isTablet()) {
                        replaceHimself(ConfirmationFragment.newInstance(doc, docType, result, null, cardLimitJson, null), R.string.podtverjdenie);
                    } else {
                        ConfirmationActivity.start(getActivity(), docType, doc, result, null, cardLimitJson, null);
                    }
                } else if (response.isResponseCodeFail()) {
                    response.showError(this, null, null, aq.id(R.id.textView_error).getTextView());
                } else {
                    response.showError(this, null, null, null);
                }
                break;
            default:
                throw new UnsupportedOperationException("not found tag handler " + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle extras) {
        switch (tag) {
            case TAG_GET_CARD_LIMITS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            case TAG_PREPARE_DOC:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("not found tag handler " + tag);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aq = BaseFragmentUtils.aq(view);
        etLimit = (EditText) aq.id(R.id.et_limit).getView();
        iv_currency = (ImageView) aq.id(R.id.iv_currency).getView();

        limitLabel = (TextView) aq.id(R.id.tab_tv_limitLabel).getView();
        limitBlock = (LinearLayout) aq.id(R.id.ll_limitBlock).getView();
        limitLabel.setText(mirCards ? R.string.limit_for_all_cards_mir : R.string.limit_for_all_cards);

        sw_limitValue = (Switch) view.findViewById(R.id.sw_limitValue);
        sw_limitValue.setOnSwitchListener(new Switch.OnSwitchListener() {

            @Override
            public void onSwitch(Switch.SwitchButton switchButton) {
                // LEFT hides the input, label and block, so generateDoc uses the limit's maximum;
                // RIGHT shows them and focuses the input for a custom value.
                switch (switchButton) {
                    case LEFT:
                        etLimit.setVisibility(View.GONE);
                        if (limitLabel != null) {
                            limitLabel.setVisibility(View.GONE);
                        }
                        if (limitBlock != null) {
                            limitBlock.setVisibility(View.GONE);
                        }
                        break;
                    case RIGHT:
                        etLimit.setVisibility(View.VISIBLE);
                        etLimit.requestFocus();
                        if (limitLabel != null) {
                            limitLabel.setVisibility(View.VISIBLE);
                        }
                        if (limitBlock != null) {
                            limitBlock.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        Button bt_next = (Button) view.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareDoc();
            }
        });
        // Set after the listener is attached, so the custom-value mode is the initial choice.
        sw_limitValue.setCheckedButton(Switch.SwitchButton.RIGHT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            barrierHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getUserVisibleHint()) {
                        restartCardsLoader();
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Results that arrive while the page is hidden are dropped; the next visible hint restarts
        // the loaders.
        if (!getUserVisibleHint()) {
            return;
        }

        switch (loader.getId()) {
            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

                // An empty cursor leaves cards untouched and starts no limits load, so the screen
                // keeps whatever it showed before.
                if (data.moveToFirst()) {
                    cards = new ArrayList<AccsCardItem>();
                    // Field mapping is computed once per cursor and reused for every row.
                    List fields = ParserUtils.getFieldsFromClass(data, AccsCardItem.class);
                    do {
                        AccsCardItem accsCardItem = (AccsCardItem) ParserUtils.mapCursorByFieldsList(data, AccsCardItem.class, fields);
                        cards.add(accsCardItem);
                    } while (data.moveToNext());
                    // Rebuilding the menu re-runs onPostPrepareOptionsMenu, which enables the
                    // new-value block based on the loaded cards.
                    getActivity().supportInvalidateOptionsMenu();

                    getLoaderManager().restartLoader(LOADER_CARDS_LIMITS_FIRST, Bundle.EMPTY, this);
                }
                break;

            case LOADER_ACCOUNTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

                if (data.moveToFirst()) {
                    // Only the type column is checked for absence; if it is missing the maps stay
                    // as they are.
                    int typeColumnIndex = data.getColumnIndex("type");
                    int numberColumnIndex = data.getColumnIndex("number");
                    int cashOnlyColumnIndex = data.getColumnIndex("cashOnly");

                    if (typeColumnIndex != -1) {
                        do {
                            final Integer accountType = data.getInt(typeColumnIndex);
                            final String accountNumber = data.getString(numberColumnIndex);
                            final Integer cashOnly = data.getInt(cashOnlyColumnIndex);
                            // Keys are account numbers, so a repeated number keeps the values of
                            // its last row.
                            cardTypes.put(accountNumber, accountType);
                            cashOnlyFlags.put(accountNumber, cashOnly);
                        } while (data.moveToNext());
                    }
                }
                // Cards are loaded next even when no accounts came back, so the chain continues
                // without the maps.
                getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
                break;

            case LOADER_CARDS_LIMITS_FIRST:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

                if (data.moveToFirst()) {
                    // The header shows the first row's limit; the loop below starts on that same
                    // row, so it also appears in items.
                    cardLimit = ParserUtils.mapCursor(data, CardLimit.class);
                    bindLimit(cardLimit);

                    final List<CardLimit> items = new ArrayList<CardLimit>();
                    do {
                        CardLimit cardLimitItem = ParserUtils.mapCursor(data, CardLimit.class);
                        items.add(cardLimitItem);
                    } while (data.moveToNext());

                    // Rows are drawn later through barrierHandler, and only while the fragment is
                    // still added; any error while drawing is logged, not thrown.
                    barrierHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                try {
                                    fillCardBlocks(items);
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    });
                } else {
                    // Nothing stored locally for this limit, so the cards' limits are requested
                    // from the server; cards is set here, because this loader runs only after
                    // cards were loaded.
                    RemoteRequest.startGetCardLimits(getActivity(), getMessageBox(), TAG_GET_CARD_LIMITS, getCardIds());
                }
                break;

            // Same handling as the first load, but an empty result is left alone, so a server that
            // returns nothing does not cause endless requests.
            case LOADER_CARDS_LIMITS_SECOND:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                if (data.moveToFirst()) {
                    cardLimit = ParserUtils.mapCursor(data, CardLimit.class);
                    bindLimit(cardLimit);

                    final List<CardLimit> items = new ArrayList<CardLimit>();
                    do {
                        CardLimit cardLimitItem = ParserUtils.mapCursor(data, CardLimit.class);
                        items.add(cardLimitItem);
                    } while (data.moveToNext());

                    barrierHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                try {
                                    fillCardBlocks(items);
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                            }
                        }
                    });
                }
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    public final void fillCardBlocks(final List<CardLimit> items) {
        // Rebuilds the card list: a header and a block of rows for each shown account, in order of
        // first appearance.
        final List<String> accountCodes = getAccountCodes();

        final ViewGroup viewGroup = (ViewGroup) aq.id(R.id.ll_cards).getView();
        // Clears the previous rows, so repeated loads and refreshes do not stack duplicates.
        viewGroup.removeAllViewsInLayout();

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Collects the ids of all loaded cards, grouped by account, including accounts skipped
        // below; the same array is shared by every row's click listener.
        final List<Long> longList = new ArrayList<>();
        for (final String key : accountCodes) {
            final List<AccsCardItem> accountItems = getCardsByAccount(key);
            for (final AccsCardItem accountItem : accountItems) {
                longList.add(accountItem.id);
            }
        }

        int itemsNumber = longList.size();
        final long[] listOfIds = new long[itemsNumber];
        for (int itemNumber = 0; itemNumber < longList.size(); itemNumber++) {
            listOfIds[itemNumber] = longList.get(itemNumber);
        }

        for (final String accountCode : accountCodes) {
            // Accounts whose type is 1 are not shown at all.
            if (cardTypes.containsKey(accountCode) && cardTypes.get(accountCode) == 1) {
                continue;
            }

            boolean accountIsCashOnly = false;
            if (cashOnlyFlags.containsKey(accountCode) && cashOnlyFlags.get(accountCode) > 0) {
                accountIsCashOnly = true;
            }

            // Cash-only accounts are shown only for the limits listed in restrictedLimitIds.
            final boolean mirCheck = !accountIsCashOnly || restrictedLimitIds.contains(mLimitId);
            if (!mirCheck) {
                continue;
            }

            final List<AccsCardItem> accountsCards = getCardsByAccount(accountCode);
            if (accountsCards.size() == 0) {
                continue;
            }
            int accountsCardsSize = accountsCards.size();
            ViewGroup accountBlockContainer = (ViewGroup) inflater.inflate(R.layout.list_account_block_cards, viewGroup, false);
            View accountBlockHeader = inflater.inflate(R.layout.list_account_block_header, viewGroup, false);
            ((TextView) accountBlockHeader).setText(accountCode);

            for (int i = 0; i < accountsCardsSize; i++) {
                final AccsCardItem item = accountsCards.get(i);
                final CardLimit limit = findLimitForCard(item, items);
                if (limit == null) {
                    // skip cards that have no limit loaded
                    continue;
                }
                View view = inflater.inflate(R.layout.row_account_card_with_limits, accountBlockContainer, false);
                AccountDetailsFragment.fillCardViewFromAccsCardItem(view, item);

                LimitProgressView lpv_limit = (LimitProgressView) view.findViewById(R.id.lpv_limit);
                lpv_limit.setCardLimit(limit);
                View ll_touch = view.findViewById(R.id.ll_touch);
                // A card whose account has no entry in cardTypes gets account type 0, the default
                // ChangeOneCardLimitActivity uses when no type is passed.
                ll_touch.setOnClickListener(new CardClickListener(item, listOfIds, limit,
                        cardTypes.containsKey(accountCode) ? cardTypes.get(accountCode) : 0));

                accountBlockContainer.addView(view);
            }
            // The header and block are added even when every card lacked a limit, which leaves an
            // empty block under the header.
            if (accountBlockContainer != null && accountBlockHeader != null) {
                viewGroup.addView(accountBlockHeader);
                viewGroup.addView(accountBlockContainer);
            }
        }

    }

    /**
     * Fills the title and period text from the limit, then sets the input hint for its type.
     */
    public final void bindLimit(CardLimit limit) {
        aq.id(R.id.textView_limitTitle).text(limit.limitTitle);
        aq.id(R.id.textView_periodOfLimit).text(limit.getCycleType(getActivity()));
        if (etLimit != null && iv_currency != null) {
            // For a MONETARY limit the input shows a decimal hint. The currency icon is hidden
            // for both types.
            if (CardLimit.LimitType.MONETARY.equals(limit.limitType)) {
                etLimit.setHint(getString(R.string._0_00));
                iv_currency.setVisibility(View.GONE);
            } else {
                etLimit.setHint("0");
                iv_currency.setVisibility(View.GONE);
            }
        }

    }

    public final CardLimit findLimitForCard(final AccsCardItem card, List<CardLimit> limits) {
        // Returns the first limit whose cardId equals the card's id, or null if none does; card.id
        // must not be null.
        CardLimit cardLimit = null;
        for (CardLimit limit : limits) {
            if (card.id.equals(limit.cardId)) {
                cardLimit = limit;
                break;
            }
        }
        return cardLimit;
    }

    public final List<String> getAccountCodes() {
        // Distinct account codes in first-seen order, e.g. cards on A, B, A give [A, B].
        List<String> accountCodes = new ArrayList<String>();
        for (AccsCardItem card : cards) {
            if (!accountCodes.contains(card.accountCode)) {
                accountCodes.add(card.accountCode);
            }
        }
        return accountCodes;
    }

    public final Long[] getCardIds() {
        // Ids of all loaded cards in list order, used for the server limits request; cards must be
        // set.
        List<Long> ids = new ArrayList<Long>();
        for (AccsCardItem card : cards) {
            ids.add(card.id);
        }
        return ids.toArray(new Long[ids.size()]);
    }

    public final List<AccsCardItem> getCardsByAccount(final String accountCode) {
        // Linear scan keeping list order; called once per account while drawing.
        List<AccsCardItem> cardsByAccount = new ArrayList<AccsCardItem>();
        for (AccsCardItem card : cards) {
            if (accountCode.equals(card.accountCode)) {
                cardsByAccount.add(card);
            }
        }
        return cardsByAccount;
    }

    public final Gson getGson() {
        // Created on first use and reused for every later JSON conversion.
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * The first load goes through the accounts loader, which then loads the cards. Only once cards
     * are set does it jump straight to the limits.
     */
    public final void restartCardsLoader() {
        // Later passes skip the accounts and cards loads, so the maps and card list from the first
        // pass stay in use.
        if (cards == null) {
            getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
        } else {
            getLoaderManager().restartLoader(LOADER_CARDS_LIMITS_FIRST, Bundle.EMPTY, this);
        }
    }

    /**
     * Builds the document and starts preparation; the result comes back in onRemoteFinished under
     * TAG_PREPARE_DOC.
     */
    public final void prepareDoc() {
        try {
            RemoteRequest.startPrepareDoc(this, TAG_PREPARE_DOC, DocType.IB_REQ_GROUP_CARD_LIM_MODIFY.name().toLowerCase(Locale.ROOT),
                            generateDoc());
        } catch (Exception e) {
            // an invalid value is already highlighted by generateDoc
        }
    }

    /**
     * Builds the modify request as JSON: the value, the limit id and the cards to change.
     */
    public final String generateDoc() throws Exception {
        final IbReqGroupCardLimModify doc = new IbReqGroupCardLimModify();

        Double value;
        // RIGHT takes the typed value; LEFT takes the maximum string of the current cardLimit.
        if (sw_limitValue.getCheckedButton() == Switch.SwitchButton.RIGHT) {
            value = ParserUtils.parseDoubleOrNull(etLimit.getText().toString());
        } else {
            value = ParserUtils.parseDoubleOrNull(CardLimit.getMaxLimitString(cardLimit));
        }

        doc.value = value;
        // A null or negative value, e.g. -5, shows the input and scrolls to it, then throws so
        // prepareDoc sends nothing; zero passes.
        if (doc.value == null || doc.value < 0) {
            etLimit.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(etLimit);
            throw new Exception();
        }

        doc.cards = new ArrayList<CardId>();
        for (AccsCardItem card : cards) {
            // A null supplementary flag counts as primary; every loaded primary card is included,
            // even one whose account was hidden in the list.
            if (card.supplementary == null || !card.supplementary) {
                CardId cardId = new CardId();
                cardId.cardId = card.id;
                doc.cards.add(cardId);
            }
        }
        doc.limitId = mLimitId;

        return getGson().toJson(doc);
    }

    /**
     * Click handler for one card row; it carries the card, all shown card ids, that card's limit
     * and its account type to the single-card editor.
     */
    public class CardClickListener implements View.OnClickListener {
        public final AccsCardItem item;
        public final long[] cardIds;
        public final CardLimit limit;
        public final int cardType;

        public CardClickListener(final AccsCardItem item, final long[] cardIds,
                final CardLimit limit, int cardType) {
            this.item = item;
            this.cardIds = cardIds;
            this.limit = limit;
            this.cardType = cardType;
        }

        @Override
        public void onClick(View v) {
            // Tablets replace this fragment with the single-card editor titled with the card
            // number; phones open it as an activity with the settings icon.
            if (isTablet()) {
                replaceHimself(ChangeOneCardLimitFragment.newInstance(item, cardIds, limit, cardType),
                                getString(R.string.limity_po_karte) + " " + item.number, true, false);
            } else {
                ChangeOneCardLimitActivity.start(getActivity(), item, cardIds, limit, cardType,
                                R.drawable.ic_menu_settings);
            }
        }
    }
}

/*
 * Shows the user's bank accounts from the content provider, split into a list they can pick from
 * and a list of accounts that cannot be picked, each with a reason. Card rows and then account
 * rows are loaded through a QueueLoader. The account query can be narrowed to the push-account
 * numbers fetched by a remote request. Each account row goes through a fixed chain of checks
 * (additional filters, cash-only, minimum available amount, minimum balance, card state, AND
 * groups), and the first check it fails decides its reason. Picking a row or the all-accounts
 * button calls setAccount, which stores the choice under tagId and then notifies the callback
 * chosen in onCreate.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardStatus;
import ru.raltenor.io.resp.PushAccountsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.QueueLoader;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Фрагмент выбора счета в интернет банке
 */
public class AccountChooseFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AccountSetter {

    public static final String TAG = AccountChooseFragment.class.getSimpleName();
    /**
     * Loader ids handled by the switches in onCreateLoader, onLoadFinished and onLoaderReset; any
     * other id makes them throw UnsupportedOperationException.
     */
    public static final int LOADER_CARD = 2;
    public static final int LOADER_ACCOUNT = 1;
    /**
     * Argument key for the AccountChooseParams, stored as a Gson JSON string by newInstance and
     * parsed back in onCreate.
     */
    public static final String EXTRA_ACCOUNT_CHOOSE_PARAMS = "extra_account_choose_params";
    /**
     * Tags passed to RemoteRequest and matched in onRemoteRunning, onRemoteError and
     * onRemoteFinished; an unknown tag makes those methods throw.
     */
    public static final int TAG_REQUEST_ACCOUNTS = 101;
    public static final String EXTRA_TAG_ID = "extra_tag_id";
    /**
     * Argument key for a ResultReceiver; result code 0 means an account was selected and 1 means
     * cancel.
     */
    public static final String EXTRA_CALLBACK = "extra_callback";
    public static final int TAG_REQUEST_PUSH_ACCOUNTS = 102;
    /**
     * Holds the selectable rows; it is cleared and refilled on each account load.
     */
    public LinearLayout availableLayout;
    /**
     * Section around the unavailable rows; it is made visible as soon as one unavailable row is
     * added.
     */
    public LinearLayout unavailableSection;
    public TextView noAccountsText;
    public TextView loadingText;
    /**
     * Container that receives the unavailable rows with their reasons, together with the dividers
     * between them.
     */
    public LinearLayout getSelectableAccounts;
    public View allAccountsView;
    /**
     * Key under which setAccount stores the chosen accounts in AdditionData when no target
     * activity is set.
     */
    public int tagId;
    public QueueLoader<Cursor> loaderQueue;
    /**
     * Cards from the latest card load; null until the card cursor has at least one row, and
     * hasActiveCard treats null as no matching card.
     */
    public List<AccsCardItem> cards;
    public AccountChooseParams chooseParams;
    public OnAccountSelectedCallback callback;
    /**
     * Push accounts from the last finished push request; while null the account query has no
     * number restriction, and otherwise their codes become the allowed numbers.
     */
    public ArrayList<AccsAccItem> pushaccs;
    /**
     * Last item passed to setAccount; null stands for the all-accounts choice.
     */
    public AccsAccItem acc;
    /**
     * Selectable accounts from the latest account load, in cursor order; these are sent when all
     * accounts are chosen.
     */
    public final ArrayList<AccsAccItem> availableAccs = new ArrayList<AccsAccItem>();

    /**
     * Receives the outcome of the choice; onCreate builds the implementation from the arguments or
     * from the target activity settings.
     */
    public interface OnAccountSelectedCallback {
        void onAccountSelected();

        void onCancel();
    }

    /**
     * Cursor column names mapped to the row view ids that inflateView fills; only these four
     * columns are bound, and HashMap iteration order is not fixed.
     */
    public static HashMap<String, Integer> views_match = new HashMap<String, Integer>() {
        public static final long serialVersionUID = 1L;

        {
            put("currency", R.id.image1);
            put("number", R.id.textAccountNumber);
            put("otb", R.id.textAccountDostupno);
            put("type", R.id.textAccountType);
        }
    };

    /**
     * Returns the first filter in list order whose filtered(cursor) is true. For example, with
     * filters [a, b] where only b matches the current row, b is returned and its filteredMessage
     * becomes the row's reason. A null list or no match gives null.
     */
    public static AccountChooseAdditionalFilter filteredAdditionalFilter(List<AccountChooseAdditionalFilter> filters, Cursor cursor) {
        if (filters != null) {
            for (int j = 0; j < filters.size(); j++) {
                AccountChooseAdditionalFilter filter = filters.get(j);
                if (filter.filtered(cursor))
                    return filter;
            }
        }
        return null;
    }

    /**
     * Filters form AND groups: every group must have at least one filter that matches the row, and
     * the group that is returned is the last one in the list. For example, groups G1 [a, b] and G2
     * [c], with b and c matching, return G2. If any group has no match, or the list is null or
     * empty, the result is null.
     */
    public static AccountChooseAndGroupAdditionalFilter filteredAnyAdditionalFilter(List<AccountChooseAndGroupAdditionalFilter> filters, Cursor cursor) {
        if (filters != null) {
            AccountChooseAndGroupAdditionalFilter filter = null;
            for (int j = 0; j < filters.size(); j++) {
                filter = filters.get(j);
                boolean matched = false;
                for (int i = 0; i < filter.filters.size(); i++) {
                    if (filter.filters.get(i).filtered(cursor)) {
                        matched = true;
                        break;
                    }
                }
                // a group with no matching filter means no result at all
                if (!matched) {
                    return null;
                }
            }
            return filter;
        }
        return null;
    }

    /**
     * Array version of the list overload above, with the same first-match rule and the same null
     * result.
     */
    public static AccountChooseAdditionalFilter filteredAdditionalFilter(AccountChooseAdditionalFilter[] filters, Cursor cursor) {
        if (filters != null) {
            for (int j = 0; j < filters.length; j++) {
                AccountChooseAdditionalFilter filter = filters[j];
                if (filter.filtered(cursor))
                    return filter;
            }
        }
        return null;
    }

    /**
     * Builds the WHERE clause for the account query, with one placeholder for each argument that
     * getSelectionArgs produces. An accType of -1 allows any of three types. A currency that is
     * empty or "ANY" adds no currency condition. A non-null pushAccounts adds "number in (...)"
     * with one "?" per number, so two numbers give "(?, ?)".
     */
    public static String getSelection(int accType, String currency, Collection<String> pushAccounts) {
        String selection = accType == -1 ? " ( type =?  OR type =?  OR type =?  ) " :
                "type =? ";
        if (!TextUtils.isEmpty(currency) && !"ANY".equals(currency))
            selection += " AND currency =? ";
        if (pushAccounts != null) {
            String[] ps = new String[pushAccounts.size()];
            Arrays.fill(ps, "?");
            selection += " AND number in (" + TextUtils.join(", ", ps) + ")";
        }
        return selection;
    }

    /**
     * Same clause without the number restriction.
     */
    public static String getSelection(int accType, String currency) {
        return getSelection(accType, currency, null);
    }

    /**
     * Returns the arguments in the same order as the placeholders from getSelection: type values,
     * then currency, then numbers. For example, (-1, "RUB", [n1, n2]) gives ["0", "2", "4", "RUB",
     * n1, n2], while (3, "ANY", null) gives just ["3"]. If the two lists fall out of step, the
     * query gets the wrong number of arguments.
     */
    public static String[] getSelectionArgs(int accType, String currency, Collection<String> pushAccounts) {
        List<String> list = new ArrayList<String>();
        if (accType == -1) {
            list.add(String.valueOf(0));
            list.add(String.valueOf(2));
            list.add(String.valueOf(4));
        } else
            list.add(accType + "");
        if (!TextUtils.isEmpty(currency) && !"ANY".equals(currency)) {
            list.add(currency);
        }
        if (pushAccounts != null) {
            list.addAll(pushAccounts);
        }
        return list.toArray(new String[list.size()]);

    }

    /**
     * Arguments that match the two-argument getSelection.
     */
    public static String[] getSelectionArgs(int accType, String currency) {
        return getSelectionArgs(accType, currency, null);
    }

    /**
     * The card loader is queued before the account loader so cards is set when hasActiveCard runs.
     * Cards are rebuilt on each card load, so each reload replaces them.
     */
    public final void reloadLoaders() {
        // Called from onCreateView when push filtering is off and from onRemoteFinished after a
        // successful request, so each refresh rebuilds both lists from the provider.
        loaderQueue.stopAll();
        loaderQueue.addToQueue(LOADER_CARD, Bundle.EMPTY, this);
        loaderQueue.addToQueue(LOADER_ACCOUNT, Bundle.EMPTY, this);
    }

    /**
     * Pull-to-refresh entry point; when it finishes, onRemoteFinished either chains the push
     * request or reloads the loaders.
     */
    public final void requestAccounts() {
        RemoteRequest.startGetAccount(this, TAG_REQUEST_ACCOUNTS);
    }

    /**
     * Its response fills pushaccs, which must happen before the account loader is created for the
     * number filter to apply.
     */
    public final void requestPushAccounts() {
        RemoteRequest.startGetPushAccounts(this, TAG_REQUEST_PUSH_ACCOUNTS);
    }

    public int getTagId() {
        return tagId;
    }

    /**
     * Without a callback, onCreate falls back to opening the target activity or to finishing the
     * fragment.
     */
    public static Fragment newInstance(AccountChooseParams params, int tagId) {
        return newInstance(params, tagId, null);
    }

    /**
     * The params travel as JSON because the arguments Bundle needs serializable values. A non-null
     * callback is wrapped in a ResultReceiver whose Handler is bound to the calling thread's
     * looper, so results are handled on that thread. Codes other than 0 and 1 are ignored.
     */
    public static Fragment newInstance(AccountChooseParams params, int tagId, final OnAccountSelectedCallback callback) {
        Fragment fragment = new AccountChooseFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT_CHOOSE_PARAMS, ParserUtils.newGson().toJson(params));
        args.putInt(EXTRA_TAG_ID, tagId);
        if (callback != null) {
            // The receiver is Parcelable, which lets the callback live inside the fragment
            // arguments; onCreate later sends its result codes to it.
            args.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    if (callback != null) {
                        switch (resultCode) {
                            case 0:
                                callback.onAccountSelected();
                                break;
                            case 1:
                                callback.onCancel();
                                break;

                        }
                    }
                }
            });
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the params, using default params when the string is missing or empty. It makes sure
     * the filters list is not null, reads tagId, and chooses a callback by priority: the
     * ResultReceiver from the arguments first, then a target activity name, and otherwise closing
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final String s = getArguments().getString(EXTRA_ACCOUNT_CHOOSE_PARAMS);
            if (!TextUtils.isEmpty(s))
                chooseParams = ParserUtils.newGson().fromJson(s, AccountChooseParams.class);
            else
                chooseParams = new AccountChooseParams();
            if (chooseParams.filters == null) {
                ArrayList<AccountChooseAdditionalFilter> additionalFilters = new ArrayList<AccountChooseAdditionalFilter>();
                chooseParams.filters = additionalFilters;
            }
            chooseParams.prepare();
            if (getArguments().containsKey(EXTRA_TAG_ID)) {
                tagId = getArguments().getInt(EXTRA_TAG_ID, 0);
            }
            if (getArguments().containsKey(EXTRA_CALLBACK)) {
                // Sends 0 or 1 through the receiver, matching the codes switched on in
                // newInstance.
                callback = new OnAccountSelectedCallback() {

                    private ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_CALLBACK);

                    @Override
                    public void onAccountSelected() {
                        resultReceiver.send(0, Bundle.EMPTY);
                    }

                    @Override
                    public void onCancel() {
                        resultReceiver.send(1, Bundle.EMPTY);
                    }
                };

            } else if (chooseParams.targetActivityName != null) {
                // Resolves the activity class by name and passes either the single chosen account
                // or every selectable account as EXTRA_ACCOUNTS. If the name cannot be resolved,
                // the exception is logged and nothing starts.
                callback = new OnAccountSelectedCallback() {
                    @Override
                    public void onAccountSelected() {
                        try {
                            Intent intent = new Intent(getActivity(), Class.forName(chooseParams.targetActivityName));
                            if (acc != null)
                                intent.putExtra("EXTRA_ACCOUNTS", new ArrayList<AccsAccItem>(Collections.singletonList(acc)));
                            else if (chooseParams.canSelectAllAccounts) {
                                intent.putExtra("EXTRA_ACCOUNTS", availableAccs);
                            }
                            // Started from the host activity, so the result arrives there under
                            // targetActivityRequestCode.
                            getActivity().startActivityForResult(intent, chooseParams.targetActivityRequestCode);
                        } catch (ClassNotFoundException e) {
                            Logger.e(e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                };
            } else {
                // Default when neither a receiver nor a target activity is given: selecting an
                // account closes this fragment.
                callback = new OnAccountSelectedCallback() {
                    @Override
                    public void onAccountSelected() {
                        finishFragmentOrRemoveHimself();
                    }

                    @Override
                    public void onCancel() {

                    }
                };
            }

        }
        // Created here because onCreateView and the remote callbacks queue loaders through it.
        loaderQueue = new QueueLoader<Cursor>(getLoaderManager());
    }

    /**
     * Binds the list containers and wires the all-accounts button to setAccount(null). With push
     * filtering on, it starts the push request first, and the loaders run only after that request
     * succeeds; otherwise the loaders start at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_accountchoose, container, false);
        availableLayout = (LinearLayout) view.findViewById(R.id.ll_available);
        unavailableSection = (LinearLayout) view.findViewById(R.id.ll_nedostupnie_scheta);
        getSelectableAccounts = (LinearLayout) view.findViewById(R.id.ll_unavailable);
        noAccountsText = (TextView) view.findViewById(R.id.tv_netDostupnihSchetov);
        loadingText = (TextView) view.findViewById(R.id.tv_loadingAccount);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_scroll);
        allAccountsView = view.findViewById(R.id.btAllAccounts);
        if (chooseParams.canSelectAllAccounts) {
            allAccountsView.setOnClickListener(v -> setAccount(null));
        } else {
            allAccountsView.setOnClickListener(null);
        }
        if (chooseParams.filterPushAccounts) {
            requestPushAccounts();

        } else {
            reloadLoaders();
        }
        setRefreshTarget(scrollView);
        return view;
    }

    /**
     * The account query is built from chooseParams and a snapshot of pushaccs taken when the
     * loader is created. The card query has no filter, so every card row is loaded.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        String[] selectionArgs;
        switch (id) {
            case LOADER_ACCOUNT:
                // Remains null when no push list exists, which leaves out the number condition
                // entirely.
                ArrayList<String> push = null;
                if (pushaccs != null) {
                    push = new ArrayList<String>();
                    for (AccsAccItem item : pushaccs) {
                        push.add(item.code);
                    }
                }
                selection = getSelection(chooseParams.accountType, chooseParams.currency, push);
                selectionArgs = getSelectionArgs(chooseParams.accountType, chooseParams.currency, push);
                return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, selection, selectionArgs, null);
            case LOADER_CARD:
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null,
                        null, null, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The available list is cleared on every account load, so it holds only
        // accounts from the latest account cursor walk.
        switch (loader.getId()) {
            // Each row lands in exactly one place: the first failing check sends it to the
            // unavailable list with that check's reason, and a row that passes every check becomes
            // a clickable entry in the available list.
            case LOADER_ACCOUNT:
                availableAccs.clear();
                if (cursor.moveToFirst()) {
                    noAccountsText.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    availableLayout.setVisibility(View.VISIBLE);
                    // Stays true until the first row reaches the final selectable branch; it
                    // suppresses the divider before that row and decides whether the no-accounts
                    // text appears.
                    boolean isAvailableNoAccs = true;
                    // separate first-item flag for the unavailable list
                    boolean isFirstUnavailable = true;
                    if (chooseParams.canSelectAllAccounts) {
                        allAccountsView.setVisibility(View.VISIBLE);
                    }
                    // Old rows are removed so that a reload does not append to the previous rows.
                    availableLayout.removeAllViews();
                    getSelectableAccounts.removeAllViews();
                    LayoutInflater infl = LayoutInflater.from(getActivity());
                    do {
                        AccountChooseAdditionalFilter chooseAdditionalFilter = filteredAdditionalFilter(chooseParams.filters, cursor);
                        if (chooseAdditionalFilter != null) {
                            // The divider is inflated straight into the container before every row
                            // except the first, so three unavailable rows get two dividers.
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            View unavalibleAccountView = inflateView(infl, cursor, chooseAdditionalFilter.filteredMessage);
                            getSelectableAccounts.addView(unavalibleAccountView);
                            continue;
                        }
                        // Cash-only rows get the card type text. When cashOnlyAccountSelectable is
                        // true they are added, clickable, to the available list and to
                        // availableAccs. Otherwise they go to the unavailable list without a
                        // reason line.
                        boolean isCashOnly = isCashOnly(cursor);
                        if (isCashOnly) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            // A null reason keeps the arrow visible. An empty reason hides the
                            // arrow and shows an empty reason view, which is then hidden again
                            // below.
                            View unavalibleAccountView = inflateView(infl, cursor, chooseParams.cashOnlyAccountSelectable ? null : "");
                            TextView type = (TextView) unavalibleAccountView.findViewById(
                                    R.id.textAccountType);
                            if (type != null) {
                                type.setText(getString(R.string.accountable_card));
                            }

                            if (chooseParams.cashOnlyAccountSelectable) {
                                AccsAccItem e = ParserUtils.mapCursor(cursor, AccsAccItem.class);
                                availableAccs.add(e);
                                View delimiterBottom = unavalibleAccountView.findViewById(R.id.view_delimiterBottom);
                                if (delimiterBottom != null) {
                                    delimiterBottom.setVisibility(View.VISIBLE);
                                }
                                unavalibleAccountView.setOnClickListener(new AccountClickListener(e));
                                if (isTablet()) {
                                    unavalibleAccountView.setBackgroundResource(R.drawable.tab_item_background);
                                } else {
                                    unavalibleAccountView.setBackgroundResource(R.drawable.abc_item_background_holo_light);
                                }
                                availableLayout.addView(unavalibleAccountView);
                            } else {
                                unavailableSection.setVisibility(View.VISIBLE);
                                View delimiterBottom = unavalibleAccountView.findViewById(R.id.textReason);
                                if (delimiterBottom != null)
                                    delimiterBottom.setVisibility(View.GONE);
                                getSelectableAccounts.addView(unavalibleAccountView);
                            }

                            continue;
                        }
                        // With useMinOtb, the row stays selectable only when its available amount
                        // reaches minOtb.
                        if (chooseParams.useMinOtb && !isOtbCorrect(cursor, chooseParams.minOtb)) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            getSelectableAccounts.addView(inflateView(infl, cursor,
                                    getString(R.string.nedostatochno_sredstv)));
                            continue;
                        }
                        // With useMinBalance, the row stays selectable only when its balance
                        // reaches minBalance.
                        if (chooseParams.useMinBalance && !isBalanceCorrect(cursor, chooseParams.minBalance)) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            getSelectableAccounts.addView(inflateView(infl, cursor,
                                    getString(R.string.nedostatochno_sobstvennih_sredstv)));
                            continue;
                        }

                        // Relies on cards from the card loader, which is queued earlier, to judge
                        // type-0 accounts.
                        if (!hasActiveCard(cursor, chooseParams.useCheckActiveCard, chooseParams.useCheckExpiredCard, chooseParams.useDenyDebitCard, cards)) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            getSelectableAccounts.addView(inflateView(infl, cursor,
                                    getString(R.string.net_activnih_cart)));
                            continue;
                        }

                        AccountChooseAdditionalFilter filteredAdditionalFilter = filteredAdditionalFilter(chooseParams.filters, cursor);
                        if (filteredAdditionalFilter != null) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            View unavalibleAccountView = inflateView(infl, cursor, filteredAdditionalFilter.filteredMessage);
                            getSelectableAccounts.addView(unavalibleAccountView);
                            continue;
                        }

                        // Groups from filtersAny: the row is excluded only when each group has a
                        // matching filter.
                        AccountChooseAndGroupAdditionalFilter andGroupAdditionalFilter = filteredAnyAdditionalFilter(chooseParams.filtersAny, cursor);
                        if (andGroupAdditionalFilter != null) {
                            if (isFirstUnavailable) {
                                isFirstUnavailable = false;
                            } else
                                infl.inflate(R.layout.delimiter_horizontal, getSelectableAccounts);
                            unavailableSection.setVisibility(View.VISIBLE);
                            View unavalibleAccountView = inflateView(infl, cursor, andGroupAdditionalFilter.filteredMessage);
                            getSelectableAccounts.addView(unavalibleAccountView);
                            continue;
                        }

                        if (isAvailableNoAccs)
                            isAvailableNoAccs = false;
                        else {
                            infl.inflate(R.layout.delimiter_horizontal, availableLayout);
                        }
                        View availableAccountView = inflateView(infl, cursor, null);
                        // Maps the current row to an item; the click listener and availableAccs
                        // both keep this same object.
                        AccsAccItem accsAccItem = ParserUtils.mapCursor(cursor, AccsAccItem.class);
                        availableAccs.add(accsAccItem);
                        availableAccountView.setOnClickListener(new AccountClickListener(accsAccItem));
                        if (isTablet()) {
                            availableAccountView.setBackgroundResource(R.drawable.tab_item_background);
                        } else {
                            availableAccountView.setBackgroundResource(R.drawable.abc_item_background_holo_light);
                        }
                        availableLayout.addView(availableAccountView);
                    } while (cursor.moveToNext());
                    // No row reached the final selectable branch, so the no-accounts text is
                    // shown.
                    if (isAvailableNoAccs) {
                        noAccountsText.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                    }
                } else {
                    // An empty account cursor also hides the all-accounts button.
                    noAccountsText.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    allAccountsView.setVisibility(View.GONE);
                }
                break;
            case LOADER_CARD:
                // Reset first so that an empty card cursor leaves cards null instead of holding
                // cards from an earlier load.
                cards = null;
                if (cursor.moveToFirst()) {
                    do {
                        AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);
                        if (cards == null)
                            cards = new ArrayList<AccsCardItem>();
                        cards.add(card);
                    } while (cursor.moveToNext());
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader);
        }
    }

    /**
     * Compares the cashOnly column string with the contract's true value; a null column counts as
     * not cash-only.
     */
    public static boolean isCashOnly(Cursor cursor) {
        String cashOnly = ParserUtils.getColumnStr(cursor, "cashOnly");
        return cashOnly != null && cashOnly.equals(RaltenorContract.BaseEntity.TRUE_VALUE);
    }

    /**
     * Inflates a detached row and fills the four mapped columns. A non-null reason shows the
     * reason view and hides the arrow, and on tablets it also disables the amount and type views.
     * The caller adds the row to a container.
     */
    public View inflateView(LayoutInflater infl, Cursor cursor, String reason) {
        View inf = infl.inflate(R.layout.list_account_dialog, null);
        View iv_arrow = inf.findViewById(R.id.iv_arrow);

        for (String column : views_match.keySet()) {
            int i = cursor.getColumnIndex(column);
            View view = inf.findViewById(views_match.get(column));
            setViewValue(view, cursor, i);
        }
        if (reason != null) {
            BaseFragmentUtils.aq(inf.findViewById(R.id.textReason)).visible().text(reason);
            if (isTablet()) {
                inf.findViewById(views_match.get("otb")).setEnabled(false);
                inf.findViewById(views_match.get("type")).setEnabled(false);
            }
            iv_arrow.setVisibility(View.GONE);
        } else
            iv_arrow.setVisibility(View.VISIBLE);
        return inf;
    }

    /**
     * Finds out which column is being bound by comparing columnIndex with the index of each known
     * column name. The type text comes from the account type, is_acc_credit and cashOnly > 0. The
     * available amount is shown as a cleaned number followed by the currency name.
     */
    public void setViewValue(View view, Cursor cursor, int columnIndex) {
        if (cursor.getColumnIndex("number") == columnIndex) {
            BaseFragmentUtils.aq(view).text(cursor.getString(columnIndex));
        } else if (cursor.getColumnIndex("currency") == columnIndex) {
            BaseFragmentUtils.aq(view).image(RaltenorContract.Curr.getCurrDrawable(cursor.getString(columnIndex)));
        } else if (cursor.getColumnIndex("type") == columnIndex) {
            int is_acc_credit = getColumnInt(cursor, "is_acc_credit");
            int accountTypeFullName = RaltenorContract.Account.getAccountTypeFullName(cursor.getInt(columnIndex),
                    is_acc_credit,
                    getColumnInt(cursor, "cashOnly") > 0);
            BaseFragmentUtils.aq(view).text(accountTypeFullName);
        } else if (cursor.getColumnIndex("otb") == columnIndex) {
            String s = cleanNumberString(cursor.getString(columnIndex));
            String currStr = getCurrName(getColumnStr(cursor, "currency"));
            BaseFragmentUtils.aq(view).text(s + " " + currStr);
        } else if (cursor.getColumnIndex("balance") == columnIndex) {
            String s = cleanNumberString(cursor.getString(columnIndex));
            String curr = getColumnStr(cursor, "currency");
            BaseFragmentUtils.aq(view).text(s + " " + curr);
        }
    }

    /**
     * No cursor data is held beyond mapped items, so there is nothing to release; only unknown ids
     * are rejected.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ACCOUNT:
                break;
            case LOADER_CARD:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader);
        }
    }

    /**
     * Parses the otb column as a double and passes when otb >= minOtb; for example, minOtb 100 and
     * otb "99.5" gives false. A null minOtb returns false, and a value that cannot be parsed
     * throws NumberFormatException.
     */
    public static boolean isOtbCorrect(Cursor cursor, Double minOtb) {
        if (minOtb != null) {
            String otbString = ParserUtils.getColumnStr(cursor, "otb");
            double otb = Double.parseDouble(otbString);
            return !(minOtb > otb);
        }
        return false;
    }

    /**
     * Same comparison against the balance column, but a null minBalance passes.
     */
    public static boolean isBalanceCorrect(Cursor cursor, Double minBalance) {
        if (minBalance != null) {
            String balance = ParserUtils.getColumnStr(cursor, "balance");
            double currBalance = Double.parseDouble(balance);
            return !(minBalance > currBalance);
        }
        return true;
    }

    /**
     * Accounts of any type other than 0 always pass, and so does any account when neither card
     * check is on. Otherwise a type-0 account needs a card whose accountCode equals its number and
     * which meets the enabled checks: not expired, active, or both. With useDenyDebitCard,
     * DENY_DEBIT status counts as active. For example, with both checks on, an unexpired inactive
     * DENY_DEBIT card passes only when useDenyDebitCard is set. A null card list fails.
     */
    public static boolean hasActiveCard(Cursor cursor, boolean useCheckActiveCards, boolean useCheckExpiredCards, boolean useDenyDebitCard, List<AccsCardItem> cards) {
        int type = ParserUtils.getColumnInt(cursor, "type");
        if (type != 0)
            return true;
        if (useCheckActiveCards || useCheckExpiredCards) {

            if (cards != null) {
                String number = ParserUtils.getColumnStr(cursor, "number");
                for (int i = 0; i < cards.size(); i++) {
                    AccsCardItem card = cards.get(i);
                    if (card != null && card.accountCode.equals(number)) {
                        if (useDenyDebitCard) {
                            if (useCheckExpiredCards && useCheckActiveCards) {
                                if ((!card.expired && card.active) || (!card.expired && card.getCardStatus() == CardStatus.DENY_DEBIT))
                                    return true;
                            } else if (useCheckExpiredCards) {
                                if (!card.expired) return true;
                            } else if (useCheckActiveCards) {
                                if (card.active || card.getCardStatus() == CardStatus.DENY_DEBIT)
                                    return true;
                            } else if (card.getCardStatus() == CardStatus.DENY_DEBIT) return true;
                        } else {
                            if (useCheckExpiredCards && useCheckActiveCards) {
                                if (!card.expired && card.active) return true;
                            } else if (useCheckExpiredCards) {
                                if (!card.expired) return true;
                            } else if (useCheckActiveCards && card.active) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Both request tags show the progress bar until onRemoteError or onRemoteFinished stops it.
     */
    @Override
    public void onRemoteRunning(int tagId, Bundle data) {
        switch (tagId) {
            case TAG_REQUEST_ACCOUNTS:
            case TAG_REQUEST_PUSH_ACCOUNTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    /**
     * Pull-to-refresh always starts with the accounts request; the push request follows from
     * onRemoteFinished when needed.
     */
    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        requestAccounts();
    }

    /**
     * The lists keep their previous content after a failed request.
     */
    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_REQUEST_ACCOUNTS:
            case TAG_REQUEST_PUSH_ACCOUNTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    /**
     * When push filtering is on, the accounts request keeps the progress bar running and chains
     * the push request, and only that request reloads the lists. When filtering is off, the lists
     * reload straight after the accounts request.
     */
    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_REQUEST_ACCOUNTS:
                if (chooseParams.filterPushAccounts) {
                    requestPushAccounts();
                } else {
                    stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                    reloadLoaders();
                }
                break;
            case TAG_REQUEST_PUSH_ACCOUNTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                if (pushaccs == null) {
                    pushaccs = new ArrayList<AccsAccItem>();

                }
                // Replaces any earlier push codes, so that a failed or empty response leaves no
                // stale numbers.
                pushaccs.clear();
                PushAccountsResponse response = (PushAccountsResponse) resultData
                        .getSerializable("extra_results");
                // Only a successful response triggers a reload. An error response shows its error
                // and leaves the lists as they are, and so does a missing response, which shows
                // nothing.
                if (response != null && response.isResponseCodeSuccess()) {
                    List<AccsAccItem> accsAccItems = response.accountList;
                    if (accsAccItems != null)
                        pushaccs.addAll(accsAccItems);
                    reloadLoaders();
                } else if (response != null)
                    response.showError(this, null, null, null);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    /**
     * Records the choice and runs the rest through TaskExecutor, doing nothing once the fragment
     * is detached or has no callback. Without a target activity, the choice is written as a JSON
     * list under tagId: a single account, or all selectable accounts when acc is null and that is
     * allowed. The callback is notified afterwards, even when nothing was stored.
     */
    @Override
    public void setAccount(AccsAccItem item) {
        acc = item;
        TaskExecutor.execute(stop -> {
            if (!isAdded() || callback == null)
                return;
            if (chooseParams.targetActivityName == null) {
                if (acc != null) {
                    String key = String.valueOf(tagId);
                    String value = ParserUtils.newGson().toJson(new ArrayList<>(Collections.singletonList(acc)));
                    RaltenorContract.AdditionData.putString(getActivity(), key, value);
                } else if (chooseParams.canSelectAllAccounts) {
                    String key = String.valueOf(tagId);
                    // Serializes a copy of the list, so a later clear by onLoadFinished does not
                    // change the stored value.
                    String value = ParserUtils.newGson().toJson(new ArrayList(availableAccs));
                    RaltenorContract.AdditionData.putString(getActivity(), key, value);
                }
            }
            callback.onAccountSelected();
        }, this);
    }

    /**
     * Each row gets its own listener holding that row's item, and a click forwards the item to
     * setAccount.
     */
    public class AccountClickListener implements View.OnClickListener {
        public AccsAccItem item;

        public AccountClickListener(AccsAccItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            setAccount(item);
        }
    }
}

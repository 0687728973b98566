package ru.raltenor.ux.ib;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.android.FlutterFragment;
import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.issuevirtcard.OpenCardActivity;
import ru.raltenor.ux.tablet.TabletSessionActivity;

/**
 * The user's accounts from the local account table, grouped as card, internet current, deposit and
 * other accounts; card accounts list the numbers of their cards. A tap opens the account details.
 * The list is refreshed from the bank on pull, on the refresh item and when the contract asks for
 * an update.
 */
public class MyAccountsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = MyAccountsFragment.class.getSimpleName();

    public static final int LOADER_ACCOUNTS = 1;
    public static final int LOADER_CARDS = 2;

    public static final int TAG_ACCOUNTS = 101;

    /**
     * Section order and titles; a section holds the account types listed at the same index.
     */
    public static final int[] SECTION_TITLES = {R.string.kartochnie__scheta, R.string.tekuschie_scheta__intenternet,
            R.string.depositnie__scheta, R.string.prochie__tekuschie_scheta};

    public LinearLayout accountsLayout;
    public AQuery query;

    /**
     * Rows of the last account load, kept so that a card reload can rebuild the list.
     */
    public List<AccountRow> accounts;
    public List<AccsCardItem> cards = new ArrayList<AccsCardItem>();

    /**
     * One account row with the columns that AccsAccItem does not map.
     */
    public static class AccountRow {
        public AccsAccItem item;
        public int type;
        public int isAccCredit;
        public boolean accountable;
        public String currentDebt;
        public int archivedCardsCount;
    }

    public static MyAccountsFragment newInstance() {
        return new MyAccountsFragment();
    }

    public static int getSection(int type) {
        switch (type) {
            case RaltenorContract.Account.TYPE_CARD:
            case RaltenorContract.Account.TYPE_SUPPLEMENT:
                return 0;
            case RaltenorContract.Account.TYPE_CURRENT_INTERNET:
                return 1;
            case RaltenorContract.Account.TYPE_DEPOSIT_INTERNET:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Rebuilds the list from the local tables; used after a refresh and on rotation.
     */
    public final void reloadAccounts() {
        if (!isAdded()) return;
        getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
        getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
    }

    public final void requestAccounts() {
        RemoteRequest.startGetAccount(this, TAG_ACCOUNTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_myaccounts, container, false);
        query = BaseFragmentUtils.aq(view);
        accountsLayout = (LinearLayout) view.findViewById(R.id.ll_accounts);
        query.id(R.id.bt_openCard).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCardStatement();
            }
        });
        setRefreshTarget((ScrollView) view.findViewById(R.id.sv_scroll));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadAccounts();
        if (RaltenorContract.Account.needUpdateAccount()) {
            RaltenorContract.Account.setNeedUpdateAccount(false);
            requestAccounts();
        }
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        requestAccounts();
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        if (itemRefresh != null) {
            itemRefresh.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            requestAccounts();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Flutter page for a new card application; on tablets it replaces this pane and is bound to
     * the tablet activity while it lives.
     */
    public final void openCardStatement() {
        if (isTablet() && getActivity() instanceof TabletSessionActivity) {
            FlutterFragment flutterFragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.OPEN_CARD);
            AccountDetailsFragmentTabletCardMenuItemListenerClosure closure = new AccountDetailsFragmentTabletCardMenuItemListenerClosure();
            closure.tabletActivity = (TabletSessionActivity) getActivity();
            closure.flutterFragment = flutterFragment;
            flutterFragment.getLifecycle().addObserver(closure);
            replaceHimself(flutterFragment, R.string.acc_open_card);
        } else {
            OpenCardActivity.start(getActivity(), null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ACCOUNTS:
                return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, null, null,
                        RaltenorContract.Account.TYPE + ", " + RaltenorContract.Account.NUMBER);
            case LOADER_CARDS:
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, null, null,
                        RaltenorContract.Card.CARD_NUM);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ACCOUNTS: {
                List<AccountRow> rows = new ArrayList<AccountRow>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AccountRow row = new AccountRow();
                        row.item = ParserUtils.mapCursor(cursor, AccsAccItem.class);
                        row.type = getColumnInt(cursor, RaltenorContract.Account.TYPE);
                        row.isAccCredit = getColumnInt(cursor, RaltenorContract.Account.IS_ACC_CREDIT);
                        row.accountable = getColumnInt(cursor, RaltenorContract.Account.CASH_ONLY) > 0;
                        row.currentDebt = getColumnStr(cursor, RaltenorContract.Account.CURRENT_DEBT);
                        row.archivedCardsCount = getColumnInt(cursor, RaltenorContract.Account.ARCHIVED_CARDS_COUNT);
                        rows.add(row);
                    } while (cursor.moveToNext());
                }
                accounts = rows;
                bindAccounts();
                break;
            }
            case LOADER_CARDS: {
                List<AccsCardItem> list = new ArrayList<AccsCardItem>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(ParserUtils.<AccsCardItem>mapCursor(cursor, AccsCardItem.class));
                    } while (cursor.moveToNext());
                }
                cards = list;
                // Cards may arrive after the accounts, e.g. when only the card table changed.
                if (accounts != null) {
                    bindAccounts();
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public final void bindAccounts() {
        if (accountsLayout == null || getActivity() == null) return;
        accountsLayout.removeAllViews();
        query.id(R.id.tv_loadingAccount).gone();
        if (accounts == null || accounts.isEmpty()) {
            query.id(R.id.tv_noAccounts).visible();
            return;
        }
        query.id(R.id.tv_noAccounts).gone();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int section = 0; section < SECTION_TITLES.length; section++) {
            boolean headerAdded = false;
            for (AccountRow row : accounts) {
                if (getSection(row.type) != section) continue;
                if (!headerAdded) {
                    TextView header = (TextView) inflater.inflate(R.layout.list_myaccounts_header, accountsLayout, false);
                    header.setText(SECTION_TITLES[section]);
                    accountsLayout.addView(header);
                    headerAdded = true;
                }
                accountsLayout.addView(createAccountView(inflater, row));
            }
        }
    }

    public final View createAccountView(LayoutInflater inflater, final AccountRow row) {
        View view = inflater.inflate(R.layout.list_myaccounts_account, accountsLayout, false);
        AQuery aq = BaseFragmentUtils.aq(view);
        AccsAccItem item = row.item;
        if (item.currency != null) {
            aq.id(R.id.image1).image(RaltenorContract.Curr.getCurrDrawable(item.currency));
        }
        aq.id(R.id.textAccountType).text(RaltenorContract.Account.getAccountTypeFullName(row.type, row.isAccCredit, row.accountable));
        aq.id(R.id.textAccountNumber).text(item.code);
        String available = !TextUtils.isEmpty(item.otb) ? item.otb : item.balance;
        if (!TextUtils.isEmpty(available)) {
            aq.id(R.id.textAccountDostupno).visible().text(cleanNumberString(available) + " " + getCurrName(item.currency));
        } else {
            aq.id(R.id.textAccountDostupno).gone();
        }

        StringBuilder cardNumbers = new StringBuilder();
        for (AccsCardItem card : cards) {
            if (card.accountCode != null && card.accountCode.equals(item.code) && card.number != null) {
                if (cardNumbers.length() > 0) cardNumbers.append('\n');
                cardNumbers.append(getString(R.string.karta_x, card.number));
            }
        }
        if (cardNumbers.length() > 0) {
            aq.id(R.id.tv_cards).visible().text(cardNumbers.toString());
        } else {
            aq.id(R.id.tv_cards).gone();
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount(row);
            }
        });
        return view;
    }

    public final void openAccount(AccountRow row) {
        if (row.item.code == null) return;
        if (isTablet()) {
            Fragment f = AccountDetailsFragment.newInstance(row.item.code, row.item.currency, row.type,
                    row.isAccCredit, row.currentDebt, row.archivedCardsCount, row.accountable);
            String number = row.item.code;
            replaceHimself(f, getString(R.string.schet) + " *" + number.substring(Math.max(0, number.length() - 4)));
        } else {
            AccountDetailsActivity.start(getActivity(), row.item.code, row.type, row.item.currency,
                    row.isAccCredit, row.currentDebt, row.archivedCardsCount, row.accountable);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                reloadAccounts();
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNTS:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR,
                        data.get(Intent.EXTRA_TEXT));
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }
}

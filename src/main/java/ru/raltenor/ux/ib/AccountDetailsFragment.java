package ru.raltenor.ux.ib;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import io.flutter.embedding.android.FlutterFragment;
import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardStatus;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.CardImageView;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.card_blocking.CardBlockingRepresentationFragment;
import ru.raltenor.ux.ib.closeaccount.CloseAccountActivity;
import ru.raltenor.ux.ib.dep.DepAccountsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.pin.PinSetChangeFragment;
import ru.raltenor.ux.ib.pin.PinSetParams;
import ru.raltenor.ux.tablet.TabletSessionActivity;

/**
 * Information page of one account: balance details (refreshed from the bank on open), the cards
 * issued on the account and, on request, its archived cards. A card opens its card screen; on
 * tablets it opens a menu of card actions shown in this pane, and the account actions are shown
 * below the information.
 */
public class AccountDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = AccountDetailsFragment.class.getSimpleName();

    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_ACCOUNT_CURR = "extra_account_curr";
    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
    public static final String EXTRA_IS_ACC_CREDIT = "extra_is_acc_credit";
    public static final String EXTRA_CURRENT_DEBT = "extra_current_debt";
    public static final String EXTRA_ARCHIVED_CARDS_COUNT = "extra_archived_cards_count";
    public static final String EXTRA_ACCOUNT_ACCOUNTABLE = "extra_is_acc_accountable";

    public static final int LOADER_ACCOUNT = 1;
    public static final int LOADER_CARDS = 2;
    public static final int LOADER_ARCHIVED_CARDS = 3;

    public static final int TAG_ACCOUNT_DETAILS = 11;
    public static final int TAG_ARCHIVED_CARDS = 12;

    public static final String ACTIONS_FRAGMENT_TAG = "account_actions";

    public String accountNumber;
    public String accountCurr;
    public int accountType;
    public int isAccCredit;
    public String currentDebt;
    public int archivedCardsCount;
    public boolean isAccountable;

    public AQuery query;

    public static AccountDetailsFragment newInstance(String accountNumber, String accountCurr, int accountType,
                                                     int isAccCredit, String currentDebt, int archivedCardsCount,
                                                     boolean isAccountable) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT, accountNumber);
        args.putString(EXTRA_ACCOUNT_CURR, accountCurr);
        args.putInt(EXTRA_ACCOUNT_TYPE, accountType);
        args.putInt(EXTRA_IS_ACC_CREDIT, isAccCredit);
        args.putString(EXTRA_CURRENT_DEBT, currentDebt);
        args.putInt(EXTRA_ARCHIVED_CARDS_COUNT, archivedCardsCount);
        args.putBoolean(EXTRA_ACCOUNT_ACCOUNTABLE, isAccountable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills a card row: image, number, holder, expiry and status. Views missing from the row are
     * skipped, so the same method serves the different card rows of the app.
     */
    public static void fillCardViewFromAccsCardItem(View view, AccsCardItem card) {
        if (view == null || card == null) return;
        AQuery aq = BaseFragmentUtils.aq(view);

        View image = view.findViewById(R.id.iv_card);
        if (image instanceof CardImageView) {
            ((CardImageView) image).setCard(card);
        }
        if (image instanceof ImageView) {
            aq.id(R.id.iv_card).image(card.getPhotoUrl());
        }

        aq.id(R.id.tv_cardNum).text(card.number);
        aq.id(R.id.tv_cardName).text(card.embossedName);
        String expiry = card.dateOfExpire != null ? DateUtils.convert(card.dateOfExpire, DateUtils.MM_YY_FORMAT) : null;
        aq.id(R.id.tv_cardExpireDate).text(expiry);

        // Supplementary cards are set in italics, as in the card chooser.
        Typeface typeface = Boolean.TRUE.equals(card.supplementary)
                ? Typeface.defaultFromStyle(Typeface.ITALIC) : Typeface.DEFAULT;
        aq.id(R.id.tv_cardName).typeface(typeface);
        aq.id(R.id.tv_cardExpireDate).typeface(typeface);

        CardStatus status = null;
        try {
            status = card.getCardStatus();
        } catch (RuntimeException e) {
            Logger.e(e);
        }
        String statusText = card.statusDesc;
        if (TextUtils.isEmpty(statusText) && status != null) {
            statusText = view.getContext().getString(status.getTextInfoResId());
        }
        aq.id(R.id.tv_cardStatus).text(statusText);
        if (status != null) {
            aq.id(R.id.tv_cardStatus).textColor(ContextCompat.getColor(view.getContext(), status.getStatusColor()));
        }
    }

    public final void loadArguments() {
        if (getArguments() == null) return;
        accountNumber = getArguments().getString(EXTRA_ACCOUNT);
        accountCurr = getArguments().getString(EXTRA_ACCOUNT_CURR);
        accountType = getArguments().getInt(EXTRA_ACCOUNT_TYPE, -1);
        isAccCredit = getArguments().getInt(EXTRA_IS_ACC_CREDIT, -1);
        currentDebt = getArguments().getString(EXTRA_CURRENT_DEBT);
        archivedCardsCount = getArguments().getInt(EXTRA_ARCHIVED_CARDS_COUNT, 0);
        isAccountable = getArguments().getBoolean(EXTRA_ACCOUNT_ACCOUNTABLE, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_accountdetails, container, false);
        query = BaseFragmentUtils.aq(view);

        if (accountCurr != null) {
            query.id(R.id.image1).image(RaltenorContract.Curr.getCurrDrawable(accountCurr));
        }
        query.id(R.id.textAccountType).text(RaltenorContract.Account.getAccountTypeFullName(accountType, isAccCredit, isAccountable));
        query.id(R.id.textAccountNumber).text(accountNumber);

        if (archivedCardsCount > 0) {
            query.id(R.id.bt_archivedCards).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteRequest.startGetArchiveCards(AccountDetailsFragment.this, TAG_ARCHIVED_CARDS, accountNumber);
                }
            });
        } else {
            query.id(R.id.bt_archivedCards).gone();
        }

        // Deposits of an internet deposit account are listed by the deposits screen filtered to
        // this account.
        if (accountType == RaltenorContract.Account.TYPE_DEPOSIT_INTERNET) {
            query.id(R.id.bt_deposits).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTablet()) {
                        replaceHimself(DepsFragment.newInstance(accountNumber), R.string.vklady);
                    } else {
                        DepAccountsActivity.start(getActivity(), accountNumber, Boolean.FALSE);
                    }
                }
            });
        } else {
            query.id(R.id.bt_deposits).gone();
        }

        if (accountType == RaltenorContract.Account.TYPE_CURRENT_INTERNET) {
            query.id(R.id.bt_closeAccount).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAccount();
                }
            });
        } else {
            query.id(R.id.bt_closeAccount).gone();
        }

        setRefreshTarget((ScrollView) view.findViewById(R.id.sv_scroll));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tablets have no actions tab, so the account actions are shown under the information.
        if (isTablet() && getChildFragmentManager().findFragmentByTag(ACTIONS_FRAGMENT_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_accountActions,
                            AccountActionsFragment.newInstance(accountNumber, accountCurr, accountType, isAccCredit, currentDebt),
                            ACTIONS_FRAGMENT_TAG)
                    .commit();
        } else if (!isTablet()) {
            query.id(R.id.fl_accountActions).gone();
        }
        getLoaderManager().restartLoader(LOADER_ACCOUNT, Bundle.EMPTY, this);
        getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
        requestAccountDetails();
    }

    public final void requestAccountDetails() {
        RemoteRequest.startGetAccountDetails(this, TAG_ACCOUNT_DETAILS, accountNumber);
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        requestAccountDetails();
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
            requestAccountDetails();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void closeAccount() {
        if (isTablet() && getActivity() instanceof TabletSessionActivity) {
            showFlutterPage(PageRouterKt.openPageFragmentByUrl(FlutterPage.CLOSE_ACCOUNT, accountNumber), R.string.acc_close_account);
        } else {
            CloseAccountActivity.start(getActivity(), accountNumber);
        }
    }

    /**
     * The Flutter page replaces this pane and is bound to the tablet activity while it lives.
     */
    public final void showFlutterPage(FlutterFragment flutterFragment, int titleId) {
        AccountDetailsFragmentTabletCardMenuItemListenerClosure closure = new AccountDetailsFragmentTabletCardMenuItemListenerClosure();
        closure.tabletActivity = (TabletSessionActivity) getActivity();
        closure.flutterFragment = flutterFragment;
        flutterFragment.getLifecycle().addObserver(closure);
        replaceHimself(flutterFragment, titleId);
    }

    public final CardInfoParams createCardInfoParams(AccsCardItem card) {
        CardInfoParams params = new CardInfoParams();
        params.accsCardItem = card;
        params.accountType = accountType;
        params.isAccCredit = isAccCredit;
        params.isAccAccountable = isAccountable;
        params.curr = accountCurr;
        params.isFromSettings = false;
        return params;
    }

    public final void openCard(View anchor, AccsCardItem card) {
        if (isTablet()) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
            TabletCardMenuItemListener listener = new TabletCardMenuItemListener(card);
            listener.fillMenu(popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(listener);
            popupMenu.show();
        } else {
            CardInfoActivity.start(this, createCardInfoParams(card));
        }
    }

    /**
     * Card actions offered on tablets, each shown in this pane.
     */
    public class TabletCardMenuItemListener implements PopupMenu.OnMenuItemClickListener {
        public static final int ITEM_INFO = 1;
        public static final int ITEM_BLOCK = 2;
        public static final int ITEM_PIN = 3;
        public static final int ITEM_STATEMENT = 4;
        public static final int ITEM_CLOSE_VIRT_CARD = 5;

        public final AccsCardItem card;

        public TabletCardMenuItemListener(AccsCardItem card) {
            this.card = card;
        }

        public void fillMenu(Menu menu) {
            menu.add(Menu.NONE, ITEM_INFO, ITEM_INFO, R.string.acc_card_info);
            if (CardInfoFragment.canBlockCard(card, accountType)) {
                menu.add(Menu.NONE, ITEM_BLOCK, ITEM_BLOCK, R.string.acc_card_block);
            }
            if (card.getPinChangePossible()) {
                menu.add(Menu.NONE, ITEM_PIN, ITEM_PIN,
                        card.getPinChangeNeeded() ? R.string.new_card_set_pin : R.string.new_card_change_pin);
            }
            menu.add(Menu.NONE, ITEM_STATEMENT, ITEM_STATEMENT, R.string.vypiska_po_karte);
            if (card.isVirtual()) {
                menu.add(Menu.NONE, ITEM_CLOSE_VIRT_CARD, ITEM_CLOSE_VIRT_CARD, R.string.acc_close_virt_card);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case ITEM_INFO:
                    replaceHimself(CardInfoFragment.newInstance(createCardInfoParams(card)),
                            getString(R.string.karta_x, lastDigits(card.number)));
                    return true;
                case ITEM_BLOCK:
                    replaceHimself(CardBlockingRepresentationFragment.newInstance(card), R.string.acc_card_block);
                    return true;
                case ITEM_PIN:
                    replaceHimself(PinSetChangeFragment.newInstance(new PinSetParams.Builder(card).build()),
                            card.getPinChangeNeeded() ? R.string.new_card_set_pin : R.string.new_card_change_pin);
                    return true;
                case ITEM_STATEMENT: {
                    OperListSelectDateParams params = new OperListSelectDateParams();
                    params.accountNumber = card.accountCode;
                    params.curr = accountCurr;
                    params.isAccCredit = isAccCredit;
                    params.accountType = accountType;
                    params.cardId = card.id;
                    replaceHimself(OperListSelectDateFragment.newInstance(params), R.string.vypiska_po_karte);
                    return true;
                }
                case ITEM_CLOSE_VIRT_CARD:
                    if (getActivity() instanceof TabletSessionActivity) {
                        showFlutterPage(PageRouterKt.openPageFragmentByUrl(FlutterPage.CLOSE_VIRT_CARD,
                                String.valueOf(card.id)), R.string.acc_close_virt_card);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public static String lastDigits(String number) {
        if (number == null) return "";
        return number.substring(Math.max(0, number.length() - 4));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ACCOUNT:
                return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null,
                        RaltenorContract.Account.NUMBER + " = ?", new String[]{accountNumber}, null);
            case LOADER_CARDS:
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null,
                        RaltenorContract.Card.ACCOUNT_NUMBER + " = ?", new String[]{accountNumber},
                        RaltenorContract.Card.CARD_NUM);
            case LOADER_ARCHIVED_CARDS:
                return new CursorLoader(getActivity(), RaltenorContract.ArchivedCard.URI_CONTENT, null,
                        RaltenorContract.ArchivedCard.ACCOUNT_NUMBER + " = ?", new String[]{accountNumber},
                        RaltenorContract.ArchivedCard.CARD_NUM);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (getView() == null) return;
        switch (loader.getId()) {
            case LOADER_ACCOUNT:
                bindAccount(cursor);
                break;
            case LOADER_CARDS:
                LinearLayout cardsLayout = (LinearLayout) query.id(R.id.ll_cards).getView();
                bindCards(cursor, cardsLayout, true);
                if (cardsLayout != null && cardsLayout.getChildCount() > 0) {
                    query.id(R.id.tv_cardsHeader).visible();
                } else {
                    query.id(R.id.tv_cardsHeader).gone();
                }
                break;
            case LOADER_ARCHIVED_CARDS:
                bindCards(cursor, (LinearLayout) query.id(R.id.ll_archivedCards).getView(), false);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public final void bindAccount(Cursor cursor) {
        LinearLayout info = (LinearLayout) query.id(R.id.ll_accountInfo).getView();
        info.removeAllViews();
        if (cursor == null || !cursor.moveToFirst()) return;

        String curr = getCurrName(accountCurr != null ? accountCurr : getColumnStr(cursor, RaltenorContract.Account.CURRENCY));
        addAmountRow(info, R.string.acc_available, firstNotEmpty(
                getColumnStr(cursor, RaltenorContract.Account.DOSTUPNO),
                getColumnStr(cursor, RaltenorContract.Account.OTB)), curr);
        addAmountRow(info, R.string.tekushiy_ostatok, firstNotEmpty(
                getColumnStr(cursor, RaltenorContract.Account.OSTATOK_NA_SCHETE),
                getColumnStr(cursor, RaltenorContract.Account.BALANCE)), curr);
        addAmountRow(info, R.string.acc_reserved, getColumnStr(cursor, RaltenorContract.Account.ZAREZERVIROVANO), curr);
        addAmountRow(info, R.string.credit_limit, getColumnStr(cursor, RaltenorContract.Account.CREDIT_LIMIT), curr);
        addAmountRow(info, R.string.zadoljennost, getColumnStr(cursor, RaltenorContract.Account.ZADOLJENNOST), curr);
        addAmountRow(info, R.string.tekuschaya_zadoljennost, firstNotEmpty(currentDebt,
                getColumnStr(cursor, RaltenorContract.Account.CURRENT_DEBT)), curr);
        addAmountRow(info, R.string.acc_min_payment, getColumnStr(cursor, RaltenorContract.Account.MIN_PAYMENT_AMOUNT), curr);
        addDateRow(info, R.string.acc_min_payment_date, getColumnStr(cursor, RaltenorContract.Account.MIN_PAYMENT_DATE));
        addDateRow(info, R.string.acc_open_date, getColumnStr(cursor, RaltenorContract.Account.OPEN_DATE));
        addDateRow(info, R.string.acc_balance_date, getColumnStr(cursor, RaltenorContract.Account.BALANCE_DATE));

        // The last row needs no delimiter.
        if (info.getChildCount() > 0) {
            View last = info.getChildAt(info.getChildCount() - 1).findViewById(R.id.delimeter1);
            if (last != null) last.setVisibility(View.GONE);
        }
    }

    public static String firstNotEmpty(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }

    public final void addAmountRow(LinearLayout container, int nameId, String amount, String curr) {
        if (TextUtils.isEmpty(amount)) return;
        addRow(container, nameId, cleanNumberString(amount) + " " + curr);
    }

    public final void addDateRow(LinearLayout container, int nameId, String date) {
        if (TextUtils.isEmpty(date)) return;
        addRow(container, nameId, DateUtils.convert(date, DateUtils.DDMMYYYY_FORMAT));
    }

    public final void addRow(LinearLayout container, int nameId, String value) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_namevalue, container, false);
        ((TextView) row.findViewById(R.id.text1)).setText(nameId);
        ((TextView) row.findViewById(R.id.text2)).setText(value);
        container.addView(row);
    }

    public final void bindCards(Cursor cursor, LinearLayout container, boolean clickable) {
        if (container == null) return;
        container.removeAllViews();
        if (cursor == null || !cursor.moveToFirst()) return;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        do {
            final AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);
            final View row = inflater.inflate(R.layout.list_account_card_row, container, false);
            fillCardViewFromAccsCardItem(row, card);
            View arrow = row.findViewById(R.id.iv_arrow);
            if (clickable) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCard(row, card);
                    }
                });
            } else if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
            container.addView(row);
        } while (cursor.moveToNext());
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNT_DETAILS:
            case TAG_ARCHIVED_CARDS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNT_DETAILS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                getLoaderManager().restartLoader(LOADER_ACCOUNT, Bundle.EMPTY, this);
                break;
            case TAG_ARCHIVED_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                query.id(R.id.bt_archivedCards).gone();
                query.id(R.id.tv_archivedCardsHeader).visible();
                getLoaderManager().restartLoader(LOADER_ARCHIVED_CARDS, Bundle.EMPTY, this);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            case TAG_ACCOUNT_DETAILS:
            case TAG_ARCHIVED_CARDS:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR,
                        data.get(Intent.EXTRA_TEXT));
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }
}

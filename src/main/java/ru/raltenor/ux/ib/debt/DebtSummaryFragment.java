/*
 * Shows a three-page pager of debt details for the account number passed in the arguments or, when
 * none is passed, for credit accounts whose current debt is negative. After the activity is
 * created it restarts an account cursor loader. When the cursor arrives it collects accounts whose
 * debt is not loaded yet (or every account during a forced refresh) and starts the remote
 * current-debt request from the onCancel callback of a message box handed to
 * RemoteRequest.stopWithCallback. If nothing needs loading, it shows the pages. The refreshing
 * flag is shared by loadAccounts, onLoadFinished, refreshPages and the remote callbacks: while it
 * is set, refreshPages tells the existing Updatable pages to update instead of showing the pages.
 */
package ru.raltenor.ux.ib.debt;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * контейнер для страниц текущаей задолженности
 */
public class DebtSummaryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used as the log tag in onLoadFinished.
     */
    public static final String TAG = DebtSummaryFragment.class.getSimpleName();

    /**
     * аргумент с номером карты, по умолчанию загружаются кредитные счета с отрицательной текущей задолженностью
     */
    static public final String EXTRA_ACCOUNT = "extra_account";

    /**
     * The only loader id this fragment handles; onCreateLoader, onLoaderReset and onLoadFinished
     * throw UnsupportedOperationException for any other id.
     */
    static public final int LOADER_ACCOUNTS = 1;

    /**
     * Tag passed to RemoteRequest.startGetCurrentDebt; the remote callbacks throw
     * UnsupportedOperationException for any other tag.
     */
    static public final int TAG_CURRENT_DEBT = 1;

    /**
     * страницы текущей задолженности
     */
    public static class DebtPagesAdapter extends FragmentPagerAdapter {

        /**
         * текущая задолженность, информация о задолженности, минимальный платеж
         */
        public static final int[] TITLES = new int[] { R.string.tekuschaya_zadoljennost,
                R.string.informacia_o_zadoljennosti, R.string.minimalniy_platezh };

        /**
         * Used only by getPageTitle to resolve the title string resources.
         */
        public Context context;

        /**
         * Filled by getItem and instantiateItem, including pages restored by the fragment
         * manager; refreshPages walks it to notify pages implementing Updatable.
         */
        public List<Fragment> existingFragments;

        /**
         * Starts at 0, so the pager shows no pages until showPages sets it to TITLES.length, which
         * is 3.
         */
        public int pageCount = 0;

        /**
         * Passed to each page's newInstance; null makes the pages select credit accounts instead
         * of one account.
         */
        public String accountNumber;

        public DebtPagesAdapter(FragmentManager fm, Context context, String accountNumber) {
            super(fm);
            this.context = context;
            // The argument is only an initial capacity; the list starts empty.
            this.existingFragments = new ArrayList<Fragment>(TITLES.length);
            this.accountNumber = accountNumber;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public List<Fragment> getExistsFragments() {
            return existingFragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // getItem has already inserted a newly created fragment, so the contains check stops
            // it from being added twice. Fragments that the fragment manager finds by tag skip
            // getItem and are added only here.
            if (!existingFragments.contains(fragment)) {
                existingFragments.add(fragment);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions follow the order of TITLES: 0 current debt, 1 debt info, 2 minimum
            // payment. BlankFragment is returned for any position outside 0–2.
            switch (position) {
            case 0:
                fragment = CurrentDebtFragment.newInstance(accountNumber);
                break;
            case 1:
                fragment = DebtInfoFragment.newInstance(accountNumber);
                break;
            case 2:
                //включено кеширование
                fragment = MinPayFragment.newInstance(accountNumber);
                break;
            default:
                fragment = new BlankFragment();
                break;
            }

            // Inserted at index position; instantiateItem then finds it already in the list and
            // does not add it again.
            existingFragments.add(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLES; for example, position 4 gives 4 % 3 = 1,
            // the debt-info title.
            return context.getString(TITLES[position % TITLES.length]);
        }

        /**
         * отображает страницы
         */
        public void showPages() {
            //обновляем число страниц
            this.pageCount = TITLES.length;
            // Makes the pager read getCount again, so the three pages appear.
            notifyDataSetChanged();
        }

    }

    /**
     * Made visible when the account query returns no rows, and hidden otherwise.
     */
    public TextView accountNotFoundView;

    public DebtPagesAdapter pagesAdapter;

    /**
     * Read from EXTRA_ACCOUNT in onCreate; it stays null when no number was given.
     */
    public String accountNumber;

    /**
     * индикатор страниц
     */
    public PageIndicator pageIndicator;

    /**
     * индикатор начатого обновления
     */
    public boolean refreshing = false;

    /**
     * пейджер страниц
     */
    public ViewPager pager;

    public static DebtSummaryFragment newInstance() {
        return newInstance(null);
    }

    public static DebtSummaryFragment newInstance(String accNum) {
        DebtSummaryFragment fragment = new DebtSummaryFragment();
        Bundle bundle = new Bundle();
        // Null or empty numbers are not stored, so onCreate leaves accountNumber null and the
        // loader uses the credit-account selection.
        if (!TextUtils.isEmpty(accNum)) {
            bundle.putString(EXTRA_ACCOUNT, accNum);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * загружает список счетов, forceRefresh - принудительно перезагрузить долги
     */
    public final void loadAccounts(boolean forceRefresh) {
        // Must be set before the loader restarts, because onLoadFinished reads it to decide which
        // accounts to request again.
        refreshing = forceRefresh;
        // restartLoader drops any previous result, so each call runs a new query and calls
        // onCreateLoader again.
        getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
    }

    /**
     * обновляет или отображает страницы
     */
    public final void refreshPages() {
        // In a forced refresh the pages are already shown, so they are only notified. The flag is
        // cleared so that a later call shows the pages instead.
        if (refreshing) {
            refreshing = false;
            List<Fragment> fragments = pagesAdapter.getExistsFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof Updatable) {
                    //уведомляем фрагмент об обновлении
                    ((Updatable) fragment).performUpdate();
                }
            }
        } else {
            // findViewById returns null when the layout has no indicator view, hence the null
            // check.
            pagesAdapter.showPages();
            if (pageIndicator != null) {
                //уведомляем пейджер
                pageIndicator.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is not forced, so only accounts without a loaded debt are requested
        // remotely.
        loadAccounts(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null; both newInstance methods always set a Bundle.
        if (getArguments().containsKey(EXTRA_ACCOUNT))
            this.accountNumber = getArguments().getString(EXTRA_ACCOUNT);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_debt, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The progress bar started here is stopped in onLoadFinished or onLoaderReset.
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (id) {
        case LOADER_ACCOUNTS: {
            String selection;
            String[] selectionArgs;
            // Without an account number, the query selects type "0", is_acc_credit equal to
            // TRUE_VALUE and a negative current_debt. With a number, it selects that account only.
            if (accountNumber == null) {
                final String TYPE_CREDIT = "0";
                selection = "type = ? AND is_acc_credit = ? AND current_debt < 0 ";
                selectionArgs = new String[] { TYPE_CREDIT, RaltenorContract.BaseEntity.TRUE_VALUE };
            } else {
                selection = "number = ?";
                selectionArgs = new String[] { accountNumber };
            }
            return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, selection,
                    selectionArgs, null);

        }
        default:
            throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_debt_summary, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        accountNotFoundView = (TextView) rootView.findViewById(R.id.textView_accountNotFound);
        pageIndicator = (PageIndicator) rootView.findViewById(R.id.pager_indicator);
        return rootView;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_ACCOUNTS: {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        }

        default:
            throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh: {
            loadAccounts(true);
            return true;
        }

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            // The refresh item is hidden while either animation runs, for example during a remote
            // request (CUSTOM_VIEW), so a second refresh cannot be started over a running one.
            boolean rp = isRefreshAnimationStarted(RefreshAnimation.AnimationType.PROGRESS_BAR);
            boolean cv = isRefreshAnimationStarted(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            boolean visible = !rp && !cv;
            item.setTitle(R.string.obnovit);
            item.setVisible(visible);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle bundle) {
        switch (tag) {
        case TAG_CURRENT_DEBT: {
            // Cleared on error so that the next successful finish shows the pages instead of only
            // notifying them.
            refreshing = false;
            stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            break;
        }

        default:
            throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle bundle) {
        switch (tag) {
        case TAG_CURRENT_DEBT: {
            // After a forced refresh this notifies the pages; after the first load it shows them.
            refreshPages();//обновим страницы
            stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            break;
        }

        default:
            throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle bundle) {
        // The animation starts before the tag is checked, so it is started even for an unknown tag
        // that then throws.
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (tag) {
        case TAG_CURRENT_DEBT: {
            break;
        }

        default:
            throw new UnsupportedOperationException("no such loader with id=" + tag);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here because it needs the child fragment manager; accountNumber was already set
        // in onCreate.
        pagesAdapter = new DebtPagesAdapter(getChildFragmentManager(), getActivity(), accountNumber);
        //подготовка пейджера для страниц
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagesAdapter);
        if (pageIndicator != null) {
            pageIndicator.setViewPager(pager);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case LOADER_ACCOUNTS: {
            // An empty cursor means no account matched; the else branch hides the indicator and
            // shows the not-found text.
            if (data.moveToFirst()) {
                List<String> accounts = new ArrayList<String>();
                do {
                    //загружен долг для счёта
                    String debt = ParserUtils.getColumnStr(data, "tbl_rest_cred");
                    // Example: in a forced refresh where two accounts both have tbl_rest_cred,
                    // both are requested. Without forcing, neither is requested, the list stays
                    // empty and refreshPages shows the pages.
                    if (debt == null || refreshing) {
                        String number = ParserUtils.getColumnStr(data, "number");
                        accounts.add(number);
                    }

                } while (data.moveToNext());

                if (accounts.size() > 0) {
                    final String[] accountsNumberToLoad = accounts.toArray(new String[accounts.size()]);
                    // The debt request is started only in the onCancel callback of the message
                    // box, with the collected numbers copied into a final array for the anonymous
                    // class.
                    RemoteRequest.stopWithCallback(getActivity(),
                            createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                        @Override
                        public void onCancel() {
                            RemoteRequest.startGetCurrentDebt(DebtSummaryFragment.this, TAG_CURRENT_DEBT,
                                    accountsNumberToLoad);
                        }
                    }));
                } else {
                    //долг загружен, обновляем страницы с данными
                    refreshPages();
                }
                accountNotFoundView.setVisibility(View.GONE);
                Logger.i(TAG, "tvAccountNotFound.setVisibility(View.GONE)");
            } else {
                //карта не найдена, сообщение
                if (pageIndicator != null) {
                    ((View) pageIndicator).setVisibility(View.GONE);
                }
                accountNotFoundView.setVisibility(View.VISIBLE);
                Logger.i(TAG, "tvAccountNotFound.setVisibility(View.VISIBLE)");
            }
            // The progress bar is stopped on both branches, whether or not accounts were found.
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        }
        default:
            throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }

    }

}

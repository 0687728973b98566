/*
 * Lists the user's deposits from a remote request, grouped into RUR, USD and EUR sections plus a
 * section of multicurrency deposits, optionally narrowed to one account. onResume, pull-to-refresh
 * and the refresh menu item all go through loadDeps, whose request reports back under TAG_IDEPS to
 * onRemoteRunning, onRemoteFinished or onRemoteError. onRemoteFinished rebuilds every section from
 * the IdepResponse through the AQuery kept in query, so onCreateView must have run before it. Row
 * clicks and menu items open details, history or deposit type screens, as a fragment replacing
 * this one on tablets and as a new activity on phones.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepAccount;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.IdepResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

public class DepsFragment extends BaseFragment {

    public static final String TAG = DepsFragment.class.getSimpleName();

    /**
     * Request tag passed to RemoteRequest.startGetIdeps; each onRemote callback here handles only
     * this value and throws UnsupportedOperationException for any other tag.
     */
    public static final int TAG_IDEPS = 1;

    /**
     * Fragment arguments, written into the arguments Bundle by newInstance(String) via toBundle
     * and read back in onCreate via fromBundle.
     */
    public static class DepsParams extends BaseParams {

        /**
         * Account code to filter by; null means no filter, so every account and every
         * multicurrency deposit is shown.
         */
        public String account;
    }

    /**
     * Stays null when the fragment was built without arguments, which matchesAccountFilter and
     * matchesDeposit both treat as showing everything.
     */
    public DepsParams params;

    /**
     * Creates the fragment with no arguments, so no account filter applies.
     */
    public static DepsFragment newInstance() {
        return new DepsFragment();
    }

    public static DepsFragment newInstance(String account) {
        DepsFragment f = new DepsFragment();
        DepsParams params = new DepsParams();
        params.account = account;
        f.setArguments(params.toBundle());
        return f;
    }

    /**
     * Returns false only when a filter account is set and differs from acc. For example, with
     * params.account "A1", acc "A2" gives false and "A1" gives true; a null params or null
     * params.account always gives true.
     */
    public final boolean matchesAccountFilter(String acc) {
        if (params != null && params.account != null && !params.account.equals(acc))
            return false;
        return true;
    }

    /**
     * Keeps a multicurrency deposit when no filter is set or when the filter account equals the
     * accDep of any of its RUR, EUR or USD parts; it is rejected only when all three differ.
     */
    public final boolean matchesDeposit(IdepMultiCurrencyDeposit dep) {
        if (params != null && params.account != null && (!params.account.equals(dep.idepRUR.accDep) && !params.account.equals(dep.idepEUR.accDep) && !params.account.equals(dep.idepUSD.accDep)))
            return false;
        return true;
    }

    /**
     * AQuery bound to the inflated layout in onCreateView and reused in onRemoteFinished to find
     * and update views by id.
     */
    public AQuery query;

    /**
     * Click handler for a row of the multicurrency section; the details it opens are keyed on the
     * RUR part of the deposit.
     */
    public class MultiDepositClickListener implements View.OnClickListener {

        public final IdepMultiCurrencyDeposit multiDeposit;

        public MultiDepositClickListener(IdepMultiCurrencyDeposit multiDeposit) {
            this.multiDeposit = multiDeposit;
        }

        @Override
        public void onClick(View v) {
            // Tablets swap in the details fragment, titled with the RUR part's contract number;
            // phones start DepDetailsActivity with the RUR part and the whole deposit.
            if (isTablet()) {
                Fragment f = DepDetailsFragment.newInstance(multiDeposit.idepRUR, multiDeposit, false);
                replaceHimself(f, multiDeposit.idepRUR.contractNumber);
            } else {
                DepDetailsActivity.start(getActivity(),
                        multiDeposit.idepRUR, multiDeposit);
            }
        }
    }

    /**
     * Click handler for a single-currency row; it keeps the whole response so the matching
     * multicurrency deposit can be looked up at click time.
     */
    public class DepositClickListener implements View.OnClickListener {

        public final IdepResponse response;
        public final Deposit deposit;

        public DepositClickListener(IdepResponse response, Deposit deposit) {
            this.response = response;
            this.deposit = deposit;
        }

        @Override
        public void onClick(View paramView) {


            // multi is the multicurrency deposit the clicked deposit belongs to, or null when it
            // belongs to none.
            IdepMultiCurrencyDeposit multi = response
                    .getMultiCurrencyDepositByDeposit(deposit);

            // The tablet path passes multi as is, even when null; the phone path picks the
            // DepDetailsActivity.start overload without it when multi is null.
            if (isTablet()) {
                Fragment f = DepDetailsFragment.newInstance(deposit, multi, false);
                replaceHimself(f, deposit.contractNumber);
            } else {
                if(multi != null)
                    DepDetailsActivity.start(getActivity(),
                        deposit, multi);
                else
                    DepDetailsActivity.start(getActivity(),
                            deposit);
            }
        }
    }

    /**
     * Does not start the request directly: the fetch is started with TAG_IDEPS from the onCancel
     * callback of the cancel message box handed to RemoteRequest.stopWithCallback, and its outcome
     * arrives through the onRemote callbacks.
     */
    public final void loadDeps() {


        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        RemoteRequest.startGetIdeps(DepsFragment.this, TAG_IDEPS);
                    }
                }));


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the account filter from the arguments; without arguments params stays null.
        if (getArguments() != null) {
            params = new DepsParams();
            params.fromBundle(getArguments());
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_deps, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View ret = inflater.inflate(R.layout.fragment_deps, container, false);

        query = BaseFragmentUtils.aq(ret);

        // The ScrollView is registered with the base class as the refresh target; onRefreshStarted
        // below reloads the list.
        setRefreshTarget((ScrollView) query.id(R.id.sv_scroll).getView());

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true and unknown ids fall through to the base class. Each
        // history and deposit type item opens the same screen as a replacing fragment on tablets
        // or as an activity on phones.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case R.id.menu_refresh: {

                loadDeps();

                return true;
            }
            // Opens history for the last 10 entries; the same count 10 goes to the fragment and to
            // the activity.
            case R.id.menu_deps_poslednie_10: {
                if (isTablet()) {
                    Fragment f = DepHistoryResultsFragment.newInstance(10);
                    replaceHimself(f, R.string.istoriya);
                } else {

                    DepHistoryResultsActivity.start(getActivity(), 10);
                }

                return true;
            }
            // On tablets a date range dialog is shown and its commit callback opens the history
            // results for the chosen dates; on phones DepHistoryActivity is started with no range.
            case R.id.menu_deps_za_period: {

                if (isTablet()) {
                    DialogDateFromToFragment.CommitCallback callback =
                            new DialogDateFromToFragment.CommitCallback() {

                                @Override
                                public void commit(String dateFrom, String dateTo) {
                                    Fragment f = DepHistoryResultsFragment.newInstance(dateFrom, dateTo);
                                    replaceHimself(f, R.string.istoriya);
                                }
                            };

                    // This local params shadows the fragment's params field and only sets the
                    // dialog's title, labels and submit button text.
                    DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();

                    params.title = getString(R.string.ukajite_period_vypiski);
                    params.textFrom = getString(R.string.nachalo);
                    params.textTo = getString(R.string.konec);
                    params.textButtonSubmit = getString(R.string.gotovo);

                    DialogDateFromToFragment.showDialog(getActivity(), callback, params);

                } else {
                    DepHistoryActivity.start(getActivity());
                }

                return true;
            }

            // The four deposit type items differ only in the second argument passed to
            // DepTypesFourTablesFragment or DepTypesActivity: 1, 0, 3 and 2 in menu order, with
            // false as the first argument for all.
            case R.id.menu_deps_bazoviy_ezhemesiachno: {
                if (isTablet()) {
                    Fragment f = DepTypesFourTablesFragment.newInstance(false, 1);
                    replaceHimself(f, R.string.tipy_vkladov);
                } else {

                    DepTypesActivity.start(getActivity(), false, 1);
                }
                return true;
            }
            case R.id.menu_deps_bazoviy_v_kontse: {

                if (isTablet()) {
                    Fragment f = DepTypesFourTablesFragment.newInstance(false, 0);
                    replaceHimself(f, R.string.tipy_vkladov);
                } else {

                    DepTypesActivity.start(getActivity(), false, 0);
                }
                return true;
            }
            case R.id.menu_deps_multivalutniy_ezhemesiachno: {

                if (isTablet()) {
                    Fragment f = DepTypesFourTablesFragment.newInstance(false, 3);
                    replaceHimself(f, R.string.tipy_vkladov);
                } else {

                    DepTypesActivity.start(getActivity(), false, 3);
                }
                return true;
            }
            case R.id.menu_deps_multivalutniy_v_kontse: {

                if (isTablet()) {
                    Fragment f = DepTypesFourTablesFragment.newInstance(false, 2);
                    replaceHimself(f, R.string.tipy_vkladov);
                } else {

                    DepTypesActivity.start(getActivity(), false, 2);
                }
                return true;
            }
        }
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);

        // The refresh item is forced visible each time the menu is prepared, provided the menu
        // contains it.
        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        if (itemRefresh != null) {
            itemRefresh.setVisible(true);
        }
    }

    @Override
    public void onRefreshStarted() {
        // Pull-to-refresh reloads through the same loadDeps path as the refresh menu item.
        super.onRefreshStarted();

        loadDeps();
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            default:
                throw new UnsupportedOperationException();
            case TAG_IDEPS: {
                // Stops the progress bar animation and shows the error text the request put under
                // Intent.EXTRA_TEXT.
                stopRefreshAnimationWithError(
                        RefreshAnimation.AnimationType.PROGRESS_BAR,
                        data.get(Intent.EXTRA_TEXT));
                break;
            }
        }
    }

    @Override
    public void onRemoteFinished(int tag, final Bundle data) {
        switch (tag) {
            default:
                throw new UnsupportedOperationException();

            case TAG_IDEPS: {

                // The progress bar is stopped before anything else, so it also stops on the early
                // return when no deposits match.
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

                // The response arrives in the Bundle as a Serializable under extra_results.
                IdepResponse result = (IdepResponse) data
                        .getSerializable("extra_results");

                LinearLayout listRUR = (LinearLayout) query.id(R.id.linear1inner)
                        .getView();
                LinearLayout listUSD = (LinearLayout) query.id(R.id.linear2inner)
                        .getView();
                LinearLayout listEUR = (LinearLayout) query.id(R.id.linear3inner)
                        .getView();
                LinearLayout listRUS = (LinearLayout) query.id(R.id.linear4inner)
                        .getView();

                // All four lists are cleared first, so each reload rebuilds the rows instead of
                // appending to those of the previous load.
                listRUR.removeAllViews();
                listUSD.removeAllViews();
                listEUR.removeAllViews();
                listRUS.removeAllViews();

                // Counts deposits across accounts passing the filter, zero-amount ones included;
                // for example accounts holding 2 and 0 deposits give 2, and an account whose
                // deposits array is null adds nothing.
                int accounts = 0;
                for (IdepAccount idepAccount : result.idepAccounts)
                    if (idepAccount.deposits != null) {
                        if (matchesAccountFilter(idepAccount.code))
                            accounts += idepAccount.deposits.length;
                    }
                // With nothing to list, the user is sent to the deposit types screen with the same
                // arguments as the menu item using 0: tablets remove and replace this fragment,
                // phones start DepTypesActivity and finish the host activity.
                if (accounts == 0) {
                    if (isTablet()) {
                        removeHimself();
                        Fragment f = DepTypesFourTablesFragment.newInstance(false, 0);
                        replaceHimself(f, R.string.tipy_vkladov);
                    } else {

                        DepTypesActivity.start(getActivity(), false, 0);

                        finishFragmentActivity();
                    }
                    return;
                }

                // The RUR header is made visible whenever any deposit matched, even if no RUR
                // account is present.
                query.id(R.id.textView_rur_header).visible();

                Deposit[] rDepos;
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                for (IdepAccount idepAccount : result.idepAccounts) {
                    if(!matchesAccountFilter(idepAccount.code))
                        continue;
                    // Each currency header shows the code of the last matching account of that
                    // currency; accounts in any other currency set no header and, below, add no
                    // rows.
                    if ("RUR".equalsIgnoreCase(idepAccount.currency))
                        query.id(R.id.textView_rur_header).text(idepAccount.code);
                    else if ("USD".equalsIgnoreCase(idepAccount.currency))
                        query.id(R.id.textView_usd_header).text(idepAccount.code);
                    else if ("EUR".equalsIgnoreCase(idepAccount.currency))
                        query.id(R.id.textView_eur_header).text(idepAccount.code);

                    rDepos = idepAccount.deposits;
                    // A currency section is made visible only if its account has at least one
                    // deposit with a positive amount; this code never hides a section, so an
                    // all-zero account leaves it as it was.
                    int activeAccDeps = 0;
                    if (rDepos != null) {
                        for (Deposit d : rDepos)
                            if (d.amount > 0)
                                activeAccDeps++;
                    }


                    if (idepAccount.deposits != null
                            && idepAccount.deposits.length > 0
                            && activeAccDeps > 0) {
                        if ("RUR".equalsIgnoreCase(idepAccount.currency))
                            query.id(R.id.linear1).visible();
                        else if ("USD".equalsIgnoreCase(idepAccount.currency))
                            query.id(R.id.linear2).visible();
                        else if ("EUR".equalsIgnoreCase(idepAccount.currency))
                            query.id(R.id.linear3).visible();
                    }


                    Deposit dep;
                    if (idepAccount.deposits != null
                            && idepAccount.deposits.length > 0)
                        for (int i = 0; i < idepAccount.deposits.length; i++) {
                            View schetView = inflater
                                    .inflate(R.layout.list_dep, null, false);

                            AQuery schetAq = BaseFragmentUtils.aq(schetView);

                            dep = idepAccount.deposits[i];

                            schetAq.id(R.id.textView_number).text(dep.contractNumber);
                            // Rate and amount go through cleanNumberDouble, the amount is followed
                            // by the name from getCurrName, and the close date is reformatted with
                            // DDMMYY_FORMAT.
                            schetAq.id(R.id.textView_rate).text(cleanNumberDouble(dep.rate) + "%");

                            schetAq.id(R.id.textView_amount)
                                    .text(cleanNumberDouble(dep.amount) + " " + getCurrName(dep.currency));
                            schetAq.id(R.id.textView_dateEnd)
                                    .text(DateUtils.convert(dep.dateClose, DateUtils.DDMMYY_FORMAT));
                            schetAq.id(R.id.imageView_currency).image(
                                    RaltenorContract.Curr.getCurrDrawable(dep.currency));

                            // The listener holds the whole response so the click can look up the
                            // multicurrency deposit this one belongs to.
                            schetView.setOnClickListener(new DepositClickListener(result, dep));

                            // empty parts of multicurrency deposits are not listed here
                            boolean isZeroMulti =
                                    dep.multId != null
                                            && dep.amount == 0.0;

                            // For example, a deposit with a non-null multId and amount 0.0 gets
                            // neither a row nor a delimiter, while a zero-amount deposit with a
                            // null multId is still listed.
                            if (!isZeroMulti) {
                                if ("RUR".equalsIgnoreCase(idepAccount.currency))
                                    listRUR.addView(schetView);
                                else if ("USD".equalsIgnoreCase(idepAccount.currency))
                                    listUSD.addView(schetView);
                                else if ("EUR".equalsIgnoreCase(idepAccount.currency))
                                    listEUR.addView(schetView);
                            }
                            // A delimiter follows each listed row except the one at the last
                            // index; for three listed deposits, delimiters go after rows 0 and 1.
                            if (i < idepAccount.deposits.length - 1
                                    && !isZeroMulti) {
                                if ("RUR".equalsIgnoreCase(idepAccount.currency))
                                    inflater.inflate(R.layout.delimiter_horizontal,
                                            listRUR);
                                else if ("USD".equalsIgnoreCase(idepAccount.currency))
                                    inflater.inflate(R.layout.delimiter_horizontal,
                                            listUSD);
                                else if ("EUR".equalsIgnoreCase(idepAccount.currency))
                                    inflater.inflate(R.layout.delimiter_horizontal,
                                            listEUR);
                            }
                        }
                }

                // The multicurrency section is shown whenever the response has any multicurrency
                // deposits, before the account filter is applied to them.
                if (result.multiCurrencyDeposits != null
                        && result.multiCurrencyDeposits.length > 0)
                    query.id(R.id.linear4).visible();

                listRUS.removeAllViews();

                if (result.multiCurrencyDeposits != null
                        && result.multiCurrencyDeposits.length > 0)
                    for (int i = 0; i < result.multiCurrencyDeposits.length; i++) {

                        IdepMultiCurrencyDeposit dep = result.multiCurrencyDeposits[i];
                        // Deposits none of whose parts belong to the filtered account are skipped.
                        if (!matchesDeposit(dep))
                            continue;

                        View schetView = inflater.inflate(R.layout.list_dep_multi,
                                null, false);

                        AQuery schetAq = BaseFragmentUtils.aq(schetView);

                        // Each multicurrency row shows the RUR part's contract number and close
                        // date, the total from totals.currentAmount named with the RUR currency,
                        // and the amount and rate of each of the three parts.
                        Deposit rDep = dep.idepRUR;
                        Deposit usdDep = dep.idepUSD;
                        Deposit eurDep = dep.idepEUR;

                        String totalAmountRurText = cleanNumberDouble(dep.totals.currentAmount) + " "
                                + getCurrName(rDep.currency);

                        schetAq.id(R.id.tv_totalAmountRur).text(totalAmountRurText);
                        schetAq.id(R.id.textView_number).text(rDep.contractNumber);

                        String dateText = DateUtils.convert(rDep.dateClose, DateUtils.DDMMYY_FORMAT);

                        schetAq.id(R.id.textView_dateEnd).text(dateText);

                        schetAq.id(R.id.textView_amountRur).text(
                                cleanNumberDouble(rDep.amount) + " " + getCurrName(rDep.currency));
                        schetAq.id(R.id.textView_rateRur).text(cleanNumberDouble(rDep.rate) + "%");
                        schetAq.id(R.id.textView_amountUsd).text(
                                cleanNumberDouble(usdDep.amount) + " " + getCurrName(usdDep.currency));
                        schetAq.id(R.id.textView_rateUsd).text(cleanNumberDouble(usdDep.rate) + "%");
                        schetAq.id(R.id.textView_amountEur).text(
                                cleanNumberDouble(eurDep.amount) + " " + getCurrName(eurDep.currency));
                        schetAq.id(R.id.textView_rateEur).text(cleanNumberDouble(eurDep.rate) + "%");

                        schetView.setOnClickListener(new MultiDepositClickListener(dep));

                        listRUS.addView(schetView);

                        // A delimiter is added after every row except the one at the last index of
                        // the full multiCurrencyDeposits array.
                        if (i < result.multiCurrencyDeposits.length - 1)
                            inflater.inflate(R.layout.delimiter_horizontal,
                                    listRUS);

                    }
                break;
            }
        }

    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            default:
                throw new UnsupportedOperationException();

            case TAG_IDEPS: {
                // Starts the progress bar animation while the TAG_IDEPS request runs.
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, so coming back from details or history screens
        // shows fresh data.
        super.onResume();
        loadDeps();
    }
}

package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.Currency;
import ru.raltenor.io.resp.CurrencyResponse;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Currency rates for conversion: one row per currency pair with a buy and a sell button. A button
 * asks the account checker whether the user may convert into the chosen currency and opens the
 * conversion form when it may.
 */
public class ConversionSelectFragment extends BaseFragment {

    public static final String TAG = ConversionSelectFragment.class.getSimpleName();

    public static final String EXTRA_ACCOUNT_CHECKER = "extra_account_checker";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";

    /**
     * Request tag for the rates call.
     */
    public static final int TAG_CURRS = 1;

    /**
     * Decides whether the user may buy dstCurrency for srcCurrency and answers through the
     * callback. Serializable so that it travels in intents and fragment arguments.
     */
    public interface AccountChecker extends Serializable {

        void mayConvertCurrency(BaseFragment f, String srcCurrency, String dstCurrency, Callback callback);

        interface Callback {
            void positive(BaseFragment f, String srcCurrency, String dstCurrency);

            void negative(BaseFragment f, String srcCurrency, String dstCurrency);
        }
    }

    /**
     * A request waiting for the checker's data. The callback is not serialized: it belongs to the
     * screen that asked.
     */
    public static class CallbackAndCurrency implements Serializable {
        public static final long serialVersionUID = 1L;

        public String srcCurrency;
        public String dstCurrency;
        public transient AccountChecker.Callback callback;

        public CallbackAndCurrency(String srcCurrency, String dstCurrency, AccountChecker.Callback callback) {
            this.srcCurrency = srcCurrency;
            this.dstCurrency = dstCurrency;
            this.callback = callback;
        }
    }

    /**
     * Conversion inside one multi-currency deposit: both currencies must be parts of the deposit.
     */
    public static class AccountCheckerMultiCurrency implements AccountChecker {
        public static final long serialVersionUID = 1L;

        public IdepMultiCurrencyDeposit deposit;

        public AccountCheckerMultiCurrency(IdepMultiCurrencyDeposit deposit) {
            this.deposit = deposit;
        }

        public IdepMultiCurrencyDeposit getDeposit() {
            return deposit;
        }

        @Override
        public void mayConvertCurrency(BaseFragment f, String srcCurrency, String dstCurrency, Callback callback) {
            if (callback == null) return;
            if (deposit != null
                    && deposit.getDepositByCurr(srcCurrency) != null
                    && deposit.getDepositByCurr(dstCurrency) != null) {
                callback.positive(f, srcCurrency, dstCurrency);
            } else {
                callback.negative(f, srcCurrency, dstCurrency);
            }
        }
    }

    public AccountChecker accountChecker;
    public boolean multiDeposit;
    public AQuery query;
    public LinearLayout ratesLayout;

    /**
     * Checker for the user's own accounts: a destination account with funds must exist.
     */
    public static AccountChecker createAccountChecker() {
        return new DefaultAccountChecker();
    }

    public static AccountChecker createMultiDepositChecker(IdepMultiCurrencyDeposit multiDeposit) {
        return new AccountCheckerMultiCurrency(multiDeposit);
    }

    public static ConversionSelectFragment newInstance(AccountChecker accountChecker) {
        return newInstance(accountChecker, false);
    }

    public static ConversionSelectFragment newInstance(AccountChecker accountChecker, boolean multiDeposit) {
        ConversionSelectFragment f = new ConversionSelectFragment();
        Bundle args = new Bundle();
        if (accountChecker != null) {
            args.putSerializable(EXTRA_ACCOUNT_CHECKER, accountChecker);
        }
        args.putBoolean(EXTRA_MULTI_DEPOSIT, multiDeposit);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountChecker = (AccountChecker) getArguments().getSerializable(EXTRA_ACCOUNT_CHECKER);
            multiDeposit = getArguments().getBoolean(EXTRA_MULTI_DEPOSIT, false);
        }
        // Without a checker every conversion is checked against the user's accounts.
        if (accountChecker == null) {
            accountChecker = createAccountChecker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_conversion_select, container, false);
        query = BaseFragmentUtils.aq(view);
        ratesLayout = (LinearLayout) view.findViewById(R.id.ll_rates);
        setRefreshTarget((ScrollView) view.findViewById(R.id.sv_scroll));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRates();
    }

    public final void loadRates() {
        RemoteRequest.startGetCurrs(this, TAG_CURRS);
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        loadRates();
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
            loadRates();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            case TAG_CURRS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            case TAG_CURRS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                query.id(R.id.textView_error).visible().text(R.string.conversion_no_rates);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        switch (tag) {
            case TAG_CURRS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                CurrencyResponse response = (CurrencyResponse) data.getSerializable("extra_results");
                showRates(response);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    /**
     * Inside a multi-currency deposit only the deposit's own currencies can be converted.
     */
    public final boolean isShown(Currency currency) {
        if (!multiDeposit) return true;
        return isDepositCurrency(currency.currencyFrom) && isDepositCurrency(currency.currencyTo);
    }

    public static boolean isDepositCurrency(String currency) {
        return RaltenorContract.Curr.CURR_RUR.equalsIgnoreCase(currency)
                || RaltenorContract.Curr.CURR_USD.equalsIgnoreCase(currency)
                || RaltenorContract.Curr.CURR_EUR.equalsIgnoreCase(currency);
    }

    public final void showRates(CurrencyResponse response) {
        if (ratesLayout == null) return;
        ratesLayout.removeAllViews();
        if (response == null || response.rates == null || response.rates.length == 0) {
            query.id(R.id.textView_error).visible().text(R.string.conversion_no_rates);
            query.id(R.id.tv_rateTime).gone();
            return;
        }
        query.id(R.id.textView_error).gone();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        String rateTime = null;
        for (final Currency currency : response.rates) {
            if (currency == null || currency.currencyFrom == null || currency.currencyTo == null || !isShown(currency)) {
                continue;
            }
            if (rateTime == null) {
                rateTime = currency.rateTime;
            }
            View row = inflater.inflate(R.layout.list_conversion_rate, ratesLayout, false);
            AQuery rowQuery = BaseFragmentUtils.aq(row);
            rowQuery.id(R.id.tv_currencyPair).text(currency.currencyFrom + " / " + currency.currencyTo);
            if (isDepositCurrency(currency.currencyFrom)) {
                rowQuery.id(R.id.iv_currency).image(RaltenorContract.Curr.getCurrDrawable(currency.currencyFrom));
            }
            // Buying currencyFrom is priced at the sell rate, buying currencyTo at the buy rate,
            // as in the conversion form.
            rowQuery.id(R.id.bt_buyFrom)
                    .text(getString(R.string.conversion_buy_x, currency.currencyFrom) + "\n" + cleanNumber4zeros(currency.sellRate))
                    .clicked(new BuyClickListener(currency, currency.currencyTo, currency.currencyFrom));
            rowQuery.id(R.id.bt_buyTo)
                    .text(getString(R.string.conversion_sell_x, currency.currencyFrom) + "\n" + cleanNumber4zeros(currency.buyRate))
                    .clicked(new BuyClickListener(currency, currency.currencyFrom, currency.currencyTo));
            ratesLayout.addView(row);
        }
        if (rateTime != null) {
            String time = DateUtils.convert(rateTime, DateUtils.DDMMYYYYHHMM_FORMAT);
            query.id(R.id.tv_rateTime).visible().text(getString(R.string.conversion_rates_time_x,
                    time != null ? time : rateTime));
        } else {
            query.id(R.id.tv_rateTime).gone();
        }
    }

    /**
     * Asks the checker first; the conversion form opens only on a positive answer.
     */
    public final void startConversion(final Currency currency, String srcCurrency, String dstCurrency) {
        accountChecker.mayConvertCurrency(this, srcCurrency, dstCurrency, new AccountChecker.Callback() {
            @Override
            public void positive(BaseFragment f, String src, String dst) {
                openConversionAction(currency, dst);
            }

            @Override
            public void negative(BaseFragment f, String src, String dst) {
                if (!isAdded()) return;
                AlertDialogUtils.show(getActivity(), getString(R.string.konvertaciya),
                        getString(R.string.conversion_no_account_x, dst));
            }
        });
    }

    public final void openConversionAction(Currency currency, String buyCurrency) {
        if (!isAdded()) return;
        IdepMultiCurrencyDeposit deposit = accountChecker instanceof AccountCheckerMultiCurrency
                ? ((AccountCheckerMultiCurrency) accountChecker).getDeposit() : null;
        if (isTablet()) {
            replaceHimself(ConversionActionFragment.newIntent(currency, buyCurrency, deposit), R.string.konvertaciya);
        } else {
            ConversionActionActivity.start(getActivity(), currency, buyCurrency, deposit);
        }
    }

    public class BuyClickListener implements View.OnClickListener {
        public final Currency currency;
        public final String srcCurrency;
        public final String dstCurrency;

        public BuyClickListener(Currency currency, String srcCurrency, String dstCurrency) {
            this.currency = currency;
            this.srcCurrency = srcCurrency;
            this.dstCurrency = dstCurrency;
        }

        @Override
        public void onClick(View v) {
            startConversion(currency, srcCurrency, dstCurrency);
        }
    }
}

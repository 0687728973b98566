/*
 * Runs the form for one currency conversion, built from a rate record, the currency to buy and an
 * optional multi-currency deposit, all passed in the fragment arguments. onViewCreated fills the
 * header and account pickers. onStart links two AmountWatcher objects so that typing in either
 * amount field recalculates the other field and records which side the user entered last in
 * mainAmount. submit() checks the form and builds either a fixed-rate or a deposit conversion
 * document. It sends that document to be prepared under TAG_CHECK_DOC. onRemoteFinished then opens
 * the confirmation screen, as a replacing fragment on tablets or as a new activity on phones.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.ConversionAccounts;
import ru.raltenor.io.resp.Currency;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbConvFixRate;
import ru.raltenor.io.resp.pay.doc.IbConvMdep;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class ConversionActionFragment extends BaseFragment {
    /**
     * 1
     */
    public static final int TAG_CHECK_DOC = 1;

    /**
     * Argument keys written by newIntent and read back in onCreate; the deposit key is present
     * only when a deposit was supplied.
     */
    public static final String EXTRA_BUY_CURRENCY = "extra_buy_currency";
    public static final String EXTRA_COURSE = "extra_course";
    public static final String EXTRA_MULTY_DEPOSIT = "extra_multy_deposit";
    public AQuery query;
    public AccountChooseWidget fromAccountWidget;
    public AccountChooseWidget toAccountWidget;

    public Currency currency;
    public String buyCurrency;
    public IdepMultiCurrencyDeposit deposit;
    public AmountWatcher fromWatcher;
    public AmountWatcher toWatcher;
    /**
     * Set by whichever AmountWatcher last finished a text change, DEB for the source field and
     * CRED for the target field; the document builders write its upper-cased name into the
     * request.
     */
    public AmountUtils.MainAmount mainAmount;

    /**
     * Returns a new fragment rather than an Intent; the deposit is stored only when non-null, so
     * onCreate's containsKey check leaves the deposit field null and selects the fixed-rate path.
     */
    public static ConversionActionFragment newIntent(final Currency currency, final String buyCurrency,
            final IdepMultiCurrencyDeposit deposit) {
        final ConversionActionFragment f = new ConversionActionFragment();
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_COURSE, currency);
        args.putString(EXTRA_BUY_CURRENCY, buyCurrency);
        if (deposit != null) {
            args.putSerializable(EXTRA_MULTY_DEPOSIT, deposit);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
        currency = (Currency) getArguments().getSerializable(EXTRA_COURSE);
        buyCurrency = getArguments().getString(EXTRA_BUY_CURRENCY);
        // A missing deposit key keeps deposit null, and every later branch uses that null to
        // choose the IB_CONV_FIX_RATE document over IB_CONV_MDEP.
        if (getArguments().containsKey(EXTRA_MULTY_DEPOSIT)) {
            deposit = (IdepMultiCurrencyDeposit) getArguments().getSerializable(EXTRA_MULTY_DEPOSIT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversion_action, container, false);
    }

    @Override
    public void onRemoteError(final int statusCode, final Bundle resultData) {
        // Only the prepare request uses TAG_CHECK_DOC, so any other status code is treated as a
        // programming error and throws.
        switch (statusCode) {
        case TAG_CHECK_DOC:
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        default:
            throw new UnsupportedOperationException("no such tag with id=" + statusCode);
        }

    }

    @Override
    public void onRemoteFinished(final int statusCode, final Bundle resultData) {
        Gson gson;
        switch (statusCode) {
        case TAG_CHECK_DOC:
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            // The prepared-document response travels in the result bundle under "extra_results".
            final DocPrepareResponse response =
                    (DocPrepareResponse) resultData.getSerializable("extra_results");
            if (response.isResponseCodeSuccess()) {
                if (deposit == null) {
                    gson = ParserUtils.newGson();
                    // Serializing the response's doc and parsing it back is how the generic doc
                    // payload becomes a typed IbConvFixRate before it is re-serialized for
                    // confirmation.
                    final IbConvFixRate doc = gson.fromJson(gson.toJson(response.doc), IbConvFixRate.class);
                    final String docJson = gson.toJson(doc);
                    final String respJson = gson.toJson(response);
                    // Tablets swap the confirmation fragment into this fragment's place, and
                    // phones start ConfirmationActivity with the same document and response JSON.
                    if (isTablet()) {
                        replaceHimself(
                                ConfirmationFragment.newInstance(docJson, DocType.IB_CONV_FIX_RATE, respJson, null,
                                        null, null), R.string.podtverjdenie_convertacii);
                    } else {
                        ConfirmationActivity.start(getActivity(), DocType.IB_CONV_FIX_RATE, docJson, respJson, null,
                                null, null);
                    }
                } else {
                    // For a deposit conversion the document is rebuilt from the current form
                    // state, and the chosen account codes are packed into a ConversionAccounts
                    // JSON that the tablet confirmation fragment receives as an extra parameter.
                    final IbConvMdep doc = buildMdep();
                    gson = ParserUtils.newGson();
                    final String docJson = gson.toJson(doc);
                    final String respJson = gson.toJson(response);
                    final ConversionAccounts conversionAccounts = new ConversionAccounts();
                    conversionAccounts.accountFrom = fromAccountWidget.getAcc().code;
                    conversionAccounts.accountTo = toAccountWidget.getAcc().code;
                    final String additionalParam = gson.toJson(conversionAccounts);
                    if (isTablet()) {
                        replaceHimself(
                                ConfirmationFragment.newInstance(docJson, DocType.IB_CONV_MDEP, respJson, null,
                                        additionalParam, null), R.string.podtverjdenie_convertacii);
                    } else {
                        ConfirmationActivity.start(getActivity(), DocType.IB_CONV_MDEP, docJson, respJson, null, null,
                                null);
                    }
                }
            } else if (response.isResponseCodeFail()) {
                response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
            } else {
                response.showError(this, null, null, query.id(R.id.textView_error).getTextView());
            }
            break;
        default:
            throw new UnsupportedOperationException("no such tag with id=" + statusCode);
        }

    }

    @Override
    public void onRemoteRunning(final int statusCode, final Bundle resultData) {
        switch (statusCode) {
        case TAG_CHECK_DOC:
            // Shows the progress bar while the prepare request runs; onRemoteFinished and
            // onRemoteError hide it again.
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        default:
            throw new UnsupportedOperationException("no such tag with id=" + statusCode);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The watchers are attached here and detached in onStop, so while the fragment is stopped
        // the amount fields do not recalculate each other.
        addWatchers();
    }

    @Override
    public void onStop() {
        removeWatchers();
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until this assignment, getFromEditText and getToEditText return null, and addWatchers
        // does nothing.
        query = BaseFragmentUtils.aq(view);
        // The header template depends on whether the bought currency equals the pair's
        // lowerCurrency, compared case-sensitively: a match uses the first template with buyRate,
        // and anything else uses the second template with sellRate.
        if (buyCurrency.equals(currency.lowerCurrency)) {
            final String text =
                    getString(R.string.prodaja_x_za_x__kurs_x_x_za_1_x, currency.currencyFrom, currency.currencyTo,
                            cleanNumber4zeros(currency.buyRate), currency.lowerCurrency, currency.upperCurrency);
            query.find(R.id.text_top).text(text);
        } else {
            final String text =
                    getString(R.string.pokupka_x_za_x__kurs_x_x_za_1_x, currency.currencyFrom, currency.currencyTo,
                            cleanNumber4zeros(currency.sellRate), currency.lowerCurrency, currency.upperCurrency);
            query.find(R.id.text_top).text(text);
        }

        fromAccountWidget = (AccountChooseWidget) view.findViewById(R.id.account_so_scheta);
        toAccountWidget = (AccountChooseWidget) view.findViewById(R.id.account_na_schet);
        // The target picker is always in the bought currency, and the source picker takes the
        // other side of the pair. For example, with currencyFrom USD, currencyTo RUB and USD
        // bought, the source becomes RUB.
        toAccountWidget.setCurr(buyCurrency);
        if (isTablet()) {
            if (buyCurrency.equalsIgnoreCase(currency.currencyFrom)) {
                fromAccountWidget.setCurr(currency.currencyTo);
                query.find(R.id.iv_currency_from).image(RaltenorContract.Curr.getCurrDrawableTextArea(currency.currencyTo));
                query.find(R.id.iv_currency_to).image(RaltenorContract.Curr.getCurrDrawableTextArea(currency.currencyFrom));
            } else {
                fromAccountWidget.setCurr(currency.currencyFrom);
                query.find(R.id.iv_currency_from).image(RaltenorContract.Curr.getCurrDrawableTextArea(currency.currencyFrom));
                query.find(R.id.iv_currency_to).image(RaltenorContract.Curr.getCurrDrawableTextArea(currency.currencyTo));
            }
        } else {
            query.find(R.id.text_to_currency).text(buyCurrency);
            if (buyCurrency.equalsIgnoreCase(currency.currencyFrom)) {
                fromAccountWidget.setCurr(currency.currencyTo);
                query.find(R.id.text_from_currency).text(currency.currencyTo);
            } else {
                fromAccountWidget.setCurr(currency.currencyFrom);
                query.find(R.id.text_from_currency).text(currency.currencyFrom);
            }
        }
        // Each picker is cleared before auto-selection, so no account from an earlier currency
        // stays selected.
        fromAccountWidget.clearAcc();
        fromAccountWidget.autoSelectAccountIfMay();
        toAccountWidget.clearAcc();
        toAccountWidget.autoSelectAccountIfMay();

        // multiple deposit
        if (deposit != null) {
            // With a deposit, both pickers are locked to the deposit's sub-accounts in the two
            // currencies; getDepositByCurr's result is dereferenced at once, so the deposit must
            // hold both currencies.
            fromAccountWidget.setEnabled(false);
            toAccountWidget.setEnabled(false);
            Deposit dep = deposit.getDepositByCurr(fromAccountWidget.getCurr());
            fromAccountWidget.setAccount(dep.accDep);
            dep = deposit.getDepositByCurr(toAccountWidget.getCurr());
            toAccountWidget.setAccount(dep.accDep);
        }

        view.findViewById(R.id.btn_submitConversionAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                submit();
            }

        });
    }

    public final void addWatchers() {
        // Watchers are created only as a pair and only when none exist, so repeated onStart calls
        // do not register duplicates; building the second watcher with the first links the two as
        // peers.
        if ((fromWatcher == null) && (toWatcher == null) && (getFromEditText() != null) && (getToEditText() != null)) {
            fromWatcher = new AmountWatcher(getFromEditText(), AmountUtils.MainAmount.DEB);
            getFromEditText().addTextChangedListener(fromWatcher);
            toWatcher = new AmountWatcher(getToEditText(), fromWatcher, AmountUtils.MainAmount.CRED);
            getToEditText().addTextChangedListener(toWatcher);
        }
    }

    /**
     * Requires both pickers to have an account and both fields to hold text, which submit checks
     * first; the rate goes to AmountUtils as a string and into the document as a double.
     */
    public final IbConvFixRate buildFixRate() {
        final IbConvFixRate doc = new IbConvFixRate();
        doc.accDeb = fromAccountWidget.getAcc().code;
        doc.accCred = toAccountWidget.getAcc().code;
        final String amountFromStr = getFromEditText().getText().toString();
        final String amountToStr = getToEditText().getText().toString();

        final String currFrom = fromAccountWidget.getCurr();
        final String currTo = toAccountWidget.getCurr();
        final String upperCurrency = RaltenorContract.Curr.getUpperCurr(currFrom, currTo);
        final String currentRate = String.valueOf(getRate());

        doc.amountDeb = AmountUtils.getAmountDeb(amountFromStr, amountToStr, currFrom, currTo, upperCurrency,
                currentRate, mainAmount);
        doc.amountCred = AmountUtils.getAmountCred(amountFromStr, amountToStr, currFrom, currTo, upperCurrency,
                currentRate, mainAmount);
        doc.currDeb = currFrom;
        doc.currCred = currTo;
        doc.upperCurr = RaltenorContract.Curr.getUpperCurr(currTo, currFrom);
        doc.curs = getRate();
        doc.mainAmount = mainAmount.name().toUpperCase();
        return doc;
    }

    /**
     * Mirrors buildFixRate but writes to the multi-currency deposit fields and identifies the
     * deposit by its id; the deposit must be non-null.
     */
    public final IbConvMdep buildMdep() {
        final IbConvMdep doc = new IbConvMdep();
        doc.multId = deposit.id;
        final String amountFromStr = getFromEditText().getText().toString();
        final String amountToStr = getToEditText().getText().toString();

        final String currFrom = fromAccountWidget.getCurr();
        final String currTo = toAccountWidget.getCurr();
        final String upperCurrency = RaltenorContract.Curr.getUpperCurr(currFrom, currTo);
        final String currentRate = String.valueOf(getRate());

        doc.amountDeb = AmountUtils.getAmountDeb(amountFromStr, amountToStr, currFrom, currTo, upperCurrency,
                currentRate, mainAmount);
        doc.amountCred = AmountUtils.getAmountCred(amountFromStr, amountToStr, currFrom, currTo, upperCurrency,
                currentRate, mainAmount);
        doc.currencyDeb = currFrom;
        doc.currencyCred = currTo;
        doc.upperCurrency = RaltenorContract.Curr.getUpperCurr(currTo, currFrom);
        doc.changeRate = getRate();
        doc.mainAmount = mainAmount.name().toUpperCase();
        return doc;
    }

    /**
     * Returns null before onViewCreated sets query; the AQuery cast selects the edit_from view and
     * returns it as an EditText.
     */
    public final EditText getFromEditText() {
        if (query == null) {
            return null;
        }
        return ((AQuery) query.id(R.id.edit_from)).getEditText();
    }

    public final EditText getToEditText() {
        if (query == null) {
            return null;
        }
        return ((AQuery) query.id(R.id.edit_to)).getEditText();
    }

    /**
     * Buying the pair's currencyFrom uses sellRate and buying currencyTo uses buyRate, comparing
     * case-insensitively; any other currency yields -1. For example, with the pair USD to RUB,
     * buying "usd" returns sellRate.
     */
    public final double getRate() {
        if (buyCurrency.equalsIgnoreCase(currency.currencyFrom)) {
            return currency.sellRate;
        } else if (buyCurrency.equalsIgnoreCase(currency.currencyTo)) {
            return currency.buyRate;
        }
        return -1;
    }

    /**
     * Empty input is invalid. Because Double.valueOf returns a non-null box, validity depends only
     * on whether AmountUtils.parseDouble throws; any exception is logged and counts as invalid.
     */
    public final boolean isValidAmount(final CharSequence s) {
        boolean result = false;
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            final Double value = Double.valueOf(AmountUtils.parseDouble(s.toString()));
            if (value != null) {
                result = true;
            }
        } catch (final Exception e) {
            Logger.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Detaches only when both watchers exist and both fields are reachable, then clears the fields
     * so a later addWatchers can rebuild the pair.
     */
    public final void removeWatchers() {
        if ((fromWatcher != null) && (toWatcher != null) && (getFromEditText() != null) && (getToEditText() != null)) {
            getFromEditText().removeTextChangedListener(fromWatcher);
            fromWatcher = null;
            getToEditText().removeTextChangedListener(toWatcher);
            toWatcher = null;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: source account, target account,
     * source amount, target amount. An account failure focuses and animates that picker, and an
     * amount failure animates both amount rows.
     */
    public final void submit() {
        if (fromAccountWidget.getAcc() == null) {
            fromAccountWidget.requestFocus();
            BaseFragmentUtils.scrollAndAnimate(fromAccountWidget);
            return;
        }
        if (toAccountWidget.getAcc() == null) {
            toAccountWidget.requestFocus();
            BaseFragmentUtils.scrollAndAnimate(toAccountWidget);
            return;
        }
        if (!isValidAmount(getFromEditText().getText())) {
            BaseFragmentUtils.scrollAndAnimate(query.id(R.id.ll_from).getView());
            BaseFragmentUtils.scrollAndAnimate(query.id(R.id.ll_to).getView());
            return;
        }
        if (!isValidAmount(getToEditText().getText())) {
            BaseFragmentUtils.scrollAndAnimate(query.id(R.id.ll_from).getView());
            BaseFragmentUtils.scrollAndAnimate(query.id(R.id.ll_to).getView());
            return;
        }
        if (deposit == null) {
            final IbConvFixRate doc = buildFixRate();

            final Gson gson = ParserUtils.newGson();
            final String docJson = gson.toJson(doc);

            // The document type name is lower-cased with Locale.ROOT so the request key does not
            // change with the device language; the outcome arrives through the onRemote callbacks
            // under TAG_CHECK_DOC.
            RemoteRequest.startPrepareDoc(this, TAG_CHECK_DOC, DocType.IB_CONV_FIX_RATE.name().toLowerCase(Locale.ROOT), docJson);
        } else {
            final IbConvMdep doc = buildMdep();

            final Gson gson = ParserUtils.newGson();
            final String docJson = gson.toJson(doc);

            RemoteRequest.startPrepareDoc(this, TAG_CHECK_DOC, DocType.IB_CONV_MDEP.name().toLowerCase(Locale.ROOT), docJson);
        }
    }

    /**
     * One of two peer watchers, each turning its field's amount into the other field's amount. The
     * changing flag is true from this field's beforeTextChanged until its afterTextChanged. When
     * this watcher writes into the peer field, the peer's own onTextChanged sees this flag and
     * returns, which stops an endless back-and-forth. The peer's afterTextChanged then sets
     * mainAmount, and this field's afterTextChanged sets it back to its own side.
     */
    public class AmountWatcher implements TextWatcher {
        public EditText editText;
        public AmountWatcher peer;
        public boolean changing = false;
        public AmountUtils.MainAmount amount;

        public AmountWatcher(final EditText editText, final AmountUtils.MainAmount amount) {
            this.editText = editText;
            this.amount = amount;
        }

        /**
         * Sets both peer links, so the first watcher of a pair has no peer until the second one is
         * constructed.
         */
        public AmountWatcher(final EditText editText, final AmountWatcher peer, final AmountUtils.MainAmount amount) {
            this.peer = peer;
            this.editText = editText;
            peer.peer = this;
            this.amount = amount;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            changing = false;
            mainAmount = amount;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            changing = true;
        }

        @Override
        public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
            // A detached fragment returns at once; the finally block also re-attaches the listener
            // only while the fragment is still added.
            if (!isAdded()) {
                return;
            }
            try {
                editText.removeTextChangedListener(this);
                if (peer.changing) {
                    return;
                }
                // Keeps only digits, commas and periods, so "1 000,50 $" becomes "1000,50" before
                // parsing.
                final String str = sequence.toString().replaceAll("[^0-9,.]", "").trim();
                double dAmount = AmountUtils.parseDouble(str);
                if (str.length() > 0) {
                    // An entry in the target field computes the debit amount for the source field,
                    // and an entry in the source field computes the credit amount for the target
                    // field, both at getRate().
                    if (amount == AmountUtils.MainAmount.CRED) {
                        dAmount = AmountUtils.calcAmountDeb(Double.valueOf(dAmount), fromAccountWidget.getCurr(),
                                toAccountWidget.getCurr(), currency.upperCurrency, Double.valueOf(getRate()))
                                .doubleValue();
                    } else {
                        dAmount = AmountUtils.calcAmountCred(Double.valueOf(dAmount), fromAccountWidget.getCurr(),
                                toAccountWidget.getCurr(), currency.upperCurrency, Double.valueOf(getRate()))
                                .doubleValue();
                    }

                    peer.editText.setText(cleanNumberString(String.valueOf(dAmount)));
                } else {
                    // An emptied field clears its peer, and any failed parse or calculation also
                    // clears the peer after logging.
                    peer.editText.setText("");
                }
            } catch (final Exception e) {
                Logger.e(e);
                peer.editText.setText("");
            } finally {
                if ((editText != null) && isAdded()) {
                    editText.addTextChangedListener(this);
                }
            }
        }
    }
}

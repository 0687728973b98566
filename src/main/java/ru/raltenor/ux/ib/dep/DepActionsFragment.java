/*
 * Shows the action buttons for either a single deposit or a multi-currency deposit and runs their
 * remote requests. newInstance packs the deposits into the arguments, onCreate restores them, and
 * onCreateView chooses which buttons to show and wires their clicks. A statement or cancellation
 * click first stops any running request through RemoteRequest.stopWithCallback and starts its own
 * request only from that callback. Results come back through onRemoteRunning, onRemoteFinished or
 * onRemoteError, keyed by the TAG_ constants. Fetched statements are cached in the stats fields,
 * so a later click opens the result screen without a new request.
 */
package ru.raltenor.ux.ib.dep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.IdepStatsResponse;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbCancelIdep;
import ru.raltenor.io.resp.pay.doc.IbCancelMdep;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.ib.ConversionSelectFragment;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

public class DepActionsFragment extends BaseFragment {

    public static final String TAG = DepActionsFragment.class.getSimpleName();

    /**
     * Request tags route each remote callback back to its button; the values must stay distinct,
     * because all three callbacks switch on them and throw for any value not listed.
     */
    public static final int TAG_PREPARE_CANCEL_IDEP = 1;
    public static final int TAG_PREPARE_CANCEL_MDEP = 3;
    public static final int TAG_TRANSACTIONS = 4;
    public static final int TAG_TRANSACTIONS_RUR = 5;
    public static final int TAG_TRANSACTIONS_USD = 6;
    public static final int TAG_TRANSACTIONS_EUR = 7;

    /**
     * Argument keys for the serialized deposits; a key is written only when its deposit is
     * non-null.
     */
    public static final String EXTRA_DEPOSIT = "extra_deposit";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";

    /**
     * AQuery wrapper over the inflated view, set in onCreateView; the remote callbacks and
     * setButtonsEnabled use it, so they assume the view has already been created.
     */
    public AQuery query;

    /**
     * Both are restored from the arguments in onCreate. deposit is read without a null check in
     * onCreateView and in every statement result, so it is required even when multiDeposit is
     * given; a null multiDeposit means a single deposit.
     */
    public Deposit deposit;
    public IdepMultiCurrencyDeposit multiDeposit;

    /**
     * Cached statement responses, one for the single deposit and one for each currency part of the
     * multi-deposit; null means not fetched yet. Only onRemoteFinished fills them, so after an
     * error the field stays null and the next click requests again.
     */
    public IdepStatsResponse depositStats;
    public IdepStatsResponse rurStats;
    public IdepStatsResponse usdStats;
    public IdepStatsResponse eurStats;

    /**
     * A null deposit is left out of the bundle rather than stored, and onCreate relies on this
     * through containsKey. For example, newInstance(d, null) gives a bundle holding only
     * EXTRA_DEPOSIT, so multiDeposit stays null.
     */
    public static Fragment newInstance(Deposit deposit, IdepMultiCurrencyDeposit multiDeposit) {
        Fragment f = new DepActionsFragment();

        Bundle bundle = new Bundle();
        if (deposit != null) {
            bundle.putSerializable(EXTRA_DEPOSIT, deposit);
        }
        if (multiDeposit != null) {
            bundle.putSerializable(EXTRA_MULTI_DEPOSIT, multiDeposit);
        }
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance; a missing key leaves its field null.
        if (getArguments().containsKey(EXTRA_DEPOSIT)) {
            deposit = (Deposit) getArguments().getSerializable(EXTRA_DEPOSIT);
        }
        if (getArguments().containsKey(EXTRA_MULTI_DEPOSIT)) {
            multiDeposit = (IdepMultiCurrencyDeposit) getArguments().getSerializable(EXTRA_MULTI_DEPOSIT);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);


        // Hides every item present after the base class has built its menu, so none of them shows
        // on this screen.
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_dep_actions, container, false);

        // Opts this fragment into options-menu callbacks.
        setHasOptionsMenu(true);

        query = BaseFragmentUtils.aq(fragmentView);

        // получить выписку по вкладу
        query.id(R.id.button_VipiskaPoVkladu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached statement, any running remote request is stopped first, and the
                // new request starts only from the cancel callback. The period runs from the
                // deposit's open date to now, with both dates as DDMMYYYY strings. With a cached
                // statement, the result screen opens directly for the same period.
                if (depositStats == null){
                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            String dateFrom = DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                            String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                            // The deposit id is narrowed with intValue(), and the response arrives
                            // in onRemoteFinished under TAG_TRANSACTIONS.
                            RemoteRequest.startGetIdepStat(getActivity(), TAG_TRANSACTIONS, getMessageBox(), deposit.id.intValue(), dateFrom, dateTo);
                        }
                    }));

                } else {
                    String dateFrom = DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                    String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                    DepTransactionsResultActivity.start(getActivity(), deposit, depositStats, dateFrom, dateTo);
                }
            }
        });

        query.id(R.id.button_VipiskaPoRurVkladu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the ruble part of the multi-deposit: the request uses idepRUR's id
                // and open date under TAG_TRANSACTIONS_RUR, and the cached rurStats is shown for
                // idepRUR.
                if (rurStats == null){
                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            String dateFrom = DateUtils.convert(multiDeposit.idepRUR.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                            String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                            RemoteRequest.startGetIdepStat(getActivity(), TAG_TRANSACTIONS_RUR, getMessageBox(), multiDeposit.idepRUR.id.intValue(), dateFrom, dateTo);
                        }
                    }));
                } else {
                    String dateFrom = DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                    String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                    DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepRUR, rurStats, dateFrom, dateTo);
                }
            }
        });

        query.id(R.id.button_VipiskaPoUsdVkladu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the dollar part: the request uses idepUSD's id and open date under
                // TAG_TRANSACTIONS_USD, and the cached usdStats is shown for idepUSD.
                if (usdStats == null) {
                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            String dateFrom = DateUtils.convert(multiDeposit.idepUSD.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                            String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                            RemoteRequest.startGetIdepStat(getActivity(), TAG_TRANSACTIONS_USD, getMessageBox(), multiDeposit.idepUSD.id.intValue(), dateFrom, dateTo);
                        }
                    }));
                } else {
                    String dateFrom = DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                    String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                    DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepUSD, usdStats, dateFrom, dateTo);
                }
            }
        });

        query.id(R.id.button_VipiskaPoEurVkladu).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the euro part: the request uses idepEUR's id and open date under
                // TAG_TRANSACTIONS_EUR, and the cached eurStats is shown for idepEUR.
                if (eurStats == null){
                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            String dateFrom = DateUtils.convert(multiDeposit.idepEUR.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                            String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                            RemoteRequest.startGetIdepStat(getActivity(), TAG_TRANSACTIONS_EUR, getMessageBox(), multiDeposit.idepEUR.id.intValue(), dateFrom, dateTo);
                        }
                    }));
                } else {
                    String dateFrom = DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT);
                    String dateTo = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT);
                    DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepEUR, eurStats, dateFrom, dateTo);
                }
            }
        });

        query.id(R.id.button_PopolnitVklad).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands on both deposits, either of which may be null; this button is visible only
                // when deposit.maybeRefuel is set.
                IdepRefuelActivity.start(getActivity(), deposit, multiDeposit);
            }
        });

        query.id(R.id.button_OtmenitVklad).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single deposit is cancelled by its deposit id and a multi-deposit by its own
                // id. Each model is built before the stop and declared final so the anonymous
                // callback can capture and serialize it.
                if(multiDeposit == null) {
                    final IbCancelIdep model = new IbCancelIdep();
                    model.idepId = deposit.id;

                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            // The document type is sent as the lowercased enum name. Locale.ROOT
                            // keeps the lowercasing independent of the device language, so the
                            // string is the same on every locale.
                            RemoteRequest.startPrepareDoc(
                                    DepActionsFragment.this,
                                    TAG_PREPARE_CANCEL_IDEP,
                                    DocType.IB_CANCEL_IDEP.name().toLowerCase(Locale.ROOT),
                                    ParserUtils.newGson().toJson(model));
                        }
                    }));
                } else {
                    final IbCancelMdep model = new IbCancelMdep();
                    model.multId = multiDeposit.id;

                    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                        @Override
                        public void onCancel() {
                            RemoteRequest.startPrepareDoc(
                                    DepActionsFragment.this,
                                    TAG_PREPARE_CANCEL_MDEP,
                                    DocType.IB_CANCEL_MDEP.name().toLowerCase(Locale.ROOT),
                                    ParserUtils.newGson().toJson(model));
                        }
                    }));
                }
            }
        });

        query.id(R.id.button_Konvertaciya).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checker is built from multiDeposit, which is null for a single deposit, and
                // the flag passed on records whether a multi-deposit is present. The button itself
                // is visible only when conversion is enabled on a multi-deposit.
                ConversionSelectFragment.AccountChecker fromAccountChecker = ConversionSelectFragment.createMultiDepositChecker(multiDeposit);

                ConversionDepActivity.start(getActivity(),
                        fromAccountChecker,
                        multiDeposit != null);
            }
        });

        // conversionEnabled is a Boolean, so the null check must come before unboxing; only an
        // explicit true shows the button.
        if (multiDeposit != null && multiDeposit.conversionEnabled != null && multiDeposit.conversionEnabled) {
            query.id(R.id.button_Konvertaciya).visible();
        } else {
            query.id(R.id.button_Konvertaciya).gone();
        }

        // A single deposit shows one statement button, while a multi-deposit shows one per
        // currency instead.
        boolean isMultiDeposit = multiDeposit != null;
        query.id(R.id.button_VipiskaPoVkladu).getView().setVisibility(isMultiDeposit ? View.GONE : View.VISIBLE);
        query.id(R.id.button_VipiskaPoRurVkladu).getView().setVisibility(isMultiDeposit ? View.VISIBLE : View.GONE);
        query.id(R.id.button_VipiskaPoUsdVkladu).getView().setVisibility(isMultiDeposit ? View.VISIBLE : View.GONE);
        query.id(R.id.button_VipiskaPoEurVkladu).getView().setVisibility(isMultiDeposit ? View.VISIBLE : View.GONE);

        query.id(R.id.button_PopolnitVklad).getView().setVisibility(deposit.maybeRefuel ? View.VISIBLE : View.GONE);

        // Remains 0 when the close date is absent or cannot be parsed.
        long dateCloseTime = 0L;
        try {
            if (deposit.dateClose != null) {
                dateCloseTime = DateUtils.FORMAT.parse(deposit.dateClose).getTime();
            }
        } catch (ParseException e) {
            Logger.e(e);
        }

        // Cancellation is offered while the deposit has no close date, or while its close time is
        // now or later. A parse failure keeps dateCloseTime at 0, so with a non-null but
        // unparseable dateClose the check 0 >= now is false and the button is hidden.
        if (deposit.dateClose == null || dateCloseTime >= System.currentTimeMillis()) {
            query.id(R.id.button_OtmenitVklad).visible();
        } else {
            query.id(R.id.button_OtmenitVklad).gone();
        }

        return fragmentView;
    }

    @Override
    public void onRemoteRunning(int tag, Bundle args) {
        // Every button stops taking clicks while any request runs, and only the button that
        // started the request shows a progress label; an unknown tag throws instead of being
        // ignored.
        setButtonsEnabled(false);
        switch (tag) {
            case TAG_TRANSACTIONS:
                query.id(R.id.button_VipiskaPoVkladu).text(R.string.formirovanie_vypiski);
                break;
            case TAG_TRANSACTIONS_RUR:
                query.id(R.id.button_VipiskaPoRurVkladu).text(R.string.formirovanie_vypiski);
                break;
            case TAG_TRANSACTIONS_USD:
                query.id(R.id.button_VipiskaPoUsdVkladu).text(R.string.formirovanie_vypiski);
                break;
            case TAG_TRANSACTIONS_EUR:
                query.id(R.id.button_VipiskaPoEurVkladu).text(R.string.formirovanie_vypiski);
                break;
            case TAG_PREPARE_CANCEL_IDEP:
            case TAG_PREPARE_CANCEL_MDEP:
                query.id(R.id.button_OtmenitVklad).text(R.string.proverka);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle args) {
        // Clicks are re-enabled first. Each statement tag then restores its button's label, caches
        // the response read from the extra_results key, and opens the result screen for the period
        // from the deposit's open date to now.
        setButtonsEnabled(true);
        switch (tag) {
            case TAG_TRANSACTIONS_EUR:
                query.id(R.id.button_VipiskaPoEurVkladu).text(R.string.vypiska_po_eur_vkladu);
                // Later clicks on the same button reuse this cached response, so the statement is
                // fetched only once per fragment instance.
                eurStats = (IdepStatsResponse) args.getSerializable("extra_results");
                DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepEUR, eurStats,
                        DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT),
                        DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT));
                break;
            case TAG_TRANSACTIONS_USD:
                query.id(R.id.button_VipiskaPoUsdVkladu).text(R.string.vypiska_po_usd_vkladu);
                usdStats = (IdepStatsResponse) args.getSerializable("extra_results");
                DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepUSD, usdStats,
                        DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT),
                        DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT));
                break;
            case TAG_TRANSACTIONS_RUR:
                query.id(R.id.button_VipiskaPoRurVkladu).text(R.string.vypiska_po_rur_vkladu);
                rurStats = (IdepStatsResponse) args.getSerializable("extra_results");
                DepTransactionsResultActivity.start(getActivity(), multiDeposit.idepRUR, rurStats,
                        DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT),
                        DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT));
                break;
            case TAG_TRANSACTIONS:
                query.id(R.id.button_VipiskaPoVkladu).text(R.string.poluchit_vipisku);
                depositStats = (IdepStatsResponse) args.getSerializable("extra_results");
                DepTransactionsResultActivity.start(getActivity(), deposit, depositStats,
                        DateUtils.convert(deposit.dateOpen, DateUtils.DDMMYYYY_FORMAT),
                        DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.DDMMYYYY_FORMAT));
                break;
            // The cancellation result goes to openConfirmation, and finishFragmentOrRemoveHimself
            // is then called whatever the outcome of the response.
            case TAG_PREPARE_CANCEL_IDEP:
                query.id(R.id.button_OtmenitVklad).text(R.string.dosrochnoe_rastorjenie);
                DocPrepareResponse prepareResponseIdep = (DocPrepareResponse) args.getSerializable("extra_results");
                openConfirmation(prepareResponseIdep, DocType.IB_CANCEL_IDEP);
                finishFragmentOrRemoveHimself();
                break;
            case TAG_PREPARE_CANCEL_MDEP:
                query.id(R.id.button_OtmenitVklad).text(R.string.dosrochnoe_rastorjenie);
                DocPrepareResponse prepareResponseMdep = (DocPrepareResponse) args.getSerializable("extra_results");
                openConfirmation(prepareResponseMdep, DocType.IB_CANCEL_MDEP);
                finishFragmentOrRemoveHimself();
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle args) {
        // On error only clickability and labels are restored; the stats fields are left untouched,
        // so a retry sends a fresh request. The statement buttons are also explicitly enabled
        // here, while the cancel button only gets its label back.
        setButtonsEnabled(true);
        switch (tag) {
            case TAG_TRANSACTIONS:
                query.id(R.id.button_VipiskaPoVkladu).enabled(true).text(R.string.poluchit_vipisku);
                break;
            case TAG_TRANSACTIONS_RUR:
                query.id(R.id.button_VipiskaPoRurVkladu).enabled(true).text(R.string.vypiska_po_rur_vkladu);
                break;
            case TAG_TRANSACTIONS_USD:
                query.id(R.id.button_VipiskaPoUsdVkladu).enabled(true).text(R.string.vypiska_po_usd_vkladu);
                break;
            case TAG_TRANSACTIONS_EUR:
                query.id(R.id.button_VipiskaPoEurVkladu).enabled(true).text(R.string.vypiska_po_eur_vkladu);
                break;
            case TAG_PREPARE_CANCEL_IDEP:
            case TAG_PREPARE_CANCEL_MDEP:
                query.id(R.id.button_OtmenitVklad).text(R.string.dosrochnoe_rastorjenie);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }



    /**
     * On success the confirmation screen receives the document, the whole prepare response and the
     * deposit, each as Gson JSON, using multiDeposit when it is present. Any other outcome shows
     * the response's error through this fragment.
     */
    private void openConfirmation(DocPrepareResponse prepareResponse, DocType docType) {
        if (prepareResponse.isResponseCodeSuccess()) {
            Gson gson = ParserUtils.newGson();
            ConfirmationActivity.start(getActivity(), docType, gson.toJson(prepareResponse.doc), gson.toJson(prepareResponse), null,
                    gson.toJson(multiDeposit == null ? deposit : multiDeposit), null);
        } else if (prepareResponse.isResponseCodeFail()) {
            prepareResponse.showError(this, null, null, null);
        } else {
            prepareResponse.showError(this, null, null, null);
        }
    }

    /**
     * Toggles clickability only, not the enabled state, so the buttons keep their look while
     * ignoring taps; all seven buttons are covered, including hidden ones.
     */
    public void setButtonsEnabled(boolean enabled) {
        query.id(R.id.button_VipiskaPoVkladu).clickable(enabled);
        query.id(R.id.button_VipiskaPoRurVkladu).clickable(enabled);
        query.id(R.id.button_VipiskaPoUsdVkladu).clickable(enabled);
        query.id(R.id.button_VipiskaPoEurVkladu).clickable(enabled);
        query.id(R.id.button_PopolnitVklad).clickable(enabled);
        query.id(R.id.button_OtmenitVklad).clickable(enabled);
        query.id(R.id.button_Konvertaciya).clickable(enabled);
    }
}

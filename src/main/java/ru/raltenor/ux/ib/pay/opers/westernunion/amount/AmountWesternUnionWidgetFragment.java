/*
 * Collects a transfer amount for one form widget, asks the server for a fee quote, and then stores
 * the confirmed amounts. The fragment reads its value objects from arguments as JSON and restores
 * the two amount fields and the promo code. Editing either amount, the promo code or the currency
 * discards any held quote. The submit button works in two phases: with no quote it validates and
 * sends a fee request tagged TAG_FEE; once onRemoteFinished has shown a quote, it validates again,
 * saves the values under the widget id and then either notifies the ResultReceiver or closes the
 * screen. screenState and waitingForResponse decide the button label.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.CountryCurrency;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.western.CurrencyWidget;
import ru.raltenor.ui.selectors.western.listeners.CurrencySelectedListener;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

public class AmountWesternUnionWidgetFragment extends BaseFragment implements CurrencySelectedListener {

    /**
     * Argument keys. The receiver, sender and additional-info keys must be present, because
     * onCreate throws without them; the values and receiver keys are optional.
     */
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    public static final String EXTRA_VALUES = "extra_values";

    public static final String EXTRA_RECEIVER_VALUES = "extra_receiver_values";

    public static final String EXTRA_SENDER_VALUES = "extra_sender_values";

    public static final String EXTRA_ADDITIONAL_VALUES = "extra_additional_values";

    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    /**
     * Result code sent to the ResultReceiver with an empty Bundle once the confirmed values have
     * been written to storage.
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;

    /**
     * Request code for the fee call. The remote callbacks ignore any other code.
     */
    public static final int TAG_FEE = 725;

    private Gson gson = ParserUtils.newGson();

    /**
     * Used as the string key under which saveResult writes the serialized values. It stays 0 when
     * the argument is absent.
     */
    private int widgetId;

    private ResultReceiver resultReceiver;

    /**
     * Mutable model shared by the watchers, saveResult and the fee request. It is null only when
     * the fragment has no arguments at all.
     */
    private AmountWesternUnionValues values;

    private CurrencyWidget currencyWidget;

    private EditText sendAmountEdit;

    private EditText sumAmountEdit;

    private TextView currencySummaView;

    private EditText promocodeEdit;

    private LinearLayout resultLayout;

    private LinearLayout rateLayout;

    private TextView rateView;

    private TextView commissionView;

    private TextView discountView;

    private TextView totalView;

    private TextView errorView;

    private Button submitButton;

    private ReceiverWesternValues receiverValues;
    private SenderWesternValues senderValues;
    private AdditionalInfoWesternValues additionalValues;

    /**
     * For submit value
     **/
    private FeeResponse feeResponse;

    /**
     * True from sending the fee request until a finished or error callback arrives. While it is
     * set, updateSubmitButton detaches the click listener.
     */
    private boolean waitingForResponse;

    /**
     * Tracks whether the shown numbers are backed by a quote. A fee response is applied only while
     * this is WAITING_FOR_RESPONSE.
     */
    private ScreenState screenState;

    /**
     * Deserializes each argument with Gson. A missing values entry becomes an empty model, a
     * missing receiver, sender or additional entry aborts with a RuntimeException, and the widget
     * id and ResultReceiver are read only if present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();

            if (getArguments().containsKey(EXTRA_VALUES)) {
                values = gson.fromJson(getArguments().getString(EXTRA_VALUES), AmountWesternUnionValues.class);
            } else {
                values = new AmountWesternUnionValues();
            }

            if (getArguments().containsKey(EXTRA_RECEIVER_VALUES)) {
                receiverValues = gson.fromJson(getArguments().getString(EXTRA_RECEIVER_VALUES),
                        ReceiverWesternValues.class);
            } else {
                throw new RuntimeException("No ReceiverWesternValues passed");
            }

            if (getArguments().containsKey(EXTRA_SENDER_VALUES)) {
                senderValues = gson.fromJson(getArguments().getString(EXTRA_SENDER_VALUES), SenderWesternValues.class);
            } else {
                throw new RuntimeException("No SenderWesternValues passed");
            }

            if (getArguments().containsKey(EXTRA_ADDITIONAL_VALUES)) {
                additionalValues = gson.fromJson(getArguments().getString(EXTRA_ADDITIONAL_VALUES),
                        AdditionalInfoWesternValues.class);
            } else {
                throw new RuntimeException("No AdditionalWesternValues passed");
            }

            if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
                widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
            }

            if (getArguments().containsKey(EXTRA_RESULT_RECEIVER)) {
                resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
            }
        }
    }

    /**
     * Binds the views and attaches the amount watchers, then restores state from values. A stored
     * quote is redisplayed through showFeeResponse; otherwise the stored amounts are written back
     * with the update flags raised, so the watchers do not treat the restore as user input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amount_westernunion, container, false);
        TextView currency = (TextView) view.findViewById(R.id.text_from_currency_send);

        currencyWidget = (CurrencyWidget) view.findViewById(R.id.currency_widget);
        currencyWidget.setSelectedListener(this);

        promocodeEdit = (EditText) view.findViewById(R.id.editText_promocod);
        sendAmountEdit = (EditText) view.findViewById(R.id.editText_send);
        sumAmountEdit = (EditText) view.findViewById(R.id.editText_summa);
        currencySummaView = (TextView) view.findViewById(R.id.text_from_currency_summa);
        resultLayout = (LinearLayout) view.findViewById(R.id.ll_result);
        rateLayout = (LinearLayout) view.findViewById(R.id.ll_rate);
        rateView = (TextView) view.findViewById(R.id.textView_rate);
        commissionView = (TextView) view.findViewById(R.id.textView_commission);
        discountView = (TextView) view.findViewById(R.id.textView_discount);
        totalView = (TextView) view.findViewById(R.id.textView_total);
        errorView = (TextView) view.findViewById(R.id.textView_error);
        submitButton = (Button) view.findViewById(R.id.submit);

        sendAmountEdit.addTextChangedListener(sendWatcher);
        sumAmountEdit.addTextChangedListener(sumWatcher);

        if (values != null) {

            if (values.getDestinationCountry() != null) {
                currencyWidget.setCountryCode(values.getDestinationCountry().getCountryCode());
            }

            currencyWidget.setData(values.getCurrency());

            if (values.getResponse() != null) {
                this.feeResponse = values.getResponse();
                showFeeResponse(values.getResponse());
            } else {
                screenState = ScreenState.NO_RESPONSE;
                // Both flags are raised before setText, and each watcher clears only its own flag
                // after firing. A field that will not be written has its flag lowered here, or the
                // flag would stay up and block the next real edit.
                isSendAmountUpdating = true;
                isSumAmountUpdating = true;
                if (values.getExpectedPayout() != null && values.getCurrency() != null) {
                    sumAmountEdit.setText(cleanNumberString(values.getExpectedPayout().toString()));
                    currencySummaView.setText(values.getCurrency().getCurrencyName());
                } else {
                    isSumAmountUpdating = false;
                }
                if (values.getPayout() != null) {
                    sendAmountEdit.setText(cleanNumberString(values.getPayout().toString()));
                } else {
                    isSendAmountUpdating = false;
                }

                if (senderValues.accsAccItem != null) {
                    currency.setText(senderValues.accsAccItem.currency);
                }
            }

            updateSubmitButton();

            if (!TextUtils.isEmpty(values.getPromocode())) {
                promocodeEdit.setText(values.getPromocode());
            }
        }
        submitButton.setOnClickListener(submitListener);
        // The promo watcher is attached only after the saved code is restored, because that
        // watcher discards the quote that showFeeResponse may just have loaded.
        promocodeEdit.addTextChangedListener(promocodeWatcher);

        return view;
    }

    /**
     * Sets the label from waitingForResponse first and screenState second. WAITING_FOR_RESPONSE
     * and NO_RESPONSE share the calculate label, so after an error the button offers a new
     * calculation.
     */
    private void updateSubmitButton() {
        if (waitingForResponse) {
            submitButton.setText(getString(R.string.rasschitivau));
            // Removing the listener means a second tap cannot start a duplicate fee request while
            // one is in flight.
            submitButton.setOnClickListener(null);
        } else {
            switch (screenState) {
                case WAITING_FOR_RESPONSE:
                case NO_RESPONSE:
                    submitButton.setText(getString(R.string.rasschitat));
                    break;
                case HAS_RESPONSE:
                    submitButton.setText(getString(R.string.prodoljit));
                    break;
            }
            submitButton.setOnClickListener(submitListener);
        }

    }

    /**
     * With a quote held, validation is told whether the quote converts between currencies, and the
     * values are then saved. Without a quote, validation runs with false, and a FeeRequestValues
     * built from all four value objects is sent as JSON.
     */
    protected View.OnClickListener submitListener = (v) ->
    {
        if (feeResponse != null) {
            if (validateValues(!feeResponse.doc.originatingCurrencyCode.equals(feeResponse.doc.destinationCurrencyCode))) {
                if (isTablet()) {
                    if (resultReceiver != null) {
                        saveResult();
                        // saveResult queues its write on TaskExecutor. This path also writes the
                        // same key directly before signalling. If resultReceiver is null, a tablet
                        // submit does nothing.
                        RaltenorContract.AdditionData.putString(getActivity(), String.valueOf(widgetId), ParserUtils.newGson().toJson(values));
                        resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
                    }
                } else {
                    saveResult();
                    finishFragmentOrRemoveHimself();
                }
            }
        } else if (validateValues(false)) {
            // Set before the request is sent so that onRemoteFinished accepts the reply. Any edit
            // made in between resets the state to NO_RESPONSE, and the late reply is then dropped.
            screenState = ScreenState.WAITING_FOR_RESPONSE;
            waitingForResponse = true;
            updateSubmitButton();
            String json = gson.toJson(new FeeRequestValues(senderValues, receiverValues, values, additionalValues));
            RemoteRequest.startGetWesternUnionFee(getContext(), getMessageBox(), TAG_FEE, json);
        }
    };


    /**
     * Copies the widget and field contents into values and then persists them as JSON under the
     * widget id.
     */
    private void saveResult() {
        CountryCurrency currencyData = currencyWidget.getData();
        if (currencyData != null) {
            values.setCurrency(currencyData);
        }

        // An empty field leaves the previously stored promo code in place. The promo watcher,
        // however, already stores each edit, including an empty one.
        if (!TextUtils.isEmpty(promocodeEdit.getText().toString())) {
            values.setPromocode(promocodeEdit.getText().toString());
        }

        if (feeResponse != null) {
            values.setResponse(feeResponse);
        }

        // Text that AmountUtils cannot parse is stored as a null amount instead of aborting the
        // save.
        try {
            values.setPayout(AmountUtils.parseDouble(sendAmountEdit.getText().toString()));
        } catch (Exception e) {
            values.setPayout(null);
        }

        try {
            values.setExpectedPayout(AmountUtils.parseDouble(sumAmountEdit.getText().toString()));
        } catch (Exception e) {
            values.setExpectedPayout(null);
        }

        final String key = String.valueOf(widgetId);
        String value = ParserUtils.newGson().toJson(values);

        // TaskExecutor passes the activity, key and JSON as an Object array, and the lambda casts
        // them back in that order.
        TaskExecutor.execute(
                params -> RaltenorContract.AdditionData.putString((Activity) params[0], (String) params[1],
                        (String) params[2]),
                getActivity(), key, value);
    }

    /**
     * An empty or null message hides the error view. Any other message is shown and scrolled into
     * view.
     */
    private void showErrorMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(errorView);
        }
    }

    /**
     * Guards that mark programmatic setText calls on the amount fields. Both watchers skip their
     * logic while either flag is up.
     */
    private volatile boolean isSendAmountUpdating = false;
    private volatile boolean isSumAmountUpdating = false;

    /**
     * Treats a user edit of the send field as choosing the send-side mode "WMN". It clears the
     * receive field and expected payout, drops the quote and parses the new payout. Emptied text
     * only nulls the payout.
     */
    private class SendAmountWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isSendAmountUpdating && !isSumAmountUpdating && s != null && !TextUtils.isEmpty(s.toString())) {
                // The receive watcher is detached while its field is cleared. Otherwise it would
                // run for the empty text and null the expected payout a second time.
                sumAmountEdit.removeTextChangedListener(sumWatcher);
                sumAmountEdit.setText("");
                sumAmountEdit.addTextChangedListener(sumWatcher);

                values.setExpectedPayout(null);
                feeResponse = null;
                values.setResponse(null);
                resultLayout.setVisibility(View.GONE);
                values.setMoneyTransferType("WMN");

                try {
                    values.setPayout(AmountUtils.parseDouble(sendAmountEdit.getText().toString()));
                } catch (Exception e) {
                    values.setPayout(null);
                }
                screenState = ScreenState.NO_RESPONSE;
                updateSubmitButton();
            } else if (s == null || TextUtils.isEmpty(s.toString())) {
                values.setPayout(null);
            }
            // Cleared on every call, so a single programmatic setText consumes the flag raised
            // before it.
            isSendAmountUpdating = false;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // отрабатываем в onTextChanged
        }
    }

    /**
     * Mirror of the send watcher for the receive field. A user edit stores mode "WMF", empties the
     * send field with its watcher detached, nulls the payout and the quote, and parses the
     * expected payout.
     */
    private class ReceiveAmountWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isSendAmountUpdating && !isSumAmountUpdating && s != null && !TextUtils.isEmpty(s.toString())) {
                sendAmountEdit.removeTextChangedListener(sendWatcher);
                sendAmountEdit.setText("");
                sendAmountEdit.addTextChangedListener(sendWatcher);

                values.setPayout(null);
                values.setResponse(null);
                feeResponse = null;
                values.setMoneyTransferType("WMF");
                resultLayout.setVisibility(View.GONE);
                try {
                    values.setExpectedPayout(AmountUtils.parseDouble(sumAmountEdit.getText().toString()));
                } catch (Exception e) {
                    values.setExpectedPayout(null);
                }
                screenState = ScreenState.NO_RESPONSE;
                updateSubmitButton();
            } else if (s == null || TextUtils.isEmpty(s.toString())) {
                values.setExpectedPayout(null);
            }
            // As with the send flag, only this field's flag is cleared. When showFeeResponse
            // writes both fields, the send write clears the send flag, and this write then clears
            // the sum flag.
            isSumAmountUpdating = false;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // отрабатываем в onTextChanged
        }

    }

    /**
     * Any promo change invalidates the quote, because the fee depends on the code. The raw text,
     * including an empty string, is stored in values.
     */
    private class PromocodeWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            values.setResponse(null);
            feeResponse = null;
            resultLayout.setVisibility(View.GONE);
            screenState = ScreenState.NO_RESPONSE;
            updateSubmitButton();

            values.setPromocode(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // отрабатываем в onTextChanged
        }
    }

    /**
     * Kept in fields so the watchers can remove and re-add each other by identity.
     */
    private SendAmountWatcher sendWatcher = new SendAmountWatcher();
    private ReceiveAmountWatcher sumWatcher = new ReceiveAmountWatcher();
    private PromocodeWatcher promocodeWatcher = new PromocodeWatcher();

    /**
     * Shows the activity progress bar only for the fee request.
     */
    @Override
    public void onRemoteRunning(int requestCode, Bundle data) {
        if (requestCode == TAG_FEE) {
            showProgress(true);
        }
    }

    /**
     * Clears the waiting flag and hides progress. The handler then checks, in order, for an
     * expired session, a server validation error (the first checkResult message is shown), or a
     * quote that is applied only if the screen still waits for it.
     */
    @Override
    public void onRemoteFinished(int requestCode, Bundle data) {
        if (requestCode == TAG_FEE) {
            waitingForResponse = false;
            showProgress(false);

            if (hasErrorSessionExpired(data)) {
                markSessionExpired();
                return;
            }

            FeeResponse response = (FeeResponse) data.getSerializable("extra_results");

            if (response != null && response.checkResult != null && response.checkResult.length > 0) {
                showErrorMessage(response.checkResult[0].errorMessage);
            } else if (response != null) {
                if (screenState == ScreenState.WAITING_FOR_RESPONSE) {
                    feeResponse = response;
                    // Setting the promo text fires PromocodeWatcher, which nulls feeResponse and
                    // resets screenState. showFeeResponse must run afterwards to store the quote
                    // again and set HAS_RESPONSE.
                    if (response.doc.senderPromoCode != null) {
                        promocodeEdit.setText(response.doc.senderPromoCode);
                    } else {
                        promocodeEdit.setText("");
                    }
                    showFeeResponse(response);
                }
            }
            updateSubmitButton();
        }
    }

    /**
     * Any transport failure shows the generic server error and re-enables the button. screenState
     * is left as it was.
     */
    @Override
    public void onRemoteError(int requestCode, Bundle data) {
        if (requestCode == TAG_FEE) {
            waitingForResponse = false;
            showErrorMessage(getString(R.string.error_internal_server));
            showProgress(false);
            updateSubmitButton();
        }
    }

    public void clearError() {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * The flag is the presence of the key, whatever value it holds.
     */
    public boolean hasErrorSessionExpired(Bundle data) {
        return data.containsKey("extra_session_expired");
    }

    /**
     * The callback receives the context as an Activity and finishes it on the UI thread once the
     * ticket is marked.
     */
    public void markSessionExpired() {
        // закрываем экран после отметки об истечении сессии
        RaltenorContract.Ticket.markSessionExpired(getContext(), (context, result) -> {
            Activity activity = (Activity) context;
            activity.runOnUiThread(activity::finish);
        });
    }

    /**
     * values.validate returns a string resource id for the first problem, or null when valid. Null
     * clears any shown error and returns true, and a null model always fails.
     */
    public boolean validateValues(boolean currenciesDiffer) {
        if (values != null) {
            Integer errorRes = values.validate(currenciesDiffer);
            if (errorRes == null) {
                clearError();
                return true;
            }
            showErrorMessage(getContext().getString(errorRes));
        }
        return false;
    }

    /**
     * Progress is shown only when hosted by a BaseFragmentActivity. Animation failures are logged,
     * not thrown.
     */
    protected void showProgress(boolean show) {
        try {
            if (getContext() instanceof BaseFragmentActivity) {
                BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
                if (show) {
                    activity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                } else {
                    activity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * A null response only hides the result block. Otherwise the response becomes the held quote,
     * the state becomes HAS_RESPONSE, and the amounts and totals are filled from response.doc.
     */
    @SuppressLint("SetTextI18n")
    private void showFeeResponse(FeeResponse response) {
        if (response == null) {
            resultLayout.setVisibility(View.GONE);
            return;
        } else {
            screenState = ScreenState.HAS_RESPONSE;
            this.feeResponse = response;
            resultLayout.setVisibility(View.VISIBLE);
            if (response.doc != null) {
                rateLayout.setVisibility(View.GONE);
                // The rate row appears only for a non-null, non-zero rate when the originating and
                // destination currency codes differ. A same-currency quote hides it.
                if (response.doc.rate != null && response.doc.rate != 0) {
                    if (!response.doc.originatingCurrencyCode.equals(response.doc.destinationCurrencyCode)) {
                        rateLayout.setVisibility(View.VISIBLE);
                        rateView.setText(getString(R.string.x_x_za_x, cleanNumber4zeros(response.doc.rate),
                                response.doc.originatingCurrencyCode, response.doc.destinationCurrencyCode));
                    }
                }
                // Raised so that rewriting both amount fields from the quote is not taken as user
                // edits. Such edits would discard the quote just stored.
                isSendAmountUpdating = true;
                isSumAmountUpdating = true;
                sendAmountEdit.setText(cleanNumberDouble(response.doc.principal));
                sumAmountEdit.setText(cleanNumberDouble(response.doc.expectedActualPayout));
                commissionView.setText(cleanNumberDouble(response.doc.charges) + " " + response.doc.originatingCurrencyCode);
                discountView.setText(cleanNumberDouble(response.doc.promotionDiscountAmount) + " " + response.doc.originatingCurrencyCode);
                totalView.setText(cleanNumberDouble(response.doc.gross) + " " + response.doc.originatingCurrencyCode);
            }
        }
    }

    /**
     * Only a change from an already stored, different currency resets the quote, so the first
     * selection keeps any restored response. The amount the user did not type is cleared: mode
     * "WMF" empties the send field and "WMN" the receive field; otherwise both are emptied.
     */
    @Override
    public void onSelectedCurrencyListener(CountryCurrency data) {
        // сбросим ответ сервиса если изменились параметры валюты
        if (this.values.getCurrency() != null && !this.values.getCurrency().equals(data)) {
            feeResponse = null;
            values.setResponse(null);
            // The cleared field's watcher then sees empty text and nulls the matching payout in
            // values.
            if ("WMF".equals(values.getMoneyTransferType())) {
                sendAmountEdit.setText("");
            } else if ("WMN".equals(values.getMoneyTransferType())) {
                sumAmountEdit.setText("");
            } else {
                sendAmountEdit.setText("");
                sumAmountEdit.setText("");
            }

            resultLayout.setVisibility(View.GONE);
            screenState = ScreenState.NO_RESPONSE;
            updateSubmitButton();
        }
        // The currency is stored even when it is unchanged. The label beside the receive amount
        // shows its code, or is hidden for null.
        values.setCurrency(data);
        if (data != null) {
            currencySummaView.setVisibility(View.VISIBLE);
            currencySummaView.setText(data.getCurrencyCode());
        } else {
            currencySummaView.setVisibility(View.GONE);
        }
    }

    /**
     * Each non-null value object is added as JSON. A null receiver, sender or additional object is
     * omitted, and onCreate will then throw.
     */
    public static Fragment newInstance(int widgetId, AmountWesternUnionValues values,
            ReceiverWesternValues receiverValues, SenderWesternValues senderValues,
            AdditionalInfoWesternValues addValues) {
        Fragment f = new AmountWesternUnionWidgetFragment();
        Bundle args = new Bundle();

        args.putInt(EXTRA_WIDGET_ID, widgetId);

        Gson gson = ParserUtils.newGson();

        if (values != null) {
            args.putString(EXTRA_VALUES, gson.toJson(values));
        }

        if (receiverValues != null) {
            args.putString(EXTRA_RECEIVER_VALUES, gson.toJson(receiverValues));
        }

        if (senderValues != null) {
            args.putString(EXTRA_SENDER_VALUES, gson.toJson(senderValues));
        }

        if (addValues != null) {
            args.putString(EXTRA_ADDITIONAL_VALUES, gson.toJson(addValues));
        }

        f.setArguments(args);
        return f;
    }

    /**
     * Same arguments as the other factory, plus the ResultReceiver that the tablet submit path
     * signals.
     */
    public static Fragment newInstance(int widgetId, AmountWesternUnionValues values,
            ReceiverWesternValues receiverValues, SenderWesternValues senderValues,
            AdditionalInfoWesternValues addValues, ResultReceiver resultReceiver) {
        Fragment f = new AmountWesternUnionWidgetFragment();
        Bundle args = new Bundle();

        args.putInt(EXTRA_WIDGET_ID, widgetId);

        Gson gson = ParserUtils.newGson();

        if (values != null) {
            args.putString(EXTRA_VALUES, gson.toJson(values));
        }

        if (receiverValues != null) {
            args.putString(EXTRA_RECEIVER_VALUES, gson.toJson(receiverValues));
        }

        if (senderValues != null) {
            args.putString(EXTRA_SENDER_VALUES, gson.toJson(senderValues));
        }

        if (addValues != null) {
            args.putString(EXTRA_ADDITIONAL_VALUES, gson.toJson(addValues));
        }

        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);

        f.setArguments(args);
        return f;
    }

    /**
     * NO_RESPONSE means no quote backs the fields, WAITING_FOR_RESPONSE means a fee request is
     * pending, and HAS_RESPONSE means the shown numbers come from a quote.
     */
    public enum ScreenState {

        NO_RESPONSE, WAITING_FOR_RESPONSE, HAS_RESPONSE
    }

}

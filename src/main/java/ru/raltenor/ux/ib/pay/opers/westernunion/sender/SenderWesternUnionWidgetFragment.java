/*
 * Collects the sender's details for a Western Union transfer and keeps them in a
 * SenderWesternValues object that travels in and out as JSON. newInstance stores the widget id and
 * the serialized values in the fragment arguments, and onCreate reads them back before
 * onCreateView fills the widgets from them. onActivityCreated hides or shows the birth-country
 * selector once the session ticket is loaded. On every pause, saveResult copies the widget
 * contents back into the same values object and stores its JSON under the widget id through
 * RaltenorContract.AdditionData.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ui.selectors.western.BirthSelectWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseAdditionalFilter;
import ru.raltenor.ux.ib.pay.AccountChooseAndGroupAdditionalFilter;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

/**
 * Фрагмент данных отправителя Western Union
 */
public class SenderWesternUnionWidgetFragment extends BaseFragment {
    public static final int RESULT_RECEIVER_SUBMIT = 10;
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";

    public AccountChooseWidget accountWidget;
    public BirthSelectWidget birthSelectWidget;
    public View birthSelectDelimiter;
    public EditText westernCardEdit;
    public PhoneEditText phoneEditText;
    public int widgetId;
    public SenderWesternValues values;
    public Button submitButton;

    /**
     * When values is null, no EXTRA_VALUES key is written, so onCreate starts from an empty
     * SenderWesternValues instead of parsing JSON.
     */
    public static Fragment newInstance(int widgetId, SenderWesternValues values) {
        Fragment result = new SenderWesternUnionWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        if (values != null) {
            args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        }
        result.setArguments(args);
        return result;
    }

    /**
     * Same as the two-argument factory, but it also puts the ResultReceiver into the arguments
     * under EXTRA_RESULT_RECEIVER.
     */
    public static Fragment newInstance(
            int widgetId, SenderWesternValues values, ResultReceiver resultReceiver) {
        Fragment result = new SenderWesternUnionWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        if (values != null) {
            args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        }
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        result.setArguments(args);
        return result;
    }

    /**
     * Добавить фильтры по данным счета
     *
     * @param currency валюта
     * @param type     тип счета
     */
    public final void addAccountFilters(String currency, int type) {
        //добавляет фильтры в AccountChooseWidget
        //фильтр currency != currency
        AccountChooseAdditionalFilter currencyFilter =
                AccountChooseAdditionalFilter.notEqual(
                        "currency",
                        currency,
                        getString(R.string.ne_sootvetstvuet_valute_spisaniya));
        //фильтр type != type
        AccountChooseAdditionalFilter typeFilter =
                AccountChooseAdditionalFilter.notEqual(
                        "type",
                        String.valueOf(type),
                        getString(R.string.ne_sootvetstvuet_valute_spisaniya));

        //объединение фильтров
        AccountChooseAndGroupAdditionalFilter curAndGroup =
                new AccountChooseAndGroupAdditionalFilter(
                        getString(R.string.ne_sootvetstvuet_valute_spisaniya),
                        currencyFilter, typeFilter);

        //добавляем в выбор счета-списания
        accountWidget.addAnyAdditionalFilter(curAndGroup);
    }

    /**
     * Relies on onCreate having already set values, because the widgets are filled from it
     * directly after the filters are added.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(
                R.layout.fragment_sender_westernunion, container, false);

        accountWidget = result.findViewById(R.id.accountChooseWidget);
        birthSelectWidget = result.findViewById(R.id.birthSelector);
        birthSelectDelimiter = result.findViewById(R.id.delimiter_birthSelector);
        westernCardEdit = result.findViewById(R.id.et_western_card);
        phoneEditText = result.findViewById(R.id.et_phone);

        submitButton = result.findViewById(R.id.submit);
        // The submit button only closes this fragment or removes it; the entered data is written
        // by saveResult when the fragment pauses as a result.
        submitButton.setOnClickListener(v -> finishFragmentOrRemoveHimself());

        //добавляем фильтры для счетов списания
        addAccountFilters("RUR", 0);
        // Each call adds one more AND group of a currency condition and a type condition to the
        // debit-account widget; the six calls pair RUR and USD with types 0, 2 and 4.
        addAccountFilters("RUR", 2);
        addAccountFilters("RUR", 4);
        addAccountFilters("USD", 0);
        addAccountFilters("USD", 2);
        addAccountFilters("USD", 4);

        //Заполняем контролы
        accountWidget.setAccount(values.accsAccItem);
        birthSelectWidget.setData(values.birthCountry);
        westernCardEdit.setText(values.westernCardNumber);
        phoneEditText.setText(values.phoneNumber);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing EXTRA_WIDGET_ID leaves widgetId at 0, and the values are then saved under the
        // key "0".
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_VALUES)) {
                String values = getArguments().getString(EXTRA_VALUES);
                this.values = ParserUtils.newGson().fromJson(values, SenderWesternValues.class);
            } else {
                this.values = new SenderWesternValues();
            }

            if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
                this.widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //получить тикет и показать или скрыть выбор страны рождения
        RaltenorContract.Ticket.getTicket(getContext(), (Context context, LoginResponse ticketResponse) -> {
            if (getContext() != null) {
                // If the ticket already carries a Western Union country, the birth-country
                // selector and its delimiter are hidden; otherwise both are shown.
                if (ticketResponse.hasWesternUnionCountry()) {
                    birthSelectWidget.setVisibility(View.GONE);
                    birthSelectDelimiter.setVisibility(View.GONE);
                } else {
                    birthSelectWidget.setVisibility(View.VISIBLE);
                    birthSelectDelimiter.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on every pause means the latest input is stored whenever the user leaves the
        // screen, not only when the submit button is pressed.
        saveResult();
    }

    /**
     * Reads every widget back into the shared values object, then writes the object's JSON under
     * the widget id so it can be read again later.
     */
    public final void saveResult() {
        //сохранить результат
        values.birthCountry = birthSelectWidget.getData();
        values.accsAccItem = accountWidget.getAcc();
        values.westernCardNumber = westernCardEdit.getText().toString();
        String phoneNumber = phoneEditText.getRawText();
        // Numbers that do not begin with "7", "+7" or "8" get a leading "7", so "9001112233"
        // becomes "79001112233"; null and empty numbers are saved unchanged.
        if (phoneNumber != null && !phoneNumber.isEmpty()
                && !(phoneNumber.startsWith("7") || phoneNumber.startsWith("+7") || phoneNumber.startsWith("8"))) {
            phoneNumber = "7" + phoneNumber;
        }
        values.phoneNumber = phoneNumber;

        // With no account chosen, accCode keeps whatever value it held before instead of being
        // cleared.
        if (accountWidget.getAcc() != null) {
            values.accCode = accountWidget.getAcc().code;
        }

        // The id and the JSON are built here on the calling thread, so the stored text is a
        // snapshot of the values at pause time, and later edits to values do not change it.
        final String widgetIdStr = String.valueOf(widgetId);
        final String valuesJsonStr = ParserUtils.newGson().toJson(values);

        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

            @Override
            public void run(Object... params) {
                // The casts depend on TaskExecutor handing back the arguments in the order they
                // are passed below: the activity, then the widget id, then the JSON.
                RaltenorContract.AdditionData.putString((Activity) params[0], (String) params[1],
                        (String) params[2]);
            }
        }, getActivity(), widgetIdStr, valuesJsonStr);
    }

    @Override
    public void onRemoteRunning(int tag, Bundle params) {

    }

    @Override
    public void onRemoteFinished(int tag, Bundle params) {

    }

    @Override
    public void onRemoteError(int tag, Bundle params) {

    }
}

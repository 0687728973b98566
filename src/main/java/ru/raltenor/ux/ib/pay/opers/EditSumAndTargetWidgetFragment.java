/*
 * Edits an amount, a payment purpose and an income code for one widget, and persists them as Gson
 * JSON keyed by the widget id through RaltenorContract.AdditionData. Both newInstance overloads
 * write the same arguments; the second also adds a result receiver. onCreate turns the arguments
 * into fields, onCreateView fills the inputs from values, and saveResult copies the inputs back
 * into values and stores them. saveResult runs on every onPause and also on the save button on
 * tablets with a receiver, which is then told with RESULT_RECEIVER_SUBMIT. The income code is
 * picked in PaymentCodeActivity and arrives in chosenCode through the PaymentCodeWidget listener.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.PaymentCodeWidget;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.payment_code.PaymentCodeActivity;

public class EditSumAndTargetWidgetFragment extends BaseFragment {
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_INCOME_CODES = "extra_income_codes";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    public static final String EXTRA_CHOSEN_CODE = "extra_chosen_code";
    /**
     * Result code sent with an empty bundle after a tablet save, so a receiver can tell submission
     * apart from other codes.
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;

    /**
     * Working copy of the form. When arguments exist, onCreate always assigns it, falling back to
     * an empty instance, and saveResult overwrites its fields from the inputs.
     */
    public EditSumAndTargetValues values;
    public EditText amountText;
    public EditText purposeText;
    public PaymentCodeWidget paymentCodeWidget;
    public ArrayList<IncomeCode> incomeCodes;
    public IncomeCode chosenCode;
    public int widgetId;

    public ResultReceiver resultReceiver;

    public static Fragment newInstance(int widgetId, EditSumAndTargetValues values,
                                       ArrayList<IncomeCode> incomeCodes, IncomeCode chosenCode) {
        Fragment f = new EditSumAndTargetWidgetFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        args.putParcelable(EXTRA_CHOSEN_CODE, chosenCode);
        args.putParcelableArrayList(EXTRA_INCOME_CODES, incomeCodes);
        // Values are optional. Without this key, onCreate starts from a fresh
        // EditSumAndTargetValues instead of parsing JSON.
        if (values != null)
            args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        f.setArguments(args);
        return f;
    }

    public static Fragment newInstance(int widgetId, EditSumAndTargetValues values, ResultReceiver receiver,
                                       ArrayList<IncomeCode> incomeCodes, IncomeCode chosenCode) {
        Fragment f = new EditSumAndTargetWidgetFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        args.putParcelable(EXTRA_CHOSEN_CODE, chosenCode);
        args.putParcelableArrayList(EXTRA_INCOME_CODES, incomeCodes);
        if (values != null)
            args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        args.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            incomeCodes = getArguments().getParcelableArrayList(EXTRA_INCOME_CODES);
            chosenCode = getArguments().getParcelable(EXTRA_CHOSEN_CODE);
            // containsKey separates absent values from present ones. Absent values give an empty
            // form rather than null, because onCreateView reads values fields directly.
            if (getArguments().containsKey(EXTRA_VALUES)) {
                String json = getArguments().getString(EXTRA_VALUES);
                values = ParserUtils.newGson().fromJson(json, EditSumAndTargetValues.class);
            } else {
                values = new EditSumAndTargetValues();
            }
            // Without the key, widgetId stays 0 and the data is stored under "0".
            if (getArguments().containsKey(EXTRA_WIDGET_ID))
                widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
            if (getArguments().containsKey(EXTRA_RESULT_RECEIVER))
                resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editsumandtargetwidget, container, false);
        amountText = (EditText) v.findViewById(R.id.editText_summa_plateja);
        // A null amount leaves the field empty; otherwise cleanNumberDouble formats the number for
        // display.
        if (values.amount != null)
            amountText.setText(cleanNumberDouble(values.amount));
        purposeText = (EditText) v.findViewById(R.id.editText_naznachenie_plateja);
        purposeText.setText(values.purpose);
        paymentCodeWidget = (PaymentCodeWidget) v.findViewById(R.id.payment_code_widget);
        if (chosenCode != null)
            paymentCodeWidget.setIncomeCode(chosenCode);
        paymentCodeWidget.setListener(new PaymentCodeWidget.SetIncomeCodeListener() {
            @Override
            public void incomeCodeChosen(IncomeCode incomeCode) {
                // Only the field changes here; values.incomeCode is updated later, in saveResult.
                EditSumAndTargetWidgetFragment.this.chosenCode = incomeCode;
            }
        });
        paymentCodeWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget's own view id is passed along with the current code, which is null
                // when nothing is chosen yet.
                PaymentCodeActivity.start(getActivity(), incomeCodes, paymentCodeWidget.getId(),
                        chosenCode != null ? chosenCode.code : null);
            }
        });

        v.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets, saving writes the data and notifies the receiver instead of closing
                // the screen, and with no receiver the tap does nothing. On phones the tap only
                // calls finishFragmentActivity, and storing is left to the saveResult call in
                // onPause.
                if (isTablet()) {
                    if (resultReceiver != null) {
                        saveResult();
                        // Repeats saveResult's background write synchronously, so the stored JSON
                        // is in place before the receiver is notified, whatever the background
                        // task's timing.
                        RaltenorContract.AdditionData.putString(getActivity(), String.valueOf(widgetId), ParserUtils.newGson().toJson(values));
                        resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
                    }
                } else
                    finishFragmentActivity();
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the current input when the user leaves the screen or opens
        // PaymentCodeActivity, without pressing save.
        saveResult();
    }

    public void saveResult() {
        try {
            // Any exception from parsing, for example on text that is not a number, leaves amount
            // null instead of failing the save.
            values.amount = AmountUtils.parseDouble(amountText.getText().toString());
        } catch (Exception e) {
            values.amount = null;
        }
        values.purpose = purposeText.getText().toString();
        // The chosen code is copied only when a code list was supplied; otherwise
        // values.incomeCode keeps what came from the arguments.
        if (incomeCodes != null)
            values.incomeCode = chosenCode;
        // Key and JSON are built on this thread before the task starts, so the background write
        // stores a snapshot even if the fields change meanwhile.
        final String keyStr = String.valueOf(widgetId);
        final String valStr = ParserUtils.newGson().toJson(values);
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... objects) {
                // Objects arrive in the order passed to execute: activity, key, then JSON.
                RaltenorContract.AdditionData.putString((Activity) objects[0], (String) objects[1], (String) objects[2]);
            }
        }, getActivity(), keyStr, valStr);
    }

    /**
     * Left empty; nothing in this fragment reacts to remote callbacks.
     */
    @Override
    public void onRemoteRunning(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int resultCode, Bundle resultData) {

    }
}

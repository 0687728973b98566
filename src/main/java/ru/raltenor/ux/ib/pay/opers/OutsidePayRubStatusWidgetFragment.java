/*
 * Edit form for the payment status and its tax details. newInstance puts the widget id and the
 * values as JSON into the arguments. onCreate calls loadArguments, which fills values before
 * onCreateView copies each field into its input. Three radio buttons map to status null, "13" or
 * "24", and a shared listener shows the tax-detail block only for the two non-null statuses. On
 * submit, saveResult copies the inputs back into values and writes them as JSON to AdditionData
 * under the widget id on a background task, then the fragment closes.
 * OutsidePayRubStatusWidget.readValues later consumes that entry.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;

public class OutsidePayRubStatusWidgetFragment extends BaseFragment {

    public static final int RESULT_RECEIVER_SUBMIT = 10;

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";

    public static Fragment newInstance(int widgetId,
                                       EditStatusPayRubValues statusPayRubValues) {
        Fragment fragment = new OutsidePayRubStatusWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        // Null values leave EXTRA_VALUES out, so loadArguments starts from a new empty object.
        if (statusPayRubValues != null) {
            String json = ParserUtils.newGson().toJson(statusPayRubValues);
            args.putString(EXTRA_VALUES, json);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public BasisChooseWidget basisWidget;
    public PeriodChooseWidget periodWidget;
    public LinearLayout taxBlock;
    public RadioButton taxRadio;
    public RadioButton otherPaymentsRadio;
    public RadioButton noStatusRadio;
    public KbkChooseWidget kbkWidget;
    public Spinner queueSpinner;
    public EditText oktmoEdit;
    public EditText numberEdit;
    public EditText uipEdit;
    public DateChooseWidget dateWidget;
    public Button submitButton;

    public int widgetId;
    public EditStatusPayRubValues values;

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_outside_pay_rub_type, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView =
                inflater.inflate(R.layout.fragment_outside_pay_rub_type, container, false);

        taxBlock = (LinearLayout) fragmentView.findViewById(R.id.ll_nalogoviyPlatej);
        taxRadio = (RadioButton) fragmentView.findViewById(R.id.rb_nalogoviyPlatej);
        otherPaymentsRadio = (RadioButton) fragmentView.findViewById(R.id.rb_iniePlateji);
        noStatusRadio = (RadioButton) fragmentView.findViewById(R.id.rb_nebudjetniyPlatej);

        kbkWidget = (KbkChooseWidget) fragmentView.findViewById(R.id.kbkChooseWidget_outsidePayRub);
        // Depends on values already being loaded; onCreate runs loadArguments before this method
        // is called.
        kbkWidget.setKbk(values.kbk);
        oktmoEdit = (EditText) fragmentView.findViewById(R.id.et_outsidePayRubOktmo);
        oktmoEdit.setText(values.oktmo);
        basisWidget = (BasisChooseWidget) fragmentView.findViewById(R.id.basesChooseWidget_outsidePayRub);
        basisWidget.setBases(values.basis);
        periodWidget = (PeriodChooseWidget) fragmentView.findViewById(R.id.periodChooseWidget_outsidePayRub);
        periodWidget.setPeriod(values.period);
        numberEdit = (EditText) fragmentView.findViewById(R.id.et_outsidePayRubNumber);
        numberEdit.setText(values.number);
        dateWidget = (DateChooseWidget) fragmentView.findViewById(R.id.dateChooseWidget_outsidePayRub);
        dateWidget.setDate(values.docDate);
        uipEdit = (EditText) fragmentView.findViewById(R.id.et_outsidePayRubCodeUIP);
        uipEdit.setText(values.uip);
        queueSpinner = (Spinner) fragmentView.findViewById(R.id.sp_payQueue);
        String[] queuesValue = getResources().getStringArray(R.array.doc_queue);
        ArrayAdapter<String> queuesAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.text_view_simple,
                queuesValue);
        queuesAdapter.setDropDownViewResource(R.layout.text_view_dropdown_simple);
        queueSpinner.setAdapter(queuesAdapter);
        // The long queue value is turned into a string and looked up among the doc_queue entries.
        // A value not in the array selects the last entry instead.
        int position = queuesAdapter.getPosition(String.valueOf(values.queue));
        if (position == -1) {
            queueSpinner.setSelection(queueSpinner.getCount() - 1);
        } else {
            queueSpinner.setSelection(position);
        }

        // The listener is attached before the initial setChecked below, so the first check already
        // sets the tax block's visibility.
        PayStatusCheckListener checkListener = new PayStatusCheckListener();
        taxRadio.setOnCheckedChangeListener(checkListener);
        otherPaymentsRadio.setOnCheckedChangeListener(checkListener);
        noStatusRadio.setOnCheckedChangeListener(checkListener);

        // A non-empty status other than "13" or "24" leaves all three radios unchecked and the tax
        // block as the layout defines it.
        if (TextUtils.isEmpty(values.payStatus)) {
            noStatusRadio.setChecked(true);
        } else if (values.payStatus.equals("13")) {
            taxRadio.setChecked(true);
        } else if (values.payStatus.equals("24")) {
            otherPaymentsRadio.setChecked(true);
        }

        submitButton = (Button) fragmentView.findViewById(R.id.btn_submitOutsidePayRubType);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving comes before closing because saveResult reads the views.
                saveResult();
                finishFragmentOrRemoveHimself();
            }
        });

        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRemoteError(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteRunning(int resultCode, Bundle resultData) {

    }

    public final void loadArguments() {
        // Without arguments, values stays null and widgetId stays 0.
        if (getArguments() == null) {
            return;
        }
        if (getArguments().containsKey(EXTRA_VALUES)) {
            String valuesString = getArguments().getString(EXTRA_VALUES);
            values = ParserUtils.newGson().fromJson(valuesString, EditStatusPayRubValues.class);
        } else {
            values = new EditStatusPayRubValues();
        }
        if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
            widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
        }
    }

    public final void saveResult() {
        // If no radio is checked, payStatus keeps its loaded value.
        if (noStatusRadio.isChecked()) {
            values.payStatus = null;
        } else if (otherPaymentsRadio.isChecked()) {
            values.payStatus = "24";
        } else if (taxRadio.isChecked()) {
            values.payStatus = "13";
        }

        values.kbk = kbkWidget.getKbk();
        values.oktmo = oktmoEdit.getText().toString();
        values.basis = basisWidget.getBases();
        values.period = periodWidget.getPeriod();

        values.number = numberEdit.getText().toString();
        values.docDate = dateWidget.getDate();

        // The payment type is always reset to the default item, whatever was loaded.
        values.type = TaxTypesItem.createDefault();

        values.uip = uipEdit.getText().toString();
        // Long.parseLong needs every doc_queue entry to be a numeric string.
        values.queue = Long.parseLong(queueSpinner.getSelectedItem().toString());

        // Stored under the widget id so the widget can read the result back.
        String key = String.valueOf(widgetId);
        // The JSON is built here on the UI thread, so the background task only stores a finished
        // string.
        String value = ParserUtils.newGson().toJson(values);
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                // params[0], [1] and [2] are the activity, key and value, in the order they are
                // passed to execute.
                RaltenorContract.AdditionData.putString((Activity) params[0], (String) params[1], (String) params[2]);
            }
        }, getActivity(), key, value);
    }

    public class PayStatusCheckListener implements CompoundButton.OnCheckedChangeListener {

        public PayStatusCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored; only the newly checked button decides.
            if (!isChecked) {
                return;
            }
            // Both the tax and the "other payments" buttons show the tax-detail block; only the
            // no-status button hides it.
            if (buttonView.getId() != R.id.rb_nebudjetniyPlatej) {
                taxBlock.setVisibility(View.VISIBLE);
            } else {
                taxBlock.setVisibility(View.GONE);
            }
        }

    }

}

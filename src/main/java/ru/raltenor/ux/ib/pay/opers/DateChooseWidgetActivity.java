/*
 * Edits one date on behalf of a DateChooseWidget. start carries the widget id and, when it is not
 * empty, the current date. onCreate shows that date in dd.MM.yy form in an edit field, or today's
 * date when none is given. A calendar button can also fill the field. On submit the text is
 * converted to dd.MM.yyyy and written to AdditionData under the widget id on a background task.
 * The activity finishes only after that write, so the widget can read the entry through its
 * readValues.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class DateChooseWidgetActivity extends SessionBaseFragmentActivity {
    public static final String TAG = DateChooseWidgetActivity.class.getSimpleName();
    /**
     * Sends no date, so the field opens with today's date.
     */
    public static void start(Context context, int id) {
        Intent starter = new Intent(context, DateChooseWidgetActivity.class);
        starter.putExtra(EXTRA_WIDGET_ID, id);
        context.startActivity(starter);
    }
    
    public static void start(Context context, String date, int id) {
        Intent starter = new Intent(context, DateChooseWidgetActivity.class);
        starter.putExtra(EXTRA_WIDGET_ID, id);
        if (!TextUtils.isEmpty(date)) {
            starter.putExtra(EXTRA_SELECT_DATE, date);
        }
        context.startActivity(starter);
    }

    public static final String EXTRA_SELECT_DATE = "extra_select_date";
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public int widgetId;
    public String selectedDate;
    public ImageButton calendarButton;
    public EditText dateEditText;
    /**
     * Two-digit-year format used for display and editing; results are stored with a four-digit
     * year.
     */
    public static String DATE_FORMAT = "dd.MM.yy";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_choose_widget);
        // Falls back to 0 when no id was passed, so the result would be stored under the key "0".
        widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        selectedDate = getIntent().getStringExtra(EXTRA_SELECT_DATE);
        Button sumbit = (Button) findViewById(R.id.bt_dateChooseWidgetSubmit);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });

        calendarButton = (ImageButton) findViewById(R.id.et_b);
        dateEditText = (EditText) findViewById(R.id.et_s);
        String date = "";
        if (!TextUtils.isEmpty(selectedDate)) {
            date = selectedDate;
            // A dd.MM.yyyy string has ten characters and a dd.MM.yy one has eight, so only longer
            // strings are shortened; an eight-character date is shown as passed.
            if (date.length() > 8) {
                date = DateUtils.convert(date, "dd.MM.yyyy", DATE_FORMAT);
            }
        }
        else {
            date = DateUtils.getNow(DATE_FORMAT);
        }
        dateEditText.setText(date);

        // The picker works in the same two-digit format and writes its choice straight into the
        // edit field.
        calendarButton.setOnClickListener(new TextViewShowDatePickerClickListener(getActivity(), dateEditText, DATE_FORMAT) {
            @Override
            public void handleCommit(String filltext) {
                dateEditText.setText(filltext);
            }
        });

    }

    public void saveResult() {
        String result = dateEditText.getText().toString();
        // Converts back to the four-digit-year form, so the widget receives dd.MM.yyyy whatever
        // was typed in the short form.
        result = DateUtils.convert(result, DATE_FORMAT, "dd.MM.yyyy");
        final String resultString = result;
        final String key = String.valueOf(widgetId);
        // The activity, key and date are passed as arguments and read back in run by position 0, 1
        // and 2, so their order here must match.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

            @Override
            public void run(Object... arg) {
                Activity context = (Activity) arg[0];
                String key = (String) arg[1];
                String result = (String) arg[2];
                RaltenorContract.AdditionData.putString(context, key, result);
                finishInUIThread();
            }
        }, getActivity(), key, resultString);
    }
}

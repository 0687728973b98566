/*
 * Lets the user pick a start and end date for the SMS history on a phone and passes them on to
 * SmsListActivity. Both fields start at a week ago and today, in the two-digit-year form. Tapping
 * a field opens a date picker built with both views. The OK button converts both texts to the
 * four-digit-year form, starts the list screen and finishes this one.
 */
package ru.raltenor.ux.ib.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class SmsSelectDateActivity extends SessionBaseFragmentActivity {
	public static final String TAG = SmsSelectDateActivity.class.getSimpleName();
	public static void start(Context context){
		final Intent intent = new Intent(context, SmsSelectDateActivity.class);
		context.startActivity(intent);
	}
	
	public TextView fromView, toView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_select_date);
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read only when the button is clicked, after onCreate has assigned
				// them below.
				String date = fromView.getText().toString();
				date = DateUtils.convert(date, "dd.MM.yy" ,"dd.MM.yyyy");
				String date2 = toView.getText().toString();
				date2 = DateUtils.convert(date2, "dd.MM.yy", "dd.MM.yyyy");
				SmsListActivity.start(SmsSelectDateActivity.this, date, date2);
				finish();
			}
		});
		fromView = (TextView) findViewById(R.id.et_s);
		toView = (TextView) findViewById(R.id.et_po);
		toView.setText(DateUtils.getNow(DateUtils.DDMMYY_FORMAT));
		fromView.setText(DateUtils.getWeekBefore(DateUtils.DDMMYY_FORMAT));
		// These calls run after the two above, so the values formatted here from Date objects are
		// what the fields show.
		final Date weekBefore = DateUtils.getWeekBefore();
		fromView.setText(DateUtils.DDMMYY_FORMAT.format(weekBefore));
		final Date now = DateUtils.getNow();
		toView.setText(DateUtils.DDMMYY_FORMAT.format(now));
		fromView.setOnClickListener(TextViewShowDatePickerClickListener.createFromListener(this, fromView, toView));
		toView.setOnClickListener(TextViewShowDatePickerClickListener.createToListener(this, fromView, toView));
	}

}

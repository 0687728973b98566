/*
 * Lets the user pick a date range for the private news list and returns it to the fragment that
 * started it. Both fields start at one month ago and today, and each opens a date picker when
 * tapped. The confirm button widens the two-digit years, packs both dates into NewsActivity.Params
 * as a DATE filter, and finishes with RESULT_OK.
 */
package ru.raltenor.ux.ib.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class NewsSelectDateActivity extends SessionBaseFragmentActivity {

	//---- API ------------------------------------------------------------

	public static void start(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), NewsSelectDateActivity.class);
		// The result comes back to this fragment's onActivityResult under requestCode, not to its
		// host activity.
		fragment.startActivityForResult(intent, requestCode);
	}

	//---- INTERNAL -------------------------------------------------------

	public static final String TAG = NewsSelectDateActivity.class.getSimpleName();

	public TextView dateFromView;
	public TextView dateToView;
	public Button confirmButton;

	//---- OVERRIDE -------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_select_date);

		confirmButton = (Button) findViewById(R.id.btn1);
		// The listener reads dateFromView and dateToView only when clicked, which is after
		// onCreate has assigned them below.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: "05.03.24" becomes "05.03.2024".
				String dateFrom = DateUtils.convert(dateFromView.getText().toString(), "dd.MM.yy",
					"dd.MM.yyyy");
				String dateTo = DateUtils.convert(dateToView.getText().toString(), "dd.MM.yy",
					"dd.MM.yyyy");

				NewsActivity.Params params = new NewsActivity.Params();
				params.type = NewsActivity.Params.TYPE_PRIVATE;
				params.newsType = NewsType.DATE;
				params.dateFrom = dateFrom;
				params.dateTo = dateTo;

				Intent intent = new Intent();
				// The params travel as a bundle under the "extra_date" key.
				intent.putExtra("extra_date", params.toBundle());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		dateFromView = (TextView) findViewById(R.id.et_s);
		dateToView = (TextView) findViewById(R.id.et_po);

		dateFromView.setText(DateUtils.getMonthBefore(DateUtils.DDMMYY_FORMAT));
		dateToView.setText(DateUtils.getNow(DateUtils.DDMMYY_FORMAT));

		// Each listener receives both fields, so the picker for one end of the range has access to
		// the other end.
		dateFromView.setOnClickListener(
			TextViewShowDatePickerClickListener.createFromListener(this, dateFromView, dateToView));
		dateToView.setOnClickListener(
			TextViewShowDatePickerClickListener.createToListener(this, dateFromView, dateToView));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar Up button is handled as a back press through superOnBackPressed and is
			// consumed here.
			superOnBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

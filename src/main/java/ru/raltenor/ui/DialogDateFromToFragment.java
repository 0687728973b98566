/*
 * Shows a dialog with two date pickers, a start date and an end date, and hands both back to the
 * caller as strings formatted by the params' date pattern. newInstance stores the callback,
 * wrapped in a Parcelable CommitResultReceiver, and the params as Gson JSON in the fragment
 * arguments; onCreate reads both back, and onCreateView builds the pickers from the restored
 * params. Change listeners on the two pickers keep the start date from falling after the end date.
 * The OK button formats both dates, sends them through the ResultReceiver to the callback, then
 * dismisses the dialog.
 */
package ru.raltenor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.raltenor.R;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.widget.AvDatePicker;

public class DialogDateFromToFragment extends DialogFragment {

	public static final String TAG = DialogDateFromToFragment.class
			.getSimpleName();

	/**
	 * Keys shared by newInstance and onCreate (params JSON, receiver) and by sendResult and
	 * CommitResultReceiver (the two formatted dates).
	 */
	public static final String EXTRA_PARAMS = "extra_params";
	public static final String EXTRA_LISTENER = "extra__listener";
	public static final String EXTRA_DATE_FROM = "extra_date_from";
	public static final String EXTRA_DATE_TO = "extra_date_to";

	/**
	 * Both pickers are assigned in onCreateView and stay null until the view is built.
	 */
	public AvDatePicker pickerFrom;
	public AvDatePicker pickerTo;
	/**
	 * Decoded from the EXTRA_PARAMS JSON in onCreate; stays null when the arguments hold no
	 * params.
	 */
	public DialogDateFromToParams params;
	public ResultReceiver resultReceiver;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the receiver, so
	 * onReceiveResult and the callback run on that thread.
	 */
	public static class CommitResultReceiver extends ResultReceiver {

		public final CommitCallback callback;

		public CommitResultReceiver(CommitCallback callback) {
			super(new Handler());
			this.callback = callback;
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			String dateFrom = resultData.getString(EXTRA_DATE_FROM);
			String dateTo = resultData.getString(EXTRA_DATE_TO);
			// A null callback is allowed; the result is then dropped.
			if (callback != null) {
				callback.commit(dateFrom, dateTo);
			}
		}

	}

	public interface CommitCallback {
		void commit(String dateFrom, String dateTo);
	}
	
	/**
	 * Carried through the fragment arguments as a Gson JSON string, so the fields must be plain
	 * data that Gson can write and read.
	 */
	public static class DialogDateFromToParams {
		
		public String title;
		
		public String textFrom;
		
		public String textTo;
		
		public String textButtonSubmit;
		
		/**
		 * Initial end date; null means the current date from DateUtils.getNow.
		 */
		public Date selectToDate = null;
		
		/**
		 * When true, the start column is hidden, the end picker is not clamped to the start, and
		 * both result extras carry the end date.
		 */
		public boolean singleColumn = false;
		
		/**
		 * When true, both pickers hide their day field and the end picker starts on day 1 of its
		 * month.
		 */
		public boolean hideDay = false;
		
		public String formatString = "dd.MM.yyyy";
		
		public SimpleDateFormat sFormat;
		
		/**
		 * Builds the format from formatString on first use and caches it, so a later change to
		 * formatString has no effect on an already cached format.
		 */
		public SimpleDateFormat getFormat() {
			if (sFormat == null) {
				sFormat = new SimpleDateFormat(formatString);
			}
			return sFormat;
		}
		
	}

	public DialogDateFromToFragment() {

	}

	public static DialogFragment newInstance(CommitCallback callback,
			DialogDateFromToParams params) {
		DialogDateFromToFragment fragment = new DialogDateFromToFragment();

		Bundle args = new Bundle();
		Gson gson = ParserUtils.newGson();
		// Wrapping the callback in a ResultReceiver lets it travel inside the arguments Bundle as
		// a Parcelable.
		args.putParcelable(EXTRA_LISTENER, new CommitResultReceiver(callback));

		if (params != null) {
			// onCreate decodes this with a Gson from the same ParserUtils.newGson factory.
			args.putString(EXTRA_PARAMS, gson.toJson(params));
		}

		fragment.setArguments(args);
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.dialog_fragment);

		return fragment;
	}

	public static void showDialog(FragmentActivity activity,
			CommitCallback callback, DialogDateFromToParams params) {
		FragmentManager manager = activity.getSupportFragmentManager();
		// Shown with a null tag, so each call adds a new dialog instance.
		newInstance(callback, params).show(manager, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(EXTRA_LISTENER)) {
				resultReceiver = getArguments().getParcelable(EXTRA_LISTENER);
			}
			if (getArguments().containsKey(EXTRA_PARAMS)) {
				String json = getArguments().getString(EXTRA_PARAMS);
				params = ParserUtils.newGson().fromJson(json,
						DialogDateFromToParams.class);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside closes the dialog without sending any result, because only the OK button
		// calls sendResult.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_datefromtodialog,
				container, false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(params.title);

		TextView tvFrom = (TextView) view.findViewById(R.id.tv_from);
		tvFrom.setText(params.textFrom);
		if (!TextUtils.isEmpty(params.textFrom)) {
			tvFrom.setText(params.textFrom);
		} else {
			tvFrom.setVisibility(View.GONE);
		}

		TextView tvTo = (TextView) view.findViewById(R.id.tv_to);
		tvTo.setText(params.textTo);
		if (!TextUtils.isEmpty(params.textTo)) {
			tvTo.setText(params.textTo);
		} else {
			tvTo.setVisibility(View.GONE);
		}

		pickerFrom = (AvDatePicker) view.findViewById(R.id.dp_dateFrom);
		pickerTo = (AvDatePicker) view.findViewById(R.id.dp_dateTo);

		Button btOk = (Button) view.findViewById(R.id.bt_ok);
		btOk.setText(params.textButtonSubmit);

		// The start picker begins at the date returned by DateUtils.getWeekBefore.
		Date now = DateUtils.getWeekBefore();
		int year = DateUtils.getYear(now);
		int month = DateUtils.getMonth(now);
		int day = DateUtils.getDay(now);

		// After any change to the start date, if it is later than the end date it snaps back to
		// the end date; e.g. with the end on day 10, choosing day 12 resets the start to day 10.
		pickerFrom.init(year, month, day,
				new AvDatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(AvDatePicker view, int year,
							int month, int day) {

						GregorianCalendar calendar1 = calendarOf(
								DialogDateFromToFragment.this, pickerFrom);
						GregorianCalendar calendar2 = calendarOf(
								DialogDateFromToFragment.this, pickerTo);

						if (calendar1.compareTo(calendar2) > 0) {
							pickerFrom.updateDate(pickerTo.getYear(),
									pickerTo.getMonth(),
									pickerTo.getDayOfMonth());
						}

					}
				});

		Date to = (params.selectToDate != null) ? params.selectToDate : DateUtils.getNow();
		year = DateUtils.getYear(to);
		month = DateUtils.getMonth(to);
		day = DateUtils.getDay(to);

		// Only the end date is forced to day 1; the start keeps the day computed above.
		if (params.hideDay) {
			pickerTo.hideDay();
			pickerFrom.hideDay();
			day = 1;
		} else {
			pickerTo.showDay();
			pickerFrom.showDay();
		}

		pickerTo.init(year, month, day, new AvDatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(AvDatePicker view, int year, int month,
					int day) {

				GregorianCalendar c1 = calendarOf(
						DialogDateFromToFragment.this, pickerFrom);
				GregorianCalendar c2 = calendarOf(
						DialogDateFromToFragment.this, pickerTo);

				// Mirror clamp: an end date earlier than the start is raised to the start date. It
				// is skipped in single-column mode, where the start picker is hidden.
				if (!getParams(DialogDateFromToFragment.this).singleColumn
						&& c1.compareTo(c2) > 0) {
					pickerTo.updateDate(pickerFrom.getYear(),
							pickerFrom.getMonth(), pickerFrom.getDayOfMonth());
				}
			}
		});

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				pickerFrom.clearFocus();
				pickerTo.clearFocus();

				Date toDate = dateOf(DialogDateFromToFragment.this, pickerTo);
				Date fromDate = dateOf(DialogDateFromToFragment.this, pickerFrom);
				
				// Both dates use the same cached format, and each is midnight of the chosen day,
				// as built by toCalendar.
				String from = getParams(DialogDateFromToFragment.this).getFormat().format(fromDate);
				String to = getParams(DialogDateFromToFragment.this).getFormat().format(toDate);

				// The result is sent before dismiss.
				notifyResult(DialogDateFromToFragment.this, from, to);

				dismiss();
			}
		});
		
		// The start column is hidden only after all setup, so its picker is still initialised;
		// sendResult ignores its value in this mode.
		if (params.singleColumn) {
			View ll = view.findViewById(R.id.ll_fromDate);
			ll.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * These static helpers only forward to the given fragment's fields and methods; the anonymous
	 * listeners call them with DialogDateFromToFragment.this.
	 */
	public static GregorianCalendar calendarOf(
			DialogDateFromToFragment dialog, AvDatePicker datePicker) {
		return dialog.toCalendar(datePicker);
	}

	public static AvDatePicker getFromPicker(DialogDateFromToFragment dialog) {
		return dialog.pickerFrom;
	}

	public static AvDatePicker getToPicker(DialogDateFromToFragment dialog) {
		return dialog.pickerTo;
	}

	public static DialogDateFromToParams getParams(
			DialogDateFromToFragment dialog) {
		return dialog.params;
	}

	public static Date dateOf(DialogDateFromToFragment dialog,
			AvDatePicker datePicker) {
		return dialog.toDate(datePicker);
	}

	public static void notifyResult(DialogDateFromToFragment dialog,
			String from, String to) {
		dialog.sendResult(from, to);
	}

	/**
	 * Does nothing when there is no receiver. Result code is always 0, and in single-column mode
	 * both keys hold the end date.
	 */
	public final void sendResult(String from, String to) {
		if (resultReceiver != null) {
			Bundle resultData = new Bundle();
			
			if (!params.singleColumn) {
				resultData.putString(EXTRA_DATE_FROM, from);	
			} else {
				resultData.putString(EXTRA_DATE_FROM, to);	
			}
			
			resultData.putString(EXTRA_DATE_TO, to);
			resultReceiver.send(0, resultData);
		}
	}

	public final Date toDate(AvDatePicker datePicker) {
		return toCalendar(datePicker).getTime();
	}

	/**
	 * GregorianCalendar takes a 0-based month and zeroes the time fields in the default time zone,
	 * so the picker's month is passed through unchanged.
	 */
	public final GregorianCalendar toCalendar(AvDatePicker datePicker) {
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();

		GregorianCalendar gregorianCalendar = new GregorianCalendar(year,
				month, day);
		return gregorianCalendar;
	}
}

/*
 * A dialog with two date pickers that let the user choose a from/to date range, read back as
 * dd.MM.yyyy strings. The caller registers an OK listener with setOnOkListener before the view is
 * created, and onCreateView attaches it to the OK button, while Cancel only dismisses.
 * onCreateView moves the from picker back one month and leaves the to picker unchanged. getFrom
 * and getTo read the picker fields, which stay null until onCreateView has run.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.widget.AvDatePicker;

public class TimeFromToPickerFragment extends DialogFragment {

	public static final String TAG = TimeFromToPickerFragment.class.getSimpleName();
	public View.OnClickListener okClickListener;
	public Button okButton;
	public Button cancelButton;
	public AvDatePicker fromPicker;
	public AvDatePicker toPicker;

	/**
	 * Day and month are zero-padded to two digits, for example day 5 and month 3 of 2020 give
	 * "05.03.2020". The picker treats month 0 as January, so one is added to the picker's
	 * month to give months 01 to 12.
	 */
	public String getFrom() {
		String res;
		if (fromPicker.getDayOfMonth() < 10) {
			res = "0"+fromPicker.getDayOfMonth();
		} else {
			res = ""+fromPicker.getDayOfMonth();
		}
		res += ".";

		if (fromPicker.getMonth() + 1 < 10) {
			res += "0"+(fromPicker.getMonth() + 1);
		} else {
			res += (fromPicker.getMonth() + 1);
		}
		res += ".";

		res += fromPicker.getYear();
		// Every call logs the result at error level.
		Logger.e(TAG, res);
		return res;
	}

	/**
	 * Uses the same zero-padded day.month.year format as getFrom, read from the to picker, without
	 * logging.
	 */
	public String getTo() {
		String res;
		if (toPicker.getDayOfMonth() < 10) {
			res = "0"+toPicker.getDayOfMonth();
		} else {
			res = ""+toPicker.getDayOfMonth();
		}
		res += ".";

		if (toPicker.getMonth() + 1 < 10) {
			res += "0"+(toPicker.getMonth() + 1);
		} else {
			res += (toPicker.getMonth() + 1);
		}
		res += ".";

		res += toPicker.getYear();
		return res;
	}

	public TimeFromToPickerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(TAG, "onCreateView");
		View root = inflater.inflate(R.layout.fragment_picker, container, false);
		okButton = (Button) root.findViewById(R.id.btn_ok);
		// The listener is read only here, so calling setOnOkListener after the view exists does
		// not reach the button.
		if (okClickListener != null) {
			okButton.setOnClickListener(okClickListener);
		}

		cancelButton = (Button) root.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		fromPicker = (AvDatePicker) root.findViewById(R.id.dp_from);
		int y;
		int m;
		int d;

		// Начальная дата "с" — на месяц раньше текущей
		if((fromPicker.getMonth() != 0)) {
			y = fromPicker.getYear();
		} else {
			y = fromPicker.getYear() - 1;
		}

		if((fromPicker.getMonth() != 0)) {
			m = fromPicker.getMonth() - 1;
		} else {
			m = 11;
		}

		d = fromPicker.getDayOfMonth();
		// A null listener means the picker reports no date changes. The values are read only when
		// getFrom is called.
		fromPicker.init(y, m, d, null);

		// The to picker keeps the date it shows when inflated.
		toPicker = (AvDatePicker) root.findViewById(R.id.dp_to);

		return root;
	}

	public void	setOnOkListener(View.OnClickListener clickListener) {
		okClickListener = clickListener;
	}
}

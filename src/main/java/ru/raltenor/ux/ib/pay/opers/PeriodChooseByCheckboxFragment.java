/*
 * Builds a tax period from three pickers instead of a search: period kind, sub-period number and
 * year. The options table is filled once per instance and maps each kind to its allowed middle
 * values and years. Changing the kind picker refreshes the other two pickers. Submit joins the
 * three displayed values with dots and passes the result to sendResult as both code and
 * description.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.widget.AvNumberPicker;

public class PeriodChooseByCheckboxFragment extends PeriodChooseBaseFragment {
	public static final String EXTRA_PARAMS = "extra_params";
	public static final String BEGIN_ZERO = "0";

	public Button submitButton;
	public AvNumberPicker beginPicker;
	public AvNumberPicker middlePicker;
	public AvNumberPicker endPicker;

	/**
	 * The table is filled in an instance initializer of an anonymous PeriodOptions subclass, so it
	 * is ready before any view exists. Kind "0" gets middle "0" and end "00". MC gets 01 to 12, KV
	 * gets 01 to 04, PL gets 01 to 02 and GD gets 00.
	 */
	public PeriodOptions options = new PeriodOptions() {
		{
			putMiddle(BEGIN_ZERO, BEGIN_ZERO);
			for (int i = 1; i <= 12; i++) {
				if (i < 10) {
					putMiddle(TaxPeriod.PERIOD_MC.getPeriodValue(), '0' + String.valueOf(i));
				} else {
					putMiddle(TaxPeriod.PERIOD_MC.getPeriodValue(), String.valueOf(i));
				}
			}

			for (int i = 1; i <= 4; i++) {
				putMiddle(TaxPeriod.PERIOD_KV.getPeriodValue(), '0' + String.valueOf(i));
			}

			for (int i = 1; i <= 2; i++) {
				putMiddle(TaxPeriod.PERIOD_PL.getPeriodValue(), '0' + String.valueOf(i));
			}

			putMiddle(TaxPeriod.PERIOD_GD.getPeriodValue(), "00");

			putEnd(BEGIN_ZERO, "00");
			for (String begin : new String[] {
					TaxPeriod.PERIOD_MC.getPeriodValue(),
					TaxPeriod.PERIOD_KV.getPeriodValue(),
					TaxPeriod.PERIOD_PL.getPeriodValue(),
					TaxPeriod.PERIOD_GD.getPeriodValue()
			}) {
				// Each of the four kinds gets years from the current calendar year down to 1999
				// inclusive, newest first. That is currentYear minus 1998 entries per kind.
				for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= 1999; year--) {
					putEnd(begin, String.valueOf(year));
				}
			}
		}
	};

	/**
	 * Kind-indexed lookup tables for the middle and end pickers.
	 */
	public class PeriodOptions {
		/**
		 * A LinkedHashSet keeps first-insertion order and drops repeats. The begin order is
		 * therefore "0", MC, KV, PL, GD, even though putEnd adds the same kinds again.
		 */
		public LinkedHashSet<String> beginValues;
		public HashMap<String, ArrayList<String>> middlesByKind;
		public HashMap<String, ArrayList<String>> endsByKind;

		public PeriodOptions() {
			beginValues = new LinkedHashSet<>();
			middlesByKind = new HashMap<>();
			endsByKind = new HashMap<>();
		}

		public String[] getBegins() {
			return beginValues.toArray(new String[beginValues.size()]);
		}

		/**
		 * An unknown kind yields an empty array rather than null, so the pickers can always be
		 * given a result.
		 */
		public String[] getEnds(String begin) {
			if (endsByKind.containsKey(begin)) {
				ArrayList<String> ends = endsByKind.get(begin);

				return ends.toArray(new String[ends.size()]);
			}
			return new String[0];
		}

		public String[] getMiddles(String begin) {
			if (middlesByKind.containsKey(begin)) {
				ArrayList<String> middles = middlesByKind.get(begin);

				return middles.toArray(new String[middles.size()]);
			}

			return new String[0];
		}

		/**
		 * The per-kind lists do not deduplicate, so adding the same period twice shows it twice.
		 */
		public void putEnd(String kind, String period) {
			beginValues.add(kind);

			if (!endsByKind.containsKey(kind)) {
				endsByKind.put(kind, new ArrayList<String>());
			}

			endsByKind.get(kind).add(period);
		}

		public void putMiddle(String kind, String middle) {
			beginValues.add(kind);

			if (!middlesByKind.containsKey(kind)) {
				middlesByKind.put(kind, new ArrayList<String>());
			}

			middlesByKind.get(kind).add(middle);
		}
	}

	public static PeriodChooseByCheckboxFragment newInstance(PeriodChooseParams params) {
		final PeriodChooseByCheckboxFragment fragment = new PeriodChooseByCheckboxFragment();
		final Bundle args = new Bundle();

		args.putBundle(EXTRA_PARAMS, params.toBundle());
		fragment.setArguments(args);

		return fragment;
	}

	private void loadParams2() {
		if (getArguments() == null) return;

		if (getArguments().containsKey(EXTRA_PARAMS)) {
			PeriodChooseParams params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS),
					PeriodChooseParams.class);
		}
	}

	public final String[] getBeginValues() {
		return options.getBegins();
	}

	public final String[] getEndValues(String begin) {
		return options.getEnds(begin);
	}

	public final String[] getMiddleValues(String begin) {
		return options.getMiddles(begin);
	}

	/**
	 * This needs the pickers from onCreateView. A begin "0" with middle "0" and end "00" gives
	 * "0.0.00".
	 */
	public final String getCurrentPeriod() {
		return beginPicker.getDisplayValue()
				+ "." + middlePicker.getDisplayValue()
				+ "." + endPicker.getDisplayValue();
	}

	public final void updateMiddleAndEnd(String begin) {
		middlePicker.setDisplayedValues(getMiddleValues(begin));
		endPicker.setDisplayedValues(getEndValues(begin));
	}

	@Override
	public void onLoadResetPeriod() {
		// stub
	}

	@Override
	public void onLoadFinishedPeriod(Cursor data) {
		// stub
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadParams2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_periodchoosebycheckbox, container, false);

		beginPicker = (AvNumberPicker) view.findViewById(R.id.np_begin);
		middlePicker = (AvNumberPicker) view.findViewById(R.id.np_middle);
		endPicker = (AvNumberPicker) view.findViewById(R.id.np_end);

		submitButton = (Button) view.findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The joined text contains dots, so getPeriod in sendResult returns it unchanged
				// unless it equals a bare kind value.
				final TaxPeriodsItem taxPeriodsItem = new TaxPeriodsItem();
				taxPeriodsItem.code = getCurrentPeriod();
				taxPeriodsItem.description = getCurrentPeriod();

				sendResult(taxPeriodsItem);
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		beginPicker.setDisplayedValues(getBeginValues());
		beginPicker.setOnValueChangedListener(new AvNumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(AvNumberPicker picker, int oldVal, int newVal) {
				updateMiddleAndEnd(picker.getDisplayValue());
			}
		});

		// This fills the middle and end pickers for kind "0", the first begin value, before the
		// user touches the kind picker.
		updateMiddleAndEnd(BEGIN_ZERO);
	}

	@Override
	public void onRemoteError(int requestId, Bundle params) {
		// stub
	}

	@Override
	public void onRemoteFinished(int requestId, Bundle params) {
		// stub
	}

	@Override
	public void onRemoteRunning(int requestId, Bundle params) {
		// stub
	}
}

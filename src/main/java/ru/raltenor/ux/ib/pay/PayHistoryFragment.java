/*
 * Lets the user pick a date range for payment history. onCreate restores the filters from the
 * arguments written by newInstance. onCreateView pre-fills the range from a week ago to today.
 * Search checks that both dates are present and in order, reformats them and starts
 * PayHistoryResultActivity. The fragment then removes itself, so the form does not stay behind the
 * results.
 */
package ru.raltenor.ux.ib.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class PayHistoryFragment extends BaseFragment {

	public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
	public static final String EXTRA_CAT_ID = "extra_cat_id";
	public static final String EXTRA_REG_ID = "extra_reg_id";
	public static final String EXTRA_DOC_TYPES = "extra_doc_types";
	
	/**
	 * Types are stored with name(), which matches the DocType.valueOf decoding in onCreate. An
	 * empty or null array stores nothing, so docTypes stays null.
	 */
	public static PayHistoryFragment newInstance(IbPayReceiver ibPayReceiver, Long catId, Long regId, DocType[] docTypes) {
		PayHistoryFragment fragment = new PayHistoryFragment();
		Bundle args = new Bundle();
		if(ibPayReceiver != null) args.putString(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(ibPayReceiver));
		if(catId!= null) args.putLong(EXTRA_CAT_ID, catId.longValue());
		if(regId!= null) args.putLong(EXTRA_REG_ID, regId.longValue());
		if(docTypes!= null && docTypes.length > 0) {
			String[] stringValues = new String[docTypes.length];
			for (int i = 0; i < docTypes.length; i++) {
				stringValues[i] = docTypes[i].name();
			}
			args.putStringArray(EXTRA_DOC_TYPES, stringValues);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The date views are kept as fields because the search listener reads them when clicked.
	 */
	public TextView dateFrom, dateTo;
	public Button searchButton;
	public IbPayReceiver receiver;
	public Long catId;
	public DocType[] docTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here, which newInstance guarantees. A fragment built any
		// other way would fail on these calls.
		if(getArguments().containsKey(EXTRA_IB_PAY_RECEIVER)) this.receiver = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class);
		if(getArguments().containsKey(EXTRA_CAT_ID)) this.catId = getArguments().getLong(EXTRA_CAT_ID);
		// the reg id is read but not kept
		if(getArguments().containsKey(EXTRA_REG_ID)) getArguments().getLong(EXTRA_REG_ID);
		if(getArguments().containsKey(EXTRA_DOC_TYPES)) {
			String[] stringValues = getArguments().getStringArray(EXTRA_DOC_TYPES);
			this.docTypes = new DocType[stringValues.length];
			for (int i = 0; i < this.docTypes.length; i++) {
				this.docTypes[i] = DocType.valueOf(stringValues[i]);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null root means the layout params of the inflated root are not applied against
		// any container.
		View view = inflater.inflate(R.layout.fragment_history_from_to, null);

		dateFrom = (TextView) view.findViewById(R.id.et_s);
		dateTo = (TextView) view.findViewById(R.id.et_po);
		// Both fields start in the same two-digit-year pattern that DDMMYY_FORMAT parses on
		// search.
		dateFrom.setText(DateUtils.getWeekBefore("dd.MM.yy"));
		dateTo.setText(DateUtils.getNow("dd.MM.yy"));

		searchButton = (Button)view.findViewById(R.id.btn1);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sFromDate = PayHistoryFragment.this.dateFrom.getText().toString();
				// An empty field is scrolled to and animated instead of showing an error dialog,
				// and the search stops there.
				if (TextUtils.isEmpty(sFromDate)) {
					BaseFragmentUtils.scrollAndAnimate(PayHistoryFragment.this.dateFrom);
					return;
				}
				String sToDate = PayHistoryFragment.this.dateTo.getText().toString();
				if (TextUtils.isEmpty(sToDate)) {
					BaseFragmentUtils.scrollAndAnimate(PayHistoryFragment.this.dateTo);
					return;
				}
				
				try {
					Date date1 = DateUtils.DDMMYY_FORMAT.parse(sFromDate);
					Date date2 = DateUtils.DDMMYY_FORMAT.parse(sToDate);
					// A start after the end throws into the catch below, so it gets the same
					// dialog as an unparseable date. Equal dates pass.
					if (date1.compareTo(date2) > 0) {
						throw new RuntimeException(getString(R.string.neverno_zadan_period));
					}
					// Dates are re-formatted with the four-digit-year format before they are
					// passed on.
					sFromDate = DateUtils.DDMMYYYY_FORMAT.format(date1);
					sToDate = DateUtils.DDMMYYYY_FORMAT.format(date2);
				} catch (Exception e) {
					Logger.e(e);
					AlertDialogUtils.showError(getActivity(), R.string.neverno_zadan_period);
					return;
				}

				PayHistoryResultActivity.start(getActivity(), receiver, catId, sFromDate, sToDate, docTypes);
				// Runs only after the result activity has been started, so this form closes once
				// the search succeeds.
				finishFragmentOrRemoveHimself();
			}
		});

		// Each picker listener gets both views, not only the one it is attached to.
		dateFrom.setOnClickListener(TextViewShowDatePickerClickListener.createFromListener(getActivity(), dateFrom, dateTo));
		dateTo.setOnClickListener(TextViewShowDatePickerClickListener.createToListener(getActivity(), dateFrom, dateTo));

		return view;
	}

	/**
	 * No remote requests are handled here, so these callbacks stay empty.
	 */
	@Override
	public void onRemoteRunning(int requestCode, Bundle resultData) {
	}

	@Override
	public void onRemoteFinished(int requestCode, Bundle resultData) {
	}

	@Override
	public void onRemoteError(int requestCode, Bundle resultData) {
	}
	
}

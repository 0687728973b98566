/*
 * Edits a payment recipient's name, account and inn in three text fields and reports the result
 * through a ResultReceiver. The recipient travels in and out as Gson JSON under the same key, so
 * the caller decodes replies the same way newInstance encodes requests. The Save button reads the
 * fields, turns blank ones into null and sends. onPause sends again without reading the fields, so
 * the receiver gets result code 2 on both paths.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class InsidePayRubEditPoluchatelFragment extends BaseFragment {
	public static final String TAG = InsidePayRubEditPoluchatelFragment.class.getSimpleName();
	
	public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	public static final String EXTRA_IS_DIALOG_FRAGMENT = "extra_is_dialog_fragmetn";
	
	private InsidePayRubPoluchatel poluchatel;
	private ResultReceiver resultReceiver;
	private AQuery query;
	
	private boolean dialogMode = false;
	
	/**
	 * The receiver placed in the arguments must be non-null, since sendPoluchatel calls it without
	 * a check.
	 */
	public static InsidePayRubEditPoluchatelFragment newInstance(InsidePayRubPoluchatel poluchatel, ResultReceiver resultReceiver, boolean dialogFragment) {
		InsidePayRubEditPoluchatelFragment f = new InsidePayRubEditPoluchatelFragment();
		
		Bundle args = new Bundle();
		args.putString(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(poluchatel));
		args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		args.putBoolean(EXTRA_IS_DIALOG_FRAGMENT, dialogFragment);
		f.setArguments(args);
		
		return f;
	}
	
	public static class InsidePayRubPoluchatel extends PoluchatelAbstractClass {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each onCreate decodes a fresh copy from the arguments, so changes an earlier instance
		// made to the recipient object are not kept there.
		poluchatel = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_POLUCHATEL), InsidePayRubPoluchatel.class);
		resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
		dialogMode = getArguments().getBoolean(EXTRA_IS_DIALOG_FRAGMENT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_inside_pay_poluchatel, container, false);
		// query is assigned only here, so sendPoluchatel(true) works only after the view has been
		// created.
		query = BaseFragmentUtils.aq(view);
		
		query.id(R.id.editText_naimenovanie).text(poluchatel.name);
		query.id(R.id.editText_schet_poluchatelya).text(poluchatel.account);
		query.id(R.id.editText_inn_poluchatelya).text(poluchatel.inn);
		
		query.id(R.id.buttonSave).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				sendPoluchatel(true);
				
				// On tablets the form stays open after saving; otherwise finishFragmentActivity is
				// called.
				if (!isTablet())
					finishFragmentActivity();
			}
		});
		
		// in a dialog the title block is not shown
		if (dialogMode) {
			View llTitle = view.findViewById(R.id.ll_titleInsidePayFragment);
			if (llTitle != null)
				llTitle.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	public void onPause() {
		// Passes false, so the stored recipient is sent as it is, with any values an earlier Save
		// copied in, and not the text typed since.
		sendPoluchatel(false);
		
		super.onPause();
	}

	public void sendPoluchatel(boolean viewValues) {
		if (viewValues) {
			poluchatel.name = query.id(R.id.editText_naimenovanie).getEditText().getText().toString();
			// Whitespace-only input becomes null: "   " trims to length 0 and is cleared, while "
			// 12 " is kept untrimmed as " 12 ".
			if (poluchatel.name != null && poluchatel.name.trim().length() == 0)
				poluchatel.name = null;
			
			poluchatel.account = query.id(R.id.editText_schet_poluchatelya).getEditText().getText().toString();
			if (poluchatel.account != null && poluchatel.account.trim().length() == 0)
				poluchatel.account = null;
			
			poluchatel.inn = query.id(R.id.editText_inn_poluchatelya).getEditText().getText().toString();
			if (poluchatel.inn != null && poluchatel.inn.trim().length() == 0)
				poluchatel.inn = null;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(poluchatel));
		
		// Result code 2 is the only code this fragment sends, and the bundle holds the recipient
		// JSON under EXTRA_POLUCHATEL.
		resultReceiver.send(2, bundle);	
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
		
	}
	
}

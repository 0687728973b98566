/*
 * Shows the cash-only recipient editor as a dialog. newInstance stores the recipient as a JSON
 * string and the ResultReceiver in the arguments. onCreateView parses them back, fills a titled
 * frame with a close button, and nests a CashOnlyPoluchatelFragment with the last argument true.
 * showDialog creates and shows the dialog in one call and returns it, so the caller can dismiss it
 * later.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class CashOnlyPoluchatelDialogFragment extends DialogFragment {

	public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public CashOnlyPoluchatelFragment.CashOnlyPoluchatel poluchatel;
	public ResultReceiver resultReceiver;

	public static CashOnlyPoluchatelDialogFragment newInstance(
			PoluchatelAbstractClass poluchatel, ResultReceiver resultReceiver) {
		CashOnlyPoluchatelDialogFragment f = new CashOnlyPoluchatelDialogFragment();
		Bundle b = new Bundle();
		Gson gson = ParserUtils.newGson();
		// JSON text keeps the recipient in the arguments, so the dialog can rebuild it after
		// recreation.
		b.putString(EXTRA_POLUCHATEL, gson.toJson(poluchatel));
		b.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		f.setArguments(b);
		f.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
		return f;
	}

	public static DialogFragment showDialog(BaseFragmentActivity activity,
			PoluchatelAbstractClass poluchatel, ResultReceiver resultReceiver) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		DialogFragment dialog = newInstance(poluchatel, resultReceiver);
		dialog.show(fragmentManager, null);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Gson gson = ParserUtils.newGson();

		// Parsed again each time the view is built, so the arguments stay the single source of the
		// recipient.
		poluchatel = gson.fromJson(getArguments().getString(EXTRA_POLUCHATEL),
				CashOnlyPoluchatelFragment.CashOnlyPoluchatel.class);
		resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		View view = inflater.inflate(R.layout.fragment_dialog_fragmentholder, container, false);

		TextView title = (TextView) view.findViewById(R.id.tv_fragmentDialogTitle);
		// The title and close views are optional in the holder layout, hence the null checks.
		if (title != null) {
			title.setText(R.string.poluchatel_plateja);
		}

		View close = view.findViewById(R.id.tv_fragmentDialogClose);
		if (close != null) {
			close.setVisibility(View.VISIBLE);
			// Closing dismisses the dialog without sending anything on the receiver.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// Replace keeps a single nested editor if the view is rebuilt.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.ll_dialogContent, CashOnlyPoluchatelFragment.newInstance(
				poluchatel, resultReceiver, true));
		fragmentTransaction.commit();

		return view;
	}

}

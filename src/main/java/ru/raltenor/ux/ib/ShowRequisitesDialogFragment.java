/*
 * Shows payment requisites in a dialog that has no title bar and closes on a touch outside it.
 * newInstance turns the response into JSON with ParserUtils' Gson and stores it in the arguments,
 * and onCreate parses it back into the requisites field, so the data is rebuilt from the Bundle
 * whenever the fragment is recreated. onCreateView inflates the dialog frame, wires the close,
 * copy and send buttons, and embeds a ShowRequisitesFragment with its options menu turned off to
 * render the data. Copy and send call the static helpers on ShowRequisitesFragment and then
 * dismiss the dialog.
 */
package ru.raltenor.ux.ib;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.PayRequisitesResponse;
import ru.raltenor.utils.project.ParserUtils;

public class ShowRequisitesDialogFragment extends DialogFragment{

	public static final String EXTRA_REQUISITES = "extra_requisites";

	public PayRequisitesResponse requisites;

	public static void showDialog(FragmentActivity activity, PayRequisitesResponse requisites){
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		DialogFragment dialog = newInstance(requisites);
		// With a null tag, the dialog cannot later be found through findFragmentByTag.
		dialog.show(fragmentManager, null);
	}

	public static DialogFragment newInstance(PayRequisitesResponse requisites){
		DialogFragment dialog = new ShowRequisitesDialogFragment();
		Bundle args = new Bundle();
		Gson gson = ParserUtils.newGson();
		String json = gson.toJson(requisites);
		args.putString(EXTRA_REQUISITES, json);
		dialog.setArguments(args);
		// The style must be set before show(), because it is applied when the Dialog object is
		// created.
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for example when the fragment was built without newInstance,
		// requisites stays null.
		if(getArguments()!=null){
			Gson gson = ParserUtils.newGson();
			if(getArguments().containsKey(EXTRA_REQUISITES)){
				String json = getArguments().getString(EXTRA_REQUISITES);
				requisites = gson.fromJson(json, PayRequisitesResponse.class);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog =  super.onCreateDialog(savedInstanceState);
		// A touch outside the window cancels the dialog, in addition to the close button.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_dialogshowrequisites, container, false);
		View fragmentDialogClose = root.findViewById(R.id.ib_fragmentDialogClose);
		// The close button is optional in the layout and is only made visible and wired when it
		// exists.
		if (fragmentDialogClose != null) {
			fragmentDialogClose.setVisibility(View.VISIBLE);
			fragmentDialogClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowRequisitesDialogFragment.this.dismiss();
				}
			});
		}
		// Копировать текст в буфер обмена
		Button btnCopy = (Button) root.findViewById(R.id.bt_copy);
		btnCopy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses the requisites parsed in onCreate and closes the dialog once the clipboard
				// is set.
				ShowRequisitesFragment.copyRequisites(getActivity(), requisites);
				ShowRequisitesDialogFragment.this.dismiss();
			}
		});
		// Отправить письмом
		Button btnSend =(Button) root.findViewById(R.id.bt_send);
		btnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismissing right after starting the chooser closes the dialog behind the share
				// sheet.
				ShowRequisitesFragment.sendRequisites(getActivity(), requisites);
				ShowRequisitesDialogFragment.this.dismiss();
			}
		});
		// Passing false keeps the embedded fragment from adding copy and send menu items, because
		// the dialog's own buttons provide them. replace() leaves one child in the container even
		// when the view is created again.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_Content, ShowRequisitesFragment.newInstance(requisites, false)).commit();

		return root;
	}
}

/*
 * Renders payment requisites as a plain text view, a table-like form, or both, and lets the user
 * copy them to the clipboard or share them as plain text. Like the dialog, it passes requisites as
 * Gson JSON in its arguments, parsed in onCreate together with a flag that controls the options
 * menu. showRequisites chooses the dialog on tablets and a separate activity otherwise. The menu
 * actions and the dialog buttons share the static copyRequisites and sendRequisites helpers. The
 * menu items are hidden while requisites are null or empty. The remote-operation callbacks do
 * nothing.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.PayRequisitesResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;

public class ShowRequisitesFragment extends BaseFragment {

	public static final  String    TAG                   = ShowRequisitesFragment.class.getSimpleName();
	public static final  String    EXTRA_REQUISITES      = "extra_requisites";
	public static final  String    EXTRA_SHOW_OPTIONS_MENU = "extra_show_options_menu";

	/**
	 * Stays false when the argument is missing, so no menu is requested.
	 */
	public               boolean   showOptionsMenu;
	public PayRequisitesResponse requisites;

	public ShowRequisitesFragment() {
	}

	/**
	 * This one-argument form turns the options menu on, for use as a standalone screen.
	 */
	public static ShowRequisitesFragment newInstance(PayRequisitesResponse requisites) {
		return newInstance(requisites, true);
	}
	
	public static ShowRequisitesFragment newInstance(PayRequisitesResponse requisites, boolean showOptionsMenu) {
		ShowRequisitesFragment fragment = new ShowRequisitesFragment();
		Bundle args = new Bundle();
		Gson gson = ParserUtils.newGson();
		String json = gson.toJson(requisites);
		args.putString(EXTRA_REQUISITES, json);
		args.putBoolean(EXTRA_SHOW_OPTIONS_MENU, showOptionsMenu);
		fragment.setArguments(args);
		return fragment;
	}

	public static void showRequisites(BaseFragment fragment, PayRequisitesResponse requisites) {
		// isTablet comes from BaseFragment. The activity path uses ShowRequisitesActivity.start
		// with the same response object.
		if (fragment.isTablet()) {
			ShowRequisitesDialogFragment.showDialog(fragment.getActivity(), requisites);
		} else {
			ShowRequisitesActivity.start(fragment.getActivity(), requisites);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Gson gson = ParserUtils.newGson();
			if (getArguments().containsKey(EXTRA_REQUISITES)) {
				String json = getArguments().getString(EXTRA_REQUISITES);
				requisites = gson.fromJson(json, PayRequisitesResponse.class);
			}
			// The key is checked separately, so a Bundle that holds only requisites still works.
			if (getArguments().containsKey(EXTRA_SHOW_OPTIONS_MENU)) {
				showOptionsMenu = getArguments().getBoolean(EXTRA_SHOW_OPTIONS_MENU);
			}
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		// Items are inflated only for the standalone case. When the flag is false the menu was
		// never requested in onCreateView.
		if (showOptionsMenu) {
			inflater.inflate(R.menu.menu_requisites, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_show_requisites, container, false);
		// setHasOptionsMenu is called only when the flag is set, so the copy of this fragment
		// embedded in the dialog adds nothing to the host's menu.
		if (showOptionsMenu) {
			setHasOptionsMenu(true);
		}
		// Простое текстовое представление
		View widgetView = root.findViewById(R.id.tv_requisites);
		// The layout may contain the text view, the form container, or both. Each is filled only
		// if it is found, and requisites is read without a null check.
		if (widgetView != null) {
			TextView textView = (TextView) widgetView;
			textView.setText(requisites.getRequisitesString(getActivity()));
		}
		// Табличное виджетное представление
		View widgetLayout = root.findViewById(R.id.ll_requisites);
		if (widgetLayout != null) {
			// The form is built from requisites using the list_requizites_row layout for each row,
			// a linear arrangement, and setNullAccepted(false). The binder is then set to the
			// default annotation binder.
			ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
			params.setNameValueLayoutId(R.layout.list_requizites_row);
			params.setLayoutType(Params.LayoutType.LINEAR);
			params.setNullAccepted(false);
			View formView = new FormDocumentWidget(getActivity(), requisites, params);
			((FormDocumentWidget) formView).setFormBinder(FormDocumentWidget.FormAnnotationBinder.DEFAULT_BINDER);
			((LinearLayout) widgetLayout).removeAllViews();
			((LinearLayout) widgetLayout).addView(formView);
		}
		return root;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true to consume the selection. Any other item goes to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menu_account_otpravit:
				ShowRequisitesFragment.sendRequisites(getActivity(), requisites);
				return true;
			case R.id.menu_account_skopirovat:
				ShowRequisitesFragment.copyRequisites(getActivity(), requisites);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.menu_account_otpravit);
		if (menuItem != null) {
			// Visibility is recomputed on every prepare, so both items disappear while requisites
			// are null or report isEmpty().
			menuItem.setVisible(requisites != null && !requisites.isEmpty());
		}
		menuItem = menu.findItem(R.id.menu_account_skopirovat);
		if (menuItem != null) {
			menuItem.setVisible(requisites != null && !requisites.isEmpty());
		}
	}

	@Override
	public void onRemoteRunning(int operationId, Bundle ldata) {
	}

	@Override
	public void onRemoteFinished(int operationId, Bundle ldata) {
	}

	@Override
	public void onRemoteError(int operationId, Bundle ldata) {
	}

	public static void copyRequisites(Context activity, PayRequisitesResponse requisites) {
		// Below Honeycomb (API 11) only the old text clipboard exists. Newer versions store a
		// plain-text ClipData labelled "simple text". Both branches copy the same string and show
		// the same long toast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(requisites.getRequisitesString(activity));
			Toast.makeText(activity, activity.getString(R.string.skopirovano), Toast.LENGTH_LONG).show();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("simple text", requisites.getRequisitesString(activity));
			clipboard.setPrimaryClip(clip);
			Toast.makeText(activity, activity.getString(R.string.skopirovano), Toast.LENGTH_LONG).show();
		}
	}

	/** Отправить реквизиты письмом */
	public static void sendRequisites(Context context, PayRequisitesResponse requisites) {
		// Builds an ACTION_SEND text/plain intent with an empty subject and the requisites string
		// as the body. Wrapping it in a chooser titled by otpravit_rekvizity makes the system ask
		// which app to use each time.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, requisites.getRequisitesString(context));
		sendIntent.setType("text/plain");

		Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.otpravit_rekvizity));
		context.startActivity(chooser);
	}
}

/*
 * Shows a PayRequisitesResponse that arrives as a Gson JSON string in the fragment arguments.
 * newInstance writes that string and onCreate reads it back, so both use ParserUtils.newGson.
 * onCreateView fills a text view, a form widget, or both, depending on which view ids the layout
 * contains. When the options flag is set, a menu lets the user copy the requisites to the
 * clipboard or share them through a send chooser. The static helpers take a Context or fragment,
 * so other screens can call them too.
 */
package ru.raltenor.ux.ib.cheque;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import ru.raltenor.ux.ib.ShowRequisitesActivity;
import ru.raltenor.ux.ib.ShowRequisitesDialogFragment;

/**
 * Фрагмент, отображающий чек с данными перевода на счёт
 */
public class ChecqueFragment extends BaseFragment
{

	public static final String TAG = ChecqueFragment.class.getSimpleName();

	public static final String EXTRA_REQUISITES = "extra_requisites";
	public static final String EXTRA_SHOW_OPTIONS_MENU = "extra_show_options_menu";

	/**
	 * Both fields are set only in onCreate from the arguments, and keep false and null when the
	 * matching key is absent.
	 */
	public boolean showOptionsMenu;
	public PayRequisitesResponse requisites;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no arguments at all, the menu stays off and requisites stays null.
		if(getArguments() != null)
		{
			Gson gson = ParserUtils.newGson();

			if(getArguments().containsKey(EXTRA_REQUISITES))
			{
				requisites = gson.fromJson(getArguments().getString(EXTRA_REQUISITES), PayRequisitesResponse.class);
			}

			if(getArguments().containsKey(EXTRA_SHOW_OPTIONS_MENU))
			{
				showOptionsMenu = getArguments().getBoolean(EXTRA_SHOW_OPTIONS_MENU);
			}
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateActionBarOptionsMenu(menu, inflater);

		// The menu is inflated only when the flag is set, which matches the setHasOptionsMenu call
		// in onCreateView.
		if(showOptionsMenu)
		{
			inflater.inflate(R.menu.menu_requisites, menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_show_requisites, container, false);

		// onCreate has already run, so both fields hold their values from the arguments here.
		if(showOptionsMenu)
		{
			setHasOptionsMenu(true);
		}

		// The layout is inspected rather than assumed, so a layout variant may carry a plain text
		// view, a linear container, or both, and each is filled only if present.
		View vRequisites = layout.findViewById(R.id.tv_requisites);
		if(vRequisites != null)
		{
			TextView tv = (TextView)vRequisites;
			tv.setText(requisites.getRequisitesString(getActivity()));
		}

		View llRequisites = layout.findViewById(R.id.ll_requisites);
		if(llRequisites != null)
		{
			// Each row is inflated from list_requizites_row and stacked linearly, with
			// setNullAccepted(false) passed to the widget params.
			ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
			params.setNameValueLayoutId(R.layout.list_requizites_row);
			params.setLayoutType(Params.LayoutType.LINEAR);
			params.setNullAccepted(false);

			FormDocumentWidget formWidget = new FormDocumentWidget(getActivity(), requisites, params);
			formWidget.setFormBinder(FormDocumentWidget.FormAnnotationBinder.DEFAULT_BINDER);

			LinearLayout ll = (LinearLayout)llRequisites;
			// Any children already in the container are cleared, so the form widget is its only
			// child.
			ll.removeAllViews();
			ll.addView(formWidget);
		}

		return layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for the two items it handles and lets the superclass handle any other item.
		switch(item.getItemId())
		{
		case R.id.menu_account_skopirovat:
			copyRequisites(getActivity(), requisites);
			return true;
		case R.id.menu_account_otpravit:
			sendRequisites(getActivity(), requisites);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyRequisites(Context context, PayRequisitesResponse requisites)
	{

		// Below API 11 the deprecated android.text.ClipboardManager with setText is used. From API
		// 11 on, the text goes into a ClipData labelled "simple text" on
		// android.content.ClipboardManager. Both branches show the same long toast.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(requisites.getRequisitesString(context));
			Toast.makeText(context, context.getString(R.string.skopirovano), Toast.LENGTH_LONG).show();
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = ClipData.newPlainText("simple text", requisites.getRequisitesString(context));
			clipboard.setPrimaryClip(clip);
			Toast.makeText(context, context.getString(R.string.skopirovano), Toast.LENGTH_LONG).show();
		}
	}

	public static void sendRequisites(Context context, PayRequisitesResponse requisites)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The subject is sent as an empty string, and the requisites text is the body.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, requisites.getRequisitesString(context));
		sendIntent.setType("text/plain");
		// The chooser lets the user pick the target app each time, titled by the
		// otpravit_rekvizity string.
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.otpravit_rekvizity)));
	}

	public static void showRequisites(BaseFragment fragment, PayRequisitesResponse requisites)
	{
		// Tablets show the requisites in a dialog fragment and other devices open a separate
		// activity.
		if(fragment.isTablet())
		{
			ShowRequisitesDialogFragment.showDialog(fragment.getActivity(), requisites);
		}
		else
		{
			ShowRequisitesActivity.start(fragment.getActivity(), requisites);
		}
	}

	public static ChecqueFragment newInstance(PayRequisitesResponse requisites)
	{
		// The options menu is on by default.
		return newInstance(requisites, true);
	}

	public static ChecqueFragment newInstance(PayRequisitesResponse requisites, boolean showOptions)
	{
		ChecqueFragment f = new ChecqueFragment();

		Bundle b = new Bundle();
		// The response is stored as a JSON string so that it fits in a Bundle.
		b.putString(EXTRA_REQUISITES, ParserUtils.newGson().toJson(requisites));
		b.putBoolean(EXTRA_SHOW_OPTIONS_MENU, showOptions);
		f.setArguments(b);
		return f;
	}

	/**
	 * These callbacks are empty because nothing in this class starts a remote task.
	 */
	@Override
	public void onRemoteRunning(int taskId, Bundle data)
	{
	}

	@Override
	public void onRemoteError(int taskId, Bundle data)
	{
	}

	@Override
	public void onRemoteFinished(int taskId, Bundle data)
	{
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu)
	{
		super.onPostPrepareOptionsMenu(menu);

		MenuItem mniAccountSendPay = menu.findItem(R.id.menu_account_otpravit);
		if(mniAccountSendPay != null)
		{
			// Both items are shown only when requisites is non-null and not empty, and are hidden
			// otherwise.
			mniAccountSendPay.setVisible(requisites != null && !requisites.isEmpty());
		}

		MenuItem mniCopyMsg = menu.findItem(R.id.menu_account_skopirovat);
		if(mniCopyMsg != null)
		{
			mniCopyMsg.setVisible(requisites != null && !requisites.isEmpty());
		}
	}
}

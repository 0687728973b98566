/*
 * Shows the main menu screen: it inflates one row per entry from MainMenuItems, sets the action
 * bar title from the ticket's full name, and fills two counter badges each time the fragment
 * resumes. The title and both badges come from asynchronous RaltenorContract callbacks. Each
 * callback moves to the UI thread and stops early if the activity or view is gone by then. When
 * the params carry a positive cardsCount, a dialog offers to open the first menu entry. The
 * alreadyShown flag, saved and restored through the instance state, keeps that dialog from
 * reappearing once the user has answered it.
 */
package ru.raltenor.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.MainMenuItems;

public class MenuFragment extends BaseFragment {

	public static final String KEY_ALREADY_SHOWN = "alreadyShown";
	public MenuActivity.Params params;
	/**
	 * Set to true once the new-cards dialog is answered either way, and read in onCreateView to
	 * decide whether to show the dialog again.
	 */
	public boolean alreadyShown = false;

	public static Fragment newInstance(Bundle arguments) {
		Fragment fragment = new MenuFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored here as well as in onViewStateRestored, because onCreateView reads the flag and
		// runs before onViewStateRestored.
		if (savedInstanceState != null) {
			alreadyShown = savedInstanceState.getBoolean(KEY_ALREADY_SHOWN);
		}
		if (getArguments() != null) {
			params = BaseParams.fromBundle(getArguments().getBundle("extra_params"),
					MenuActivity.Params.class);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		// The callback may arrive after the fragment is detached, so the activity is checked
		// before posting and again on the UI thread, where it may have started finishing in the
		// meantime.
		RaltenorContract.Ticket.getTicketFullName(getActivity(), (content, result) -> {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(() -> {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(result);
			});
		});
		ArrayList<MainMenuItems.MenuItemInfo> menuItems = MainMenuItems.getMenuItems(getActivity());
		LinearLayout layout = view.findViewById(R.id.menu_linear1);
		for (ru.raltenor.ux.base.MainMenuItems.MenuItemInfo menuItem : menuItems) {
			// Each entry supplies its own row layout, which must contain R.id.textView_text; the
			// icon goes into the left drawable slot and the click handler is set on the whole row.
			View convertView = inflater.inflate(menuItem.layoutId, layout, false);
			TextView text = convertView.findViewById(R.id.textView_text);
			text.setText(menuItem.text);
			text.setCompoundDrawablesWithIntrinsicBounds(menuItem.imageId, 0, 0, 0);
			convertView.setOnClickListener(menuItem.listener);
			layout.addView(convertView);
		}

		// Example: with cardsCount 3 and alreadyShown false, the dialog appears with 3 formatted
		// into its description; a cardsCount of 0 or a dialog already answered skips it.
		if (params.cardsCount > 0 && !alreadyShown) {
			AlertDialogUtils.show(
					getActivity()
					, getString(R.string.new_card_dialog_title)
					, getString(R.string.new_card_dialog_description_n_cards, params.cardsCount)
					, false
					, 0
					, R.string.new_card_goto_accounts
					, R.string.zakryt
					, () -> {
						// The positive action runs the first entry's click handler as if its row
						// had been tapped; the empty check covers an empty item list.
						if (!menuItems.isEmpty()) {
							menuItems.get(0).listener.onClick(getView());
						}
						alreadyShown = true;
					}
					, () -> alreadyShown = true
			);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the news badge shows the current count after the user returns
		// from other screens.
		RaltenorContract.Ticket.getTicketNewsCount(getActivity(), (content, result) -> {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(() -> {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The view is checked again because the fragment can lose its view before this
				// UI-thread runnable runs.
				if (getView() == null) {
					return;
				}
				TextView countNewsTextView = getView().findViewById(R.id.textView_counter);
				if (countNewsTextView != null) {
					// Text that is not an integer leaves count at 0, which hides the badge
					// although its text is still set; for example "5" shows the badge with 5,
					// while "0" or "" hides it.
					int count = 0;
					try {
						count = Integer.parseInt(result);
					} catch (NumberFormatException e) {
					}
					countNewsTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					countNewsTextView.setText(result);
				}
			});
		});

		// fetch the accruals count and show it in the badge.
		RaltenorContract.Ticket.getAccrualsCount(getActivity(), (content, result) -> {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(() -> {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (getView() == null) {
					return;
				}
				TextView accrualCounter = getView().findViewById(R.id.textView_counter_accruals);
				if (accrualCounter != null) {
					// Same parsing rule as the news badge: only a positive integer makes the
					// accruals badge visible.
					int count = 0;
					try {
						count = Integer.parseInt(result);
					} catch (NumberFormatException e) {
					}
					accrualCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					accrualCounter.setText(result);
				}
			});
		});
	}

	/**
	 * Remote command callbacks required by the base class; this screen ignores all three.
	 */
	@Override
	public void onRemoteRunning(int command, Bundle responseBundle) {

	}

	@Override
	public void onRemoteFinished(int command, Bundle responseBundle) {

	}

	@Override
	public void onRemoteError(int command, Bundle responseBundle) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting the flag keeps the dialog from showing again after the fragment is recreated.
		outState.putBoolean(KEY_ALREADY_SHOWN, alreadyShown);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			alreadyShown = savedInstanceState.getBoolean(KEY_ALREADY_SHOWN);
		}
	}
}

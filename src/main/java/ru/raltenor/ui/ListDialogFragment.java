/*
 * Shows a list of strings in a dialog and reports the tapped position to a caller's listener. The
 * listener travels in the fragment arguments wrapped in a ResultReceiver. showDialog builds those
 * arguments through newInstance, and onCreate unpacks the title, items and receiver. A row click
 * sends the position through the receiver and dismisses the dialog.
 */
package ru.raltenor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.raltenor.R;

public class ListDialogFragment extends DialogFragment {

	public static final String EXTRA_LISTENER = "extra_listener";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_ITEMS = "extra_items";

	/**
	 * Bundle key for the tapped position, written by the item click and read by
	 * ItemSelectResultReceiver.
	 */
	public static final String EXTRA_SELECT_POSITION = "extra_select_position";

	/** Данные для адаптера */
	public List<String> items;
	/** Заголовок списка */
	public String title;
	/** Передаем результат в активити */
	public ItemSelectResultReceiver resultReceiver;

	/**
	 * Title and items are stored only when not null, and onCreate then leaves the matching field
	 * null.
	 */
	public static DialogFragment newInstance(
			OnItemSelectListener selectListener, String title, String[] items) {
		ListDialogFragment fragment = new ListDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelable(EXTRA_LISTENER, new ItemSelectResultReceiver(
				selectListener));
		if (title != null)
			arguments.putString(EXTRA_TITLE, title);
		if (items != null)
			arguments.putStringArray(EXTRA_ITEMS, items);

		fragment.setArguments(arguments);
		fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);

		return fragment;
	}

	public static void showDialog(FragmentActivity fragmentActivity,
			OnItemSelectListener selectListener, String title,
			List<String> items) {
		// Converts the list to an array and hands it to the array overload.
		showDialog(fragmentActivity, selectListener, title,
				items.toArray(new String[items.size()]));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(EXTRA_TITLE)) {
				title = args.getString(EXTRA_TITLE);
			}
			if (args.containsKey(EXTRA_ITEMS)) {
				items = new ArrayList<String>();
				Collections.addAll(items, args.getStringArray(EXTRA_ITEMS));
			}
			if (args.containsKey(EXTRA_LISTENER)) {
				// The receiver is taken only if the stored parcelable has the expected type;
				// otherwise clicks report nothing.
				if (args.getParcelable(EXTRA_LISTENER) instanceof ItemSelectResultReceiver) {
					resultReceiver = (ItemSelectResultReceiver) args
							.getParcelable(EXTRA_LISTENER);
				}
			}
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside the dialog cancels it without sending a result.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_list_dialog,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		if (title != null) {
			titleView.setText(title);
		} else {
			// Without a title the title view is hidden.
			titleView.setVisibility(View.GONE);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_list_item_1, items);

		final ListView listView = (ListView) view.findViewById(R.id.lv_items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a receiver the dialog still closes; only the result is skipped.
				if (getResultReceiver(ListDialogFragment.this) != null) {
					Bundle data = new Bundle();
					data.putInt(EXTRA_SELECT_POSITION, position);
					// Result code 0 is sent; ItemSelectResultReceiver ignores the code and reads
					// only the position.
					getResultReceiver(ListDialogFragment.this).send(
							0, data);
				}
				dismissAllowingStateLoss();
			}
		});

	}

	public static void showDialog(FragmentActivity fragmentActivity,
			OnItemSelectListener selectListener, String title, String[] items) {
		final FragmentManager fragmentManager = fragmentActivity
				.getSupportFragmentManager();
		final DialogFragment fragment = newInstance(selectListener, title,
				items);
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// Added with no tag and committed allowing state loss, so a call after the activity saved
		// its state does not throw, though the dialog may be lost if the activity is restored.
		transaction.add(fragment, null);
		transaction.commitAllowingStateLoss();
	}

	public static ItemSelectResultReceiver getResultReceiver(
			ListDialogFragment parent) {
		return parent.resultReceiver;
	}

	/**
	 * Служит для получения событий о выбранный позиций в списке
	 */
	public interface OnItemSelectListener {
		/**
		 * Вызывается по клику на элемент списка
		 * @param position позиция, на которую нажали
		 */
		public void onItemSelect(int position);
	}

	/**
	 * Используется для получения и передачи событий о выборе элемента в списке
	 * 
	 */
	public static class ItemSelectResultReceiver extends ResultReceiver {

		public final OnItemSelectListener listener;

		public ItemSelectResultReceiver(OnItemSelectListener listener) {
			// The Handler binds to the thread that creates the receiver, which needs a Looper, and
			// results are delivered on that thread.
			super(new Handler());
			this.listener = listener;
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// The position reads as 0 if the bundle lacks it; with a null listener the result is
			// dropped.
			int position = resultData.getInt(EXTRA_SELECT_POSITION);
			if (this.listener != null) {
				listener.onItemSelect(position);
			}
		}

	}

}

/*
 * Lists tax bases from the dictionary provider, filters them by the search field, and returns the
 * chosen or typed item. onViewCreated sets up the cursor adapter, the search listeners and the
 * first load. Each search restarts the same loader with new arguments, and onLoadFinished swaps
 * the result into the list. sendResult writes the item as JSON into additional data under the
 * widget id, where BasisChooseWidget.readValues picks it up. It then either signals the
 * ResultReceiver on tablets or calls finishFragmentActivity.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxBasisItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation.AnimationType;

public class BasisChooseFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	public static final String TAG = BasisChooseFragment.class.getSimpleName();

	/**
	 * This is the only loader id; onCreateLoader, onLoadFinished and onLoaderReset throw for any
	 * other.
	 */
	public static final int LOADER_BASES = 1;

	/**
	 * Bundle key for the search text; when it is absent, the loader applies no filter.
	 */
	public static final String KEY_WORDS = "key_words";

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";

	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public ListView listView;

	/**
	 * The field is looked up on each call rather than cached, and the method returns null once the
	 * view is gone, so callers must check.
	 */
	public final EditText getSearchInput() {
		if (getView() == null) {
			return null;
		}
		return (EditText) getView().findViewById(R.id.et_basesSearch);
	}

	public static Fragment newInstance(int widgetId) {
		BasisChooseFragment f = new BasisChooseFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		f.setArguments(b);
		return f;
	}

	public static Fragment newInstance(int widgetId, ResultReceiver resultReceiver) {
		BasisChooseFragment f = new BasisChooseFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		b.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		f.setArguments(b);
		return f;
	}

	public int widgetId;
	public ResultReceiver resultReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this argument widgetId stays 0, so the result is stored under key "0".
		if (getArguments() != null && getArguments().containsKey(EXTRA_WIDGET_ID)) {
			widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
		}

	}

	/**
	 * The watcher is removed only when both it and the field exist. Clearing the field lets
	 * attachSearchWatcher build a fresh watcher for the next view.
	 */
	public final void detachSearchWatcher() {
		if (searchWatcher != null && getSearchInput() != null) {
			getSearchInput().removeTextChangedListener(searchWatcher);
			searchWatcher = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Called before super so that getView() still returns the view holding the EditText.
		detachSearchWatcher();
		super.onDestroyView();
	}

	public SimpleCursorAdapter adapter;
	public TextWatcher searchWatcher;
	public TextView notFoundView;
	public Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_baseschoose, container, false);
		return parentView;
	}

	public final void attachSearchWatcher() {

		// The null check stops repeated calls from registering a second watcher on the same field.
		if (searchWatcher == null && getSearchInput() != null) {

			searchWatcher = new TextWatcher() {
				private String lastQuery = "";

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The length test limits reloads to queries of three or more characters, or to
					// a cleared field. Typing "n" or "na" does nothing, "nal" reloads filtered,
					// and deleting everything reloads the full list.
					if (!lastQuery.equals(s) && (s.length() > 2 || s.length() == 0)) {
						Bundle loaderArgs = new Bundle();
						// An empty field sends arguments without KEY_WORDS, which onCreateLoader
						// reads as no filter.
						if (!TextUtils.isEmpty(s)) {
							loaderArgs.putString(KEY_WORDS, s.toString());
						}
						getLoaderManager().restartLoader(LOADER_BASES, loaderArgs,
								BasisChooseFragment.this);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};

			getSearchInput().addTextChangedListener(searchWatcher);
		}

	}

	public final void attachEditorActionListener() {

		getSearchInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Done counts through the action id; Enter counts only on a key-down event, and a null
			// event never counts.
			private boolean isSubmitAction(int actionId, KeyEvent event) {
				return actionId == EditorInfo.IME_ACTION_DONE
						|| (event == null ? false
								: (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER));
			}

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				// Done and Enter submit the typed text as both code and description, even if it
				// matches nothing.
				if (isSubmitAction(actionId, event)) {

					TaxBasisItem tbi = new TaxBasisItem();
					tbi.description = tbi.code = getSearchInput().getText().toString();
					sendResult(tbi);
					return true;
				}

				// The search action reloads with the current text whatever its length, so a one-
				// or two-letter query that the watcher skipped can still be run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Bundle loaderArgs = new Bundle();
					String text = getSearchInput().getText().toString();
					if (!TextUtils.isEmpty(text)) {
						loaderArgs.putString(KEY_WORDS, text);
					}
					getLoaderManager().restartLoader(LOADER_BASES, loaderArgs,
							BasisChooseFragment.this);
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This is null when the host activity built the fragment without a receiver.
		resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		listView = (ListView) view.findViewById(R.id.lv_basesList);

		// Columns map by position: description goes to the first text view and code to the second.
		// The cursor must provide both, plus the _id column that SimpleCursorAdapter requires.
		adapter = new SimpleCursorAdapter(getActivity(), // Current context
				R.layout.list_bases, // Layout for a single row
				null, // No Cursor yet
				new String[] {
						"description",
						"code" },
				new int[] {
						R.id.tv_basesListItemDesc, R.id.tv_basesListItemCode
				}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		attachSearchWatcher();
		attachEditorActionListener();

		// The not-found view is optional in the layout, hence the null checks here and in
		// onLoadFinished.
		notFoundView = (TextView) view.findViewById(R.id.tv_basesSearchNotFound);
		if (notFoundView != null) {
			notFoundView.setVisibility(View.GONE);
		}

		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}

		// Bundle.EMPTY has no KEY_WORDS, so the first load lists every basis. restartLoader
		// discards any query left from an earlier view.
		getLoaderManager().restartLoader(LOADER_BASES, Bundle.EMPTY, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		switch (loaderId) {
		case LOADER_BASES: {
			// The spinner runs until onLoadFinished or onLoaderReset stops it.
			startRefreshAnimation(AnimationType.CUSTOM_VIEW);

			String where = null;
			String[] whereArgs = null;
			if (args.containsKey(KEY_WORDS)) {
				// The code column is matched on the text as typed and description_lc on the
				// lowercased text. For example, "Tax" gives code LIKE '%Tax%' OR description_lc
				// LIKE '%tax%'.
				whereArgs = new String[] {
						"%" + args.getString(KEY_WORDS) + "%",
						"%" + args.getString(KEY_WORDS).toLowerCase() + "%"
				};
				where = "code LIKE ? OR description_lc LIKE ? ";
			}

			return DictionaryProvider.TaxBasis.buildTaxBasisLoader(getActivity(), null, where,
					whereArgs, null, this);
		}
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loaderId);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_BASES:
			stopRefreshAnimation(AnimationType.CUSTOM_VIEW);

			// Kept so that onItemClick can read the row at the clicked position.
			cursor = data;

			// Zero rows hides the list and shows the not-found text; any rows do the reverse.
			if (data.getCount() > 0) {
				if (notFoundView != null) {
					notFoundView.setVisibility(View.GONE);
				}
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				if (notFoundView != null) {
					notFoundView.setVisibility(View.VISIBLE);
				}
				if (listView != null) {
					listView.setVisibility(View.GONE);
				}
			}

			// swapCursor leaves the old cursor open, because the loader owns and closes it.
			adapter.swapCursor(data);
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_BASES:
			stopRefreshAnimation(AnimationType.CUSTOM_VIEW);

			// Drops the adapter's reference before the loader releases the cursor.
			adapter.swapCursor(null);
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position equals the cursor row because the adapter shows the cursor as is.
		// mapCursor then builds the item from that current row.
		cursor.moveToPosition(position);
		TaxBasisItem tbi = ParserUtils.mapCursor(cursor, TaxBasisItem.class);

		sendResult(tbi);
	}

	/**
	 * BasisChooseWidget's ResultReceiver reacts only to this code.
	 */
	public static final int RESULT_RECEIVER_SUBMIT = 10;

	public void sendResult(TaxBasisItem tbi) {

		Gson gson = ParserUtils.newGson();

		// The widget id doubles as the storage key; BasisChooseWidget reads and removes the same
		// String.valueOf(getId()) key.
		final String key = String.valueOf(widgetId);
		final String data = gson.toJson(tbi);

		// The activity, key and data go in as task arguments. The write happens before the signal
		// or finish, so the data is already stored when the widget reads it.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

			@Override
			public void run(Object... args) {

				Activity context = (Activity) args[0];
				String key = (String) args[1];
				String data = (String) args[2];

				RaltenorContract.AdditionData.putString(context, key, data);

				// On a tablet the picker sits in a dialog, and the receiver tells the widget to
				// read the data and close the dialog; with no receiver, nothing is signalled. On a
				// phone, finishFragmentActivity is called instead.
				if (isTablet()) {
					if (resultReceiver != null) {
						resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
					}
				} else {
					finishFragmentActivity();
				}
			}
		}, getActivity(), key, data);

	}

	/**
	 * Left empty; nothing on this screen reacts to remote results.
	 */
	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
	}

}

/*
 * Lets the user search the period dictionary by text and pick or type a period code. Typing and
 * pressing the keyboard search action restarts the loader with the field text. The result either
 * shows the list or a not-found message. Tapping a row only copies its expanded code into the
 * search field. The submit button, the IME done action or the Enter key sends the field text
 * through sendResult.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.utils.project.ParserUtils;

public class PeriodChooseByPatternFragment extends PeriodChooseBaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = PeriodChooseByPatternFragment.class.getSimpleName();

	public Button submitButton;
	public SimpleCursorAdapter adapter;
	public ListView listView;
	public TextView notFoundView;

	public static PeriodChooseBaseFragment newInstance(PeriodChooseParams params) {
		final PeriodChooseByPatternFragment fragment = new PeriodChooseByPatternFragment();
		final Bundle args = new Bundle();

		args.putBundle(EXTRA_PARAMS, params.toBundle());
		fragment.setArguments(args);

		return fragment;
	}

	public final SimpleCursorAdapter createAdapter() {
		String[] from = {
				"description",
				"code"
		};

		int[] to = {
				R.id.tv_periodListItemDesc,
				R.id.tv_periodListItemCode
		};

		// The cursor starts as null until the loader delivers one.
		return new SimpleCursorAdapter(getActivity(), R.layout.list_period, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_periodchoosebypattern, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.lv_periodList);
		adapter = createAdapter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		submitButton = (Button) view.findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TaxPeriodsItem taxPeriodsItem = new TaxPeriodsItem();
				// The field text is used as both code and description; sendResult then expands
				// only the code if it is a bare kind.
				taxPeriodsItem.code = getSearchField().getText().toString();
				taxPeriodsItem.description = getSearchField().getText().toString();

				sendResult(taxPeriodsItem);
			}
		});

		notFoundView = (TextView) view.findViewById(R.id.tv_periodSearchNotFound);

		if (notFoundView != null) {
			notFoundView.setVisibility(View.GONE);
		}

		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}

		// getSearchField returns null until getView is set, so binding waits until after
		// super.onViewCreated.
		bindSearchListener();
		// A null query puts no KEY_WORDS, so every period is listed at first.
		loadPeriods(null);
	}

	public final EditText getSearchField() {
		if (getView() == null) return null;

		return (EditText) getView().findViewById(R.id.et_periodSearch);
	}

	public final void bindSearchListener() {
		getSearchField().setOnEditorActionListener(new SearchEditorListener());
	}

	@Override
	public void onLoadResetPeriod() {
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinishedPeriod(Cursor data) {
		// An empty cursor hides the list and shows the not-found text. Any rows restore the list.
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

		// swapCursor does not close the old cursor, leaving the loader to manage it.
		adapter.swapCursor(data);
	}

	// select from search results
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The shared cursor is moved to the tapped row first, so mapCursor reads that row and not
		// wherever the cursor last stood.
		adapter.getCursor().moveToPosition(position);

		TaxPeriodsItem item = ParserUtils.mapCursor(adapter.getCursor(), TaxPeriodsItem.class);

		// Picking a row fills the field but does not send anything; the user still has to submit.
		getSearchField().setText(getPeriod(item.code));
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

	// search field listener
	public class SearchEditorListener implements TextView.OnEditorActionListener {
		public final boolean isEnterKey(KeyEvent event) {
			// IME actions can arrive with a null event, so those count as "not Enter".
			if (event == null) return false;

			// Only key-down counts, so a key-up after the same press does not submit a second
			// time.
			return event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}

		public final boolean isSearchAction(int actionId) {
			return actionId == EditorInfo.IME_ACTION_SEARCH;
		}

		public final boolean isDoneAction(int actionId) {
			return actionId == EditorInfo.IME_ACTION_DONE;
		}

		public final boolean isSubmitAction(int actionId, KeyEvent event) {
			return isDoneAction(actionId) || isEnterKey(event);
		}

		public final void submitSearch() {
			final TaxPeriodsItem taxPeriodsItem = new TaxPeriodsItem();
			taxPeriodsItem.code = getSearchField().getText().toString();
			taxPeriodsItem.description = getSearchField().getText().toString();

			sendResult(taxPeriodsItem);
		}

		public final void searchPeriods() {
			loadPeriods(getSearchField().getText().toString());
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_ACTION_SEARCH is not a submit action, so it reaches the search branch below.
			if (isSubmitAction(actionId, event)) {
				submitSearch();
				return true;

			} else if (isSearchAction(actionId)) {
				searchPeriods();
				return true;
			}

			return false;
		}
	}
}

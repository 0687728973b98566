/*
 * Lets the user search a bank directory by BIC or name, pick a bank, and then look up that bank's
 * correspondent accounts. Two loaders drive it: the bank loader fills the list and is restarted by
 * typing or the search key, and a row click starts the correspondent-account loader for that
 * bank's BIC. When that second load finishes, the bank and its account list are stored as JSON
 * under the widget id. The fragment then notifies its ResultReceiver on tablets or finishes its
 * host activity. The cursor, the selected bank and the receiver are shared between these
 * callbacks.
 */
package ru.raltenor.ux.ib.pay;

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

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class BicChooseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	/**
	 * Bundle key for the search text given to either loader; when it is absent the loader runs
	 * without a filter and returns every row.
	 */
	public static final String KEY_WORDS = "key_words";
	// loader identifiers
	public static final int LOADER_BANK = 1;
	public static final int LOADER_CORRESPONDENT_ACCOUNTS = 2;
	/**
	 * Result code sent to the receiver once the chosen bank has been stored; the widget reacts by
	 * closing the dialog and reading the stored bank.
	 */
	public static final int RESULT_RECEIVER_SUBMIT = 10;
	public static final String TAG = BicChooseFragment.class.getSimpleName();
	/**
	 * Id of the requesting widget, used as the storage key for the result; stays 0 when the
	 * arguments lack it.
	 */
	public int widgetId;
	public SimpleCursorAdapter adapter;
	/**
	 * Latest bank cursor; row clicks read it by list position, so it must be the cursor the
	 * adapter shows.
	 */
	public Cursor cursor;

	public static Fragment newInstance(int widgetId)
	{
		Fragment result = new BicChooseFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		result.setArguments(b);
		return result;
	}

	public static Fragment newInstance(int widgetId, ResultReceiver resultReceiver)
	{
		Fragment result = new BicChooseFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		b.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		result.setArguments(b);
		return result;
	}

	public TextWatcher textWatcher;
	public BicBank selectedBank;
	public ResultReceiver resultReceiver;
	public ListView listView;

	public final void addSearchTextWatcher()
	{
		if (textWatcher == null && findSearchEditText() != null)
		{
			textWatcher = new TextWatcher()
			{
				private String lastText = "";

				public void afterTextChanged(Editable s)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The search restarts only at three or more characters, or when the field is
					// cleared so the full list reloads; one or two characters leave the current
					// results. For example, "04" does nothing, while "044" restarts the bank
					// loader with that text.
					if (!lastText.equals(s) && (s.length() > 2 || s.length() == 0))
					{
						Bundle loaderParams = new Bundle();
						if (!TextUtils.isEmpty(s))
						{
							loaderParams.putString(KEY_WORDS, s.toString());
						}
						// restartLoader discards the previous query, so only the newest search
						// text feeds the list.
						getLoaderManager().restartLoader(LOADER_BANK, loaderParams, BicChooseFragment.this);
					}
				}
			};

			findSearchEditText().addTextChangedListener(textWatcher);
		}
	}

	public final EditText findSearchEditText()
	{
		if (getView() == null)
		{
			return null;
		}
		return (EditText) getView().findViewById(R.id.et_bicSearch);
	}

	/**
	 * Detaching needs the view, so this must run before the view is destroyed, as onDestroyView
	 * does.
	 */
	public final void removeSearchTextWatcher()
	{
		if (textWatcher != null && findSearchEditText() != null)
		{
			findSearchEditText().removeTextChangedListener(textWatcher);
			textWatcher = null;
		}
	}

	public final void setSearchEditorActionListener()
	{
		// Must be called only after the view exists, since findSearchEditText returns null before
		// that. Unlike typing, the search key restarts the bank loader even for short text.
		findSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent keyEvent)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					Bundle loaderParams = new Bundle();
					String text = getSearchEditText(BicChooseFragment.this).getText().toString();
					if (!TextUtils.isEmpty(text))
					{
						loaderParams.putString(KEY_WORDS, text.toString());
					}
					getLoaderManager().restartLoader(LOADER_BANK, loaderParams, BicChooseFragment.this);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(EXTRA_WIDGET_ID))
		{
			widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle bundle)
	{

		Loader<Cursor> result = null;

		switch (loaderId)
		{
			case LOADER_BANK:
			{
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				String selection = null;
				String[] selectionArgs = null;
				// With search text, the query matches it anywhere in bic or name, and the name
				// pattern uses an uppercased copy, so "abc" is matched against names as "%ABC%".
				if (bundle.containsKey(KEY_WORDS))
				{
					selection = "bic LIKE ? OR name LIKE ? ";
					selectionArgs = new String[]{"%" + bundle.getString(KEY_WORDS) + "%", "%" + bundle.getString(KEY_WORDS).toUpperCase() + "%",};
				}

				result = DictionaryProvider.Bank.buildBankLoader(getActivity(), null, selection, selectionArgs, null, this);
			}
			break;

			case LOADER_CORRESPONDENT_ACCOUNTS:
			{
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				String selection = null;
				String[] selectionArgs = null;
				// Here the text is the selected bank's BIC, matched anywhere within the bic
				// column.
				if (bundle.containsKey(KEY_WORDS))
				{
					selection = "bic LIKE ? ";
					selectionArgs = new String[]{"%" + bundle.getString(KEY_WORDS) + "%",};
				}

				result = DictionaryProvider.CorespondentsBanksAccs.buildCorrespondentAccLoader(getActivity(), null, selection, selectionArgs, null, this);
			}
			break;

			default:
				throw new UnsupportedOperationException("no such loader with id=" + loaderId);
		}

		return result;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_bicchoose, container, false);
		return result;
	}

	@Override
	public void onDestroyView()
	{
		removeSearchTextWatcher();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Moves the shared bank cursor to the clicked row and maps that row to a BicBank. It then
		// queries correspondent accounts by that BIC; the result arrives in onLoadFinished.
		cursor.moveToPosition(position);
		selectedBank = ParserUtils.mapCursor(cursor, BicBank.class);

		Bundle loaderParams = new Bundle();
		loaderParams.putString(KEY_WORDS, selectedBank.bic);
		getLoaderManager().restartLoader(LOADER_CORRESPONDENT_ACCOUNTS, loaderParams, this);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		int loaderId = loader.getId();

		switch (loaderId)
		{
			case LOADER_BANK:
			{
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				// Detaches the list from the old cursor so the adapter does not keep reading it
				// after the reset.
				adapter.swapCursor(null);
			}
			break;

			case LOADER_CORRESPONDENT_ACCOUNTS:
			{
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			}
			break;

			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// May be null when the fragment was created without a receiver, as the activity does; it
		// is read only on tablets.
		resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		listView = (ListView) view.findViewById(R.id.lv_bicList);
		// Maps the cursor's name and bic columns onto the two text views of each row; the adapter
		// starts empty until the bank loader delivers.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_bank, null, new String[]{"name", "bic"}, new int[]{R.id.tv_bicListItemDesc, R.id.tv_bicListItemCode}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		addSearchTextWatcher();
		setSearchEditorActionListener();

		// The first load uses an empty bundle, so there is no search text and the full bank list
		// is shown.
		getLoaderManager().restartLoader(LOADER_BANK, Bundle.EMPTY, this);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data)
	{
		final int loaderId = loader.getId();

		switch (loaderId)
		{
			case LOADER_BANK:
			{
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				cursor = data;
				adapter.swapCursor(cursor);
			}
			break;

			case LOADER_CORRESPONDENT_ACCOUNTS:
			{
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				ArrayList<String> corAccList = new ArrayList<>();
				// Collects the corespondent_acc value of each row into the list attached to the
				// selected bank.
				while (data.moveToNext())
				{
					String corrAcc = data.getString(data.getColumnIndex("corespondent_acc"));
					corAccList.add(corrAcc);
				}
				selectedBank.payCorrAccs = corAccList;

				Gson gson = ParserUtils.newGson();
				// The widget id becomes the storage key, which the widget reads back using its own
				// id.
				String widgetIdString = String.valueOf(widgetId);
				String bank = gson.toJson(selectedBank);
				// The write runs through TaskExecutor with the activity, key and JSON as
				// arguments. The notification or finish comes after it in the same task, so the
				// stored bank exists before the caller reads it.
				TaskExecutor.execute(new TaskExecutor.TaskRunnable()
				{
					@Override
					public void run(final Object... args)
					{
						RaltenorContract.AdditionData.putString((Activity) args[0], (String) args[1], (String) args[2]);

						// On tablets the fragment sits in the dialog and reports through the
						// receiver; otherwise it finishes its host activity.
						if (isTablet())
						{
							if (getResultReceiver(BicChooseFragment.this) != null)
							{
								getResultReceiver(BicChooseFragment.this).send(RESULT_RECEIVER_SUBMIT, new Bundle());
							}
						}
						else
						{
							finishFragmentActivity();
						}
					}
				}, getActivity(), widgetIdString, bank);
			}
			break;

			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	public static EditText getSearchEditText(final BicChooseFragment bicChooseFragment)
	{
		return bicChooseFragment.findSearchEditText();
	}

	public static ResultReceiver getResultReceiver(final BicChooseFragment bicChooseFragment)
	{
		return bicChooseFragment.resultReceiver;
	}

	@Override
	public void onRemoteError(final int resultCode, final Bundle resultData)
	{

	}

	@Override
	public void onRemoteFinished(final int resultCode, final Bundle resultData)
	{

	}

	@Override
	public void onRemoteRunning(final int resultCode, final Bundle resultData)
	{

	}
}

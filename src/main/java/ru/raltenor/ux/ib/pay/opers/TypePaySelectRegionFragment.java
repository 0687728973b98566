/*
 * Shows a searchable list of regions loaded through RecProvider and, once a region is tapped,
 * looks up the category whose name is PHONE_PAY_BASE_NAME and replaces itself with
 * TypePayRecFragment for that region and category. onViewCreated builds the adapter and starts
 * LOADER_REG unfiltered. Typing in et_regionSearch or pressing the keyboard search key restarts
 * the same loader with KEY_WORDS. A row click stores selectedRegionId and restarts LOADER_CAT, and
 * onLoadFinished for that loader saves the region and navigates. The text watcher is added when
 * the view is created and removed in onDestroyView, so the next view gets a fresh one.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.database.Cursor;
import android.os.Bundle;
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

import ru.raltenor.R;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.base.BaseFragment;

public class TypePaySelectRegionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // id используемых Loader-ов
    public static final int LOADER_REG = 1;
    public static final int LOADER_CAT = 2;

    /**
     * Matched exactly against cat.name in the LOADER_CAT query; the first matching row supplies
     * the category id passed to the next screen.
     */
    public static final String PHONE_PAY_BASE_NAME = "mobile";

    // ключи для передачи параметров
    public static final String KEY_WORDS = "key_words";

    public ListView listView = null;
    public TextView notFoundView;
    public SimpleCursorAdapter adapter;
    public TextWatcher searchWatcher;

    /**
     * Stays -1 until a row is tapped; written in the click handler and read later in
     * onLoadFinished, both to persist it and to build TypePayRecFragment.
     */
    public int selectedRegionId = -1;

    public static Fragment newInstance() {
        Fragment result = new TypePaySelectRegionFragment();
        result.setArguments(new Bundle());
        return result;
    }

    private void addSearchWatcher() {
        // Installs at most one watcher: it does nothing while searchWatcher is already set or
        // while there is no view to search in.
        if (searchWatcher == null && findSearchEditText() != null) {
            searchWatcher = new TextWatcher() {

                public String lastText = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (lastText.equals(s)) {
                        return;
                    }
                    else if (s.length() > 2 || s.length() == 0) {
                        Bundle args = new Bundle();
                        if (!TextUtils.isEmpty(s)) {
                            args.putString(KEY_WORDS, s.toString());
                        }
                        getLoaderManager().restartLoader(LOADER_REG, args, TypePaySelectRegionFragment.this);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            findSearchEditText().addTextChangedListener(searchWatcher);
        }
    }

    /**
     * Returns null until the fragment has a view, which is why the watcher helpers check it before
     * use.
     */
    private EditText findSearchEditText() {
        if (getView() == null) {
            return null;
        }
        return ((EditText) getView().findViewById(R.id.et_regionSearch));
    }

    private void removeSearchWatcher() {
        if (searchWatcher != null && findSearchEditText() != null) {
            findSearchEditText().removeTextChangedListener(searchWatcher);
            // Clearing the field lets addSearchWatcher install a new watcher when the view is
            // created again.
            searchWatcher = null;
        }
    }

    /**
     * Прикрепляет слушатель, который отправляет Loader-у запрос
     * по нажатию на кнопку поиска клавиатуры.
     */
    private void attachSearchListener() {
        findSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Bundle args = new Bundle();
                    // Reads the field directly instead of going through the watcher, so the search
                    // key runs a query even for one or two characters.
                    String searchKeyWords = findSearchEditText().getText().toString();
                    if (!TextUtils.isEmpty(searchKeyWords)) {
                        args.putString(KEY_WORDS, searchKeyWords.toString());
                    }
                    getLoaderManager().restartLoader(LOADER_REG, args, TypePaySelectRegionFragment.this);
                    // True consumes the search action; any other action is left to default
                    // handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_REG: {
                String selection = null;
                String[] selectionArgs = null;
                // args can be Bundle.EMPTY from the initial load; without KEY_WORDS the selection
                // stays null and every region is returned, ordered by sort_order.
                if (args.containsKey(KEY_WORDS)) {
                    // The % on both sides gives a substring match, for example "Kaz" becomes
                    // "%kaz%".
                    selectionArgs = new String[] { "%" + args.getString(KEY_WORDS).toLowerCase() // name_lc в нижнем регистре, поэтому в lowercase переводим
                            + "%" };
                    selection = "name_lc LIKE ? ";
                }
                return RecProvider.Reg.buildRegLoader(getActivity(), null, selection, selectionArgs, "sort_order", this);
            }
            case LOADER_CAT: {
                // The category query ignores the chosen region; the region travels separately in
                // selectedRegionId.
                String selection = "cat.name = ? ";
                String[] selectionArgs = new String[] { PHONE_PAY_BASE_NAME };
                return RecProvider.Cat.buildCatRegLoader(getActivity(), null, null, selection, selectionArgs, null, this);
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_typepayselectregion, container, false);
        return result;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so getView() still returns the view and the watcher can be detached
        // from the field.
        removeSearchWatcher();
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Known ids need no action here; any other id throws, the same as in onCreateLoader.
        switch (loader.getId()) {
            case LOADER_CAT:
            case LOADER_REG: {
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lv_regionSelectList);
        notFoundView = (TextView) view.findViewById(R.id.tv_regionSelectSearchNotFound);

        // Both listeners look up the field through getView(), so they can only be attached from
        // here on.
        addSearchWatcher();
        attachSearchListener();
        notFoundView = (TextView) view.findViewById(R.id.tv_regionSelectSearchNotFound);

        if (notFoundView != null) {
            notFoundView.setVisibility(View.GONE);
        }

        // Starts without a cursor and receives one through swapCursor in onLoadFinished; the name
        // column fills tv_regionName in each row.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_typepayselectregion, null, new String[] {
                "name",
        }, new int[] {
                R.id.tv_regionName,
        }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the adapter's cursor to the tapped row so the region column is read from
                // that row.
                adapter.getCursor().moveToPosition(position);

                selectedRegionId = getColumnInt(adapter.getCursor(), "region");

                // Bundle.EMPTY is enough because the category query uses only fixed arguments.
                getLoaderManager().restartLoader(LOADER_CAT, Bundle.EMPTY, TypePaySelectRegionFragment.this);
            }
        });
        // restartLoader, not initLoader, so each new view runs a fresh unfiltered query.
        getLoaderManager().restartLoader(LOADER_REG, Bundle.EMPTY, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_REG: {
                adapter.swapCursor(cursor);
                listView.setAdapter(adapter);
                // An empty result shows the not-found text; any rows hide it.
                if (cursor.getCount() > 0) {
                    if (notFoundView != null) {
                        notFoundView.setVisibility(View.GONE);
                    }
                } else {
                    if (notFoundView != null) {
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case LOADER_CAT: {
                // If no category row matches, nothing happens and the list stays on screen.
                if (cursor.moveToFirst()) {
                    final long catId = getColumnLong(cursor, "cat_id");
                    // Saves the tapped region under last_selected_region without waiting for the
                    // write to finish.
                    PrefsNotClean.getExchanger().writeIntAsync(getActivity(), "last_selected_region",
                            selectedRegionId);

                    if (listView != null) {
                        // The replacement is posted to the list's queue instead of being done
                        // inside the loader callback, and it checks isAdded and isAttached again
                        // because the fragment may have left the screen before it runs.
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (isAdded() && isAttached()) {
                                    TypePayRecFragment fragment = TypePayRecFragment.newInstance(selectedRegionId,
                                            catId, getString(R.string.oplata_uslug_mobilnoy_svyazi));
                                    replaceHimself(fragment, R.string.oplata_uslug_mobilnoy_svyazi);
                                }
                            }
                        });
                    }
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onRemoteError(int serviceId, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int serviceId, Bundle resultData) {
    }

    @Override
    public void onRemoteRunning(int serviceId, Bundle resultData) {
    }
}

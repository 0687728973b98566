/*
 * Lists entries from the KBK dictionary, filters them by the text in the search field, and hands
 * the chosen entry back to the widget that opened the screen. onViewCreated wires the views and
 * starts LOADER_KBK with an empty bundle, so the first load has no filter. Each text change
 * restarts the loader with KEY_WORDS, and createSearchLoader turns that into a LIKE filter.
 * onLoadFinished switches between the list and the not-found group and swaps the cursor into the
 * adapter. A tapped row, a single result submitted from the keyboard, or free text sent with the
 * send button all go to sendResult. sendResult stores the item as JSON under the widget id, then
 * either notifies the result receiver (tablet) or finishes the host activity.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxKbkItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class KbkChooseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    public static final String TAG = KbkChooseFragment.class.getSimpleName();

    /**
     * Bundle key for the search text; when it is absent, createSearchLoader applies no filter and
     * all rows load.
     */
    public static final String KEY_WORDS = "key_words";
    /**
     * The only loader id the callbacks accept; any other id makes them throw
     * UnsupportedOperationException.
     */
    public static final int LOADER_KBK = 1;

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    /**
     * Result code sent through the receiver once the selection is stored; KbkChooseWidget
     * refreshes only on this code.
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;

    /**
     * Created in onViewCreated with no cursor; every cursor comes later from the loader callbacks
     * through swapCursor.
     */
    protected SimpleCursorAdapter adapter;

    protected EditText searchField;
    /**
     * Last query that triggered a search. It starts empty, so an empty field matches it and does
     * not restart the loader.
     */
    private String searchQuery = "";
    private TextWatcher textWatcher;
    private ListView listView;
    private TextView notFoundText;
    private ViewGroup notFoundGroup;
    private Button sendButton;

    /**
     * Read from the arguments in onViewCreated; it stays null when the one-argument newInstance
     * was used, and then the tablet branch of sendResult notifies nobody.
     */
    @Nullable
    private ResultReceiver resultReceiver;

    /**
     * Key under which the selection is stored for the widget; it stays 0 when the argument is
     * missing.
     */
    private int widgetId;

    /**
     * Called from onCreate, so widgetId is set before any view or loader callback runs.
     */
    private void readArguments() {
        if (this.getArguments() == null)
            return;
        if (this.getArguments().containsKey(EXTRA_WIDGET_ID))
            widgetId = this.getArguments().getInt(EXTRA_WIDGET_ID);
    }

    public static Fragment newInstance(int widgetId) {
        Fragment fragment = new KbkChooseFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The receiver travels as a parcelable argument, so it survives with the fragment's arguments.
     */
    public static Fragment newInstance(int widgetId, @Nullable ResultReceiver resultReceiver) {
        Fragment fragment = new KbkChooseFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_kbkchoose, container, false);
    }

    /**
     * add text changed listener
     */
    private void attachTextWatcher() {
        // This guard stops a second watcher from being registered, which would restart the search
        // twice for each keystroke.
        if (this.textWatcher != null)
            return;

        if (this.searchField == null)
            return;
        this.textWatcher = new SearchTextWatcher();
        this.searchField.addTextChangedListener(this.textWatcher);
    }

    /**
     * remove text changed listener
     */
    private void detachTextWatcher() {
        // Clearing the field lets attachTextWatcher register again when the view is created anew.
        if (this.textWatcher != null && this.searchField != null) {
            this.searchField.removeTextChangedListener(this.textWatcher);
            this.textWatcher = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Places the adapter's cursor on the tapped row before it is mapped into an item.
        adapter.getCursor().moveToPosition(position);
        final TaxKbkItem item = ParserUtils.mapCursor(adapter.getCursor(), TaxKbkItem.class);

        this.sendResult(item);

    }

    /**
     * Serializes on the calling thread; storing and the follow-up run inside TaskExecutor with the
     * activity, widget id and JSON as arguments.
     */
    public void sendResult(TaxKbkItem item) {
        final Activity activity = getActivity();
        final String widgetId = String.valueOf(this.widgetId);
        final String json = ParserUtils.newGson().toJson(item);
        // run() reads the arguments by position (activity, id, JSON), so their order here must
        // match the casts below.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... args) {
                final Activity activity = (Activity) args[0];
                final String editTextId = (String) args[1];
                final String serializedObject = (String) args[2];
                RaltenorContract.AdditionData.putString(activity, editTextId, serializedObject);

                // The value is stored before the receiver is notified, so the widget finds it when
                // it calls readValues on RESULT_RECEIVER_SUBMIT. On phones the host activity is
                // finished instead.
                if (isTablet()) {
                    if (resultReceiver != null) {
                        resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
                    }
                } else {
                    finishFragmentActivity();
                }
            }
        }, activity, widgetId, json);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The refresh animation starts with each new loader and stops in onLoadFinished or
        // onLoaderReset.
        switch (id) {
            case LOADER_KBK:
                this.startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                return this.createSearchLoader(bundle);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_KBK:
                this.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                this.showResults(cursor);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());

        }
    }

    /**
     * Matches the text in the code column as typed and in description_lc in lower case. Example:
     * "Tax" gives selectionArgs {"%Tax%", "%tax%"}. Bundle.EMPTY from onViewCreated has no
     * KEY_WORDS, so selection and selectionArgs stay null.
     */
    protected Loader<Cursor> createSearchLoader(Bundle args) {
        String selection = null;
        String[] selectionArgs = null;
        if (args.containsKey(KEY_WORDS)) {
            selection = "code" + " LIKE ? OR " + "description_lc" + " LIKE ? ";
            selectionArgs = new String[]{"%" + args.getString(KEY_WORDS) + "%", "%" + args.getString(KEY_WORDS).toLowerCase() + "%"};
        }

        return DictionaryProvider.TaxKbk.buildTaxKbkLoader(getActivity(), null, selection,
                selectionArgs, null, this);
    }


    /**
     * Fill in ui by cursor data
     *
     * @param cursor - cursor with search results
     */
    private void showResults(Cursor cursor) {
        // The list is shown only when there are rows and the query has at least two characters.
        // With an empty field the initial unfiltered load still shows the not-found group. With
        // "1" and matches, the not-found group and the send button show.
        if (cursor.getCount() > 0 && this.searchField.getText().length() > 1) {
            if (this.notFoundText != null) {
                this.notFoundText.setVisibility(View.GONE);
            }
            if (sendButton != null) {
                sendButton.setVisibility(View.GONE);
            }
            if (notFoundGroup != null) {
                notFoundGroup.setVisibility(View.GONE);
            }

            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.notFoundText != null) {
                this.notFoundText.setVisibility(View.VISIBLE);
            }

            if (sendButton != null) {
                // Any typed text makes the send button available, so a code that is not in the
                // dictionary can still be sent as free text.
                sendButton.setVisibility(searchField.getText().length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            if (notFoundGroup != null) {
                notFoundGroup.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }

        // swapCursor leaves the previous cursor open; the loader that delivered it closes it.
        this.adapter.swapCursor(cursor);
    }

    /**
     * add editor action listener
     */
    private void attachEditorActionListener() {
        this.searchField.setOnEditorActionListener(new EditorActionListener());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to one the loader is about to close.
        switch (loader.getId()) {
            case LOADER_KBK:
                this.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                adapter.swapCursor(null);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver is read here, not in readArguments, so it is refreshed each time the view
        // is built.
        resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

        this.notFoundGroup = (ViewGroup) view.findViewById(R.id.ex_ll_notFound);
        this.searchField = (EditText) view.findViewById(R.id.et_kbkSearch);
        sendButton = (Button) view.findViewById(R.id.bt_send);
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(new SendClickListener());
        this.listView = (ListView) view.findViewById(R.id.lv_kbkList);
        this.adapter = new KbkCursorAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        // The watcher and editor listener need searchField, so they are attached only after it has
        // been looked up.
        this.attachTextWatcher();
        this.attachEditorActionListener();
        this.notFoundText = (TextView) view.findViewById(R.id.tv_kbkSearchNotFound);

        if (this.notFoundText != null) {
            this.notFoundText.setVisibility(View.GONE);
        }

        if (sendButton != null) {
            sendButton.setVisibility(View.GONE);
        }

        if (notFoundGroup != null) {
            notFoundGroup.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }

        // restartLoader, unlike initLoader, runs a fresh load when the view is recreated instead
        // of reusing earlier results.
        this.getLoaderManager().restartLoader(LOADER_KBK, Bundle.EMPTY, this);
    }

    @Override
    public void onDestroyView() {
        // Detaching before super keeps searchField valid while the listener is removed.
        this.detachTextWatcher();
        super.onDestroyView();
    }

    @Override
    public void onRemoteRunning(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int resultCode, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int resultCode, Bundle resultData) {

    }

    /**
     * Binds the description column to the first text view of list_kbk and the code column to the
     * second; FLAG_REGISTER_CONTENT_OBSERVER refreshes it when the content changes.
     */
    private static class KbkCursorAdapter extends SimpleCursorAdapter {

        private static final String[] FROM = {"description", "code"};
        private static final int[] TO = {R.id.tv_kbkListItemDesc, R.id.tv_kbkListItemCode};

        private static final int FLAG = FLAG_REGISTER_CONTENT_OBSERVER;

        KbkCursorAdapter(Context ctx) {
            super(ctx, R.layout.list_kbk, null, FROM, TO, FLAG);
        }
    }

    /**
     * Only onTextChanged acts; the other two callbacks do nothing.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on the search field;
         * restarts the search when the query differs from the last one
         *
         * @param s      - text changed in field
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isSameQuery(s))
                return;

            restartSearch(s);
            // Recorded after the restart, so the next change is compared against this query.
            searchQuery = s.toString();
        }

        /**
         * check for same query
         *
         * @param text - search query
         */
        private boolean isSameQuery(CharSequence text) {
            return searchQuery.equals(text);
        }

        /**
         * restart the search loader with the given query
         *
         * @param s - search query
         */
        private void restartSearch(CharSequence s) {
            if (!isValidQuery(s))
                return;
            final Bundle args = new Bundle();
            // An empty field adds no KEY_WORDS, so clearing the text reloads the full list.
            if (!TextUtils.isEmpty(s))
                args.putString(KEY_WORDS, s.toString());
            // Restarting replaces any load still running, so only the newest query's cursor
            // reaches onLoadFinished.
            KbkChooseFragment.this.getLoaderManager().restartLoader(LOADER_KBK, args, KbkChooseFragment.this);
        }

        /**
         * Is query valid for search operation?
         *
         * @param s - search query
         */
        private boolean isValidQuery(CharSequence s) {
            return s.length() >= 1 || s.length() == 0;
        }
    }


    /**
     * Sends the typed text as both the code and the description. isAdded guards against clicks
     * that arrive after the fragment has left its activity.
     */
    private class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isAdded() && searchField != null && !TextUtils.isEmpty(searchField.getText())) {
                TaxKbkItem item = new TaxKbkItem();
                item.code = searchField.getText().toString();
                item.description = searchField.getText().toString();
                sendResult(item);
            }
        }
    }

    /**
     * class for track editor actions
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // The event is consumed even when submitSingleResult sends nothing because the result
            // count is not one.
            if (isSubmitKey(actionId, event)) {
                this.submitSingleResult();
                return true;
            }

            if (isSearchAction(actionId)) {
                restartSearch();
                return true;
            }
            return false;
        }


        private boolean isSubmitKey(int actionId, KeyEvent event) {
            // event is null for IME actions, so the Enter check is reached only for real key
            // events, and only on ACTION_DOWN.
            return isSearchAction(actionId) || actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }

        private boolean isSearchAction(int actionId) {
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        }

        private void restartSearch() {
            final Bundle args = new Bundle();
            final String searchString = searchField.getText().toString();
            if (!TextUtils.isEmpty(searchString))
                args.putString(KEY_WORDS, searchString.toString());
            KbkChooseFragment.this.getLoaderManager().restartLoader(LOADER_KBK, args, KbkChooseFragment.this);
        }

        private void submitSingleResult() {
            final Cursor cursor = adapter.getCursor();
            // Submits only when the result is unambiguous. A null cursor, no rows, or two or more
            // rows leave the screen open.
            if (cursor == null || cursor.getCount() != 1)
                return;
            cursor.moveToFirst();
            final TaxKbkItem item = ParserUtils.mapCursor(cursor, TaxKbkItem.class);

            KbkChooseFragment.this.sendResult(item);
        }
    }
}

/*
 * Shows a searchable list of models passed in through the fragment arguments and reports the one
 * the user picks. onCreate rebuilds SelectParams from the arguments and decodes the model list and
 * the preselected model. onViewCreated waits for the first layout pass; a one-shot listener then
 * builds the adapter and attaches the search watcher. Typing filters rows by name. A click writes
 * the model as JSON under the widget id, then sends a submit code to the caller's ResultReceiver.
 */
package ru.raltenor.ui.selectors.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;

public class SelectFragment<T extends SelectableModel> extends BaseFragment {

    /**
     * Argument key under which newInstance stores the params bundle and onCreate reads it back.
     */
    public static final String EXTRA_PARAMS = "extra_params";
    public ArrayAdapter<T> adapter;
    public List<T> models;
    public ListView listView;
    public T selectedModel;
    public SelectParams<T> params;
    public TextWatcher searchWatcher;

    /**
     * Result codes sent to the caller's ResultReceiver; isSubmit and isDismiss compare incoming
     * codes against them.
     */
    public static final int RESULT_RECEIVER_SUBMIT = 10;
    public static final int RESULT_RECEIVER_DISMISS = 11;

    /**
     * Global layout fires repeatedly, so the listener removes itself first and the adapter is
     * built only once per view; by then the view has a width for SelectAdapter.getView.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);

        setupListView();
        attachSearchWatcher();
    };

    /**
     * Params travel as a nested bundle in the arguments, so they remain available to onCreate
     * whenever the framework recreates the fragment.
     */
    public static <T extends SelectableModel> SelectFragment newInstance(SelectParams<T> params) {
        final Bundle args = new Bundle();
        final SelectFragment<T> fragment = new SelectFragment();

        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Row adapter over the fragment's models. allModels keeps a snapshot taken at construction, so
     * every filter pass starts from the full list rather than the currently shown subset.
     */
    public class SelectAdapter extends ArrayAdapter<T> {

        public List<T> allModels;
        public List<T> filteredModels;
        public Filter filter;

        public SelectAdapter() {
            super(SelectFragment.this.getActivity(), R.layout.list_regionselect, SelectFragment.this.getModels());
            allModels = new ArrayList<>(getModels());
        }

        /**
         * Converts dp to pixels, rounding up: 10 dp at density 2.75 gives 27.5, which becomes 28.
         */
        public final int toPixels(int dp) {
            float scale = getResources().getDisplayMetrics().density;
            return (int) Math.ceil(dp * scale);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ModelFilter();
            }

            return filter;
        }

        @NonNull
        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final View layout;
            final TextView regionName;
            final T model;
            final TextView defaultBank;
            final LinearLayout.LayoutParams layoutParams;

            // Depends on the fragment view being laid out; setupListView is only called from the
            // layout listener, after the width is known.
            final int width = SelectFragment.this.getView().getWidth();

            layout = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_regionselect, parent, false);
            model = getItem(position);
            regionName = layout.findViewById(R.id.tv_regionName);
            defaultBank = layout.findViewById(R.id.tv_defaultBank);

            layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(toPixels(10), toPixels(10), toPixels(10), toPixels(10));
            regionName.setLayoutParams(layoutParams);

            if (model != null) {
                regionName.setText(model.getName());
            }

            // Each row is freshly inflated, so no visibility carries over from a previous binding
            // and unmatched rows need no reset.
            if (getSelectedModel() != null
                    && model != null
                    && model.equals(getSelectedModel())) {
                defaultBank.setVisibility(View.VISIBLE);
                defaultBank.setText(getParams().selectedText);
            }

            return layout;
        }

        /**
         * Case-insensitive substring match of the query against each model's getName, always run
         * over allModels; for example, the query "Ban" matches "North Bank" after both are
         * lowercased.
         */
        public class ModelFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results;
                final String filterString;

                filterString = constraint.toString().toLowerCase();
                results = new FilterResults();

                if (filterString.toString().length() > 0) {
                    List<T> filteredModels = new ArrayList<>();
                    for (T model : allModels) {
                        if (model.getName().toLowerCase().contains(filterString.toString())) {
                            filteredModels.add(model);
                        }
                    }

                    results.count = filteredModels.size();
                    results.values = filteredModels;
                } else {
                    // Empty query restores the whole snapshot.
                    results.values = allModels;
                    results.count = allModels.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                filteredModels = (ArrayList<T>) results.values;
                notifyDataSetChanged();
                clear();

                for (int i = 0; i < filteredModels.size(); i++) {
                    add(filteredModels.get(i));
                }

                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Сообщить что пользователь сделал выбор.
     * Обновить данные и закрыть себя.
     */
    public void sendResult(final T model) {
        // The stored key is String.valueOf(widgetId), the same key SelectWidget.readValues reads.
        // Submit is sent only after the write in the same task, so the receiver's read finds the
        // value.
        TaskExecutor.execute(objects -> {
            Activity activity = (Activity) objects[0];
            SelectableModel selectedModel = (SelectableModel) objects[1];

            RaltenorContract.AdditionData.putString(activity, String.valueOf(getParams().widgetId),
                    ParserUtils.newGson().toJson(selectedModel));
            sendSubmit(getParams().resultReceiver);
        }, getActivity(), model);
    }



    /**
     * Needs listView from onCreateView and models from onCreate, so it runs from the layout
     * listener after both.
     */
    public final void setupListView() {
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    private List<T> getModels() {
        return models;
    }

    private T getSelectedModel() {
        return selectedModel;
    }

    private ArrayAdapter<T> getAdapter() {
        return adapter;
    }

    private SelectParams getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, params, models and selectedModel stay null. Otherwise the list and
        // preselection are decoded from JSON using the class name carried in the params.
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), SelectParams.class);
            models = params.getData();
            selectedModel = params.getSelectedData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selector, container, false);

        // Kept for setupListView, which runs later from the layout listener.
        listView = v.findViewById(R.id.lv_SelectList);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Необходимо дожидаться отрисовку layout'а, для того, чтобы был доступен getView().getWidth();
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets attachSearchWatcher register a new watcher on the search
        // field of the next view created.
        searchWatcher = null;
    }

    public final void attachSearchWatcher() {
        // Prevents double registration; does nothing when the layout has no et_SelectSearch field.
        if (searchWatcher == null && findSearchField() != null) {
            searchWatcher = new SearchTextWatcher();

            findSearchField().addTextChangedListener(searchWatcher);
        }
    }

    public final EditText findSearchField() {
        return getView() == null ? null : ((EditText) getView().findViewById(R.id.et_SelectSearch));
    }

    /**
     * A null receiver makes both senders no-ops. The bundle is empty because the selection itself
     * travels through AdditionData.
     */
    public static void sendDismiss(ResultReceiver receiver) {
        if (receiver == null) {
            return;
        }

        receiver.send(RESULT_RECEIVER_DISMISS, Bundle.EMPTY);
    }

    public static void sendSubmit(ResultReceiver receiver) {
        if (receiver == null) {
            return;
        }

        receiver.send(RESULT_RECEIVER_SUBMIT, Bundle.EMPTY);
    }

    public static boolean isSubmit(int resultCode) {
        return RESULT_RECEIVER_SUBMIT == resultCode;
    }

    public static boolean isDismiss(int resultCode) {
        return RESULT_RECEIVER_DISMISS == resultCode;
    }

    public class SearchTextWatcher implements TextWatcher {

        public String lastQuery = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignores text identical to the previous query and events arriving after the fragment
            // is no longer added.
            if (!lastQuery.equals(s.toString()) && SelectFragment.this.isAdded()) {
                lastQuery = s.toString();
                getAdapter().getFilter().filter(s);
                getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    }

    /**
     * Remote request callbacks required by BaseFragment are intentionally ignored here.
     */
    @Override
    public void onRemoteRunning(int requestCode, Bundle resultData) {
        // do nothing
    }

    @Override
    public void onRemoteFinished(int requestCode, Bundle resultData) {
        // do nothing
    }

    @Override
    public void onRemoteError(int requestCode, Bundle resultData) {
        // do nothing
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reports the model at the clicked position of the models list.
            sendResult(getModels().get(position));
        }
    }
}

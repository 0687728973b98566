/*
 * Shows a list of discounts from a content provider, either one row per company or, when filter
 * text is set, one row per company point matched by that text. newInstance stores the filter as
 * JSON and the click listener as a ResultReceiver in the arguments, and onCreate reads both back.
 * onCreateView builds the list, and restartLoader runs exactly one of two cursor loaders, whose
 * SQL selection is built from FilterArgs. onLoadFinished hands the cursor and the loader id to the
 * adapter, and the adapter uses that id to map each row to one of two item classes. The selected
 * cards are reread on resume, and a change restarts the loader.
 */
package ru.raltenor.ux.ib.discounts;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.CompanyDiscountPoint;
import ru.raltenor.io.resp.CompanyDiscountWithLength;
import ru.raltenor.io.resp.CompanyPointWithCatWithDiscountItem;
import ru.raltenor.io.resp.DiscountCardTypeItem;
import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseLocationFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.Selections;
import ru.raltenor.ux.geopoints.MapUtils;

/**
 * Serves as the callback for both loaders and as the UpdateSelectedCards target, so a caller can
 * make it reread the selected cards and reload when they differ.
 */
public class DiscountsFragment extends BaseLocationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DiscountsTabletFragment.UpdateSelectedCards {

    private static final String TAG = DiscountsFragment.class.getSimpleName();

    /**
     * Argument key for the FilterArgs JSON that newInstance writes and getFilterArgs parses back.
     */
    private static final String EXTRA_FILTER_ARGUMENTS = "extra_filter_arguments";
    /**
     * Argument key for the parcelable ResultReceiver that carries the click listener into the
     * arguments Bundle.
     */
    private static final String EXTRA_ON_ITEM_CLICK_LISTENER = "extra_on_item_click_listener";
    /**
     * Keys 56 to 58 name the Bundle entries that ResultItemClickListener sends and
     * DiscountResultReceiverItemClickListener reads back.
     */
    private static final String EXTRA_COMPANY_ID = "extra_company_id";
    private static final String EXTRA_COMPANY_POINT_ID = "extra_company_point_id";
    private static final String EXTRA_COMPANY_NAME = "extra_company_name";

    /**
     * Loader ids. restartLoader destroys one before it restarts the other, so only one is live at
     * a time. The adapter also uses the id to choose how rows are mapped.
     */
    private static final int LOADER_COMPANIES = 1;
    private static final int LOADER_COMPANY_POINTS = 2;

    private DiscountsAdapter adapter;
    private AQuery query;
    private Gson gson;

    private ListView listView;

    private View loadingView;

    /**
     * Filled asynchronously by updateSelectedCards. getView reads it to pick the pin colour and
     * the discount text.
     */
    private SelectedCardsIds selectedCardsIds = new SelectedCardsIds();

    /**
     * Stays null when no listener was passed in, and then list clicks are read from the cursor but
     * go nowhere.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Аргументы для фильтрации данных.
     */
    private FilterArgs filterArgs = new FilterArgs();

    /**
     * Both arguments may be null. A null filterArgs leaves its key out, so the fragment keeps its
     * default FilterArgs. The listener is wrapped in a ResultReceiver so it fits in a Parcelable
     * Bundle. A click then travels ResultItemClickListener, receiver.send, onReceiveResult, the
     * original listener.
     */
    public static DiscountsFragment newInstance(FilterArgs filterArgs, OnItemClickListener listener) {
        DiscountsFragment fragment = new DiscountsFragment();
        Bundle bundle = new Bundle();
        Gson gson = ParserUtils.newGson();
        if (filterArgs != null) {
            String json = gson.toJson(filterArgs);
            bundle.putString(EXTRA_FILTER_ARGUMENTS, json);
        }
        if (listener != null) {
            ResultReceiver listenerReceiver = new DiscountResultReceiverItemClickListener(listener);
            bundle.putParcelable(EXTRA_ON_ITEM_CLICK_LISTENER, listenerReceiver);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasListenLocation(true);
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
        // Must run before onCreateView, because restartLoader and both loader builders read the
        // filterArgs field.
        readArguments();
    }

    /**
     * Each field is replaced only when its key is present; otherwise the field keeps its initial
     * value.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_FILTER_ARGUMENTS)) {
                filterArgs = getFilterArgs();
            }
            if (getArguments().containsKey(EXTRA_ON_ITEM_CLICK_LISTENER)) {
                ResultReceiver listenerReceiver = getArguments().getParcelable(EXTRA_ON_ITEM_CLICK_LISTENER);
                itemClickListener = new ResultItemClickListener(listenerReceiver);
            }
        }
    }

    /**
     * Parses the arguments again on every call rather than returning the field. It therefore
     * reflects what newInstance stored, not later setFilterArgs calls, and gives null when no
     * filter was stored.
     */
    public FilterArgs getFilterArgs() {
        FilterArgs args = null;
        if (getArguments() != null && getArguments().containsKey(EXTRA_FILTER_ARGUMENTS)) {
            String json = getArguments().getString(EXTRA_FILTER_ARGUMENTS);
            args = getGson().fromJson(json, FilterArgs.class);
        }
        return args;
    }

    /**
     * The new arguments take effect at once. When filterText changes between empty and non-empty,
     * restartLoader also switches which loader runs.
     */
    public void setFilterArgs(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        restartLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts, container, false);
        query = aq(view);
        loadingView = view.findViewById(R.id.fl_loadingDiscounts);

        listView = (ListView) view.findViewById(R.id.listView1);
        adapter = new DiscountsAdapter();
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setAdapter(adapter);
        // The list stays hidden until onLoadFinished finds at least one row.
        listView.setVisibility(View.GONE);
        // Rebuilds the options menu so that updateMenuVisibility sees the new view.
        getActivity().supportInvalidateOptionsMenu();

        // The loader is restarted on every view creation, so a rebuilt view gets fresh data.
        restartLoader();

        return view;
    }

    /**
     * Перезапустить {@link Loader}.
     */
    private void restartLoader() {
        // Null or empty filter text selects the company loader; any text selects the company-point
        // loader. For example, "" runs LOADER_COMPANIES, and "pizza" runs LOADER_COMPANY_POINTS.
        // The other loader is destroyed first so that two loaders never feed the shared adapter.
        String filterText = null;
        if (filterArgs != null) {
            filterText = filterArgs.filterText;
        }
        if (TextUtils.isEmpty(filterText)) {
            getLoaderManager().destroyLoader(LOADER_COMPANY_POINTS);
            getLoaderManager().restartLoader(LOADER_COMPANIES, Bundle.EMPTY, this);
        } else {
            getLoaderManager().destroyLoader(LOADER_COMPANIES);
            getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the selected cards on every resume. The loader restarts only if the stored set
        // has changed.
        updateSelectedCards();
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        // Tablets get no discounts menu from this fragment.
        if (!isTablet()) {
            inflater.inflate(R.menu.menu_action_discounts, menu);
        }
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu commands are handed to DiscountsCatDashboardActivity.handleMenuItem only when the
        // host activity exposes a filter controller. Otherwise, or when that helper returns false,
        // the base class handles the item.
        FilterEditTextController filterController = findFilterController();
        return (filterController != null && handleMenuItem(filterController, item)) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Получить {@link FilterEditTextController}.
     * Вернет null, когда {@link FilterEditTextController} не найден.
     *
     * @return {@link FilterEditTextController}.
     */
    private FilterEditTextController findFilterController() {
        // Only the two activity types checked here provide a controller; any other host yields
        // null.
        return getActivity() instanceof DiscountsMenuActivity ?
                ((DiscountsMenuActivity) getActivity()).getFilterController() :
                getActivity() instanceof DiscountsDashboardActivity ?
                        ((DiscountsDashboardActivity) getActivity()).getFilterController() :
                        null;
    }

    /**
     * Вернет true, если команда обработана.
     */
    private boolean handleMenuItem(final FilterEditTextController filterController, MenuItem item) {
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        return DiscountsCatDashboardActivity.handleMenuItem(activity, filterController, item);
    }

    @Override
    public void updateSelectedCards() {
        // Nothing happens when the stored cards equal the current ones. On a change the callback
        // runs in the background, so the restart is posted to the UI thread. The activity is
        // checked before posting and attachment is checked again inside the runnable, because the
        // fragment can detach in between.
        selectedCardsIds.readAsync(getActivity(), new SelectedCardsIds.ReadAsyncCallback() {

            @Override
            public void backgroundActionWhenEquals() {
            }

            @Override
            public void backgroundActionWhenNotEquals() {
                if (DiscountsFragment.this.getActivity() != null) {
                    DiscountsFragment.this.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            refreshIfAttached();
                        }

                        private void refreshIfAttached() {
                            if (DiscountsFragment.this.isAttached()) {
                                restartLoader();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {

    }

    /**
     * The Bundle argument is ignored; each builder reads filterArgs as it is at creation time. An
     * unknown id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int tagId, Bundle bundle) {
        Loader<Cursor> loader;
        switch (tagId) {
            case LOADER_COMPANIES: {
                loader = createCompanyLoader();
                break;
            }
            case LOADER_COMPANY_POINTS: {
                loader = createCompanyPointLoader();
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
        return loader;
    }

    /**
     * Построить скидки по точкам.
     *
     * @return точки.
     */
    private Loader<Cursor> createCompanyPointLoader() {
        // The override below also shows loadingView, which onCreateView has already assigned by
        // the time restartLoader first runs.
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT;
        Selections selections = new Selections();
        // The category is added as a one-element IN clause here, while the company loader uses an
        // equality test.
        if (filterArgs.discountCatId != null) {
            List<Long> catIds = new ArrayList<Long>();
            catIds.add(filterArgs.discountCatId);
            selections.in("d_category_id", catIds);
        }
        // companyIds take precedence, and companyPointIds are used only when companyIds is empty.
        // Each clause gets and() only if an earlier clause exists, so there is never a leading
        // AND. For example, category 5 with companies [1,2] gives: in(category), and, open
        // bracket, in(companies), close bracket.
        if (!ArrayUtils.isEmpty(filterArgs.companyIds)) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            selections.in("cpwc_company_id", Arrays.asList(filterArgs.companyIds));
            selections.cBracket();
        } else if (!ArrayUtils.isEmpty(filterArgs.companyPointIds)) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            selections.in("cpwc_company_point_id", Arrays.asList(filterArgs.companyPointIds));
            selections.cBracket();
        }
        // The filter text is split into normalized terms. The terms are matched against the
        // normalized address OR the normalized company name, and the brackets keep that OR inside
        // the AND chain.
        final String[] filters = Selections.normalizeStringAsArray(filterArgs.filterText);
        if (filters.length > 0) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            String normalizedAddress = "cpwc_company_point_normalized_address";
            selections.fullLike(normalizedAddress, filters);
            selections.or();
            String normalizedName = "cpwc_company_normalized_name";
            selections.fullLike(normalizedName, filters);
            selections.cBracket();
        }
        // Rows come back ordered by the length column.
        String sortOrder = "cpwc_length";
        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();
        return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, sortOrder);
    }

    /**
     * Построить скидки по компаниям.
     *
     * @return скидки в компании.
     */
    private Loader<Cursor> createCompanyLoader() {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        // No text clause is added, since this loader only runs when the filter text is empty.
        Uri uri = DiscountsProvider.CompanyWithLengthView.URI_CONTENT_FILTER_BY_CATEGORIES;
        Selections selections = new Selections();
        if (filterArgs.discountCatId != null) {
            selections.equal("d_category_id", filterArgs.discountCatId.toString());
        }
        if (!ArrayUtils.isEmpty(filterArgs.companyIds)) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            selections.in("cwl_company_id", Arrays.asList(filterArgs.companyIds));
            selections.cBracket();
        } else if (!ArrayUtils.isEmpty(filterArgs.companyPointIds)) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            selections.in("cwl_company_point_id", Arrays.asList(filterArgs.companyPointIds));
            selections.cBracket();
        }
        String sortOrder = "cwl_length";
        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();
        return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, sortOrder);
    }

    /**
     * Created once on first use and kept for later argument parsing.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (cursorLoader.getId()) {
            case LOADER_COMPANIES:
            case LOADER_COMPANY_POINTS:
                if (cursor.moveToFirst()) {
                    listView.setVisibility(View.VISIBLE);
                    adapter.swapCursor(cursor, cursorLoader.getId());
                    query.id(R.id.text_nothing_to_show).gone();
                } else {
                    listView.setVisibility(View.GONE);
                    query.id(R.id.text_nothing_to_show).text(R.string.skidki_ne_naydeny).visible();
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (cursorLoader.getId()) {
            case LOADER_COMPANIES:
            case LOADER_COMPANY_POINTS: {
                listView.setVisibility(View.GONE);
                adapter.swapCursor(null);
                query.id(R.id.text_nothing_to_show).text(R.string.oshibra_zagruzki_skidok).visible();
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        if (isPhone()) {
            updateMenuVisibility(menu);
        }
    }

    /**
     * Обновить видимость {@link MenuItem}.
     */
    private void updateMenuVisibility(Menu menu) {
        // Search is hidden while the nothing-to-show text is visible. That is decided before
        // hasVisibleItems is checked, so hiding search can leave no visible item and skip the list
        // and map step. When items remain, list is hidden, and map is shown only if maps are
        // supported and a location helper reports Google services.
        if (isPhone()) {
            MenuItem menuItem;
            if (query != null && query.id(R.id.text_nothing_to_show).getView().getVisibility() == View.VISIBLE) {
                if ((menuItem = menu.findItem(R.id.menu_search)) != null) {
                    menuItem.setVisible(false);
                }
            } else {
                if ((menuItem = menu.findItem(R.id.menu_search)) != null) {
                    menuItem.setVisible(true);
                }
            }
            if (menu.hasVisibleItems()) {
                if ((menuItem = menu.findItem(R.id.menu_list)) != null) {
                    menuItem.setVisible(false);
                }
                if ((menuItem = menu.findItem(R.id.menu_map)) != null) {
                    menuItem.setVisible(MapUtils.isSupportMap(getActivity()) && getLocationHelper() != null && getLocationHelper().isGoogleServiceAvailable());
                }
            }
        }
    }

    /**
     * Adds the loadingView overlay to the base animation. The null checks in the three overrides
     * cover calls made before onCreateView assigns the view.
     */
    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.startRefreshAnimation(animationType);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.stopRefreshAnimation(animationType);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object error) {
        super.stopRefreshAnimationWithError(animationType, error);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Any of the three values may be null when the row has no such column value.
     */
    public interface OnItemClickListener {
        /**
         * Обработать нажатие на элемент списка.
         */
        void onItemClick(Long companyId, Long companyPointId, String companyName);
    }

    /**
     * The column names depend on the loader: cwl_ for companies and cpwc_ for points. The first
     * name is tried and -1 falls back to the second. For example, a company-point cursor has no
     * cwl_company_id, so cpwc_company_id is read. SQL NULL values become null arguments.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = adapter.getCursor();
            // getView moves the same shared cursor, so the clicked position has to be set again
            // before reading.
            cursor.moveToPosition(position);

            int companyIdIndex = cursor.getColumnIndex("cwl_company_id");
            if (companyIdIndex == -1) {
                companyIdIndex = cursor.getColumnIndex("cpwc_company_id");
            }
            int companyPointIdIndex = cursor.getColumnIndex("cwl_company_point_id");
            if (companyPointIdIndex == -1) {
                companyPointIdIndex = cursor.getColumnIndex("cpwc_company_point_id");
            }
            int companyNameIndex = cursor.getColumnIndex("cwl_name");
            if (companyNameIndex == -1) {
                companyNameIndex = cursor.getColumnIndex("cpwc_company_name");
            }
            Long companyId = null;
            Long companyPointId = null;
            String companyName = null;
            if (!cursor.isNull(companyIdIndex)) {
                companyId = cursor.getLong(companyIdIndex);
            }
            if (!cursor.isNull(companyPointIdIndex)) {
                companyPointId = cursor.getLong(companyPointIdIndex);
            }
            if (!cursor.isNull(companyNameIndex)) {
                companyName = cursor.getString(companyNameIndex);
            }

            if (itemClickListener != null) {
                itemClickListener.onItemClick(companyId, companyPointId, companyName);
            }
        }
    }

    /**
     * Null ids are left out of the Bundle so the receiver sees them as absent. The name is always
     * stored, even when it is null. Result code 0 is not read on the receiving side.
     */
    static class ResultItemClickListener implements OnItemClickListener {
        private final ResultReceiver receiver;

        public ResultItemClickListener(ResultReceiver listenerReceiver) {
            this.receiver = listenerReceiver;
        }

        @Override
        public void onItemClick(Long companyId, Long companyPointId, String companyName) {
            Bundle bundle = new Bundle();
            if (companyId != null) {
                bundle.putLong(EXTRA_COMPANY_ID, companyId);
            }
            if (companyPointId != null) {
                bundle.putLong(EXTRA_COMPANY_POINT_ID, companyPointId);
            }
            bundle.putString(EXTRA_COMPANY_NAME, companyName);
            receiver.send(0, bundle);
        }
    }

    /**
     * The Handler is created on the thread that calls newInstance, so onReceiveResult and the
     * wrapped listener run on that thread's looper.
     */
    static class DiscountResultReceiverItemClickListener extends ResultReceiver {
        private final OnItemClickListener listener;

        public DiscountResultReceiverItemClickListener(OnItemClickListener listener) {
            super(new Handler());
            this.listener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A missing key stays null, and a stored -1 is also turned into null. For example, a
            // Bundle with company id 42 and no point id delivers (42, null, name).
            final Long NEGATIVE_VALUE = -1l;
            Long companyId = null;
            if (resultData.containsKey(EXTRA_COMPANY_ID)) {
                companyId = resultData.getLong(EXTRA_COMPANY_ID, NEGATIVE_VALUE);
                if (NEGATIVE_VALUE.equals(companyId)) {
                    companyId = null;
                }
            }
            Long companyPointId = null;
            if (resultData.containsKey(EXTRA_COMPANY_POINT_ID)) {
                companyPointId = resultData.getLong(EXTRA_COMPANY_POINT_ID, NEGATIVE_VALUE);
                if (NEGATIVE_VALUE.equals(companyPointId)) {
                    companyPointId = null;
                }
            }
            String companyName = null;
            if (resultData.containsKey(EXTRA_COMPANY_NAME)) {
                companyName = resultData.getString(EXTRA_COMPANY_NAME);
            }
            listener.onItemClick(companyId, companyPointId, companyName);
        }
    }

    /**
     * Адаптер списка скидок.
     */
    class DiscountsAdapter extends SimpleCursorAdapter {

        /**
         * Time in milliseconds at which cachedLocation was fetched; getCachedLocation uses it to
         * reuse that location for up to five seconds.
         */
        private long locationTime = 0;
        /**
         * Set by swapCursor(c, loaderId) and read by mapCurrentItem. The plain swapCursor(null) on
         * reset leaves it unchanged.
         */
        private int loaderId;
        private Class<CompanyDiscountWithLength> discountClass = CompanyDiscountWithLength.class;
        private Class<CompanyPointWithCatWithDiscountItem> pointClass = CompanyPointWithCatWithDiscountItem.class;
        /**
         * Field lists are built from the cursor the first time they are needed and are then reused
         * for every later cursor.
         */
        private List<ParserUtils.FieldsFromClass> fieldsDiscount;
        private List<ParserUtils.FieldsFromClass> fieldsPoint;
        private Location cachedLocation;
        private String doPrefix;
        /**
         * A separate Gson used only to parse card type items; it is created on the first row that
         * needs it.
         */
        private Gson gson;

        public DiscountsAdapter() {
            // The from/to arrays are empty because all binding is done by hand in getView. The
            // base class only inflates list_discounts.
            super(getActivity(), R.layout.list_discounts, null, new String[]{}, new int[]{}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        /**
         * The loader id is stored before the swap, so rows from the new cursor are mapped with the
         * class that matches it.
         */
        public Cursor swapCursor(Cursor c, int loaderId) {
            this.loaderId = loaderId;
            return swapCursor(c);
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            return super.swapCursor(c);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Maps the row at the cursor's current position. Any id other than LOADER_COMPANIES is
         * mapped as a company point. Both classes are then read through CompanyDiscountPoint.
         */
        private CompanyDiscountPoint mapCurrentItem() {
            return LOADER_COMPANIES == loaderId ?
                    ParserUtils.mapCursorByFieldsList(getCursor(), discountClass, getFieldsCompanyDiscountWithLength()) :
                    ParserUtils.mapCursorByFieldsList(getCursor(), pointClass, getFieldsCompanyPointWithCatWithDiscountItem());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only views without a convertView are inflated by the base class. The tag pairs the
            // position with the cursor's hash, so a view already bound to this row of this cursor
            // skips all rebinding.
            View view = convertView != null ? convertView : super.getView(position, convertView, parent);
            String tag = createViewTag(position);
            if (!tag.equals(view.getTag())) {
                view.setTag(tag);
                // The cursor is moved first because mapCurrentItem reads whatever row is current.
                getCursor().moveToPosition(position);

                CompanyDiscountPoint item = mapCurrentItem();
                ((TextView) view.findViewById(R.id.text_title)).setText(item.getCompanyName());
                ((TextView) view.findViewById(R.id.text_info)).setText(item.getAddress());

                // The distance is measured from a location that is refreshed at most every five
                // seconds.
                String textLength = LocationUtils.formatLength(getActivity(), item.getLength(getCachedLocation()));
                // If formatLength returns null or "--", the length is left empty, so a recycled
                // view does not keep a distance from an earlier row.
                ((TextView) view.findViewById(R.id.text_length)).setText(
                        textLength != null && !textLength.equals("--") ? textLength : "");

                // Because max ignores null and the floor is 0, a missing value reads as 0 and a
                // negative value is raised to 0. For example, getMinD null with getMaxD 15 gives
                // minD 0 and maxD 15.
                Double minD = 0d;
                Double maxD = 0d;
                {
                    minD = max(item.getMinD(), minD);
                    maxD = max(item.getMaxD(), maxD);
                }

                String textDiscount;
                ImageView ivMyDiscountIndicator = (ImageView) view.findViewById(R.id.iv_myDiscountIndicator);
                // The pin shows whenever any card is selected. It is green when containedIn
                // reports a match for the item's card types, and orange otherwise.
                if (selectedCardsIds.isEmpty()) {
                    ivMyDiscountIndicator.setVisibility(View.GONE);
                } else {
                    ivMyDiscountIndicator.setVisibility(View.VISIBLE);
                }
                if (!selectedCardsIds.isEmpty() && selectedCardsIds.containedIn(item.getCardTypeIds())) {
                    ivMyDiscountIndicator.setImageResource(R.drawable.ic_pin_green);
                    if (gson == null) {
                        gson = ParserUtils.newGson();
                    }
                    // minDiscount ends as the largest minDiscount over all card type items, and
                    // never less than minD.
                    DiscountCardTypeItem[][] cardTypeItems = item.createCardTypeItems(gson);
                    Double minDiscount = 0d;
                    for (int j = 0; j < cardTypeItems.length; j++) {
                        for (int i = 0; i < cardTypeItems[j].length; i++) {
                            DiscountCardTypeItem cardTypeItem = cardTypeItems[j][i];
                            minDiscount = max(cardTypeItem.minDiscount, minDiscount);
                        }
                    }
                    minDiscount = max(minD, minDiscount);
                    // Values below 0.1 count as zero. maxD 0 with minDiscount 0 gives the gift
                    // text; 0 and 5 give "5%"; 20 and 0 give the prefix with "20%". 10 and 10.05
                    // count as equal and give "10%".
                    if (maxD < 0.1 && minDiscount < 0.1) {
                        textDiscount = getString(R.string.podarok);
                    } else if (maxD < 0.1 && minDiscount > 0.1) {
                        textDiscount = percentToString(minDiscount) + "%";
                    } else if (maxD > 0.1 && minDiscount < 0.1) {
                        textDiscount = getDoPrefix() + percentToString(maxD) + "%";
                    } else if (Math.abs(maxD - minDiscount) < 0.1) {
                        // Равны.
                        textDiscount = percentToString(maxD) + "%";
                    } else {
                        // The larger value always goes on the second line. For example, maxD 5
                        // with minDiscount 15 puts 15 on both lines, while 20 and 5 put 5% first
                        // and the prefix with 20 second.
                        maxD = max(maxD, minDiscount);
                        textDiscount = percentToString(minDiscount) + "%\n" + getDoPrefix() + percentToString(maxD);
                    }
                } else {
                    ivMyDiscountIndicator.setImageResource(R.drawable.ic_pin_orange);
                    // For example, minD 3 with maxD 0 shows the prefix with "3%", and both below
                    // 0.1 show the gift text.
                    if (minD < 0.1 && maxD < 0.1) {
                        textDiscount = getString(R.string.podarok);
                    } else {
                        textDiscount = getDoPrefix() + percentToString(Math.max(minD, maxD)) + "%";
                    }
                }

                ((TextView) view.findViewById(R.id.text_discount)).setText(textDiscount);
            }
            return view;
        }

        /**
         * Тег для проверки используется ли view.
         * Позиция + идентификатор курсора.
         * Иначе когда курсор заменяется, тег такой же, а содержимое надо обновить.
         */
        private String createViewTag(int position) {
            return String.valueOf(position) + "_" + String.valueOf(getCursor().hashCode());
        }

        /**
         * A whole number prints with no fraction, so 15.0 becomes "15". Any other value goes to
         * cleanNumberDouble.
         */
        public String percentToString(Double d) {
            return d == d.intValue() ?
                    String.valueOf(d.intValue()) :
                    cleanNumberDouble(d);
        }

        /**
         * A null d1 returns d2 unchanged, and a null d2 takes d1. For example, min(null, 3) is 3
         * and min(2, null) is 2.
         */
        public Double min(Double d1, Double d2) {
            if (d1 != null) {
                if (d2 == null) {
                    d2 = d1;
                } else {
                    d2 = Math.min(d1, d2);
                }
            }
            return d2;
        }

        /**
         * Same null rules as min, which lets getView treat missing discounts as absent rather than
         * failing. For example, max(null, 0) is 0 and max(7, 0) is 7.
         */
        public Double max(Double d1, Double d2) {
            if (d1 != null) {
                if (d2 == null) {
                    d2 = d1;
                } else {
                    d2 = Math.max(d1, d2);
                }
            }
            return d2;
        }

        /**
         * Built from the current cursor on first use; later cursors reuse the same list.
         */
        public List<ParserUtils.FieldsFromClass> getFieldsCompanyDiscountWithLength() {
            if (fieldsDiscount == null) {
                fieldsDiscount = ParserUtils.getFieldsFromClass(getCursor(), discountClass);
            }
            return fieldsDiscount;
        }

        public List<ParserUtils.FieldsFromClass> getFieldsCompanyPointWithCatWithDiscountItem() {
            if (fieldsPoint == null) {
                fieldsPoint = ParserUtils.getFieldsFromClass(getCursor(), pointClass);
            }
            return fieldsPoint;
        }

        /**
         * The prefix is read once from resources, with a trailing space added before the number.
         */
        private String getDoPrefix() {
            if (doPrefix == null) {
                doPrefix = getString(R.string.do_) + " ";
            }
            return doPrefix;
        }

        /**
         * One list pass binds many rows, so the location is fetched again only when none is cached
         * or five seconds have passed. For example, calls at 0 ms and 3000 ms share one fetch, and
         * a call at 6000 ms fetches again.
         */
        private Location getCachedLocation() {
            Location e;
            long tmpGetLocationTime = System.currentTimeMillis();
            if (this.cachedLocation != null && tmpGetLocationTime - locationTime < 5000) {
                e = this.cachedLocation;
            } else {
                locationTime = tmpGetLocationTime;
                this.cachedLocation = LocationUtils.getLocation(getActivity());
                e = this.cachedLocation;
            }
            return e;
        }
    }
}

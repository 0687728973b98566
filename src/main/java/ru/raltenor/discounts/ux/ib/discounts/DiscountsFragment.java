/*
 * Shows a list of companies with their discounts, loaded by one of two cursor loaders, and renders
 * each row with a name, an address, a distance and a discount label. newInstance stores the filter
 * arguments as JSON in the fragment arguments, and onCreate parses them back. setFilterArgs can
 * replace them later and restarts loading. onCreateView builds the list and adapter, then
 * restartLoaderForFilter picks the loader by whether the filter text is empty. onLoadFinished
 * hands the cursor to the adapter together with the loader id, which decides which response class
 * each row is mapped to. On resume the selected card ids are reread asynchronously, and
 * SelectedCardsCallback restarts the loader on the UI thread when that read reports a difference.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyDiscountPoint;
import ru.raltenor.discounts.io.resp.CompanyDiscountWithLength;
import ru.raltenor.discounts.io.resp.CompanyPointWithCatWithDiscountItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.BaseFragmentUtils;
import ru.raltenor.discounts.ux.base.BaseLocationFragment;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.utils.Selections;
import ru.raltenor.discounts.ux.geopoints.MapUtils;

/**
 * updateSelectedCards comes from DiscountsTabletFragment.UpdateSelectedCards, and onResume also
 * calls it.
 */
public class DiscountsFragment extends BaseLocationFragment implements LoaderManager.LoaderCallbacks<Cursor>, DiscountsTabletFragment.UpdateSelectedCards {

    /**
     * Bundle key under which newInstance stores the Gson JSON of FilterArgs and getFilterArgs
     * reads it back.
     */
    public static final String EXTRA_FILTER_ARGUMENTS = "extra_filter_arguments";
    /**
     * Loader ids also reach the adapter through swapCursor; mapCurrentRow compares against the
     * literal 1, so this value must stay 1.
     */
    public static final int LOADER_COMPANIES = 1;
    public static final int LOADER_COMPANY_POINTS = 2;

    /**
     * Wraps the inflated root and stays null until onCreateView, which is why updateMenuItems
     * checks it.
     */
    public AQuery query;
    public ListView listView;
    public DiscountsAdapter adapter;
    /**
     * Card type ids the user picked; while it is empty, rows hide the pin and use the plain label.
     */
    public SelectedCardsIds selectedCards = new SelectedCardsIds();
    public Gson gson;

    /**
     * Any of the three values can be null when the matching cursor column is null.
     */
    public interface OnItemClickListener {
        void onItemClick(Long companyId, Long companyPointId, String companyName);
    }
    // обработчик нажатия на элемент списка, задаётся в newInstance
    public OnItemClickListener itemClickListener;
    /**
     * Overlay shown while a loader runs; the animation overrides null-check it for calls made
     * before onCreateView.
     */
    public View loadingView;

    /**
     * Reads the clicked row straight from the adapter's cursor rather than from the row view.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);

            // The two loaders return different column prefixes, so each index falls back to the
            // points-view column when the companies-view column is missing (-1).
            int companyIdIndex = cursor.getColumnIndex("cwl_company_id");
            if (companyIdIndex == -1) companyIdIndex = cursor.getColumnIndex("cpwc_company_id");
            int companyPointIdIndex = cursor.getColumnIndex("cwl_company_point_id");
            if (companyPointIdIndex == -1) companyPointIdIndex = cursor.getColumnIndex("cpwc_company_point_id");
            int nameIndex = cursor.getColumnIndex("cwl_name");
            if (nameIndex == -1) nameIndex = cursor.getColumnIndex("cpwc_company_name");

            // Null columns become null rather than 0, so the listener can tell that a value is
            // missing.
            Long companyId = cursor.isNull(companyIdIndex) ? null : cursor.getLong(companyIdIndex);
            Long companyPointId = cursor.isNull(companyPointIdIndex) ? null : cursor.getLong(companyPointIdIndex);
            String name = cursor.isNull(nameIndex) ?  null : cursor.getString(nameIndex);
            if (itemClickListener != null)
               itemClickListener.onItemClick(companyId, companyPointId, name);
        }
    }

    /**
     * The from/to arrays are empty, so getView fills every row itself; flag 2 is CursorAdapter's
     * FLAG_REGISTER_CONTENT_OBSERVER.
     */
    public class DiscountsAdapter extends SimpleCursorAdapter {


        /**
         * Field mappings are built from whatever cursor is current at first use and are kept after
         * that.
         */
        public List<ParserUtils.FieldsFromClass> discountFields;
        public List<ParserUtils.FieldsFromClass> pointFields;
        public Location lastLocation;
        public long lastLocationTime;
        public Class<CompanyDiscountWithLength> discountClass = CompanyDiscountWithLength.class;
        public Class<CompanyPointWithCatWithDiscountItem> pointClass = CompanyPointWithCatWithDiscountItem.class;
        /**
         * Set only by the two-argument swapCursor; 1 selects the discount class and any other
         * value selects the point class.
         */
        public int loaderId;
        public Gson gson;

        /**
         * getActivity is called here, so the adapter must be created while the fragment is
         * attached, as onCreateView does.
         */
        public DiscountsAdapter() {
            super(getActivity(), R.layout.list_discounts, null, new String[]{}, new int[]{}, 0x2);
            lastLocationTime = 0;
        }

        public String prefix;

        /**
         * Built once from the string resource plus a space and put before upper-bound values in
         * discount labels.
         */
        public final String getPrefix() {
            if (prefix == null) {
                prefix = getString(R.string.do_) + " ";
            }
            return prefix;

        }

        // ключ строки для тега view, чтобы не перерисовывать уже заполненную строку
        public final String makeCacheKey(int position) {
            // Because the key includes the cursor's hashCode, a swapped cursor yields new keys and
            // forces a refill; position 3 with hash 12345 gives "3_12345".
            return position + "_" +
                    getCursor().hashCode();
        }

        /**
         * A null argument is ignored, and two nulls give null; so max(x, 0d) turns null into 0 and
         * clamps negatives, e.g. max(null, 0.0) = 0.0 and max(-2.0, 0.0) = 0.0.
         */
        public Double max(Double d1, Double d2) {

            if (d1 == null) {
                return d2;
            }
            if (d2 == null) {
                return d1;
            }
            return Math.max(d1, d2);
        }

        /**
         * Null-aware counterpart of max: a null side yields the other value.
         */
        public Double min(Double d1, Double d2) {

            if (d1 == null) {
                return d2;
            }
            if (d2 == null) {
                return d1;
            }
            return Math.min(d1, d2);
        }

        public List<ParserUtils.FieldsFromClass> getFieldsCompanyDiscountWithLength() {
            if (discountFields == null) {
                discountFields = ParserUtils.getFieldsFromClass(getCursor(), discountClass);
            }
            return discountFields;
        }

        public List<ParserUtils.FieldsFromClass> getFieldsCompanyPointWithCatWithDiscountItem() {
            if (pointFields == null) {
                pointFields = ParserUtils.getFieldsFromClass(getCursor(), pointClass);
            }
            return pointFields;
        }


        /**
         * Both row classes are returned as CompanyDiscountPoint; the caller must move the cursor
         * to the row first.
         */
        public final CompanyDiscountPoint mapCurrentRow() {
            if (1 == loaderId) {
                return ParserUtils.mapCursorByFieldsList(getCursor(), discountClass, getFieldsCompanyDiscountWithLength());
            } else {
                return ParserUtils.mapCursorByFieldsList(getCursor(), pointClass, getFieldsCompanyPointWithCatWithDiscountItem());
            }
        }


        // местоположение запрашивается не чаще раза в 5 секунд
        public final Location getCachedLocation() {
            // A null location is never reused, since a null lastLocation forces a new fetch; e.g.
            // a fetch at t=1000 ms is reused at 4000 and refetched at 7000.
            long t = System.currentTimeMillis();
            if (lastLocation != null && t - lastLocationTime < 5000) {
                return lastLocation;
            }
            lastLocationTime = t;
            return
                    lastLocation = LocationUtils.getLocation(getActivity());
        }


        /**
         * super.getView only creates a new row view; recycled views are refilled below.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
            }

            String key = makeCacheKey(position);

            // A recycled view already showing this position of the same cursor is returned
            // unchanged.
            if (key.equals(convertView.getTag())) {
                return convertView;
            }
            convertView.setTag(key);

            // mapCurrentRow reads the cursor's current position, so it must be moved first.
            getCursor().moveToPosition(position);
            CompanyDiscountPoint companyDiscountPoint = mapCurrentRow();

            TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textTitle.setText(companyDiscountPoint.getCompanyName());

            TextView textInfo = (TextView) convertView.findViewById(R.id.text_info);
            textInfo.setText(companyDiscountPoint.getAddress());

            String length = LocationUtils.formatLength(getActivity(), companyDiscountPoint.getLength(getCachedLocation()));

            // неизвестное расстояние "--" не выставляем
            TextView textLength = (TextView) convertView.findViewById(R.id.text_length);
            if (length != null && !length.equals("--")) {
                textLength.setText(length);
            } else {
                textLength.setText("");
            }

            // Null or negative bounds become 0, so the comparisons below never unbox null.
            Double minDiscount = max(companyDiscountPoint.getMinD(), 0d);
            Double maxDiscount = max(companyDiscountPoint.getMaxD(), 0d);

            ImageView pin = (ImageView) convertView.findViewById(R.id.iv_myDiscountIndicator);

            // The pin appears only once the user has selected cards; its colour is chosen below.
            if (selectedCards.isEmpty()) {
                pin.setVisibility(View.GONE);
            } else {
                pin.setVisibility(View.VISIBLE);
            }

            String textDiscountString;

            // Green branch: the row's card type ids pass containedIn, so the label uses the best
            // minimum found across its card type items.
            if (!selectedCards.isEmpty() && selectedCards.containedIn(companyDiscountPoint.getCardTypeIds())) {
                pin.setImageResource(R.drawable.ic_pin_green);

                // Becomes the largest minDiscount over all card type items and the row's own
                // minimum; items with 5 and 10 and a row minimum of 3 give 10.
                Double realMinDiscount = 0.;

                if (gson == null) gson = ParserUtils.newGson();

                DiscountCardTypeItem[][] discountCardTypeItem =
                        companyDiscountPoint.createCardTypeItems(gson);

                for (DiscountCardTypeItem[] converted : discountCardTypeItem) {
                    for (DiscountCardTypeItem aConverted : converted) {
                        realMinDiscount = max(aConverted.minDiscount, realMinDiscount);
                    }
                }
                realMinDiscount = max(minDiscount, realMinDiscount);
                // без скидок показываем "подарок"
                if (maxDiscount < 0.1 && realMinDiscount < 0.1) {
                    textDiscountString = getString(R.string.podarok);
                } else if (maxDiscount < 0.1 && realMinDiscount > 0.1) {
                    textDiscountString = percentToString(realMinDiscount) + "%";
                } else if (maxDiscount > 0.1 && realMinDiscount < 0.1) {
                    textDiscountString = getPrefix() + (percentToString(maxDiscount) + "%");
                } else if (Math.abs(maxDiscount - realMinDiscount) < 0.1) {
                    textDiscountString = (percentToString(maxDiscount) + "%");
                } else {
                    // With max 20 and min 10 the label is "10%", a newline, then the prefix and
                    // "20"; with max 5 and min 12 both parts show 12.
                    Double realMaxDiscount = max(maxDiscount, realMinDiscount);

                    textDiscountString = percentToString(realMinDiscount) + "%" + "\n"
                            + getPrefix() + (percentToString(realMaxDiscount));

                }
            } else {
                // Orange branch: the label is the prefix plus the larger of the two bounds; min 5
                // and max 0 gives the prefix plus "5%".
                pin.setImageResource(R.drawable.ic_pin_orange);
                if (
                        (minDiscount < 0.1) && (maxDiscount < 0.1)
                        ) {
                    textDiscountString = getString(R.string.podarok);
                } else {
                    textDiscountString = getPrefix() + (percentToString(max(minDiscount, maxDiscount)) + "%");
                }
            }
            TextView textDiscount = (TextView) convertView.findViewById(R.id.text_discount);
            textDiscount.setText(textDiscountString);

            return convertView;
        }

        /**
         * Whole values print without decimals, so 15.0 gives "15"; other values go through
         * cleanNumberDouble.
         */
        public String percentToString(Double maxDiscount) {
            return maxDiscount == maxDiscount.intValue() ? String.valueOf(maxDiscount.intValue()) : cleanNumberDouble(maxDiscount);
        }

        /**
         * Records the loader id before swapping so getView maps rows with the matching class; the
         * one-argument swap, used with null on reset, keeps the old id.
         */
        public Cursor swapCursor(Cursor c, int loaderId) {
            this.loaderId = loaderId;
            return this.swapCursor(c);
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            return super.swapCursor(c);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }


    /**
     * The listener is kept only on this instance, not in the arguments, so a fragment rebuilt from
     * its arguments has a null listener and ignores clicks.
     */
    public static DiscountsFragment newInstance(FilterArgs args, OnItemClickListener itemClickListener) {
        DiscountsFragment f = new DiscountsFragment();
        Bundle args2 = new Bundle();
        Gson gson = ParserUtils.newGson();
        if (args != null)
            args2.putString(EXTRA_FILTER_ARGUMENTS,
                    gson.toJson(args));
        if (itemClickListener != null)
            f.itemClickListener = itemClickListener;
        f.setArguments(args2);
        return f;
    }

    /**
     * Returns null for other host activities, and onOptionsItemSelected then skips the filter
     * handling.
     */
    public final FilterEditTextController getFilterController() {
        if (getActivity() instanceof DiscountsMenuActivity) {
            return ((DiscountsMenuActivity) getActivity()).getFilterController();
        } else if (getActivity() instanceof DiscountsDashboardActivity) {
            return ((DiscountsDashboardActivity) getActivity()).getFilterController();
        }
        return null;
    }

    public final Gson getGson() {
        if (gson == null) gson = ParserUtils.newGson();
        return gson;
    }

    public final boolean handleFilterMenuItem(FilterEditTextController f, MenuItem item) {
        return DiscountsCatDashboardActivity.handleMenuItem((BaseFragmentActivity) getActivity(), f, item);
    }

    /**
     * Used when the filter text is empty and starts the loading overlay, which onLoadFinished or
     * onLoaderReset stops. The selection is a category match ANDed with a bracketed IN on company
     * ids, or on company point ids when no company ids are given; rows are sorted by cwl_length.
     */
    public final Loader<Cursor> createCompaniesLoader() {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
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

        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();

        return new CursorLoader(getActivity(),
                uri,
                null, // projection (columns to return)
                selection, // selection (optional) – The selection clause for the CursorLoader to use. Formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows for the given URI.
                selectionArgs, // selection args (optional) – You may include ?s in selection, which will be replaced by the values from selectionArgs , in order that they appear in the selection. The values will be bound as Strings.
                "cwl_length" // sort order
        );
    }

    /**
     * Used when the filter text is non-empty. The selection is a category IN with one element, a
     * bracketed IN on company or point ids, and a text condition, all joined with AND; rows are
     * sorted by cpwc_length.
     */
    public final Loader<Cursor> createCompanyPointsLoader() {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT;

        Selections selections = new Selections();

        if (filterArgs.discountCatId != null) {
            List<Long> longIds = new ArrayList<>();
            longIds.add(filterArgs.discountCatId);
            selections.in("d_category_id", longIds);
        }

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

        // When normalizing yields no terms, no text condition is added; otherwise the terms must
        // fullLike-match the normalized address or the normalized company name.
        String[] filterText = Selections.normalizeStringAsArray(filterArgs.filterText);
        if (filterText.length > 0) {
            if (!selections.isEmptySelection()) {
                selections.and();
            }
            selections.oBracket();
            selections.fullLike("cpwc_company_point_normalized_address", filterText);
            selections.or();
            selections.fullLike("cpwc_company_normalized_name", filterText);
            selections.cBracket();
        }

        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();

        return new CursorLoader(getActivity(),
                uri,
                null, // projection (columns to return)
                // The selection clause for the CursorLoader to use. Formatted as an SQL WHERE clause (excluding the WHERE itself).
                // Passing null will return all rows for the given URI.
                selection,
                // selection args (optional) – You may include ?s in selection, which will be replaced by the values from selectionArgs ,
                // in order that they appear in the selection.
                // The values will be bound as Strings.
                selectionArgs, // selection args (optional) –
                "cpwc_length" // sort order
        );
    }


    /**
     * The menu is inflated only on non-tablet layouts; mutate keeps the tint from reaching other
     * users of the same drawable resource.
     */
    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isTablet()) {
            inflater.inflate(R.menu.ib_menu_action_discounts, menu);
            for (int p = 0; p < menu.size(); p++) {
                Drawable d = menu.getItem(p).getIcon();
                if (d != null) {
                    d.mutate();
                    d.setColorFilter(getResources().getColor(RaltenorDiscounts.Options.iconColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    /**
     * Only phones are handled. The search item is hidden while the "nothing to show" text is
     * visible; onLoadFinished invalidates the menu on an empty result so this runs again.
     */
    public final void updateMenuItems(Menu menu) {
        if (!isPhone()) return;
        //убираем  функцию поиска,
        // если все скидки пропали
        if (query != null && query.id(R.id.text_nothing_to_show).getView().getVisibility() == View.VISIBLE) {
            MenuItem item = menu.findItem(R.id.menu_search);
            if (item != null) item.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.menu_search);
            if (item != null) item.setVisible(true);
        }
        // With no visible items the remaining items are not adjusted.
        if (!menu.hasVisibleItems()) {
            return;
        }
        // не показываем кнопку списка
        MenuItem menuItem = menu.findItem(R.id.menu_list);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_settings);
        if (menuItem != null)
            menuItem.setVisible(RaltenorDiscounts.Options.cardFilterEnabled);
        // The map item needs map support and a location helper with Google services available.
        menuItem = menu.findItem(R.id.menu_map);
        if (menuItem != null) menuItem.setVisible
                (
                        MapUtils.isSupportMap(getActivity())
                                &&
                                getLocationHelper() != null && getLocationHelper().isGoogleServiceAvailable()
                );
    }

    /**
     * Keeps the default FilterArgs when there are no arguments or no stored JSON.
     */
    public final void loadFilterArgs() {
        if (getArguments() == null) return;

        FilterArgs args = getFilterArgs();
        if (args != null) filterArgs = args;
    }


    /**
     * Starts empty and is replaced by loadFilterArgs or setFilterArgs; both loader builders read
     * it.
     */
    public FilterArgs filterArgs = new FilterArgs();

    /**
     * Does nothing until the library is initialised. Empty or null filter text loads companies,
     * any other text loads company points; the other loader is destroyed first so only one feeds
     * the adapter.
     */
    public final void restartLoaderForFilter() {
        if (!RaltenorDiscounts.isInitialised) return;

        if (TextUtils.isEmpty(filterArgs != null ? filterArgs.filterText : null)) {
            //load companyDiscountWithLengths
            getLoaderManager().destroyLoader(LOADER_COMPANY_POINTS);
            getLoaderManager().restartLoader(LOADER_COMPANIES, Bundle.EMPTY, this);
        } else {
            //load points by companyIds and filter
            getLoaderManager().destroyLoader(LOADER_COMPANIES);
            getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
        }
    }


    /**
     * Parses the JSON on each call and returns null when no arguments or no stored key exist.
     */
    public FilterArgs getFilterArgs() {
        if (getArguments() == null) return null;
        if (getArguments().containsKey(EXTRA_FILTER_ARGUMENTS)) {
            String json = getArguments().getString(EXTRA_FILTER_ARGUMENTS);
            return getGson().fromJson(json, FilterArgs.class);
        }
        return null;
    }

    /**
     * Filter args are loaded here, before onCreateView starts the first loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasListenLocation(true);
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);

        loadFilterArgs();
    }

    /**
     * The host's filter handling runs first; menu_settings opens card selection only when the card
     * filter is enabled and still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //перебрасываем в родителя нажатие на кнопку фильтра
        FilterEditTextController filter = getFilterController();
        if (filter != null && handleFilterMenuItem(filter, item)) {
            return true;
        }
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.menu_settings:
                    if (RaltenorDiscounts.Options.cardFilterEnabled) {
                        DiscountsSelectCardsDashboardActivity.start(getContext());
                    }
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        if (isPhone()) {
            updateMenuItems(menu);
        }
    }


    /**
     * The list stays hidden until onLoadFinished finds rows. When the library is not initialised
     * the activity is finished, and restartLoaderForFilter then returns without loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discounts, container, false);
        query = BaseFragmentUtils.aq(view);
        loadingView = view.findViewById(R.id.fl_loadingDiscounts);
        listView = (ListView) view.findViewById(R.id.listView1);
        adapter = new DiscountsAdapter();
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);

        getActivity().supportInvalidateOptionsMenu();
        if (!RaltenorDiscounts.isInitialised) {
            finishFragmentActivity();
        }


        restartLoaderForFilter();
        return view;
    }

    /**
     * Both loaders end up with an empty adapter and the load-error text.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADER_COMPANY_POINTS:
            case LOADER_COMPANIES:
                listView.setVisibility(View.GONE);
                adapter.swapCursor(null);
                query.id(R.id.text_nothing_to_show).text(R.string.oshibra_zagruzki_skidok).visible();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }

    }


    /**
     * moveToFirst tests for rows; an empty cursor is not swapped in, so the adapter keeps its
     * previous cursor behind the hidden list.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (loader.getId()) {
            case LOADER_COMPANY_POINTS:
            case LOADER_COMPANIES:
                if (data.moveToFirst()) {
                    listView.setVisibility(View.VISIBLE);
                    adapter.swapCursor(data, loader.getId());
                    query.id(R.id.text_nothing_to_show).gone();
                } else {
                    listView.setVisibility(View.GONE);
                    query.id(R.id.text_nothing_to_show).text(R.string.skidki_ne_naydeny).visible();
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }

    }


    /**
     * The Bundle is ignored; each query is built from filterArgs.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_COMPANIES:
                return createCompaniesLoader();
            case LOADER_COMPANY_POINTS:
                return createCompanyPointsLoader();
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }


    /**
     * Replaces the whole filter and reloads at once; a different filter text can switch to the
     * other loader.
     */
    public void setFilterArgs(FilterArgs args) {
        this.filterArgs = args;
        restartLoaderForFilter();
    }

    /**
     * Also shows the overlay view along with the base animation.
     */
    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.startRefreshAnimation(animationType);
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.stopRefreshAnimation(animationType);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object info) {
        super.stopRefreshAnimationWithError(animationType, info);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Remote-operation callbacks are left empty; this fragment reacts only to its loaders.
     */
    @Override
    public void onRemoteError(int id, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int id, Bundle resultData) {

    }

    @Override
    public void onRemoteRunning(int id, Bundle resultData) {

    }


    /**
     * Cards are reread on every resume so that a change made on the card selection screen reloads
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RaltenorDiscounts.isInitialised)
            updateSelectedCards();
    }

    /**
     * Reads into selectedCards asynchronously; the callback decides whether the list must be
     * reloaded.
     */
    @Override
    public void updateSelectedCards() {
        selectedCards.readAsync(getActivity(), new SelectedCardsCallback(this));
    }

}

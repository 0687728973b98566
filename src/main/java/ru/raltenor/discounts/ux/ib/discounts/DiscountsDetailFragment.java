/*
 * Loads and shows one company's detail screen: its points, company info, card types and discounts,
 * each read from the content provider by a cursor loader. Params arrive as JSON in the fragment
 * arguments and are parsed in onCreate, before onCreateView queues the loaders on a QueueLoader,
 * because every loader's selection reads those params. Each finished cursor is mapped into item
 * fields, which outlive view recreation and let startLoading bind cached data instead of querying
 * again. Discounts fill a pager of child fragments, with tabs only when there are several. Click
 * listeners open point details, the list of all points, or the company site.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.io.resp.CompanyItem;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.io.resp.DiscountItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.ui.WrapContentHeightViewPager;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.QueueLoader;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.utils.Selections;

/**
 * Serves as the callbacks for four cursor loaders, told apart by the ids below; every callback
 * switches on the id and throws for any other value.
 */
public class DiscountsDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = DiscountsDetailFragment.class.getSimpleName();
    /**
     * Argument key for the Params JSON that newInstance writes and readParams reads.
     */
    public static final String EXTRA_PARAMS = "extra_params";
    /**
     * Prepended by SiteClickListener when a site URL has no scheme.
     */
    public static final String HTTP_PREFIX = "http://";

    public static final int LOADER_COMPANY_POINTS = 1;
    public static final int LOADER_COMPANY = 2;
    public static final int LOADER_DISCOUNTS = 3;
    public static final int LOADER_CARDS = 4;

    /**
     * Null when no arguments were given; companyId may be filled in later by onPointsLoaded when
     * the screen was opened by point only.
     */
    private Params params;

    /**
     * Built again on each onCreateView, so it always works with the current view's callbacks.
     */
    private QueueLoader<Cursor> loader;
    private TextView siteView;
    private LinearLayout discountShortInfoLayout;
    private TextView companyNameView;
    private TextView companyDescriptionView;
    private TextView nearestAddressView;
    private TextView nearestLengthView;
    private LinearLayout nearestPointLayout;
    private View nearestDelimiterView;
    private TextView selectedAddressView;
    private TextView selectedLengthView;
    private LinearLayout selectedPointLayout;
    private View selectedDelimiterView;
    private LinearLayout siteLayout;
    private WrapContentHeightViewPager discountsPager;
    private TabLayout discountsTabs;
    private View loadingView;
    private DiscountsPagerAdapter pagerAdapter;
    private TextView allPointsView;
    private DataSetObserver pageObserver;
    /**
     * Row whose cp_company_point_id equals params.companyPointId, or null when no row matches.
     */
    private CompanyPointItem selectedPoint;
    /**
     * Taken from the first row of the points cursor, in whatever order the provider returns, since
     * the loader passes no sort order.
     */
    private CompanyPointItem nearestPoint;
    private LinearLayout allPointsLayout;
    private View allPointsDelimiterView;
    private CompanyItem company;
    /**
     * Stays null until the card loader returns at least one row; the same list is handed to every
     * discount page.
     */
    private LinkedList<CardTypeItem> cards;
    /**
     * Row count of the last non-empty points cursor, shown in the all-points label.
     */
    private int allPointsCount;

    /**
     * Params are stored as Gson JSON; with null params the arguments stay empty, so readParams
     * leaves this fragment's params null.
     */
    public static DiscountsDetailFragment newInstance(final Params params) {
        DiscountsDetailFragment fragment = new DiscountsDetailFragment();
        Bundle args = new Bundle();
        Gson gson = ParserUtils.newGson();
        if (params != null) args.putString(EXTRA_PARAMS, gson.toJson(params));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * bindViews must run before setupPager and startLoading, since both use the view fields it
     * sets.
     */
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts_detail, container, false);
        loader = new QueueLoader<>(getLoaderManager());
        bindViews(view);
        discountShortInfoLayout.setVisibility(View.VISIBLE);
        setupPager();
        startLoading();
        return view;
    }

    /**
     * setupPager registers a new observer on each view creation while the adapter itself is
     * reused, so unregistering here keeps observers from old views from piling up on it.
     */
    @Override public void onDestroyView() {
        pagerAdapter.unregisterDataSetObserver(pageObserver);
        super.onDestroyView();
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
        hideSoftKeyboard(getActivity(), getView());
    }

    /**
     * Reading params here, before any view exists, makes them ready for the loaders queued from
     * onCreateView.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readParams();
    }

    /**
     * Every loader creation shows the loading overlay through the startRefreshAnimation override;
     * onLoadFinished hides it again.
     */
    @Override public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (id) {
            case LOADER_COMPANY_POINTS:
                return createCompanyPointLoader();
            case LOADER_COMPANY:
                return createCompanyLoader();
            case LOADER_DISCOUNTS:
                return createDiscountLoader();
            case LOADER_CARDS:
                return createCardTypeLoader();
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * The discounts loader is destroyed once delivered, so a later request for that id builds a
     * new loader instead of reusing this one.
     */
    @Override public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADER_COMPANY_POINTS:
                onPointsLoaded(data);
                break;
            case LOADER_COMPANY:
                onCompanyLoaded(data);
                break;
            case LOADER_DISCOUNTS:
                onDiscountsLoaded(data);
                getLoaderManager().destroyLoader(LOADER_DISCOUNTS);
                break;
            case LOADER_CARDS:
                onCardsLoaded(data);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * An empty cursor leaves cards null, so hasCards stays false and the next startLoading queues
     * the card loader again.
     */
    private void onCardsLoaded(final Cursor data) {
        if (!data.moveToFirst()) return;
        cards = ParserUtils.mapCursorToArrayList(data, CardTypeItem.class);
    }

    /**
     * Only the first row is mapped; an empty cursor leaves company null and the company views
     * hidden.
     */
    private void onCompanyLoaded(final Cursor data) {
        if (!data.moveToFirst()) return;
        company = ParserUtils.mapCursor(data, CompanyItem.class);
        bindCompanyInfo();
    }

    /**
     * An empty cursor clears both points and hides the whole point section; otherwise the first
     * row becomes nearestPoint and findSelectedPoint scans from that row for the selected one.
     */
    private void onPointsLoaded(final Cursor data) {
        if (!data.moveToFirst()) {
            nearestPoint = null;
            selectedPoint = null;
            allPointsCount = 0;
            hideContent();
            return;
        }
        // For example, a cursor of 5 rows sets allPointsCount to 5, which showPointsInfo writes
        // into the all-points label.
        allPointsCount = data.getCount();
        nearestPoint = ParserUtils.mapCursor(data, CompanyPointItem.class);
        selectedPoint = findSelectedPoint(data);
        // When the screen was opened by point only, the company id is taken from the selected
        // point so the company and discount loaders that run after this one filter by a real id
        // instead of the text "null". The points of all companies were loaded, so the count and
        // the nearest point wait for this company's points, loaded again.
        if (params.companyId == null && selectedPoint != null) {
            // For example, with companyId null and companyPointId 7, the first pass reads every
            // company's points and finds point 7 with companyId 3; the second pass filters by
            // company 3 and, with companyId now set, reaches showPointsInfo.
            params.companyId = selectedPoint.companyId;
            loader.addToQueue(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
            return;
        }
        showPointsInfo();
    }

    /**
     * The fields hold mapped items rather than cursors, so no case has a cursor reference to
     * clear; only the loading overlay is hidden.
     */
    @Override public void onLoaderReset(final Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADER_COMPANY_POINTS:
                break;
            case LOADER_COMPANY:
                break;
            case LOADER_DISCOUNTS:
                break;
            case LOADER_CARDS:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override public void onRemoteRunning(final int queryId, final Bundle state) {
    }

    @Override public void onRemoteFinished(final int queryId, final Bundle state) {
    }

    @Override public void onRemoteError(final int queryId, final Bundle state) {
    }

    /**
     * Adds the fragment's own loading overlay to the base animation.
     */
    @Override public void startRefreshAnimation(final RefreshAnimation.AnimationType type) {
        super.startRefreshAnimation(type);
        showLoading();
    }

    @Override public void stopRefreshAnimation(final RefreshAnimation.AnimationType type) {
        super.stopRefreshAnimation(type);
        hideLoading();
    }

    @Override public void stopRefreshAnimationWithError(final RefreshAnimation.AnimationType type, final Object errorMessage) {
        super.stopRefreshAnimationWithError(type, errorMessage);
        hideLoading();
    }

    public Params getParams() {
        return params;
    }

    /**
     * loadingView is null until bindViews runs.
     */
    private void showLoading() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * params.companyId must be set before this runs; String.valueOf gives the text "null" for a
     * null id, which then becomes the filter value.
     */
    private Loader<Cursor> createCompanyLoader() {
        Selections selection = new Selections();
        selection.equal("c_company_id", String.valueOf(params.companyId));
        return new CursorLoader(getActivity(), DiscountsProvider.Company.URI_CONTENT, null, selection.getSelection(), selection.getSelectionsArgs(), null);
    }

    // Walks the cursor to the point with params.companyPointId; fills nearestPoint from the first row if it is not set yet.
    private CompanyPointItem findSelectedPoint(final Cursor points) {
        // Field list built once and reused for every row the loop maps.
        List fields = ParserUtils.getFieldsFromClass(points, CompanyPointItem.class);
        int indexOfId = points.getColumnIndex("cp_company_point_id");
        // A do-while, because the caller has already moved to the first row; a plain while loop
        // would step past row 0 before checking it.
        do {
            if (nearestPoint == null) {
                nearestPoint = ParserUtils.mapCursorByFieldsList(points, CompanyPointItem.class, fields);
            }
            // Long.equals gets the autoboxed column value, so ids compare by value; companyPointId
            // 7 matches a row holding 7.
            if (params.companyPointId.equals(points.getLong(indexOfId))) {
                return ParserUtils.mapCursorByFieldsList(points, CompanyPointItem.class, fields);
            }
        } while (points.moveToNext());
        // With no match, bindPointInfo later hides the selected-point layout because the point is
        // null.
        return null;
    }

    /**
     * Without a company id no filter is added, so points of every company are returned.
     */
    private Loader<Cursor> createCompanyPointLoader() {
        Selections selections = new Selections();
        if (params.companyId != null) {
            selections.equal("cp_company_id", String.valueOf(params.companyId));
        }
        return new CursorLoader(getActivity(), DiscountsProvider.CompanyPoint.URI_CONTENT, null, selections.getSelection(), selections.getSelectionsArgs(), null);
    }

    /**
     * Always filters by company and adds the category filter only when one is given; companyId 3
     * with categoryId 5 joins "d_company_id" 3 and "d_category_id" 5 with and().
     */
    private Loader<Cursor> createDiscountLoader() {
        Selections selection = new Selections();
        selection.equal("d_company_id", String.valueOf(params.companyId));
        if (params.categoryId != null) {
            selection.and();
            selection.equal("d_category_id", String.valueOf(params.categoryId));
        }
        return new CursorLoader(getActivity(), DiscountsProvider.Discount.URI_CONTENT, null, selection.getSelection(), selection.getSelectionsArgs(), null);
    }

    /**
     * Reads every card type without filter or sort order.
     */
    private Loader<Cursor> createCardTypeLoader() {
        return new CursorLoader(getActivity(), DiscountsProvider.CardType.URI_CONTENT, null, null, null, null);
    }

    /**
     * Missing arguments or a missing key leave params unchanged, null on a fresh instance.
     */
    private void readParams() {
        if (getArguments() == null) return;
        if (getArguments().containsKey(EXTRA_PARAMS)) {
            Gson gson = ParserUtils.newGson();
            params = gson.fromJson(getArguments().getString(EXTRA_PARAMS), Params.class);
        }
    }

    private void bindViews(final View view) {
        loadingView = view.findViewById(R.id.fl_loadingDiscountDetails);
        companyNameView = (TextView) view.findViewById(R.id.tv_companyName);
        companyDescriptionView = (TextView) view.findViewById(R.id.tv_companyDescription);
        siteView = (TextView) view.findViewById(R.id.tv_site);
        siteLayout = (LinearLayout) view.findViewById(R.id.ll_site);
        nearestAddressView = (TextView) view.findViewById(R.id.tv_nearestAddress);
        nearestLengthView = (TextView) view.findViewById(R.id.tv_nearestLength);
        nearestPointLayout = (LinearLayout) view.findViewById(R.id.ll_nearestPoint);
        nearestDelimiterView = view.findViewById(R.id.v_delimiterNearestPoint);
        selectedAddressView = (TextView) view.findViewById(R.id.tv_selectedAddress);
        selectedLengthView = (TextView) view.findViewById(R.id.tv_selectedLength);
        selectedPointLayout = (LinearLayout) view.findViewById(R.id.ll_selectedPoint);
        selectedDelimiterView = view.findViewById(R.id.v_delimiterSelectedPoint);
        allPointsView = (TextView) view.findViewById(R.id.tv_all_points);
        allPointsLayout = (LinearLayout) view.findViewById(R.id.ll_allPoints);
        allPointsDelimiterView = view.findViewById(R.id.v_delimiterAllPoints);
        discountShortInfoLayout = (LinearLayout) view.findViewById(R.id.ll_discountShortInfo);
        discountsPager = (WrapContentHeightViewPager) view.findViewById(R.id.vp_discounts);
        discountsTabs = (TabLayout) view.findViewById(R.id.tabs_discounts);
    }

    /**
     * Points are reused only when both selected and nearest are set, and company and cards
     * whenever set; discounts are always queued, because setupPager has just cleared the adapter's
     * list.
     */
    private void startLoading() {
        if (hasPoints()) {
            showPointsInfo();
        } else {
            loader.addToQueue(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
        }
        if (hasCompany()) {
            bindCompanyInfo();
        } else {
            hideCompanyViews();
            loader.addToQueue(LOADER_COMPANY, Bundle.EMPTY, this);
        }
        if (!hasCards()) {
            loader.addToQueue(LOADER_CARDS, Bundle.EMPTY, this);
        }
        loader.addToQueue(LOADER_DISCOUNTS, Bundle.EMPTY, this);
    }

    private void hideCompanyViews() {
        siteLayout.setVisibility(View.GONE);
        companyNameView.setVisibility(View.GONE);
        companyDescriptionView.setVisibility(View.GONE);
    }

    private void hideContent() {
        nearestPointLayout.setVisibility(View.GONE);
        selectedPointLayout.setVisibility(View.GONE);
        nearestDelimiterView.setVisibility(View.GONE);
        selectedDelimiterView.setVisibility(View.GONE);
        allPointsLayout.setVisibility(View.GONE);
        allPointsDelimiterView.setVisibility(View.GONE);
    }

    /**
     * Each link is checked so getSiteUrl can read element 0 without a null or index failure.
     */
    private boolean hasSite() {
        return company != null
                && company.contacts != null
                && company.contacts.sites != null
                && company.contacts.sites.length > 0;
    }

    private boolean hasCompany() {
        return company != null;
    }

    private boolean hasCards() {
        return cards != null;
    }

    /**
     * Both points must be present, so a load where no row matched companyPointId queries the
     * points again on the next view creation.
     */
    private boolean hasPoints() {
        return selectedPoint != null && nearestPoint != null;
    }

    private String getSiteUrl() {
        return company.contacts.sites[0];
    }

    /**
     * Both layouts are first made visible and bindPointInfo hides any with a null point. With
     * showAllPoints the nearest point is shown and the selected one only when it differs; without
     * it the nearest layout is hidden and the selected one stays as bound. The click listener is
     * set again on each call.
     */
    private void showPointsInfo() {
        nearestPointLayout.setVisibility(View.VISIBLE);
        selectedPointLayout.setVisibility(View.VISIBLE);
        bindPointInfo(nearestPoint, nearestAddressView, nearestLengthView, nearestPointLayout);
        bindPointInfo(selectedPoint, selectedAddressView, selectedLengthView, selectedPointLayout);
        if (showAllPoints()) {
            nearestPointLayout.setVisibility(View.VISIBLE);
            nearestDelimiterView.setVisibility(View.VISIBLE);
            updateSelectedPointVisibility();
        } else {
            nearestPointLayout.setVisibility(View.GONE);
            nearestDelimiterView.setVisibility(View.GONE);
        }
        // For example, a count of 4 is formatted as the text "4" into the string resource.
        String allPoints = getString(R.string.adresa_vseh_tochek_x, String.valueOf(allPointsCount));
        allPointsView.setText(allPoints);
        allPointsLayout.setVisibility(View.VISIBLE);
        allPointsLayout.setOnClickListener(new AllPointsClickListener());
    }

    private boolean showAllPoints() {
        return params.showAllPoints;
    }

    /**
     * nearestPoint is non-null here, because this runs only after a non-empty points cursor or a
     * cached pair. Nearest id 7 and selected id 7 hide the selected row so the same point is not
     * shown twice.
     */
    private void updateSelectedPointVisibility() {
        if (selectedPoint == null || nearestPoint.id.equals(selectedPoint.id)) {
            selectedPointLayout.setVisibility(View.GONE);
            selectedDelimiterView.setVisibility(View.GONE);
        } else {
            selectedPointLayout.setVisibility(View.VISIBLE);
            selectedDelimiterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distance is measured from the location LocationUtils returns for the activity and formatted
     * by it; the click listener captures this point for the details screen.
     */
    private void bindPointInfo(final CompanyPointItem point, final TextView addressView,
                               final TextView lengthView, final LinearLayout layout) {
        if (point == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        addressView.setText(point.address);
        Location location = LocationUtils.getLocation(getActivity());
        lengthView.setText(LocationUtils.formatLength(getActivity(), point.getLength(location)));
        layout.setOnClickListener(new PointClickListener(point));
    }

    /**
     * A null name hides the name view, while TextUtils.isEmpty hides the description for both null
     * and empty text.
     */
    private void bindCompanyInfo() {
        if (company.name != null) {
            companyNameView.setText(company.name);
            companyNameView.setVisibility(View.VISIBLE);
        } else {
            companyNameView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(company.description)) {
            companyDescriptionView.setVisibility(View.GONE);
        } else {
            companyDescriptionView.setText(company.description);
            companyDescriptionView.setVisibility(View.VISIBLE);
        }
        bindSite();
    }

    /**
     * Only the first site is shown; its text is what SiteClickListener later opens.
     */
    private void bindSite() {
        if (!hasSite()) {
            siteLayout.setVisibility(View.GONE);
            return;
        }
        siteView.setText(getSiteUrl());
        siteLayout.setVisibility(View.VISIBLE);
        siteLayout.setOnClickListener(new SiteClickListener());
    }

    /**
     * A reused adapter gets setDiscounts(null), which also resets its fragment cache, so getCount
     * is 0 until discounts load. The observer is registered after this first notify, so only later
     * changes reach it.
     */
    private void setupPager() {
        discountsPager.removeAllViews();
        if (pagerAdapter != null) {
            pagerAdapter.setDiscounts(null);
        } else {
            pagerAdapter = new DiscountsPagerAdapter();
        }
        // Keeps up to 10 pages on each side of the current one alive.
        discountsPager.setOffscreenPageLimit(10);
        discountsPager.setAdapter(pagerAdapter);
        relayoutPager();
        pagerAdapter.notifyDataSetChanged();
        pageObserver = new PageCountObserver();
        pagerAdapter.registerDataSetObserver(pageObserver);
    }

    /**
     * A null or empty cursor returns with the short-info layout still visible from onCreateView; a
     * mapped list that comes out empty hides it. One discount hides the tabs and returns before
     * they are linked; with 2 or more, tabs are linked to the pager and a page listener is added.
     */
    private void onDiscountsLoaded(final Cursor data) {
        if (data == null) return;
        if (!data.moveToFirst()) return;
        List<DiscountItem> discounts = ParserUtils.mapCursorToArrayList(data, DiscountItem.class);
        if (discounts == null || discounts.size() == 0) {
            discountShortInfoLayout.setVisibility(View.GONE);
            return;
        }
        pagerAdapter.setDiscounts(discounts);
        pagerAdapter.notifyDataSetChanged();
        discountShortInfoLayout.setVisibility(View.VISIBLE);
        relayoutPager();
        if (discounts.size() > 1) {
            discountsTabs.setVisibility(View.VISIBLE);
        } else {
            discountsTabs.setVisibility(View.GONE);
            return;
        }
        discountsTabs.setupWithViewPager(discountsPager);
        discountsPager.addOnPageChangeListener(new PageChangeListener(pagerAdapter));
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * requestLayout plus invalidate make the pager measure and draw again for its new pages.
     */
    private void relayoutPager() {
        if (discountsPager == null) return;
        discountsPager.requestLayout();
        discountsPager.invalidate();
    }

    /**
     * Serialized with Gson into the arguments. companyName is the page fallback when no company
     * row was loaded, and showAllPoints picks which point rows showPointsInfo shows.
     */
    public static class Params {
        public Long companyId;
        public Long categoryId;
        public String companyName;
        public boolean showAllPoints;
        public Long companyPointId;
    }

    /**
     * One DiscountsShortInfoFragment per discount, built in the child fragment manager;
     * fragmentCache maps each position to the last fragment made for it and is read by
     * PageChangeListener.
     */
    private class DiscountsPagerAdapter extends FragmentPagerAdapter {
        private List<DiscountItem> discounts;
        private HashMap<Integer, DiscountsShortInfoFragment> fragmentCache = new HashMap<>();

        private DiscountsPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override public Fragment getItem(final int position) {
            // getCount is 0 while the list is null, so this blank page only covers a call made
            // before discounts are set.
            if (discounts == null) return new Fragment();
            DiscountItem discount = discounts.get(position);
            DiscountsShortInfoFragment shortInfoFragment = createFragment(discount);
            cacheFragment(position, shortInfoFragment);
            return shortInfoFragment;
        }

        /**
         * A null list returns POSITION_NONE so the pager drops every page. An empty cache returns
         * 0. An object missing from the cache returns the cache size: with positions 0 and 1
         * cached, a stale page gets 2. Cached objects fall back to the superclass answer.
         */
        @Override public int getItemPosition(final Object object) {
            Integer position = null;
            if (discounts == null) {
                position = POSITION_NONE;
            } else {
                if (fragmentCache == null || fragmentCache.size() == 0) {
                    position = 0;
                } else if (!fragmentCache.containsValue(object)) {
                    position = fragmentCache.size();
                }
            }
            return position == null ? super.getItemPosition(object) : position;
        }

        /**
         * Position 0 gives the discount string followed by 1, so titles count from 1.
         */
        @Override @Nullable public CharSequence getPageTitle(int position) {
            return String.format("%s %s", getString(R.string.discount_discount), position + 1);
        }

        @Override public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override public int getCount() {
            if (discounts == null) return 0;
            return discounts.size();
        }

        /**
         * FragmentPagerAdapter on its own only detaches a page; this extra transaction also
         * removes it from the child fragment manager.
         */
        @Override public void destroyItem(final ViewGroup container, final int position, final Object object) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commit();
            super.destroyItem(container, position, object);
        }

        /**
         * The company name comes from the loaded company when there is one, else from Params.
         * cards is null if card types have not loaded yet or the table was empty.
         */
        private DiscountsShortInfoFragment createFragment(final DiscountItem discount) {
            DiscountsShortInfoFragment.Params params = new DiscountsShortInfoFragment.Params();
            params.discountCards = buildCardTypes(discount);
            params.validity = discount.validity;
            params.instructions = discount.instructions;
            params.conditions = discount.conditions;
            if (hasCompany()) {
                params.companyName = company.name;
            } else if (DiscountsDetailFragment.this.params.companyName != null) {
                params.companyName = DiscountsDetailFragment.this.params.companyName;
            }
            params.cards = cards;
            params.caption = discount.caption;
            params.announcement = discount.announcement;
            params.discount = discount.discount;

            return DiscountsShortInfoFragment.newInstance(params);
        }

        /**
         * Returns null when the discount has no card types; otherwise a list holding the same
         * items as the array, in the same order.
         */
        private ArrayList<DiscountCardTypeItem> buildCardTypes(final DiscountItem discount) {
            if (discount.cardTypes == null) return null;
            ArrayList<DiscountCardTypeItem> items = new ArrayList<>();
            DiscountCardTypeItem[] cardTypes = discount.cardTypes;
            for (int i = 0; i < cardTypes.length; i++) {
                DiscountCardTypeItem cardType = cardTypes[i];
                items.add(cardType);
            }
            return items;
        }

        /**
         * The parameter shadows the field, hence the this prefix. Only the first cached fragment
         * triggers an invalidate of the fragment's view; any later ones return early.
         */
        private void cacheFragment(int position, DiscountsShortInfoFragment fragmentCache) {
            this.fragmentCache.put(position, fragmentCache);
            if (this.fragmentCache.size() > 1) return;
            if (getView() != null) getView().invalidate();
        }

        /**
         * A new cache keeps fragments made for the old list from being looked up by position in
         * the new one.
         */
        private void setDiscounts(final List<DiscountItem> discounts) {
            this.discounts = discounts;
            this.fragmentCache = new HashMap<>();
        }
    }

    /**
     * Only onPageSelected acts: when the chosen page has a cached fragment, the pager is laid out
     * again so its size follows that page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private DiscountsPagerAdapter pagerAdapter;

        public PageChangeListener(final DiscountsPagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override public void onPageSelected(final int position) {
            DiscountsShortInfoFragment fragment = pagerAdapter.fragmentCache.get(position);
            if (fragment == null) return;
            relayoutPager();
            if (getView() == null) return;
            getView().invalidate();
        }

        @Override public void onPageScrollStateChanged(final int state) {
        }
    }

    /**
     * Shows the bottom delimiter and page indicator only with more than one page; a count of 1 or
     * 0 hides both. It returns early once the view or adapter is gone.
     */
    private class PageCountObserver extends DataSetObserver {
        @Override public void onChanged() {
            super.onChanged();
            if (getView() == null || pagerAdapter == null) return;
            if (pagerAdapter.getCount() > 1) {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.GONE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.GONE);
            }
        }

        @Override public void onInvalidated() {
            super.onInvalidated();
        }
    }

    /**
     * On a tablet this fragment is replaced by the point details, titled with the address;
     * otherwise an activity is started, chosen by the host activity's type.
     */
    private class PointClickListener implements View.OnClickListener {
        private final CompanyPointItem point;

        public PointClickListener(final CompanyPointItem point) {
            this.point = point;
        }

        @Override public void onClick(final View v) {
            if (isTablet()) {
                Fragment detailsPointFragment = DetailsPointFragment.newInstance(point);
                replaceHimself(detailsPointFragment, point.address);
            } else {
                if (getActivity() instanceof BaseFragmentActivity) {
                    DetailsPointMenuActivity.start(getActivity(), point);
                } else {
                    DetailsPointDashboardActivity.start(getActivity(), point);
                }
            }
        }
    }

    /**
     * On a tablet the list needs the loaded company and uses company.id, so a click does nothing
     * before the company loads; on a phone params.companyId is passed as it stands.
     */
    private class AllPointsClickListener implements View.OnClickListener {
        @Override public void onClick(final View view) {
            if (isTablet()) {
                openAllPointsFragment();
            } else {
                startAllPointsActivity();
            }
        }

        private void startAllPointsActivity() {
            if (getActivity() instanceof BaseFragmentActivity) {
                AllPointsMenuActivity.start(getActivity(), params.companyId);
            } else {
                AllPointsDashboardActivity.start(getActivity(), params.companyId);
            }
        }

        private void openAllPointsFragment() {
            if (company == null) return;
            Fragment allPoints = AllPointsFragment.newInstance(company.id);
            replaceHimself(allPoints, R.string.tochki_kompanii);
        }
    }

    private class SiteClickListener implements View.OnClickListener {
        @Override public void onClick(final View view) {
            Intent intent = new Intent();
            if (siteView.getText() == null) return;
            String url = siteView.getText().toString();
            if (!url.startsWith(HTTP_PREFIX) && !url.startsWith("https://")) {
                url = HTTP_PREFIX + url;
            }
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            getActivity().startActivity(Intent.createChooser(intent, url));
        }
    }
}

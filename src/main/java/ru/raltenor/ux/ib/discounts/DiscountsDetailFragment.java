/*
 * Shows one company's discounts: its name, description and site, the nearest and the selected
 * sales point with distances, and a swipeable pager with one page per discount. Params arrive as
 * Gson JSON in the fragment arguments. onCreateView binds the views, sets up the pager and queues
 * cursor loaders for company points, company, card types and discounts through QueueLoader. Each
 * result is mapped to items, kept in fields and used to toggle views; the pager adapter reads the
 * company and card-type fields only when it builds a page, so pages built before those loads
 * finish don't see them. Clicks open the site, a point's details or the list of all points,
 * replacing this fragment on tablets and starting an activity otherwise.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.CardTypeItem;
import ru.raltenor.io.resp.CompanyItem;
import ru.raltenor.io.resp.CompanyPointItem;
import ru.raltenor.io.resp.DiscountCardTypeItem;
import ru.raltenor.io.resp.DiscountItem;
import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.discounts.ui.WrapContentHeightViewPager;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.QueueLoader;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.Selections;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Acts as its own loader callback, so every loader queued in loadData or applyCompanyPoints
 * reports back here, dispatched by the loader ids below.
 */
public class DiscountsDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = DiscountsDetailFragment.class.getSimpleName();

    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset all switch on them and throw
     * UnsupportedOperationException for any other id.
     */
    private static final int LOADER_COMPANY_POINTS = 1;
    private static final int LOADER_COMPANY = 2;
    private static final int LOADER_DISCOUNTS = 3;
    private static final int LOADER_CARDS = 4;

    /**
     * Argument key for the JSON form of Params; DiscountsDetailMenuActivity declares its own
     * constant with the same text for its intent extra.
     */
    private static final String EXTRA_PARAMS = "extra_params";
    private static final String HTTP_PREFIX = "http://";

    private QueueLoader<Cursor> loader;
    private Params params;
    private View loadingView;
    private TextView companyNameText;
    private TextView companyDescriptionText;
    private TextView siteText;
    private LinearLayout siteLayout;

    private TextView nearestAddressText;
    private TextView nearestLengthText;
    private LinearLayout nearestPointLayout;
    private View nearestDelimiter;

    private TextView selectedAddressText;
    private TextView selectedLengthText;
    private LinearLayout selectedPointLayout;
    private View selectedDelimiter;

    private TextView allPointsText;
    private LinearLayout allPointsLayout;
    private View allPointsDelimiter;

    private LinearLayout shortInfoLayout;
    private WrapContentHeightViewPager viewPager;
    private LinePageIndicator pageIndicator;
    /**
     * Both points come from the company-points cursor; hasSelectedPoint needs both to be non-null
     * before loadData skips reloading the points.
     */
    private CompanyPointItem selectedPoint;
    private CompanyPointItem nearestPoint;
    private CompanyItem company;
    private LinkedList<CardTypeItem> cardTypes;
    private DiscountsPagerAdapter pagerAdapter;
    private DataSetObserver adapterObserver;
    /**
     * Row count of the last non-empty company-points cursor, shown in the all-points label; reset
     * to 0 when the cursor is empty.
     */
    private int pointsCount;

    /**
     * A null params leaves EXTRA_PARAMS out of the bundle, so loadParams then leaves the params
     * field null.
     */
    public static DiscountsDetailFragment newInstance(Params params) {
        DiscountsDetailFragment fragment = new DiscountsDetailFragment();

        // Arguments
        Bundle args = new Bundle();
        Gson gson = ParserUtils.newGson();
        if (params != null) {
            String s = gson.toJson(params);
            args.putString(EXTRA_PARAMS, s);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadParams();
    }

    /**
     * Runs in onCreate, before onCreateView queues loaders that read params. Each run parses a
     * fresh object from the arguments, so a companyId written back later by applyCompanyPoints
     * lives only in this instance and is not in the arguments.
     */
    private void loadParams() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            Gson gson = ParserUtils.newGson();
            String s = getArguments().getString(EXTRA_PARAMS);
            params = gson.fromJson(s, Params.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
        hideSoftKeyboard(getActivity(), getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discounts_detail, container, false);

        // A new QueueLoader over this fragment's LoaderManager is made on every view creation;
        // loadData queues its requests on it.
        loader = new QueueLoader<Cursor>(this.getLoaderManager());

        bindViews(root);

        // Shown from the start; applyDiscounts hides it only when a non-empty cursor maps to no
        // items.
        shortInfoLayout.setVisibility(View.VISIBLE);

        setupViewPager();

        loadData();

        return root;
    }


    /**
     * Points are queued unless both the selected and nearest points are already held, the company
     * unless already held (its views hidden meanwhile), card types unless held, and discounts
     * always. Fields outlive a recreated view while this instance lives, so a recreated view can
     * skip the loads whose results are already held.
     */
    private void loadData() {

        if (hasSelectedPoint())
            showPointsViews();
        else
            loader.addToQueue(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);

        if (hasCompany()) {
            showCompanyInfo();
        } else {
            hideCompanyInfo();
            loader.addToQueue(LOADER_COMPANY, Bundle.EMPTY, this);
        }

        if (!hasCardTypes()) {
            loader.addToQueue(LOADER_CARDS, Bundle.EMPTY, this);
        }

        // Discounts are queued on every call because setupViewPager has just cleared the adapter
        // and onLoadFinished destroys this loader after each result.
        loader.addToQueue(LOADER_DISCOUNTS, Bundle.EMPTY, this);
    }

    private boolean hasCardTypes() {
        return cardTypes != null;
    }

    private boolean hasCompany() {
        return company != null;
    }

    private boolean hasSelectedPoint() {
        return selectedPoint != null && nearestPoint != null;
    }

    /**
     * The adapter outlives the view: on recreation it is kept but its discounts are cleared, then
     * it is attached to the new pager. An offscreen limit of 10 keeps up to ten pages on each side
     * of the current one alive.
     */
    private void setupViewPager() {

        viewPager.removeAllViews();

        if (pagerAdapter != null) {
            pagerAdapter.setDiscounts(null);
        } else {
            pagerAdapter = new DiscountsPagerAdapter();
        }


        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);
        refreshViewPager();

        // This notification fires before the observer below is registered, so it does not reach
        // AdapterChangeObserver.
        pagerAdapter.notifyDataSetChanged();

        // A new observer per view; onDestroyView unregisters it, so the long-lived adapter stops
        // notifying an observer of a destroyed view.
        adapterObserver = new AdapterChangeObserver();
        pagerAdapter.registerDataSetObserver(adapterObserver);
    }

    private void bindViews(View root) {

        loadingView = root.findViewById(R.id.fl_loadingDiscountDetails);

        companyNameText = (TextView) root.findViewById(R.id.tv_companyName);
        companyDescriptionText = (TextView) root.findViewById(R.id.tv_companyDescription);

        siteText = (TextView) root.findViewById(R.id.tv_site);
        siteLayout = (LinearLayout) root.findViewById(R.id.ll_site);

        nearestAddressText = (TextView) root.findViewById(R.id.tv_nearestAddress);
        nearestLengthText = (TextView) root.findViewById(R.id.tv_nearestLength);
        nearestPointLayout = (LinearLayout) root.findViewById(R.id.ll_nearestPoint);
        nearestDelimiter = root.findViewById(R.id.v_delimiterNearestPoint);

        selectedAddressText = (TextView) root.findViewById(R.id.tv_selectedAddress);
        selectedLengthText = (TextView) root.findViewById(R.id.tv_selectedLength);
        selectedPointLayout = (LinearLayout) root.findViewById(R.id.ll_selectedPoint);
        selectedDelimiter = root.findViewById(R.id.v_delimiterSelectedPoint);

        allPointsText = (TextView) root.findViewById(R.id.tv_all_points);
        allPointsLayout = (LinearLayout) root.findViewById(R.id.ll_allPoints);
        allPointsDelimiter = root.findViewById(R.id.v_delimiterAllPoints);

        shortInfoLayout = (LinearLayout) root.findViewById(R.id.ll_discountShortInfo);

        viewPager = (WrapContentHeightViewPager) root.findViewById(R.id.vp_discounts);
        pageIndicator = (LinePageIndicator) root.findViewById(R.id.lpi_discounts);
    }

    @Override
    public void onDestroyView() {

        pagerAdapter.unregisterDataSetObserver(adapterObserver);

        super.onDestroyView();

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
     * Every loader creation shows the loading overlay, and every finish or reset hides it, so with
     * several loaders queued the first one to finish hides the overlay.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        Loader<Cursor> loader;

        switch (id) {
            case LOADER_COMPANY_POINTS:
                loader = createCompanyPointsLoader();
                break;
            case LOADER_COMPANY:
                loader = createCompanyLoader();
                break;
            case LOADER_DISCOUNTS:
                loader = createDiscountsLoader();
                break;
            case LOADER_CARDS:
                loader = createCardTypesLoader();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }

        return loader;
    }

    /**
     * All card types, with no selection or sort order.
     */
    private Loader<Cursor> createCardTypesLoader() {
        Uri baseUri = DiscountsProvider.CardType.URI_CONTENT;

        return new CursorLoader(getActivity(), baseUri, null, null, null, null);
    }

    /**
     * Filters on d_company_id, and adds d_category_id with AND only when a category was given; for
     * example companyId 7 and categoryId 3 give the arguments "7" and "3". companyId is not
     * null-checked here, so it must be set by the caller or by applyCompanyPoints before this
     * loader is created.
     */
    private Loader<Cursor> createDiscountsLoader() {
        Selections selections = new Selections();

        selections.equal("d_company_id", String.valueOf(params.companyId));

        if (params.categoryId != null) {
            selections.and();
            selections.equal("d_category_id", String.valueOf(params.categoryId));
        }

        Uri baseUri = DiscountsProvider.Discount.URI_CONTENT;

        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();

        return new CursorLoader(getActivity(), baseUri, null, selection, selectionArgs, null);
    }

    /**
     * Selects the company row by c_company_id; applyCompany maps only the first row of the result.
     */
    private Loader<Cursor> createCompanyLoader() {
        Selections selections = new Selections();
        selections.equal("c_company_id", String.valueOf(params.companyId));

        Uri baseUri = DiscountsProvider.Company.URI_CONTENT;

        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();

        return new CursorLoader(getActivity(), baseUri, null, selection, selectionArgs, null);
    }

    /**
     * With no companyId no condition is added and the points of every company load;
     * applyCompanyPoints then copies the company id from the selected point and queues this loader
     * again.
     */
    private Loader<Cursor> createCompanyPointsLoader() {
        Selections selections = new Selections();

        if (params.companyId != null)
            selections.equal("cp_company_id", String.valueOf(params.companyId));

        Uri baseUri = DiscountsProvider.CompanyPoint.URI_CONTENT;

        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();

        return new CursorLoader(getActivity(), baseUri, null, selection, selectionArgs, null);

    }

    /**
     * Only the discounts loader is destroyed after delivering, so later content changes reach the
     * other three loaders again but not discounts, which loadData queues anew for each created
     * view.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (cursorLoader.getId()) {
            case LOADER_COMPANY_POINTS:
                applyCompanyPoints(cursor);
                break;
            case LOADER_COMPANY:
                applyCompany(cursor);
                break;
            case LOADER_DISCOUNTS:
                applyDiscounts(cursor);
                getLoaderManager().destroyLoader(LOADER_DISCOUNTS);
                break;
            case LOADER_CARDS:
                applyCardTypes(cursor);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    /**
     * A null or empty cursor returns with no view change, so shortInfoLayout stays as onCreateView
     * left it (visible); it is hidden only when a non-empty cursor maps to no items.
     */
    private void applyDiscounts(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst())
            return;

        List<DiscountItem> discounts = ParserUtils.mapCursorToArrayList(cursor, DiscountItem.class);

        if (discounts == null || discounts.size() == 0) {
            shortInfoLayout.setVisibility(View.GONE);
            return;
        }

        pagerAdapter.setDiscounts(discounts);
        pagerAdapter.notifyDataSetChanged();
        shortInfoLayout.setVisibility(View.VISIBLE);

        refreshViewPager();

        // The indicator is bound only for two or more pages: with 3 discounts it shows and follows
        // the pager, with 1 it is hidden.
        if (discounts.size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setViewPager(viewPager);
            ViewPager.OnPageChangeListener pagerListener = new PagerPageChangeListener(pagerAdapter);
            pageIndicator.setOnPageChangeListener(pagerListener);
            pageIndicator.notifyDataSetChanged();
        }
    }

    /**
     * An empty cursor leaves cardTypes unchanged, so loadData keeps queueing this loader while it
     * stays null.
     */
    private void applyCardTypes(Cursor cursor) {

        if (cursor.moveToFirst()) {
            cardTypes = ParserUtils.mapCursorToArrayList(cursor, CardTypeItem.class);
        }
    }

    /**
     * Only the first row is mapped; an empty cursor leaves company null and its views hidden.
     */
    private void applyCompany(Cursor cursor) {

        if (cursor.moveToFirst()) {
            company = ParserUtils.mapCursor(cursor, CompanyItem.class);
            showCompanyInfo();
        }
    }

    /**
     * An empty cursor clears both points and the count and hides every point view. Otherwise the
     * first row becomes the nearest point (the loader sets no sort order, so it is the first row
     * the provider returns) and findSelectedPoint scans from that same row, so the first row can
     * also be the selected point.
     */
    private void applyCompanyPoints(Cursor cursor) {

        if (!cursor.moveToFirst()) {
            nearestPoint = null;
            selectedPoint = null;
            pointsCount = 0;
            hidePointsViews();
            return;
        }

        pointsCount = cursor.getCount();
        nearestPoint = ParserUtils.mapCursor(cursor, CompanyPointItem.class);
        selectedPoint = findSelectedPoint(cursor);

        // Backfills the company id from the selected point, so the loaders queued after this one
        // can filter by company. The points of all companies were loaded, so the count and the
        // nearest point wait for this company's points, loaded again.
        if (params.companyId == null) {
            if (selectedPoint != null) {
                params.companyId = selectedPoint.companyId;
                loader.addToQueue(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
                return;
            }
        }

        // A companyPointId that matches no row hides all point views, even though nearestPoint was
        // set.
        if (selectedPoint == null) {
            hidePointsViews();
            return;
        }

        showPointsViews();
    }

    /**
     * Scans forward from the current row, comparing cp_company_point_id with params.companyPointId
     * through Long.equals on the boxed value, so params.companyPointId must be non-null. The field
     * list is resolved once and reused for each row. Returns a newly mapped item for the first
     * match, or null once moveToNext runs past the last row. The nearestPoint fallback runs only
     * if nearestPoint is still null at that moment.
     */
    private CompanyPointItem findSelectedPoint(Cursor cursor) {

        CompanyPointItem point;

        List<ParserUtils.FieldsFromClass> fieldsCompanyPointItem = ParserUtils.getFieldsFromClass(cursor, CompanyPointItem.class);

        int companyPointIdIndex = cursor.getColumnIndex("cp_company_point_id");

        do {

            if (nearestPoint == null) {
                nearestPoint = ParserUtils.mapCursorByFieldsList(
                        cursor, CompanyPointItem.class, fieldsCompanyPointItem);
            }

            if (params.companyPointId.equals(cursor.getLong(companyPointIdIndex))) {
                point = ParserUtils.mapCursorByFieldsList(cursor, CompanyPointItem.class, fieldsCompanyPointItem);
                return point;
            }

        } while (cursor.moveToNext());

        return null;
    }

    private void hideCompanyInfo() {
        siteLayout.setVisibility(View.GONE);
        companyNameText.setVisibility(View.GONE);
        companyDescriptionText.setVisibility(View.GONE);
    }

    /**
     * Requires company to be non-null. The name is hidden only when null, the description when
     * null or empty.
     */
    private void showCompanyInfo() {

        if (company.name != null) {
            companyNameText.setText(company.name);
            companyNameText.setVisibility(View.VISIBLE);
        } else
            companyNameText.setVisibility(View.GONE);

        if (TextUtils.isEmpty(company.description)) {
            companyDescriptionText.setVisibility(View.GONE);
        } else {
            companyDescriptionText.setText(company.description);
            companyDescriptionText.setVisibility(View.VISIBLE);
        }

        showSiteLink();
    }

    /**
     * Sets a fresh click listener each time the link is shown; the listener reads the URL back
     * from siteText rather than from company.
     */
    private void showSiteLink() {

        if (!hasSite()) {
            siteLayout.setVisibility(View.GONE);
        } else {
            siteText.setText(getSiteUrl());

            siteLayout.setVisibility(View.VISIBLE);
            siteLayout.setOnClickListener(new SiteClickListener());
        }
    }

    /**
     * Returns only the first site; callers check hasSite first, because sites may be null or
     * empty.
     */
    private String getSiteUrl() {
        return company.contacts.sites[0];
    }

    private boolean hasSite() {
        return company != null
                && company.contacts != null
                && company.contacts.sites != null
                && company.contacts.sites.length > 0;
    }

    private void hidePointsViews() {
        nearestPointLayout.setVisibility(View.GONE);
        selectedPointLayout.setVisibility(View.GONE);

        nearestDelimiter.setVisibility(View.GONE);
        selectedDelimiter.setVisibility(View.GONE);

        allPointsLayout.setVisibility(View.GONE);
        allPointsDelimiter.setVisibility(View.GONE);
    }

    /**
     * Requires both points to be non-null. With showAllPoints the nearest row and its delimiter
     * show and the selected row hides when its id equals the nearest one; without it the nearest
     * row hides and the selected row stays as set above. The label formats pointsCount into the
     * resource string, for example 5 becomes "5".
     */
    private void showPointsViews() {

        nearestPointLayout.setVisibility(View.VISIBLE);
        selectedPointLayout.setVisibility(View.VISIBLE);

        bindPoint(nearestPoint,
                nearestAddressText,
                nearestLengthText,
                nearestPointLayout);

        bindPoint(selectedPoint,
                selectedAddressText,
                selectedLengthText,
                selectedPointLayout);

        if (isShowAllPoints()) {
            nearestPointLayout.setVisibility(View.VISIBLE);
            nearestDelimiter.setVisibility(View.VISIBLE);

            updateSelectedPointVisibility();
        } else {
            nearestPointLayout.setVisibility(View.GONE);
            nearestDelimiter.setVisibility(View.GONE);
        }

        String text = this.getString(R.string.adresa_vseh_tochek_x,
                String.valueOf(pointsCount));

        allPointsText.setText(text);
        allPointsLayout.setVisibility(View.VISIBLE);
        allPointsLayout.setOnClickListener(new AllPointsClickListener());
    }

    private void updateSelectedPointVisibility() {

        // Compares ids with equals, so nearestPoint.id must be non-null; the same point found
        // twice, as nearest and as selected, is shown once.
        if (nearestPoint.id.equals(selectedPoint.id)) {
            selectedPointLayout.setVisibility(View.GONE);
            selectedDelimiter.setVisibility(View.GONE);
        } else {
            selectedPointLayout.setVisibility(View.VISIBLE);
            selectedDelimiter.setVisibility(View.VISIBLE);
        }
    }

    private boolean isShowAllPoints() {
        return params.showAllPoints;
    }

    /**
     * Asks LocationUtils for the device location on each call, so the distance reflects the
     * location at bind time; a new click listener is created for the bound point.
     */
    private void bindPoint(CompanyPointItem companyPoint, TextView tvAddress, TextView tvLength, LinearLayout llPoint) {
        tvAddress.setText(companyPoint.address);

        Location location = LocationUtils.getLocation(getActivity());

        String text = LocationUtils.formatLength(getActivity(),
                companyPoint.getLength(location));
        tvLength.setText(text);

        llPoint.setOnClickListener(new PointClickListener(companyPoint));
    }

    /**
     * No cursor is kept in a field, since results are mapped into items at once, so a reset only
     * hides the overlay.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (cursorLoader.getId()) {
            case LOADER_COMPANY_POINTS:
            case LOADER_COMPANY:
            case LOADER_DISCOUNTS:
            case LOADER_CARDS:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    public Params getParams() {
        return params;
    }

    /**
     * Sent as Gson JSON in fragment arguments and intent extras, so fields must stay
     * Gson-serializable. companyId may be null on entry and is filled from the selected point;
     * companyName is a fallback for discount pages when the company hasn't loaded; showAllPoints
     * switches the nearest-point row on.
     */
    public static class Params {
        public Long categoryId;
        public Long companyId;
        public Long companyPointId;
        public String companyName;
        public boolean showAllPoints;
    }

    /**
     * Also shows the overlay; showLoading and hideLoading check for null so calls before bindViews
     * change nothing on screen.
     */
    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.startRefreshAnimation(animationType);
        showLoading();
    }

    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        super.stopRefreshAnimation(animationType);
        hideLoading();
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object error) {
        super.stopRefreshAnimationWithError(animationType, error);
        hideLoading();
    }

    private void refreshViewPager() {
        if (viewPager != null) {
            viewPager.requestLayout();
            viewPager.invalidate();
        }
    }

    class SiteClickListener implements View.OnClickListener {
        private SiteClickListener() {
        }

        @Override
        public void onClick(View v) {

            Intent browserIntent = new Intent();

            if (siteText.getText() != null) {

                String url = siteText.getText().toString();

                if (!url.startsWith(HTTP_PREFIX) && !url.startsWith("https://"))
                    url = HTTP_PREFIX + url;

                browserIntent.setData(Uri.parse(url));
                browserIntent.setAction(Intent.ACTION_VIEW);

                getActivity().startActivity(Intent.createChooser(browserIntent, url));
            }
        }
    }

    class AllPointsClickListener implements View.OnClickListener {
        private AllPointsClickListener() {
        }

        @Override
        public void onClick(View v) {

            // On tablets this fragment is replaced in place; on phones an activity is chosen by
            // the host activity's type and receives params.companyId.
            if (isTablet()) {
                replaceWithAllPointsFragment();
            } else {
                startAllPointsActivity();
            }
        }

        private void startAllPointsActivity() {
            if (getActivity() instanceof SessionBaseFragmentActivity)
                AllPointsMenuActivity.start(getActivity(), params.companyId);
            else
                AllPointsDashboardActivity.start(getActivity(), params.companyId);
        }


        /**
         * Does nothing until the company has loaded, since the new fragment needs company.id.
         */
        private void replaceWithAllPointsFragment() {

            if (!hasCompany())
                return;

            Fragment fragment = AllPointsFragment.newInstance(company.id);

            replaceHimself(fragment, R.string.tochki_kompanii);
        }
    }

    /**
     * Holds the point captured at bind time; each bindPoint call sets a new listener, so a click
     * uses the last point bound to that row.
     */
    class PointClickListener implements View.OnClickListener {

        private final CompanyPointItem companyPoint;

        public PointClickListener(CompanyPointItem companyPoint) {
            this.companyPoint = companyPoint;
        }

        @Override
        public void onClick(View v) {

            if (isTablet()) {
                Fragment fragment = DetailsPointFragment.newInstance(companyPoint);
                replaceHimself(fragment, companyPoint.address);
            } else {
                if (getActivity() instanceof SessionBaseFragmentActivity)
                    DetailsPointMenuActivity.start(getActivity(), companyPoint);
                else
                    DetailsPointDashboardActivity.start(getActivity(), companyPoint);
            }
        }
    }


    /**
     * Keeps the discounts and a map from position to the page fragment built for it; setDiscounts
     * replaces both, so pages built from an older list are no longer in the map.
     */
    class DiscountsPagerAdapter extends FragmentPagerAdapter {
        private List<DiscountItem> discounts;
        private HashMap<Integer, DiscountsShortInfoFragment> fragmentsByPosition;

        public DiscountsPagerAdapter() {
            super(DiscountsDetailFragment.this.getChildFragmentManager());

            fragmentsByPosition = new HashMap<>();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {

            // With no discounts getCount is 0, so the plain Fragment is returned only if the pager
            // asks for an item anyway.
            if (discounts == null) {
                return new Fragment();
            }

            DiscountItem discount = discounts.get(i);

            final DiscountsShortInfoFragment fragment = createShortInfoFragment(discount);
            cacheFragment(i, fragment);
            return fragment;
        }

        /**
         * Invalidates the root view only when the first fragment is cached after the map was
         * reset, not for each later page.
         */
        private void cacheFragment(int i, DiscountsShortInfoFragment fragment) {

            fragmentsByPosition.put(i, fragment);

            if (fragmentsByPosition.size() > 1)
                return;

            if (DiscountsDetailFragment.this.getView() != null) {
                DiscountsDetailFragment.this.getView().invalidate();
            }
        }

        private ArrayList<DiscountCardTypeItem> buildCardTypes(DiscountItem discount) {

            if (discount.cardTypes == null)
                return null;

            ArrayList<DiscountCardTypeItem> cardTypes = new ArrayList<>();

            DiscountCardTypeItem[] cardTypeItems = discount.cardTypes;

            for (int i = 0; i < cardTypeItems.length; i++) {
                cardTypes.add(cardTypeItems[i]);
            }

            return cardTypes;
        }

        private DiscountsShortInfoFragment createShortInfoFragment(DiscountItem discount) {

            DiscountsShortInfoFragment.Params params = new DiscountsShortInfoFragment.Params();

            params.discountCards = buildCardTypes(discount);
            params.validity = discount.validity;
            params.instructions = discount.instructions;
            params.conditions = discount.conditions;

            if (hasCompany()) {
                params.companyName = company.name;
            } else if (DiscountsDetailFragment.this.params.companyName != null){
                params.companyName = DiscountsDetailFragment.this.params.companyName;
            }

            params.cards = DiscountsDetailFragment.this.cardTypes;
            params.caption = discount.caption;
            params.announcement = discount.announcement;

            params.discount = discount.discount;

            return DiscountsShortInfoFragment.newInstance(params);
        }

        /**
         * No discounts give POSITION_NONE, so the pager drops every page. An empty map gives 0. A
         * fragment missing from the map gets the map size, for example 2 when positions 0 and 1
         * are cached. Otherwise the superclass default applies, which is POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {

            Integer pos = null;

            if (discounts == null) {
                pos = POSITION_NONE;
            } else if (fragmentsByPosition == null || fragmentsByPosition.size() == 0) {
                pos = 0;
            } else if (fragmentsByPosition != null && !fragmentsByPosition.containsValue(object)) {
                pos = fragmentsByPosition.size();
            }

            if (pos == null)
                pos = super.getItemPosition(object);

            return pos;
        }

        /**
         * Removes the page fragment in a separate transaction before the superclass detaches it,
         * so getItem builds a new fragment when the page comes back rather than reattaching the
         * old one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            FragmentTransaction trans = DiscountsDetailFragment.this.getChildFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();

            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return discounts == null ? 0 : discounts.size();
        }

        public void setDiscounts(List<DiscountItem> discounts) {
            this.discounts = discounts;
            this.fragmentsByPosition = new HashMap<>();
        }
    }



    /**
     * On each adapter change after registration, the bottom delimiter and indicator frame show for
     * two or more discounts and hide otherwise; it returns early once the view is gone.
     */
    class AdapterChangeObserver extends DataSetObserver {
        public AdapterChangeObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (getView() == null || pagerAdapter == null)
                return;
            if (pagerAdapter.getCount() > 1) {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.GONE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.GONE);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

    }

    /**
     * Keeps its own adapter reference to look up page fragments by position.
     */
    class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

        private DiscountsPagerAdapter pagerAdapter;

        public PagerPageChangeListener(DiscountsPagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Only a selected page whose fragment is cached triggers a new layout of the pager and a
         * redraw of the root view.
         */
        @Override
        public void onPageSelected(int position) {
            DiscountsShortInfoFragment fragment = pagerAdapter.fragmentsByPosition.get(position);
            if (fragment != null) {
                refreshViewPager();
                if (DiscountsDetailFragment.this.getView() != null)
                    DiscountsDetailFragment.this.getView().invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

/*
 * Shows the details of one office: name, address, a coloured status line, working hours, currency
 * rates, a list of services, and buttons for images, map and route. The office params arrive in
 * the arguments bundle. A cursor loader reads the office row, maps it into those params, and
 * updateViews draws it; every office load then restarts the services loader. A remote
 * office-status request runs alongside; when it finishes, it marks the status as loaded and
 * reloads the office row, so the views are redrawn. Button actions go through a replaceable
 * delegate, with OfficeDetailsFragmentBehavior as the default.
 */
package ru.raltenor.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.io.resp.OfficeItem;
import ru.raltenor.io.resp.Rate;
import ru.raltenor.io.resp.ServiceLinkJoinServiceItem;
import ru.raltenor.io.resp.WorkTime;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.ExpandCollapseAnimation;
import ru.raltenor.ui.ImageToggleButton;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Acts as the loader callback for both cursor loaders. Loader ids and the remote tag are kept
 * apart, and any id or tag not declared here throws UnsupportedOperationException in every switch.
 */
public class OfficeDetailsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for the single office row. It is restarted on creation and again after each
     * successful remote status request.
     */
    private static final int LOADING_OFFICE = 1;
    /**
     * Loader id for the office's service links. It is started only from onLoadFinished of
     * LOADING_OFFICE.
     */
    private static final int LOADING_SERVICES = 3;
    /**
     * Tag passed to RemoteRequest for the office-status call and matched in the onRemote
     * callbacks.
     */
    private static final int TAG_REMOTE_STATUS = 2;

    /**
     * Shared mutable state. It is restored in onCreate, filled with geoPointRow and officeItem by
     * onLoadFinished, and read by every update method and click listener at the time they run.
     */
    private GeoPointDetailsParams params;

    private View perechenDelimiter;
    private LinearLayout perechenProgress;
    private LinearLayout ratesProgress;
    private LinearLayout perechenList;
    private LinearLayout servicesLayout;
    private ImageToggleButton toggleButton;
    private LinearLayout statusBlock;
    private TextView statusText;
    private ImageView statusImage;
    private TextView nameText;
    private TextView addressText;
    private Button showOnMapButton;
    private Button showRouteButton;
    private TextView localTimeText;
    private LinearLayout localWorkTimeBlock;
    private TextView localWorkTime1;
    private TextView localWorkTime2;
    private TextView localWorkTime3;
    private TextView mskWorkTime1;
    private TextView mskWorkTime2;
    private TextView mskWorkTime3;
    private LinearLayout ratesLayout;
    private View ratesDelimiter;
    private TextView rateRow1Col1;
    private TextView rateRow1Col2;
    private TextView rateRow1Col3;
    private TextView rateRow2Col1;
    private TextView rateRow2Col2;
    private TextView rateRow2Col3;
    private Button showImagesButton;

    private static final String EXTRA_PARAMS = "extra_parms";

    /**
     * Becomes true once the remote status call finishes. After that, refreshStatusVisibility shows
     * the status block without checking the stored update time.
     */
    private boolean statusLoaded = false;
    private Gson gson;
    /**
     * Never null: setDelegate swaps a null argument for a new default behaviour.
     */
    private OfficeDetailsFragmentDelegate delegate = new OfficeDetailsFragmentBehavior();

    /**
     * Hooks for the three user actions, so a host can replace how images, routes and maps are
     * opened.
     */
    public interface OfficeDetailsFragmentDelegate {
        void onShowImages(Activity activity, long officeId, String[] images, String title);

        void onShowRoute(Context context, GeoPointRow geoPointRow, String newTaskTitle);

		void onShowMap(BaseFragment fragment, GeoPointRow geoPointRow);
    }

    /**
     * Null params leave the arguments bundle without EXTRA_PARAMS, so onCreate leaves the params
     * field unset.
     */
    public static Fragment newInstance(GeoPointDetailsParams params) {
        Fragment fragment = new OfficeDetailsFragment();
        Bundle arguments = new Bundle();
        if (params != null) {
            arguments.putBundle(EXTRA_PARAMS, params.toBundle());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params are rebuilt from the nested bundle each time the fragment is created,
        // including after recreation.
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            Bundle paramsBundle = getArguments().getBundle(EXTRA_PARAMS);
            params = BaseParams.fromBundle(paramsBundle, GeoPointDetailsParams.class);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.office);
        View contentView = inflater.inflate(R.layout.fragment_office_details, container, false);
        View ibClose = contentView.findViewById(R.id.ib_fragmentDialogClose);
        // The close button is shown only when a result receiver is present. A click sends result
        // code 10 with an empty bundle.
        if (ibClose != null && params.resultReceiver != null) {
            ibClose.setVisibility(View.VISIBLE);
            ibClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (params.resultReceiver != null) {
                        params.resultReceiver.send(10, Bundle.EMPTY);
                    }
                }
            });
        }
        toggleButton = (ImageToggleButton) contentView.findViewById(R.id.toggleButton);
        servicesLayout = (LinearLayout) contentView.findViewById(R.id.ll_services);
        contentView.findViewById(R.id.ll_perechen_uslug_header).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling a running expand or collapse first lets a quick second tap reverse it
                // from where it is, instead of two animations fighting over the same layout.
                if (servicesLayout.getAnimation() != null) {
                    servicesLayout.getAnimation().cancel();
                }

                toggleButton.setChecked(!toggleButton.isChecked());

                // The toggle is flipped before the animation is built, so the third argument is
                // the negation of the new checked state. The animation runs for 250 ms.
                Animation anim = new ExpandCollapseAnimation(servicesLayout, 250, !toggleButton.isChecked());
                servicesLayout.startAnimation(anim);
            }
        });
        ratesProgress = (LinearLayout) contentView.findViewById(R.id.ll_progressRates);

        perechenList = (LinearLayout) contentView.findViewById(R.id.ll_perechen_uslug);
        perechenProgress = (LinearLayout) contentView.findViewById(R.id.ll_progressPerechenUslug);
        perechenDelimiter = contentView.findViewById(R.id.delimeter_perechen_uslug);

        showRouteButton = (Button) contentView.findViewById(R.id.button_show_rote);

        statusBlock = (LinearLayout) contentView.findViewById(R.id.ll_statusBlock);
        // Hidden until updateStatus decides there is a parsable status and refreshStatusVisibility
        // allows it.
        statusBlock.setVisibility(View.GONE);
        statusText = (TextView) contentView.findViewById(R.id.textView_status);
        statusImage = (ImageView) contentView.findViewById(R.id.imageView_status);

        nameText = (TextView) contentView.findViewById(R.id.textView_name);
        addressText = (TextView) contentView.findViewById(R.id.textView_address);
        showOnMapButton = (Button) contentView.findViewById(R.id.button_show_on_map);
        localTimeText = (TextView) contentView.findViewById(R.id.textView_mestnoeVremya);
        localWorkTimeBlock = (LinearLayout) contentView.findViewById(R.id.ll_mestnoeVremya);
        localWorkTime1 = (TextView) contentView.findViewById(R.id.textView_localWorkTime1);
        localWorkTime2 = (TextView) contentView.findViewById(R.id.textView_localWorkTime2);
        localWorkTime3 = (TextView) contentView.findViewById(R.id.textView_localWorkTime3);
        mskWorkTime1 = (TextView) contentView.findViewById(R.id.textView_mskWorkTime1);
        mskWorkTime2 = (TextView) contentView.findViewById(R.id.textView_mskWorkTime2);
        mskWorkTime3 = (TextView) contentView.findViewById(R.id.textView_mskWorkTime3);
        ratesLayout = (LinearLayout) contentView.findViewById(R.id.ll_rates);
        ratesDelimiter = contentView.findViewById(R.id.delimiter_rates);
        rateRow1Col1 = (TextView) contentView.findViewById(R.id.textView_row1col1);
        rateRow1Col2 = (TextView) contentView.findViewById(R.id.textView_row1col2);
        rateRow1Col3 = (TextView) contentView.findViewById(R.id.textView_row1col3);
        rateRow2Col1 = (TextView) contentView.findViewById(R.id.textView_row2col1);
        rateRow2Col2 = (TextView) contentView.findViewById(R.id.textView_row2col2);
        rateRow2Col3 = (TextView) contentView.findViewById(R.id.textView_row2col3);
        showImagesButton = (Button) contentView.findViewById(R.id.button_show_images);
        // Starts reading the office row from the provider. Restarting rather than initing makes
        // each new view load fresh data.
        getLoaderManager().restartLoader(LOADING_OFFICE, Bundle.EMPTY, this);
        // Hands RemoteRequest a cancel message box whose callback asks for the status of just this
        // office, under TAG_REMOTE_STATUS. The list holds one id, taken from getOfficeId.
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

            @Override
            public void onCancel() {
                ArrayList<String> officeIds = new ArrayList<String>();
                officeIds.add(String.valueOf(getOfficeId()));
                RemoteRequest.startGetOfficeStatus(OfficeDetailsFragment.this, TAG_REMOTE_STATUS, officeIds, true, true);
            }
        }));

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Draws whatever params already hold. If there is no geoPointRow yet, updateViews returns
        // and the loader fills the views later.
        updateViews();
    }

    /**
     * Prefers the id from the loaded row and falls back to the id passed in params. For example,
     * before the first load it returns params.officeId.
     */
    private long getOfficeId() {
        return params.geoPointRow != null ? params.geoPointRow.officeId : params.officeId;
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_REMOTE_STATUS:
                // Shows the custom-view refresh animation for as long as the status request runs.
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;

            default:
                throw new UnsupportedOperationException("no such remote handler with tagId=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_REMOTE_STATUS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // The rates progress is hidden here; the rates themselves are redrawn by the
                // office reload started below.
                ratesProgress.setVisibility(View.GONE);
                // Set before the reload, so the updateStatus run from that reload shows the status
                // block directly.
                statusLoaded = true;
                getLoaderManager().restartLoader(LOADING_OFFICE, Bundle.EMPTY, this);
                break;

            default:
                throw new UnsupportedOperationException("no such remote handler with tagId=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_REMOTE_STATUS:
                // On failure statusLoaded stays false, so the status block still depends on how
                // recent the stored update time is.
                ratesProgress.setVisibility(View.GONE);
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;

            default:
                throw new UnsupportedOperationException("no such remote handler with tagId=" + tag);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle params) {
        CursorLoader loader = null;
        Uri uri = null;
        switch (loaderId) {
            case LOADING_OFFICE:
                // The URI is built from getOfficeId, so it targets the same office whether or not
                // the row has been loaded yet.
                uri = GeoPointsProvider.GeoPoint.buildOfficeUri(String.valueOf(getOfficeId()));
                loader = new CursorLoader(
                        getActivity(), uri, null, null, null,
                        null);
                break;
            case LOADING_SERVICES:
                // Uses getOfficeId(). This loader starts only from onLoadFinished of
                // LOADING_OFFICE, and it still runs when that cursor was empty, so geoPointRow
                // may still be null then.
                String officeId = String.valueOf(getOfficeId());
                uri = GeoPointsProvider.ServicesLinks.buildOfficeUri(officeId);
                loader = new CursorLoader(
                        getActivity(), uri, null, null, null,
                        null);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loaderId);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADING_OFFICE:
                // An empty cursor leaves params and the views as they were, but the services
                // loader below still starts.
                if (cursor.moveToFirst()) {
                    // The same row is mapped twice: once as the geo point and once as the office
                    // item. updateViews needs both.
                    this.params.geoPointRow = ParserUtils.mapCursor(cursor, GeoPointRow.class);
                    this.params.officeItem = ParserUtils.mapCursor(cursor, OfficeItem.class);
                    updateViews();
                }
                // Restarted on every office load, so the services list is re-read each time the
                // office row changes.
                getLoaderManager().restartLoader(LOADING_SERVICES, Bundle.EMPTY, this);
                break;
            case LOADING_SERVICES:
                if (cursor.moveToFirst()) {
                    // A non-empty services cursor shows the list and hides its progress indicator.
                    perechenList.setVisibility(View.VISIBLE);
                    perechenProgress.setVisibility(View.GONE);

                    // Clears earlier rows first, since this runs again after every office reload
                    // and would otherwise add duplicates.
                    servicesLayout.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    do {
                        ServiceLinkJoinServiceItem item = ParserUtils.mapCursor(cursor, ServiceLinkJoinServiceItem.class);
                        // Items with an empty name add no row, so a cursor of only nameless items
                        // leaves the list visible but empty.
                        if (!TextUtils.isEmpty(item.name)) {
                            TextView textView = (TextView) inflater.inflate(R.layout.text_view_simple, servicesLayout, false);
                            textView.setText("  - " + item.name);
                            servicesLayout.addView(textView);
                        }
                    } while (cursor.moveToNext());
                } else {
                    // With no services, the header delimiter, the list and its progress are all
                    // hidden.
                    perechenDelimiter.setVisibility(View.GONE);
                    perechenList.setVisibility(View.GONE);
                    perechenProgress.setVisibility(View.GONE);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Redraws every section from params. Each update method first hides its own section and then
     * shows it only if its data allows, so calling this again after a reload resets the earlier
     * state.
     */
    private void updateViews() {
        final GeoPointRow geoPointRow = this.params.geoPointRow;

        // Nothing is drawn until a row has been loaded or passed in.
        if (geoPointRow == null) {
            return;
        }

        nameText.setText(geoPointRow.label);
        addressText.setText(getString(R.string.address_x, geoPointRow.address));
        updateStatus();
        updateWorkTime();
        updateRates();
        updateImages();

        // The map and route buttons are wired only when both latitude and longitude are non-empty
        // strings. The coordinate values themselves are not checked.
        if (!isCoordinatesMissing(geoPointRow.latitude, geoPointRow.longitude)) {
            // The map button is shown only when MapUtils.isSupportMap accepts the activity. The
            // route button does not depend on that check.
            if (MapUtils.isSupportMap(getActivity())) {
                showOnMapButton.setVisibility(View.VISIBLE);
                showOnMapButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        delegate.onShowMap(OfficeDetailsFragment.this, geoPointRow);
                    }
                });
            } else {
                showOnMapButton.setVisibility(View.GONE);
            }

            showRouteButton.setVisibility(View.VISIBLE);
            showRouteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The route button's own label is passed on as the title for the route.
                    delegate.onShowRoute(getActivity(), geoPointRow, showRouteButton.getText().toString());
                }
            });
        }
    }

    /**
     * Treats null or "" in either coordinate as missing. For example, latitude "55.7" with
     * longitude "" counts as missing.
     */
    private boolean isCoordinatesMissing(String latitude, String longitude) {
        return TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude);
    }

    private void updateImages() {
        // Hidden first, so a reload without images removes the button shown earlier.
        showImagesButton.setVisibility(View.GONE);
        OfficeItem officeItem = this.params.officeItem;
        if (officeItem == null || TextUtils.isEmpty(officeItem.images)) {
            return;
        }

        // The images field holds a JSON array of strings. For example, two entries give a
        // two-element array and show the button.
        String[] images = getGson().fromJson(officeItem.images, String[].class);
        if (images != null && images.length != 0) {
            showImagesButton.setVisibility(View.VISIBLE);
            showImagesButton.setOnClickListener(new ImagesClickListener(images));

        }
    }

    private void updateRates() {
        // All three rate views are hidden before the checks, so any early return leaves the
        // section hidden.
        ratesLayout.setVisibility(View.GONE);
        ratesDelimiter.setVisibility(View.GONE);
        ratesProgress.setVisibility(View.GONE);
        OfficeItem officeItem = this.params.officeItem;
        // Rates are skipped when isOfficeClosed is true. That includes a missing or unparsable
        // status, not only codes 4, 5 and 6.
        if (officeItem == null || TextUtils.isEmpty(officeItem.rates) || isOfficeClosed()) {
            return;
        }
        Rate[] rates = getGson().fromJson(officeItem.rates, Rate[].class);
        if (rates == null || rates.length == 0) {
            return;
        }

        // Fills a fixed 2×3 grid. Row 1 is USD, with the USD→RUR rate and then the RUR→USD rate;
        // row 2 does the same for EUR.
        ratesLayout.setVisibility(View.VISIBLE);
        ratesDelimiter.setVisibility(View.VISIBLE);
        rateRow1Col1.setText("USD");
        bindRate(rates, "USD", "RUR", rateRow1Col2);
        bindRate(rates, "RUR", "USD", rateRow1Col3);
        rateRow2Col1.setText("EUR");
        bindRate(rates, "EUR", "RUR", rateRow2Col2);
        bindRate(rates, "RUR", "EUR", rateRow2Col3);
    }


    private void bindRate(Rate[] rates, String currFrom, String currTo, TextView textView) {
        Rate rate = findRate(rates, currFrom, currTo);
        // findRate returns null when that currency pair is missing from the array, and the cell
        // is then left empty.
        textView.setText(rate != null ? cleanNumber4zeros(rate.rate) : "");
    }

    /**
     * Fills the Moscow hours rows every time there is work-time data. The local block is added
     * only for offices with a non-zero shift.
     */
    private void updateWorkTime() {
        localTimeText.setVisibility(View.GONE);
        localWorkTimeBlock.setVisibility(View.GONE);
        OfficeItem officeItem = this.params.officeItem;
        if (officeItem == null || officeItem.workTime == null) {
            return;
        }

        // Serialising workTime to JSON and parsing it back converts it into a WorkTime array with
        // the same Gson instance.
        final String workTimesString = getGson().toJson(officeItem.workTime);
        final WorkTime[] workTimes = getGson().fromJson(workTimesString, WorkTime[].class);
        final WorkTimeFormater workTimeFormater = new WorkTimeFormater(getActivity(), workTimes, officeItem);
        WorkTimeFormater.WorkTimeStrings wtStrings = workTimeFormater.format();
        // A null or zero shift leaves the local time views hidden. For example, timeShiftInHour 2
        // shows them and 0 does not.
        if (officeItem.timeShiftInHour != null
                && officeItem.timeShiftInHour != 0) {
            localTimeText.setVisibility(View.VISIBLE);
            localWorkTimeBlock.setVisibility(View.VISIBLE);
            localWorkTime1.setText(wtStrings.mskDays);
            localWorkTime2.setText(wtStrings.localHolidayTime);
            localWorkTime3.setText(wtStrings.localLaunchTime);
        }

        mskWorkTime1.setText(wtStrings.mskDays);
        mskWorkTime2.setText(wtStrings.mskHolidayTime);
        mskWorkTime3.setText(wtStrings.mskLunchTime);
    }

    /**
     * Chooses the status icon, text and colour from the parsed status code. Code 0 uses green; 1
     * and 2 use yellow with orange text; 3 to 6 use red.
     */
    private void updateStatus() {
        statusBlock.setVisibility(View.GONE);
        final GeoPointRow geoPointRow = this.params.geoPointRow;
        // An empty status keeps the block hidden. An unparsable one does the same through the null
        // check below.
        if (geoPointRow == null || TextUtils.isEmpty(geoPointRow.officeStatus)) {
            return;
        }
        Integer status = parseOfficeStatus();
        if (status == null) {
            return;
        }

        // Computed once for the cases that use it. Codes 1 and 2 fall back to a fixed phrase when
        // it is null, for example when the close time is 60 minutes or more.
        String detailTime = formatCloseTime(geoPointRow);
        switch (status) {
            case 0:
                statusImage.setImageResource(R.drawable.ic_semaphore_green);
                statusText.setText(R.string.office_otkryt);
                statusText.setTextColor(getResources().getColor(R.color.green));
                break;
            case 1:
                statusImage.setImageResource(R.drawable.ic_semaphore_yellow);
                // For example, status "1" with close time "15" uses office_zakroetsya_na_obed_x,
                // filled with the v_techenie_20_minute phrase.
                if (detailTime != null) {
                    statusText.setText(getString(R.string.office_zakroetsya_na_obed_x, detailTime));
                } else {
                    statusText.setText(R.string.office_zakroetsya_na_obed_v_techenii_chasa);
                }
                statusText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case 2:
                statusImage.setImageResource(R.drawable.ic_semaphore_yellow);
                if (detailTime != null) {
                    statusText.setText(getString(R.string.office_zakroetsya_x, detailTime));
                } else {
                    statusText.setText(R.string.office_zakroetsya_v_techenii_chasa);
                }
                statusText.setTextColor(getResources().getColor(R.color.orange));
                break;
            case 3:
                statusImage.setImageResource(R.drawable.ic_semaphore_red);
                statusText.setText(R.string.office_zakryt_na_obed);
                statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 4:
                statusImage.setImageResource(R.drawable.ic_semaphore_red);
                statusText.setText(R.string.office_zakryt_nerab_vremya);
                statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 5:
                statusImage.setImageResource(R.drawable.ic_semaphore_red);
                statusText.setText(R.string.office_zakryt_vyhod_den);
                statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 6:
                statusImage.setImageResource(R.drawable.ic_semaphore_red);
                statusText.setText(R.string.office_zakryt_po_teh_prichinam);
                statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            // An unknown code changes neither icon nor text, yet the block is still made visible
            // below.
            default:
                break;
        }
        statusBlock.setVisibility(View.VISIBLE);
        // Can hide the block again straight away. Until statusLoaded is set, visibility depends on
        // the stored update time.
        refreshStatusVisibility();
    }

    /**
     * Returns true for codes 4, 5 and 6, and also for a missing or non-numeric status.
     */
    private boolean isOfficeClosed() {
        Integer integer = parseOfficeStatus();
        return integer == null || integer == 4 || integer == 5 || integer == 6;
    }

    /**
     * Returns the status as an Integer, or null when the row or status is missing or not an
     * integer. For example, "3" gives 3 and "abc" gives null.
     */
    private Integer parseOfficeStatus() {
        final GeoPointRow geoPointRow = this.params.geoPointRow;
        if (geoPointRow == null || TextUtils.isEmpty(geoPointRow.officeStatus)) {
            return null;
        }
        Integer status = null;
        try {
            status = Integer.parseInt(geoPointRow.officeStatus);
        } catch (Exception e) {
        }
        return status;
    }

    private String formatCloseTime(GeoPointRow geoPointRow) {
        String detailTime = null;
        if (geoPointRow.officeCloseInTime != null) {
            // A value that is not a number gives null. Buckets: 0–9, 10–19, 20–29 and 30–59
            // minutes each give a phrase. For
            // example 25 gives the half-hour phrase. 60 or more, and negative values below 10,
            // follow the rules: 60+ gives null, and negatives land in the under-10 phrase.
            int minute;
            try {
                minute = Integer.valueOf(geoPointRow.officeCloseInTime);
            } catch (NumberFormatException e) {
                return null;
            }
            if (minute < 10) {
                detailTime = getString(R.string.menee_chem_cherez_10_minute);
            } else if (10 <= minute && minute < 20) {
                detailTime = getString(R.string.v_techenie_20_minute);
            } else if (20 <= minute && minute < 30) {
                detailTime = getString(R.string.v_techenie_poly_chasa);
            } else if (30 <= minute && minute < 60) {
                detailTime = getString(R.string.v_techenie_chasa);
            }
        }
        return detailTime;
    }

    private void refreshStatusVisibility() {
        // Once the remote status has arrived, the block is shown with no further check.
        if (statusLoaded) {
            statusBlock.setVisibility(View.VISIBLE);
        } else {
            statusBlock.setVisibility(View.GONE);
            // The stored time of the last status update is read asynchronously; its default is 0
            // when nothing is stored.
            PrefsExchanger.ExchangerCallback<Long> callback = new PrefsExchanger.ExchangerCallback<Long>() {

                @Override
                public void backgroundResult(Long timeOfficeStatusUpdate) {
                    if (DateUtils.isActualGeoPointStatus(timeOfficeStatusUpdate)) {
                        // The change is posted to the view's queue, so the view is touched on the
                        // UI thread whichever thread delivers the result.
                        statusBlock.post(new Runnable() {
                            @Override
                            public void run() {
                                statusBlock.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        statusBlock.post(new Runnable() {

                            @Override
                            public void run() {
                                statusBlock.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            PrefsMain.getExchanger().readLongAsync(getActivity(), "time_office_status_update", 0L, callback);
        }
    }

    /**
     * A linear scan that returns the first exact from/to match. With duplicate pairs, later
     * entries are never used.
     */
    private Rate findRate(Rate[] rates, String currFrom, String currTo) {
        for (Rate rate : rates) {
            if (currFrom.equals(rate.currencyFrom)
                    && currTo.equals(rate.currencyTo)) {
                return rate;
            }
        }
        // Null means this pair is not in the array. The caller checks for it.
        return null;
    }

    /**
     * Creates the Gson instance on first use and reuses it for all later parsing in this fragment.
     */
    private Gson getGson() {
        if(gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No cursor is kept after mapping, so a reset has nothing to release; unknown ids still
        // throw.
        switch (loader.getId()) {
            case LOADING_OFFICE:
                break;
            case LOADING_SERVICES:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Passing null restores a fresh default behaviour rather than leaving the field null.
     */
    public void setDelegate(OfficeDetailsFragmentDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new OfficeDetailsFragmentBehavior();
        }
    }

    /**
     * Holds the parsed image list from the moment it was bound. The title and office id are read
     * from params at click time.
     */
    class ImagesClickListener implements View.OnClickListener {

        private final String[] images;

        public ImagesClickListener(String[] images) {
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            String title = "";
            // The title is the row's label when present and non-empty, otherwise "".
            if (params.geoPointRow != null && !TextUtils.isEmpty(params.geoPointRow.label)) {
                title = params.geoPointRow.label;
            }
            delegate.onShowImages(getActivity(), getOfficeId(), images, title);
        }
    }

    public static class OfficeDetailsFragmentBehavior implements OfficeDetailsFragmentDelegate {

        @Override
        public void onShowImages(Activity activity, long officeId, String[] images, String title) {
            // The activity type decides the screen. SessionBaseFragmentActivity is checked first;
            // other activity types open nothing.
            if (activity instanceof SessionBaseFragmentActivity) {
                OfficeImagesMenuActivity.start(activity, String.valueOf(officeId), images);
            } else if (activity instanceof BaseFragmentActivity) {
                OfficeImagesDashboardActivity.start(activity, String.valueOf(officeId), images);
            }
        }

        @Override
        public void onShowRoute(Context context, GeoPointRow geoPointRow, String newTaskTitle) {
            // Builds the route intent from the row's coordinates and the given title, then starts
            // it from the passed context.
            Intent intent = LocationUtils.createIntentToRouteMap(
                    context,
                    geoPointRow.latitude,
                    geoPointRow.longitude,
                    newTaskTitle);
            context.startActivity(intent);
        }

        @Override
        public void onShowMap(BaseFragment fragment, GeoPointRow geoPointRow) {
            // When map support is reported, the in-app map is shown only if location listening was
            // already connected. Otherwise this click only starts listening and shows nothing.
            // Without map support, an external map app is used.
            if (MapUtils.isSupportMap(fragment.getActivity())) {
                if(!requestLocationIfNeeded(fragment)) {
                    showMapFragment(fragment, geoPointRow);
                }
            } else {
                showInMapApp(fragment, geoPointRow);
            }
        }

        /**
         * Builds a label from the label or, failing that, the organization, then a space, then the
         * address. For example, "Office A" and "Main st 1" give "Office A Main st 1", and a row
         * with only an address gives just the address.
         */
        private void showInMapApp(BaseFragment fragment, GeoPointRow geoPointRow) {

            String title = "";
            if (!TextUtils.isEmpty(geoPointRow.label)) {
                title = geoPointRow.label;
            } else if (!TextUtils.isEmpty(geoPointRow.organization)) {
                title = geoPointRow.organization;
            }

            if (title.length() > 0) {
                title += " ";
            }

            if (!TextUtils.isEmpty(geoPointRow.address)) {
                title += geoPointRow.address;
            }

            // The intent carries the coordinates, the built title and a chooser title from
            // resources.
            Intent intent = LocationUtils.createIntentToShowInMap(
                    geoPointRow.latitude,
                    geoPointRow.longitude,
                    title,
                    fragment.getString(R.string.vyberite_prilojenie));
            fragment.getActivity().startActivity(intent);

        }

        /**
         * Replaces the content container with a map for this row and adds the step to the back
         * stack, so Back returns to these details.
         */
        private void showMapFragment(BaseFragment fragment, GeoPointRow geoPointRow) {
            Fragment mapFragment = GeoPointsMapFragment.newInstance(geoPointRow);
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_Content, mapFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        /**
         * Returns true when it had to start listening for location, which tells onShowMap not to
         * show the map yet.
         */
        private boolean requestLocationIfNeeded(BaseFragment fragment) {
            if (!fragment.isLocationServiceConnected()) {
                fragment.startListenLocation();
                return true;
            }
            return false;
        }
    }
}

package ru.raltenor.maps.ux.geopoints.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.OfficeRates;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.utils.project.DateUtils;

/**
 * Detail screen of one office: name, address, distance, live status, schedules, exchange rates,
 * services, and buttons for the map, the route and the photos. The point comes from the params (or
 * is read from the database by its id); its status is then refreshed from the server.
 */
public class OfficeDetailsFragment extends BaseLocationFragment<OfficeDetailStatusPresenter>
        implements GeoPointOfficeDetailsView, OfficeServiceView, LoaderAccess {

    public static final String EXTRA_PARAMS = "extra_params";

    public GeoPointDetailsParams params;
    public GeoPoint geoPoint;
    public Gson gson;

    /**
     * Set when the status request was sent; the next office result is the refreshed status.
     */
    public boolean statusRequested = false;
    /**
     * Set once a fresh status arrived; the status block is then shown without checking the stored
     * update time.
     */
    public boolean statusUpdated = false;
    public boolean servicesRequested = false;
    public ServiceLinkJoinServiceItem[] services;

    public OfficeServicePresenter servicePresenter;

    public View closeButton;
    public TextView nameView;
    public TextView addressView;
    public TextView distanceView;
    public LinearLayout statusBlock;
    public ImageView statusIcon;
    public TextView statusText;
    public ProgressBar statusProgress;
    public TextView descriptionView;
    public LinearLayout cashierBlock;
    public TextView cashierText;
    public LinearLayout clerkBlock;
    public TextView clerkText;
    public LinearLayout ratesBlock;
    public LinearLayout ratesList;
    public LinearLayout servicesBlock;
    public LinearLayout servicesList;
    public ProgressBar servicesProgress;
    public Button showOnMapButton;
    public Button showRouteButton;
    public Button showImagesButton;

    /**
     * Defaults to the built-in behaviour, so the buttons never see a null delegate.
     */
    public OfficeDetailsFragmentDelegate delegate = new OfficeDetailsFragmentBehavior();

    public static OfficeDetailsFragment newInstance(GeoPointDetailsParams p) {
        OfficeDetailsFragment fragment = new OfficeDetailsFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, p.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null delegate restores the built-in behaviour.
     */
    public void setDelegate(OfficeDetailsFragmentDelegate delegate) {
        if (delegate != null)
            this.delegate = delegate;
        else
            this.delegate = new OfficeDetailsFragmentBehavior();
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    public final void loadParams() {
        if (getArguments() == null || !getArguments().containsKey(EXTRA_PARAMS))
            return;
        params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), GeoPointDetailsParams.class);
        if (params.geoPoint != null)
            geoPoint = params.geoPoint;
    }

    /**
     * The office id of the loaded point wins over the id in the params; null when neither is known.
     */
    public final Long getOfficeId() {
        if (geoPoint != null && geoPoint.office_id != null)
            return geoPoint.office_id;
        return params != null ? params.officeId : null;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    @Override
    public OfficeDetailStatusPresenter createPresenter() {
        return new OfficeDetailStatusPresenter(new OfficeDetailStatusDataService(this), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setEnableRefresh(false);
        setHasListenLocation(true);
        loadParams();
        servicePresenter = new OfficeServicePresenter(new OfficeDetailStatusDataService(this), this);
        registerPresenter(servicePresenter);
    }

    @Override
    public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.raltenor_maps_fragment_office_details, container, false);

        closeButton = contentView.findViewById(R.id.ib_fragmentDialogClose);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        addressView = (TextView) contentView.findViewById(R.id.tv_address);
        distanceView = (TextView) contentView.findViewById(R.id.tv_geoPointDistance);
        statusBlock = (LinearLayout) contentView.findViewById(R.id.ll_statusBlock);
        statusIcon = (ImageView) contentView.findViewById(R.id.iv_status);
        statusText = (TextView) contentView.findViewById(R.id.tv_status);
        statusProgress = (ProgressBar) contentView.findViewById(R.id.pb_statusProgress);
        descriptionView = (TextView) contentView.findViewById(R.id.tv_officeDescription);
        cashierBlock = (LinearLayout) contentView.findViewById(R.id.ll_cashierSchedule);
        cashierText = (TextView) contentView.findViewById(R.id.tv_cashierSchedule);
        clerkBlock = (LinearLayout) contentView.findViewById(R.id.ll_clerkSchedule);
        clerkText = (TextView) contentView.findViewById(R.id.tv_clerkSchedule);
        ratesBlock = (LinearLayout) contentView.findViewById(R.id.ll_rates);
        ratesList = (LinearLayout) contentView.findViewById(R.id.ll_ratesList);
        servicesBlock = (LinearLayout) contentView.findViewById(R.id.ll_services);
        servicesList = (LinearLayout) contentView.findViewById(R.id.ll_servicesList);
        servicesProgress = (ProgressBar) contentView.findViewById(R.id.pb_servicesProgress);
        showOnMapButton = (Button) contentView.findViewById(R.id.bt_showOnMap);
        showRouteButton = (Button) contentView.findViewById(R.id.bt_showRoute);
        showImagesButton = (Button) contentView.findViewById(R.id.bt_showImages);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.office);
        view.requestFocus();
        // A close button is shown only for hosts that passed a receiver (the details dialog).
        if (closeButton != null && params != null && params.resultReceiver != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.resultReceiver != null) {
                        params.resultReceiver.send(GeoPointDetailFragment.RESULT_RECEIVER_CLOSE, Bundle.EMPTY);
                    }
                }
            });
        }

        if (geoPoint != null) {
            // Shown at once from the params, then the status is refreshed.
            fillOffice();
            if (!statusRequested) {
                requestStatus();
            }
        } else if (params != null && params.officeId != null) {
            // Only the id is known: the point is read from the database first, the status request
            // follows in onUpdateOfficeStatusFinish.
            statusProgress.setVisibility(View.VISIBLE);
            getPresenter().getOfficeInfo(params.officeId);
        }
        loadServices();
    }

    public final void requestStatus() {
        Long officeId = getOfficeId();
        if (officeId == null)
            return;
        statusRequested = true;
        statusProgress.setVisibility(View.VISIBLE);
        getPresenter().updateSingleOfficeStatus(officeId);
    }

    public final void loadServices() {
        Long officeId = getOfficeId();
        if (officeId == null)
            return;
        if (services != null) {
            showServices();
            return;
        }
        if (!servicesRequested) {
            servicesRequested = true;
            servicesProgress.setVisibility(View.VISIBLE);
            servicePresenter.loadOfficeServices(officeId);
        }
    }

    @Override
    public void onOfficeInfoLoadFinish(GeoPoint geoPoint) {
        if (!isAdded())
            return;
        this.geoPoint = geoPoint;
        fillOffice();
    }

    /**
     * Both office requests answer here: the database read of a bare id, then the refreshed status.
     */
    @Override
    public void onUpdateOfficeStatusFinish(GeoPoint geoPoint) {
        if (!isAdded())
            return;
        this.geoPoint = geoPoint;
        if (statusRequested) {
            statusUpdated = true;
            statusProgress.setVisibility(View.GONE);
        }
        fillOffice();
        if (!statusRequested) {
            requestStatus();
            loadServices();
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onOfficeServiceLoadFinished(ServiceUIResponse response) {
        if (!isAdded())
            return;
        services = response != null && response.serviceItems != null ? response.serviceItems : new ServiceLinkJoinServiceItem[0];
        showServices();
    }

    /**
     * A failed status refresh keeps what is already shown; only when nothing is known about the
     * office does the error replace the content.
     */
    @Override
    public void onError(ReasonException error) {
        if (!isAdded())
            return;
        statusProgress.setVisibility(View.GONE);
        servicesProgress.setVisibility(View.GONE);
        if (geoPoint == null) {
            super.onError(error);
        } else {
            fillOffice();
        }
    }

    /**
     * The loads show their own spinners, so the content stays in place while they run.
     */
    @Override
    public void onStartProgress() {
    }

    @Override
    public void onStopProgress() {
        super.onStopProgress();
        if (statusProgress != null)
            statusProgress.setVisibility(View.GONE);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isAdded() && geoPoint != null)
            setDistance(geoPoint, location);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        android.view.MenuItem search = menu.findItem(R.id.menu_geo_point_search);
        if (search != null)
            search.setVisible(false);
    }

    /**
     * Redraws every section from the current point; nothing happens without a point or a view.
     */
    public void fillOffice() {
        if (!isAdded() || geoPoint == null || nameView == null)
            return;
        nameView.setText(TextUtils.isEmpty(geoPoint.label) ? getString(R.string.office) : geoPoint.label);
        addressView.setText(getString(R.string.address_x, geoPoint.getAddress()));
        setDistance(geoPoint, LocationUtils.getLocation(getActivity()));
        setText(descriptionView, descriptionView, geoPoint.description);
        setText(cashierBlock, cashierText, trimSchedule(geoPoint.cashierSchedule));
        setText(clerkBlock, clerkText, trimSchedule(geoPoint.clerkSchedule));
        showStatus();
        showRates();
        showButtons();
    }

    public final String trimSchedule(String schedule) {
        return schedule == null ? null : schedule.trim();
    }

    public final void setText(View block, TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            block.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            block.setVisibility(View.VISIBLE);
        }
    }

    public void setDistance(GeoPoint geoPoint, Location location) {
        if (location != null && geoPoint.latitude != null && geoPoint.longitude != null) {
            float[] result = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geoPoint.latitude, geoPoint.longitude, result);
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(LocationUtils.formatLength(getActivity(), (long) result[0]));
            distanceView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            distanceView.setVisibility(View.GONE);
        }
    }

    /**
     * The status is shown when a fresh status arrived or the stored office status time is still
     * actual. 0 open, 1 closes for lunch soon, 2 closes soon, 3 lunch, 4 closed for the day,
     * 5 day off, 6 closed for technical reasons.
     */
    public void showStatus() {
        Integer status = geoPoint.officeStatus;
        boolean actual = statusUpdated || DateUtils.isActualGeoPointStatus(GeoPointPreferences.getOfficeUpdateTimeSync(getActivity()));
        if (status == null || !actual || status < 0 || status > 6) {
            statusBlock.setVisibility(View.GONE);
            return;
        }
        Integer imageId = geoPoint.getStatusImageId();
        if (imageId != null)
            statusIcon.setImageResource(imageId);
        String closeTime = formatCloseTime(geoPoint.officeCloseInTime);
        int color = R.color.red;
        switch (status) {
            case 0:
                statusText.setText(R.string.office_otkryt);
                color = R.color.green;
                break;
            case 1:
                statusText.setText(closeTime != null ? getString(R.string.office_zakroetsya_na_obed_x, closeTime) : getString(R.string.office_zakroetsya_na_obed_v_techenii_chasa));
                color = R.color.orange;
                break;
            case 2:
                statusText.setText(closeTime != null ? getString(R.string.office_zakroetsya_x, closeTime) : getString(R.string.office_zakroetsya_v_techenii_chasa));
                color = R.color.orange;
                break;
            case 3:
                statusText.setText(R.string.office_zakryt_na_obed);
                break;
            case 4:
                statusText.setText(R.string.office_zakryt_nerab_vremya);
                break;
            case 5:
                statusText.setText(R.string.office_zakryt_vyhod_den);
                break;
            default:
                statusText.setText(R.string.office_zakryt_po_teh_prichinam);
                break;
        }
        statusText.setTextColor(getResources().getColor(color));
        statusBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Minutes until closing as a phrase: under 10, within 20, within half an hour, within an hour;
     * null for an hour or more.
     */
    public final String formatCloseTime(Long minutes) {
        if (minutes == null)
            return null;
        if (minutes < 10)
            return getString(R.string.menee_chem_cherez_10_minute);
        if (minutes < 20)
            return getString(R.string.v_techenie_20_minute);
        if (minutes < 30)
            return getString(R.string.v_techenie_poly_chasa);
        if (minutes < 60)
            return getString(R.string.v_techenie_chasa);
        return null;
    }

    /**
     * Rates come with the status, so they are shown only while the office is not closed (status
     * 0 to 3).
     */
    public void showRates() {
        ratesList.removeAllViews();
        ratesBlock.setVisibility(View.GONE);
        Integer status = geoPoint.officeStatus;
        if (TextUtils.isEmpty(geoPoint.officeRates) || status == null || status > 3)
            return;
        OfficeRates[] rates = getGson().fromJson(geoPoint.officeRates, OfficeRates[].class);
        if (rates == null || rates.length == 0)
            return;
        for (OfficeRates rate : rates) {
            if (rate == null || rate.rate == null)
                continue;
            TextView row = new TextView(getActivity());
            String value = String.format(Locale.getDefault(), "%.2f", rate.rate);
            if (rate.unitsCount != null && rate.unitsCount > 1)
                value = value + " / " + rate.unitsCount;
            row.setText(getString(R.string.maps_office_rate_x, rate.currencyFrom, rate.currencyTo, value));
            ratesList.addView(row);
        }
        if (ratesList.getChildCount() > 0)
            ratesBlock.setVisibility(View.VISIBLE);
    }

    public void showServices() {
        servicesProgress.setVisibility(View.GONE);
        servicesList.removeAllViews();
        if (services != null) {
            for (ServiceLinkJoinServiceItem item : services) {
                if (item == null || TextUtils.isEmpty(item.name))
                    continue;
                TextView row = new TextView(getActivity());
                row.setText("  - " + item.name);
                servicesList.addView(row);
            }
        }
        servicesBlock.setVisibility(servicesList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Map and route need both coordinates; the map button also needs map support. The photos
     * button appears when the status brought images.
     */
    public void showButtons() {
        final GeoPoint point = geoPoint;
        boolean hasCoordinates = point.latitude != null && point.longitude != null;
        showOnMapButton.setVisibility(hasCoordinates ? View.VISIBLE : View.GONE);
        showOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onShowMap(OfficeDetailsFragment.this, point);
            }
        });
        showRouteButton.setVisibility(hasCoordinates ? View.VISIBLE : View.GONE);
        showRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onShowRoute(getActivity(), point, getString(R.string.vybor_prilojeniya));
            }
        });

        String[] images = null;
        if (!TextUtils.isEmpty(point.officeImages))
            images = getGson().fromJson(point.officeImages, String[].class);
        if (images == null || images.length == 0 || point.office_id == null) {
            showImagesButton.setVisibility(View.GONE);
            return;
        }
        final String[] officeImages = images;
        showImagesButton.setVisibility(View.VISIBLE);
        showImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = TextUtils.isEmpty(point.label) ? "" : point.label;
                delegate.onShowImages(getActivity(), point.office_id, officeImages, title);
            }
        });
    }

    /**
     * Host hooks for the actions that leave the details.
     */
    public interface OfficeDetailsFragmentDelegate {
        void onShowImages(Activity activity, long officeId, String[] images, String title);

        void onShowMap(BaseFragment fragment, GeoPoint geoPoint);

        void onShowRoute(Context context, GeoPoint geoPoint, String chooseAppText);
    }

    /**
     * Built-in behaviour: photos in a dialog of the activity, the point and the route in an
     * external map application.
     */
    public static class OfficeDetailsFragmentBehavior implements OfficeDetailsFragmentDelegate {

        @Override
        public void onShowImages(Activity activity, long officeId, String[] images, String title) {
            if (activity instanceof FragmentActivity) {
                OfficeImagesDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), officeId, 0, images, title);
            }
        }

        /**
         * Gallery opened at the given image; needs a fragment manager, so only hosts show it.
         */
        public void onShowImages(long officeId, int selectedImageIndex, String[] images, String title) {
        }

        @Override
        public void onShowMap(BaseFragment fragment, GeoPoint geoPoint) {
            String label = "";
            if (!TextUtils.isEmpty(geoPoint.label)) {
                label = geoPoint.label;
            } else if (!TextUtils.isEmpty(geoPoint.companyName)) {
                label = geoPoint.companyName;
            }
            if (label.length() > 0) {
                label += " ";
            }
            if (!TextUtils.isEmpty(geoPoint.address)) {
                label += geoPoint.address;
            }
            Intent intent = LocationUtils.createIntentToShowInMap(
                    String.valueOf(geoPoint.latitude),
                    String.valueOf(geoPoint.longitude),
                    label,
                    fragment.getString(R.string.vybor_prilojeniya));
            fragment.getActivity().startActivity(intent);
        }

        @Override
        public void onShowRoute(Context context, GeoPoint geoPoint, String chooseAppText) {
            context.startActivity(LocationUtils.createIntentToRouteMap(context,
                    String.valueOf(geoPoint.latitude),
                    String.valueOf(geoPoint.longitude),
                    chooseAppText));
        }
    }
}

/*
 * Shows the details of one ATM or terminal: a header with logo, name, address and place, the
 * distance from the current location, the work schedule, accepted banknotes and a working or
 * not-working status. loadParams reads the parameter bundle in onCreate. onViewCreated then either
 * redraws a point the presenter already updated or asks the presenter to load info and status by
 * ATM id. The presenter replies through onAtmInfoLoadFinish, which redraws only the header and
 * distance, and onUpdateAtmStatusFinish, which stores the point, marks the status as updated and
 * calls fillAtm to redraw every section. On phones a menu item hands the route to the delegate; on
 * tablets a button starts the route intent itself.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.DeviceProperties;
import com.google.gson.Gson;

import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.NotesInfo;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointDetailFragment;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.preferences.PreferencesUtils;

public class AtmDetailsFragment extends BaseGeoPointDetailFragment<AtmDetailStatusPresenter>
        implements GeoPointAtmDetailsView, LoaderAccess {

    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Set when a fresh status arrives from the presenter; while true, updateStatusVisibility shows
     * the status block without consulting the stored update time.
     */
    public boolean statusUpdated = false;

    public TextView statusText;
    public ImageView statusIcon;
    public LinearLayout statusBlock;
    public View placeDelimiter;
    public TextView nameView;
    public TextView placeView;
    public TextView addressView;
    public TextView workTimeText;
    public LinearLayout workTimeBlock;
    public FrameLayout workTimeFrame;
    public LinearLayout banknotesBlock;
    public FrameLayout banknotesFrame;
    public View banknotesDelimiter;
    public View workTimeDelimiter;
    public LinearLayout placeBlock;
    public LinearLayout banknotesContainer;
    public LinearLayout extraBanknotesContainer;
    public ImageView logoView;
    public View closeButton;
    public ProgressBar workTimeProgress;
    public ProgressBar bankNotesProgress;
    public ProgressBar statusProgress;
    public Button showWayButton;
    public TextView distanceView;

    /**
     * Read from arguments by loadParams; it stays null when there are no arguments or the
     * EXTRA_PARAMS key is missing.
     */
    public GeoPointDetailsParams params;
    public GeoPoint geoPoint;
    /**
     * Created lazily by getGson and reused for each banknote parse.
     */
    public Gson gson;
    /**
     * Limits error reporting to one per request cycle; onStartProgress clears it.
     */
    public boolean errorShown = false;

    /**
     * Defaults to the no-op behaviour, and setDelegate swaps in a new default on null, so
     * onOptionsItemSelected can call it without a check.
     */
    public AtmDetailsFragmentDelegate delegate = new AtmDetailsFragmentBehavior();
    /**
     * Keeps the last point from a status update, so onViewCreated can redraw it when the view is
     * recreated without issuing new requests.
     */
    public GeoPoint updatedPoint = null;

    /**
     * When no fresh status has arrived, the block is hidden first and shown again only if the
     * stored ATM update time still counts as actual.
     */
    public final void updateStatusVisibility() {
        if (statusUpdated) {
            statusBlock.setVisibility(View.VISIBLE);
        } else {
            statusBlock.setVisibility(View.INVISIBLE);
            // Show the status block only if the stored ATM status update time is still actual
            GeoPointPreferences.getAtmUpdateTime(getActivity(), new PreferencesUtils.PreferencesReadCallback() {
                @Override
                public void read(String key, Object value) {
                    // The preference read completes later, when the fragment may already be
                    // detached or its view released, so the callback checks both before touching
                    // the view.
                    if (!isAdded() || statusBlock == null)
                        return;
                    String strValue = String.valueOf(value);
                    // An empty stored value is treated as timestamp 0 before it is passed to
                    // DateUtils.isActualGeoPointStatus.
                    long updated = strValue.length() > 0 ? Long.valueOf(strValue) : 0;
                    if (DateUtils.isActualGeoPointStatus(updated)) {
                        // Both branches post to the view's queue so the change runs on the UI
                        // thread whichever thread delivers the callback, and they repeat the guard
                        // because the fragment can detach before the runnable runs.
                        statusBlock.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded() || statusBlock == null)
                                    return;

                                statusBlock.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        statusBlock.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded() || statusBlock == null)
                                    return;

                                statusBlock.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Nests the params bundle under EXTRA_PARAMS, which loadParams reads back in onCreate.
     */
    public static AtmDetailsFragment newInstance(GeoPointDetailsParams p) {
        AtmDetailsFragment fragment = new AtmDetailsFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, p.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uppercases only the first character, for example "raltenor" becomes "Raltenor". Null or
     * empty input returns "".
     */
    public final String capitalize(String string) {
        if (TextUtils.isEmpty(string))
            return "";
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * A point carried in the params is used directly; otherwise geoPoint stays unset and
     * onViewCreated loads it by params.atmId.
     */
    public final void loadParams() {
        if (getArguments() == null)
            return;
        if (getArguments().containsKey(EXTRA_PARAMS)) {
            params = BaseParams.fromBundle(
                            getArguments().getBundle(EXTRA_PARAMS),
                            GeoPointDetailsParams.class);
            if (params.geoPoint != null)
                geoPoint = params.geoPoint;
        }
    }

    /**
     * alive is compared with the true and false markers ignoring case, while isTerminal must equal
     * the true marker exactly to pick the terminal texts. Any other alive value keeps the previous
     * text and icon, yet the block is still made visible. updateStatusVisibility then has the last
     * word: if no fresh status arrived and the stored time is stale, the block is hidden again
     * once the read completes.
     */
    public final void showStatus() {
        statusProgress.setVisibility(View.GONE);
        statusBlock.setVisibility(View.INVISIBLE);

        if (geoPoint != null) {
            if (GeoPoint.TRUE_VALUE.equalsIgnoreCase(geoPoint.alive)) {
                statusText.setText(geoPoint.isTerminal.equals(GeoPoint.TRUE_VALUE) ? R.string.terminal_rabotaet : R.string.atm_rabotaet);
                statusIcon.setImageResource(R.drawable.maps_ic_work);
            } else if (GeoPoint.FALSE_VALUE.equalsIgnoreCase(geoPoint.alive)) {
                statusText.setText(geoPoint.isTerminal.equals(GeoPoint.TRUE_VALUE) ? R.string.terminal_nerabotaet : R.string.atm_nerabotaet);
                statusIcon.setImageResource(R.drawable.maps_ic_dont_work);
            }
            statusBlock.setVisibility(View.VISIBLE);
        }
        updateStatusVisibility();
    }

    /**
     * Does nothing unless the fragment is attached and holds a point. It passes the point to
     * updateGeoPoint, then redraws the header, distance, work time, banknotes and status from the
     * same point.
     */
    public void fillAtm() {
        if (!isAdded() || geoPoint == null)
            return;
        updateGeoPoint(getGeoPoint());
        setHeaderInfo(this.geoPoint);
        setDistance(this.geoPoint);
        setWorkTime(this.geoPoint);
        setBanknotesInfo(this.geoPoint);
        showStatus();
    }

    @Override
    public AtmDetailStatusPresenter createPresenter() {
        // The data service and the presenter both receive this fragment, so their results come
        // back through the callbacks below.
        return new AtmDetailStatusPresenter(new AtmDetailStatusDataService(this), this);
    }

    @Override
    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    @Override
    public void onAtmInfoLoadFinish(GeoPoint geoPoint) {
        if (this.isAdded()) {
            setHeaderInfo(geoPoint);
            setDistance(geoPoint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.setEnableRefresh(false);
        loadParams();
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu optionsMenu, MenuInflater inflate) {
        super.onCreateActionBarOptionsMenu(null, inflate);
        inflate.inflate(R.menu.legal_menu_atm_details, optionsMenu);
        for (int i = 0; i < optionsMenu.size(); ++i) {
            Drawable drawable = optionsMenu.getItem(i).getIcon();
            DrawableUtils.changeDrawableColor(this.getResources(), drawable, RaltenorMaps.Options.menuIconColor);
        }
    }

    @Override
    public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Some views may be absent from a layout variant; the code null-checks banknotesFrame,
        // workTimeFrame, banknotesBlock, extraBanknotesContainer and closeButton wherever they are
        // used.
        View contentView = inflater.inflate(R.layout.raltenor_maps_fragment_atm_details, container, false);

        bankNotesProgress = (ProgressBar) contentView.findViewById(R.id.pb_progressBankNotes);
        workTimeProgress = (ProgressBar) contentView.findViewById(R.id.pb_progressWorkTime);
        statusBlock = (LinearLayout) contentView.findViewById(R.id.ll_statusBlock);
        addressView = (TextView) contentView.findViewById(R.id.tv_address);
        statusText = (TextView) contentView.findViewById(R.id.tv_status);
        statusProgress = (ProgressBar) contentView.findViewById(R.id.pb_statusProgress);
        statusIcon = (ImageView) contentView.findViewById(R.id.iv_status);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        placeView = (TextView) contentView.findViewById(R.id.tv_place);
        workTimeText = (TextView) contentView.findViewById(R.id.tv_workTime);
        workTimeBlock = (LinearLayout) contentView.findViewById(R.id.ll_workTime);
        workTimeFrame = (FrameLayout) contentView.findViewById(R.id.ex_fl_workTime);
        closeButton = contentView.findViewById(R.id.ib_fragmentDialogClose);
        logoView = (ImageView) contentView.findViewById(R.id.iv_atmLogo);
        placeDelimiter = contentView.findViewById(R.id.delimeter_place);
        placeBlock = (LinearLayout) contentView.findViewById(R.id.ll_place);
        workTimeDelimiter = (View)contentView.findViewById(R.id.delimeter_workTime);
        banknotesDelimiter = (View)contentView.findViewById(R.id.ex_delimiter_banknotes);
        banknotesBlock = (LinearLayout)contentView.findViewById(R.id.ex_ll_banknotesBlock);
        banknotesFrame = (FrameLayout)contentView.findViewById(R.id.ex_fl_banknotesBlock);
        banknotesContainer = (LinearLayout)contentView.findViewById(R.id.ll_banknotes);
        extraBanknotesContainer = (LinearLayout)contentView.findViewById(R.id.ex_ll_banknotes);
        distanceView = contentView.findViewById(R.id.tv_geoPointDistance);

        // Tablets get this on-screen route button, while onPostPrepareOptionsMenu shows the route
        // menu item only on non-tablets, so each device has one route control.
        if (DeviceProperties.isTablet(getResources())) {
            showWayButton = contentView.findViewById(R.id.showWayBtn);
            showWayButton.setVisibility(View.VISIBLE);
            // The button uses the current point's coordinates at click time, and does nothing
            // while there is no point.
            showWayButton.setOnClickListener(v -> {
                GeoPoint point = getGeoPoint();
                if (point == null)
                    return;
                // Coordinates go out as text, together with the application-chooser title string.
                Intent intent = LocationUtils.createIntentToRouteMap(
                        getContext(),
                        String.valueOf(point.latitude),
                        String.valueOf(point.longitude),
                        getString(R.string.vybor_prilojeniya));
                getContext().startActivity(intent);
            });
        }

        return contentView;
    }

    @Override
    public void onError(ReasonException error) {
        if (!isAdded())
            return;
        bankNotesProgress.setVisibility(View.GONE);
        statusBlock.setVisibility(View.INVISIBLE);
        fillAtm();
        geoPoint = null;
        workTimeDelimiter.setVisibility(View.GONE);
        if (banknotesFrame != null)
            banknotesFrame.setVisibility(View.GONE);
        if (workTimeFrame != null)
            workTimeFrame.setVisibility(View.GONE);
        if (!errorShown) {
            super.onError(error);
            errorShown = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_atmRoute) {
            delegate.onShowRoute(getActivity(), this.geoPoint, getString(R.string.vybor_prilojeniya));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        if (this.params != null && geoPoint != null &&
                geoPoint.latitude != null &&
                geoPoint.longitude != null &&
                !DeviceProperties.isTablet(getResources())) {
            MenuItem onRoute = menu.findItem(R.id.menu_atmRoute);
            if (onRoute != null)
                onRoute.setVisible(true);
        }
        MenuItem search = menu.findItem(R.id.menu_geo_point_search);
        if (search != null)
            search.setVisible(false);
    }

    @Override
    public void onRefreshStarted() {
        if (geoPoint != null) {
            showStatus();
            getPresenter().updateSingleAtmStatus(geoPoint.atm_id);
        } else if (params.atmId != null) {
            statusBlock.setVisibility(View.INVISIBLE);
            statusProgress.setVisibility(View.VISIBLE);
            getPresenter().updateSingleAtmStatus(params.atmId);
        }
    }

    @Override
    public void onStartProgress() {
        errorShown = false;
    }

    @Override
    public void onUpdateAtmStatusFinish(GeoPoint geoPoint) {
        if (!isAdded())
            return;
        this.geoPoint = geoPoint;
        this.updatedPoint = geoPoint;
        statusUpdated = true;
        fillAtm();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getActivity().setTitle(R.string.bankomat);
        view.requestFocus();
        if (closeButton != null && params.resultReceiver != null) {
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
        statusBlock.setVisibility(View.INVISIBLE);
        if (updatedPoint != null) {
            setGeoPoint(updatedPoint);
            fillAtm();
        } else if (geoPoint != null) {
            onAtmInfoLoadFinish(geoPoint);
            getPresenter().getAtmInfo(geoPoint.atm_id);
            getPresenter().updateSingleAtmStatus(geoPoint.atm_id);
        } else {
            if (params.atmId != null) {
                getPresenter().getAtmInfo(params.atmId);
                getPresenter().updateSingleAtmStatus(params.atmId);
            }
        }
        updateGeoPoint(getGeoPoint());
    }

    /**
     * notesInfo is parsed from JSON and shown only when isTerminal equals the false marker. Notes
     * are added in reverse order; when the extra container exists, the first two images go to the
     * main container and the rest to the extra one. For example, five notes 100, 500, 1000, 2000
     * and 5000 put 5000 and 2000 in the main row, and 1000, 500 and 100 in the extra row. The
     * progress bar is hidden at the end in every case.
     */
    public void setBanknotesInfo(GeoPoint geoPoint) {
        NotesInfo[] notesInfo = null;
        if (!TextUtils.isEmpty(geoPoint.notesInfo))
            notesInfo = getGson().fromJson(geoPoint.notesInfo, NotesInfo[].class);
        if (notesInfo != null && geoPoint.isTerminal.equals(GeoPoint.FALSE_VALUE)) {
            banknotesContainer.removeAllViews();
            if (extraBanknotesContainer != null)
                extraBanknotesContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            for (int i = notesInfo.length - 1; i >= 0; i--) {
                ImageView image = (ImageView) inflater.inflate(R.layout.raltenor_maps_list_banknote, this.banknotesContainer, false);
                image.setImageResource(notesInfo[i].getResourceFromAmount());
                if (extraBanknotesContainer == null)
                    banknotesContainer.addView(image);
                else if (banknotesContainer.getChildCount() < 2)
                    banknotesContainer.addView(image);
                else
                    extraBanknotesContainer.addView(image);
            }
            if (notesInfo.length != 0)
                bankNotesProgress.setVisibility(View.GONE);
            if (banknotesBlock != null) {
                banknotesBlock.setVisibility(View.VISIBLE);
                // The delimiter separates the banknotes from the place or schedule sections, so it
                // appears only when either of them has text.
                if (!TextUtils.isEmpty(geoPoint.addressAddInfo) ||
                        !TextUtils.isEmpty(geoPoint.workScheduler))
                    banknotesDelimiter.setVisibility(View.VISIBLE);
            }
        } else {
            if (banknotesBlock != null)
                banknotesBlock.setVisibility(View.GONE);
        }
        bankNotesProgress.setVisibility(View.GONE);
    }

    public void setDelegate(AtmDetailsFragmentDelegate delegate) {
        if (delegate != null)
            this.delegate = delegate;
        else
            this.delegate = new AtmDetailsFragmentBehavior();
    }

    /**
     * Location.distanceBetween writes the straight-line distance in metres into result[0], which
     * is truncated to long before formatting. The colour checks run cash-in first, then ATM, then
     * office, and another type keeps the current colour. Without a location or coordinates the
     * view is hidden; a null point leaves it untouched.
     */
    public void setDistance(GeoPoint geoPoint) {
        if (geoPoint != null) {
            Location location = LocationUtils.getLocation(getActivity());
            if (location != null && geoPoint.latitude != null && geoPoint.longitude != null) {
                float result[] = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), geoPoint.latitude, geoPoint.longitude, result);
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(LocationUtils.formatLength(getActivity(), (long) result[0]));

                if (geoPoint.isCashin()) {
                    distanceView.setTextColor(getResources().getColor(R.color.green));
                } else if (geoPoint.isAtm()) {
                    distanceView.setTextColor(getResources().getColor(R.color.green_cash));
                } else if (geoPoint.isOffice()) {
                    distanceView.setTextColor(getResources().getColor(R.color.orange));
                }
            } else {
                distanceView.setVisibility(View.GONE);
            }
        }
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /**
     * Picks the logo from the type: cash-in gives the in/out icon, and an ATM gives the out icon
     * when it is not a terminal and the in icon when it is. Any other type keeps the previous
     * image, although the logo is still made visible.
     */
    public void setHeaderInfo(GeoPoint geoPoint) {
        if (geoPoint != null) {
            if (geoPoint.isCashin())
                logoView.setImageResource(R.drawable.maps_ic_inout);
            else if (geoPoint.isAtm() && !geoPoint.isTerminal())
                logoView.setImageResource(R.drawable.maps_ic_out);
            else if (geoPoint.isAtm() && geoPoint.isTerminal())
                logoView.setImageResource(R.drawable.maps_ic_in);
            logoView.setVisibility(View.VISIBLE);

            nameView.setText(capitalize(geoPoint.companyName));
            addressView.setText(getString(R.string.address_x, geoPoint.getAddress()));
            // This checks only for null, so an empty addressAddInfo still shows the place block,
            // whereas setWorkTime and setBanknotesInfo test for emptiness.
            if (geoPoint.addressAddInfo != null) {
                placeDelimiter.setVisibility(View.VISIBLE);
                placeBlock.setVisibility(View.VISIBLE);
                placeView.setText(capitalize(geoPoint.addressAddInfo));
            } else {
                placeDelimiter.setVisibility(View.GONE);
                placeBlock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The schedule section shows when workScheduler has text, with its delimiter only when
     * addressAddInfo has text as well. The progress bar is hidden for any non-null point.
     */
    public void setWorkTime(GeoPoint geoPoint) {
        if (geoPoint != null) {
            if (!TextUtils.isEmpty(geoPoint.workScheduler)) {
                if (workTimeFrame != null)
                    workTimeFrame.setVisibility(View.VISIBLE);
                workTimeBlock.setVisibility(View.VISIBLE);
                workTimeText.setText(geoPoint.workScheduler);
                if (!TextUtils.isEmpty(geoPoint.addressAddInfo)) {
                    workTimeDelimiter.setVisibility(View.VISIBLE);
                } else {
                    workTimeDelimiter.setVisibility(View.GONE);
                }
            } else {
                if (workTimeFrame != null)
                    workTimeFrame.setVisibility(View.GONE);
                workTimeBlock.setVisibility(View.GONE);
                workTimeDelimiter.setVisibility(View.GONE);
            }
            workTimeProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Route action used by the route menu item; it receives the context, the current point and the
     * chooser title.
     */
    public interface AtmDetailsFragmentDelegate {

        void onShowRoute(Context context, GeoPoint geoPoint, String chooseAppText);

    }

    /**
     * Default route behaviour, which does nothing.
     */
    public static class AtmDetailsFragmentBehavior implements AtmDetailsFragmentDelegate {

        @Override
        public void onShowRoute(Context context, GeoPoint geoPoint, String chooseAppText) {
        }
    }
}

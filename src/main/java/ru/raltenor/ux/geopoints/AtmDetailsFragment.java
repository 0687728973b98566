/*
 * Shows the details of one ATM: its address, working status, cash-in header and icon, extra place
 * info, work schedule, banknotes, and map and route buttons. The parameters arrive as a nested
 * bundle that onCreate reads. onCreateView then starts a cursor loader for the ATM row and a
 * remote status request for the same single id. When that request finishes, remoteFinished is set
 * and the loader restarts. The loaded row is mapped into geoPointRow and atmItem and drawn by
 * showAtmDetails, which ends by calling showStatus again. Map and route taps go through a
 * replaceable delegate, which defaults to AtmDetailsFragmentBehavior.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AtmItem;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.io.resp.NotesInfo;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;

public class AtmDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key under which newInstance nests the params bundle inside the fragment arguments;
     * readArguments looks it up again.
     */
    private static final String EXTRA_PARAMS = "extra_params";

    /**
     * Tag given to RemoteRequest.startGetAtmStatus; all three remote callbacks throw
     * UnsupportedOperationException for any other tag.
     */
    private static final int TAG_REMOTE_STATUS = 2;

    /**
     * Loader id for the single-ATM cursor query; each loader callback throws for any other id.
     */
    private static final int LOADING_ATM = 1;
    /**
     * Parsed from the arguments in onCreate. Its geoPointRow is overwritten with the freshly
     * loaded row in onLoadFinished, so showStatus and the map buttons always work from the latest
     * query.
     */
    private GeoPointDetailsParams geoPointParams;
    private AtmItem atmItem;
    private TextView addressView;
    private TextView statusView;
    private ImageView statusImage;
    private LinearLayout statusBlock;
    private Gson gson;
    private ProgressBar progressBar;
    private AtmDetailsFragmentDelegate delegate;
    /**
     * Becomes true once the remote status request finishes; from then on updateStatusVisibility
     * shows the status block without checking the stored update time.
     */
    private boolean remoteFinished = false;

    /**
     * Stores params.toBundle() under EXTRA_PARAMS in the arguments, so the parameters come back
     * through getArguments when the fragment is recreated.
     */
    public static Fragment newInstance(GeoPointDetailsParams params) {
        Fragment fragment = new AtmDetailsFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Installs the default delegate so the map and route buttons have a handler before setDelegate
     * is ever called.
     */
    public AtmDetailsFragment() {
        super();
        delegate = new AtmDetailsFragmentBehavior();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Leaves geoPointParams null when the arguments or the key are absent. onCreateView
     * dereferences it without a check, so the fragment is expected to be built with newInstance.
     */
    private void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_PARAMS)) {
                Bundle data = getArguments().getBundle(EXTRA_PARAMS);
                geoPointParams = BaseParams.fromBundle(data, GeoPointDetailsParams.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.bankomat);
        View root = inflater.inflate(
                R.layout.fragment_atm_details, container, false);


        // The close button appears only when the layout contains it and a result receiver was
        // passed; a tap sends result code 10 with an empty bundle.
        View ibFragmentDialogClose = root.findViewById(R.id.ib_fragmentDialogClose);
        if (ibFragmentDialogClose != null && geoPointParams.resultReceiver != null) {
            ibFragmentDialogClose.setVisibility(View.VISIBLE);
            ibFragmentDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (geoPointParams.resultReceiver != null) {
                        geoPointParams.resultReceiver.send(10, Bundle.EMPTY);
                    }
                }
            });
        }

        addressView = (TextView) root.findViewById(R.id.textView_address);
        statusView = (TextView) root.findViewById(R.id.textView_status);
        statusImage = (ImageView) root.findViewById(R.id.imageView_status);
        statusBlock = (LinearLayout) root.findViewById(R.id.ll_statusBlock);
        // Kept hidden until a status is known; showStatus or the remote callbacks decide later.
        statusBlock.setVisibility(View.GONE);

        // The ATM is given either as a full row, whose address and status can be shown at once, or
        // as a bare id. In both cases the same loader and the same single-id status request start.
        if (geoPointParams.geoPointRow != null) {
            showStatus();
            // restartLoader discards any existing loader with this id, so the query always runs
            // anew rather than reusing an old cursor.
            getLoaderManager().restartLoader(LOADING_ATM, Bundle.EMPTY, this);

            ArrayList<String> ids = new ArrayList<>();
            ids.add(geoPointParams.geoPointRow.atmId.toString());
            RemoteRequest.startGetAtmStatus(this, TAG_REMOTE_STATUS, ids);

        } else if (geoPointParams.atmId != null) {
            statusBlock.setVisibility(View.GONE);
            getLoaderManager().restartLoader(LOADING_ATM, Bundle.EMPTY, this);

            ArrayList<String> ids = new ArrayList<>();
            ids.add(geoPointParams.atmId.toString());
            RemoteRequest.startGetAtmStatus(this, TAG_REMOTE_STATUS, ids);
        }

        // Banknote progress bar; it is hidden when the status request ends or fails, or when at
        // least one banknote is drawn.
        progressBar = (ProgressBar) root.findViewById(R.id.pb_progressBankNotes);
        return root;
    }

    /**
     * Once the remote request has finished, the block is simply shown. Before that it is hidden,
     * and the stored long "time_atm_status_update" (default 0) is read asynchronously.
     * DateUtils.isActualGeoPointStatus then decides whether the cached status is shown.
     */
    private void updateStatusVisibility() {
        if (remoteFinished) {
            statusBlock.setVisibility(View.VISIBLE);
        } else {
            statusBlock.setVisibility(View.GONE);

            // Show the status block only if the stored status update time is still actual
            PrefsExchanger.ExchangerCallback<Long> callback = new PrefsExchanger.ExchangerCallback<Long>() {
                @Override
                public void backgroundResult(Long timeAtmStatusUpdate) {
                    final int visibility = isStatusActual(timeAtmStatusUpdate);
                    applyStatusVisibility(visibility);
                }

                private int isStatusActual(Long timeAtmStatusUpdate) {
                    return DateUtils.isActualGeoPointStatus(timeAtmStatusUpdate.longValue()) ? View.VISIBLE : View.GONE;
                }

                private void applyStatusVisibility(final int visibility) {
                    // Posting to statusBlock puts the visibility change on the UI thread, whatever
                    // thread delivers the stored value.
                    statusBlock.post(new Runnable() {
                        @Override
                        public void run() {
                            statusBlock.setVisibility(visibility);
                        }
                    });
                }
            };

            PrefsMain.getExchanger().readLongAsync(getActivity(), "time_atm_status_update", Long.valueOf(0L),
                    callback);
        }
    }

    /**
     * Sets the address, then shows a green or red semaphore when alive equals TRUE_VALUE or
     * FALSE_VALUE, ignoring case. Any other value leaves the block hidden. Reads
     * geoPointRow.address first, so geoPointRow must be set before the call.
     */
    private void showStatus() {
        addressView.setText(getString(R.string.address_x, geoPointParams.geoPointRow.address));
        statusBlock.setVisibility(View.GONE);

        if (geoPointParams.geoPointRow != null) {
            if (GeoPointsProvider.GeoPoint.TRUE_VALUE.equalsIgnoreCase(geoPointParams.geoPointRow.alive)) {
                statusBlock.setVisibility(View.VISIBLE);
                statusView.setText(R.string.atm_rabotaet);
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusImage.setImageResource(R.drawable.ic_semaphore_green);
            } else if (GeoPointsProvider.GeoPoint.FALSE_VALUE.equalsIgnoreCase(geoPointParams.geoPointRow.alive)) {
                statusBlock.setVisibility(View.VISIBLE);
                statusView.setText(R.string.atm_nerabotaet);
                statusView.setTextColor(getResources().getColor(R.color.red));
                statusImage.setImageResource(R.drawable.ic_semaphore_red);
            }
        }

        // This call has the last word on visibility. Before the remote request finishes, a row
        // whose alive is TRUE_VALUE still stays hidden unless the stored update time is actual.
        // After it finishes, the block is shown even when alive matched neither value.
        updateStatusVisibility();
    }

    /**
     * Starts the custom-view refresh animation while the status request runs.
     */
    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_REMOTE_STATUS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * Restarting the loader queries the row again. Because remoteFinished is now true, the next
     * showStatus inside showAtmDetails shows the status block unconditionally.
     */
    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_REMOTE_STATUS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                remoteFinished = true;
                getLoaderManager().restartLoader(LOADING_ATM, Bundle.EMPTY, this);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * The animation stops before the switch, so it stops even for an unknown tag that then throws.
     * The status block is hidden because no fresh status arrived.
     */
    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (tagId) {
            case TAG_REMOTE_STATUS:
                progressBar.setVisibility(View.GONE);
                statusBlock.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * Takes the id from geoPointRow when present, otherwise from atmId, and queries the provider's
     * ATM URI with null projection, selection and sort order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case LOADING_ATM:
                String atmIdString = null;
                if (geoPointParams.geoPointRow != null) {
                    atmIdString = geoPointParams.geoPointRow.atmId.toString();
                } else {
                    atmIdString = geoPointParams.atmId.toString();
                }
                return new CursorLoader(getActivity(),
                        GeoPointsProvider.GeoPoint.buildAtmUri(atmIdString), null, null, null, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * Only the first row is used. An empty cursor leaves every view as it was. The same row is
     * mapped into two types: GeoPointRow for address, status and coordinates, and AtmItem for the
     * detail fields.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADING_ATM:
                if (cursor.moveToFirst()) {
                    geoPointParams.geoPointRow = ParserUtils.mapCursor(cursor, GeoPointRow.class);
                    atmItem = ParserUtils.mapCursor(cursor, AtmItem.class);
                    showAtmDetails();
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    /**
     * Nothing from the cursor is held after mapping, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADING_ATM:

                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }

    }

    /**
     * Reads views through getView(), so it relies on onCreateView having run; loader results are
     * delivered after that.
     */
    private void showAtmDetails() {
        if (atmItem != null) {
            ImageView ivImage = (ImageView) getView().findViewById(R.id.image1);
            if (atmItem.cashIn) {
                ivImage.setImageResource(R.drawable.ic_atm_cash_big);
            } else {
                ivImage.setImageResource(R.drawable.ic_atm_big);
            }

            TextView tvHeader = (TextView) getView().findViewById(R.id.tv_header);
            // Boolean.TRUE.equals picks the cash-in title only for a true value and falls back to
            // the plain title otherwise.
            if (Boolean.TRUE.equals(atmItem.cashIn)) {
                tvHeader.setText(R.string.bankomat_s_funkciei_priema);
            } else {
                tvHeader.setText(R.string.bankomat);
            }

            TextView tvName = (TextView) getView().findViewById(R.id.textView_name);
            tvName.setText(atmItem.companyName);

            View delimiterPlace = getView().findViewById(R.id.delimeter_place);
            LinearLayout llPlace = (LinearLayout) getView().findViewById(R.id.ll_place);
            TextView tvPlace = (TextView) getView().findViewById(R.id.textView_place);
            // Only null hides the place row here, so an empty addressAddInfo still shows an empty
            // row. The work schedule below is hidden for both null and empty text.
            if (atmItem.addressAddInfo != null) {
                delimiterPlace.setVisibility(View.VISIBLE);
                llPlace.setVisibility(View.VISIBLE);
                tvPlace.setText(atmItem.addressAddInfo);
            } else {
                delimiterPlace.setVisibility(View.GONE);
                llPlace.setVisibility(View.GONE);
            }

            TextView tvWorkTime = (TextView) getView().findViewById(R.id.textView_workTime);
            LinearLayout llWorkTime = (LinearLayout) getView().findViewById(R.id.ll_workTime);
            View delimiterWorkTime = getView().findViewById(R.id.delimeter_workTime);
            if (!TextUtils.isEmpty(atmItem.workScheduler)) {
                llWorkTime.setVisibility(View.VISIBLE);
                delimiterWorkTime.setVisibility(View.VISIBLE);
                tvWorkTime.setText(atmItem.workScheduler);
            } else {
                llWorkTime.setVisibility(View.GONE);
                delimiterWorkTime.setVisibility(View.GONE);
            }


            // A Gson round trip serializes notesInfo to JSON and parses it back as NotesInfo[],
            // turning whatever form AtmItem holds into a typed array. A null notesInfo stays null
            // and hides the banknote block.
            NotesInfo[] notesInfos = null;
            if (atmItem.notesInfo != null) {
                notesInfos = getGson().fromJson(getGson().toJson(
                        atmItem.notesInfo), NotesInfo[].class);
            }
            showBanknotes(notesInfos);

            // The map and route buttons are set up only when the row has both a latitude and a
            // longitude; otherwise they keep their layout state.
            if (geoPointParams.geoPointRow != null
                    && !TextUtils.isEmpty(geoPointParams.geoPointRow.latitude)
                    && !TextUtils.isEmpty(geoPointParams.geoPointRow.longitude)) {

                Button btShowOnMap = (Button) getView().findViewById(R.id.button_show_on_map);
                // The map button depends on map support, while the route button is shown whenever
                // the coordinates exist.
                if (MapUtils.isSupportMap(getActivity())) {
                    btShowOnMap.setVisibility(View.VISIBLE);
                    btShowOnMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delegate.onShowMap(AtmDetailsFragment.this, geoPointParams.geoPointRow);
                        }
                    });
                } else {
                    btShowOnMap.setVisibility(View.GONE);
                }
                Button btShowRote = (Button) getView().findViewById(R.id.button_show_rote);
                btShowRote.setVisibility(View.VISIBLE);
                btShowRote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.onShowRoute(getActivity(), geoPointParams.geoPointRow,
                                getString(R.string.vyberite_prilojenie));
                    }
                });
            }

            // Redraws the address and status from the row that was just loaded.
            showStatus();
        }
    }

    /**
     * Null hides the banknote block if the layout has one. Otherwise both rows are cleared before
     * filling, so a reload does not duplicate icons.
     */
    private void showBanknotes(NotesInfo[] notesInfos) {
        LinearLayout exLlBanknotesBlock = (LinearLayout) getView().findViewById(R.id.ex_ll_banknotesBlock);
        if (notesInfos == null) {
            setViewVisibility(exLlBanknotesBlock, View.GONE);
        } else {

            LinearLayout llBanknotes = (LinearLayout) getView().findViewById(R.id.ll_banknotes);
            LinearLayout exLlBanknotes = (LinearLayout) getView().findViewById(R.id.ex_ll_banknotes);

            llBanknotes.removeAllViews();
            if(exLlBanknotes != null) {
                exLlBanknotes.removeAllViews();
            }

            // The first two banknotes go to the main row, the rest to the extra row if the layout has one
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Goes from the last note to the first. With an extra row and notes [a, b, c, d], the
            // main row gets d and c and the extra row gets b and a; without an extra row, all four
            // go to the main row.
            for (int i = notesInfos.length - 1; i >= 0; i--) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.list_banknote, llBanknotes, false);
                imageView.setImageResource(notesInfos[i].getResourceFromAmount());
                if(exLlBanknotes == null){
                    llBanknotes.addView(imageView);
                }else if(llBanknotes.getChildCount() < 2){
                    llBanknotes.addView(imageView);
                }else{
                    exLlBanknotes.addView(imageView);
                }
            }

            // An empty array still shows the block but leaves the progress bar as it was.
            if (notesInfos.length != 0) {
                progressBar.setVisibility(View.GONE);
            }

            setViewVisibility(exLlBanknotesBlock, View.VISIBLE);

        }
    }

    /**
     * Skips null because the ex_ views are looked up without a guarantee that the layout contains
     * them.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Created lazily by ParserUtils.newGson and reused for each later banknote conversion in this
     * fragment.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * Passing null restores the default behavior, so delegate is never left null.
     */
    public void setDelegate(AtmDetailsFragmentDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new AtmDetailsFragmentBehavior();
        }
    }


    /**
     * Receives the button actions: onShowMap from the map button and onShowRoute from the route
     * button, each with the current geoPointRow.
     */
    public interface AtmDetailsFragmentDelegate {
        void onShowRoute(Context context, GeoPointRow geoPointRow, String title);

        void onShowMap(BaseFragment fragment, GeoPointRow geoPointRow);
    }

    public static class AtmDetailsFragmentBehavior implements AtmDetailsFragmentDelegate {
        @Override
        public void onShowRoute(Context context, GeoPointRow geoPointRow, String title) {
            Intent intent = LocationUtils.createIntentToRouteMap(context,
                    geoPointRow.latitude, geoPointRow.longitude, title);
            context.startActivity(intent);
        }

        @Override
        public void onShowMap(BaseFragment fragment, GeoPointRow geoPointRow) {
            if (MapUtils.isSupportMap(fragment.getActivity())) {
                if (!fragment.isLocationServiceConnected()) {
                    fragment.startListenLocation();
                } else {
                    final Fragment mapFragment = GeoPointsMapFragment.newInstance(geoPointRow);
                    FragmentManager fragmentManager = fragment.getActivity().
                            getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(
                            R.id.fragment_Content, mapFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            } else {
                // The balloon text is the label, or else the organization, then a space, then the
                // address. Label "X" and address "Y" give "X Y"; with only an address it is just
                // the address; with nothing it stays "".
                String balloonText = "";
                if (!TextUtils.isEmpty(geoPointRow.label)) {
                    balloonText = geoPointRow.label;
                } else if (!TextUtils.isEmpty(geoPointRow.organization)) {
                    balloonText = geoPointRow.organization;
                }
                if (balloonText.length() > 0) {
                    balloonText = balloonText + " ";
                }
                if (!TextUtils.isEmpty(geoPointRow.address)) {
                    balloonText = balloonText + geoPointRow.address;
                }

                Intent intent = LocationUtils.createIntentToShowInMap(geoPointRow.latitude,
                        geoPointRow.longitude, balloonText, fragment.getString(R.string.vyberite_prilojenie));
                fragment.getActivity().startActivity(intent);
            }
        }

    }


}

/*
 * Map version of the office picker for a widget. A tap on a single point restarts a loader that
 * queries the office geo point by its office id. The first matching row is saved through
 * SelectOfficeBehavior, and taps on clusters are ignored. Loader ids other than the
 * selected-office one are passed to the GeoPointsMapFragment implementation. The arguments and
 * loader factory are built the same way as in the list variant.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.geopoints.GeoPointsMapFragment;
import ru.raltenor.ux.geopoints.GeoPointsParams;

public class SelectOfficeWidgetMapFragment extends GeoPointsMapFragment {
    private static final String TAG = SelectOfficeWidgetMapFragment.class.getSimpleName();

    /**
     * Loader handled in this class; every other id goes to the superclass callbacks.
     */
    private static final int LOADER_SELECTED_OFFICE = 1;
    /**
     * Key prefixed with the class tag so it stays distinct within the loader arguments.
     */
    private static final String EXTRA_OFFICE_ID = TAG + "::extra_office_id";
    private SelectOfficeWidget.SelectOfficeBehavior behavior;
    private GeoPointsMapFragmentDelegate selectOfficeDelegate = new GeoPointsMapFragmentBehavior() {
	@SuppressWarnings("synthetic-access")
	@Override
	public void onGeoPointClick(Context context, Long geoPointId, Long officeId) {
	    Bundle args = new Bundle();
	    // officeId is auto-unboxed by putLong, so a point without an office id throws here.
	    args.putLong(EXTRA_OFFICE_ID, officeId);
	    // restartLoader reruns the query with the new arguments on every tap, replacing the result
	    // of a previous tap.
	    getLoaderManager().restartLoader(LOADER_SELECTED_OFFICE, args, SelectOfficeWidgetMapFragment.this);
	}

	@Override
	public void onGeoClusterClick(Context context, List<Long> internalIds, List<Long> officeIds) {
	    // nothing to do
	}
    };

    public static SelectOfficeWidgetMapFragment newInstance(int widgetId) {
	return newInstance(widgetId, null, null);
    }

    public static SelectOfficeWidgetMapFragment newInstance(int widgetId, String queryFilter) {
	return newInstance(widgetId, queryFilter, null);
    }

    public static SelectOfficeWidgetMapFragment newInstance(int widgetId, GeoPointRow sampleItem) {
	return newInstance(widgetId, null, sampleItem);
    }

    public static SelectOfficeWidgetMapFragment newInstance(int widgetId, String queryFilter,
	    GeoPointRow sampleItem) {
	SelectOfficeWidgetMapFragment fragment = new SelectOfficeWidgetMapFragment();
	Bundle args = buildArgs(widgetId, queryFilter, sampleItem);
	fragment.setArguments(args);
	return fragment;
    }

    protected static Bundle buildArgs(int widgetId, String queryFilter, GeoPointRow sampleItem) {
	Bundle args = new Bundle();
	GeoPointsParams.writeToBundle(args, queryFilter, sampleItem, null, null);
	args.putAll(SelectOfficeWidget.SelectOfficeBehavior.buildArgs(widgetId));
	return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Bundle args = this.getArguments();
	behavior = new SelectOfficeWidget.SelectOfficeBehavior(args);
	setCursorLoaderCreatorFactory(new SelectOfficeWidget.MapCursorLoaderCreatorFactory());
	setDelegate(selectOfficeDelegate);
	MapOptions options = new MapOptions();
	// Cluster taps do nothing in the delegate, so the cluster option is switched off as well.
	options.showMoreOnCluster = false;
	setMapOptions(options);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	Loader<Cursor> loader;
	switch (id) {
	case LOADER_SELECTED_OFFICE:
	    // Pairs with onLoadFinish in onLoadFinished and onLoaderReset, so a start is always
	    // matched by a finish.
	    selectOfficeDelegate.onLoadStart(getActivity());

	    Uri accountUri = GeoPointsProvider.GeoPoint.URI_CONTENT;
	    String where = "representation_type = ? AND office_id = ? ";
	    // For office 17 the arguments are {"OFFICE", "17"}; a missing key gives "-1".
	    String[] params = { GeoPointsProvider.GeoPointType.OFFICE.name(),
		    String.valueOf(args.getLong(EXTRA_OFFICE_ID, -1)) };
	    loader = new CursorLoader(getActivity(), accountUri, null, where, params, null);
	    break;
	default:
	    loader = super.onCreateLoader(id, args);
	    break;
	}
	return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	switch (loader.getId()) {
	case LOADER_SELECTED_OFFICE:
	    selectOfficeDelegate.onLoadFinish(getActivity());
	    // An empty result saves nothing. When several rows match, only the first is saved.
	    if (data.moveToFirst()) {
		GeoPointRow row = ParserUtils.mapCursor(data, GeoPointRow.class);
		behavior.save(getActivity(), row);
	    }
	    break;
	default:
	    super.onLoadFinished(loader, data);
	    break;
	}

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	switch (loader.getId()) {
	case LOADER_SELECTED_OFFICE:
	    // A reset ends the load indicator without saving anything.
	    selectOfficeDelegate.onLoadFinish(getActivity());
	    break;
	default:
	    super.onLoaderReset(loader);
	    break;
	}

    }

}

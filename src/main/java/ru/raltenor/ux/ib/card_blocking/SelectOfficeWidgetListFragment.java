/*
 * Lists geo points so the user can pick an office for a widget. The arguments combine the
 * geo-point query parameters with the widget id. The same arguments build a SelectOfficeBehavior
 * and pick the widget's loader factory. A row tap maps the cursor row to a GeoPointRow and passes
 * it to the behavior's save method.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.geopoints.GeoPointsListFragment;
import ru.raltenor.ux.geopoints.GeoPointsParams;

public class SelectOfficeWidgetListFragment extends GeoPointsListFragment {
    private static final String TAG = SelectOfficeWidgetListFragment.class.getSimpleName();

    private SelectOfficeWidget.SelectOfficeBehavior behavior;
    /**
     * The delegate reads behavior, which is assigned in onCreate; clicks can only arrive after
     * that.
     */
    private GeoPointsListFragmentDelegate delegate2 = new GeoPointsListFragmentBehavior() {
	@Override
	public void onGeoPointItemClick(Context context, Cursor cursor, View view) {
	    GeoPointRow row = ParserUtils.mapCursor(cursor, GeoPointRow.class);
	    behavior.save(context, row);
	}
    };

    public static SelectOfficeWidgetListFragment newInstance(int widgetId) {
	return newInstance(widgetId, null, null);
    }

    public static SelectOfficeWidgetListFragment newInstance(int widgetId, String queryFilter,
	    GeoPointRow sampleItem) {
	SelectOfficeWidgetListFragment fragment = new SelectOfficeWidgetListFragment();
	Bundle args = buildArgs(widgetId, queryFilter, sampleItem);
	fragment.setArguments(args);
	return fragment;
    }

    protected static Bundle buildArgs(int widgetId, String queryFilter, GeoPointRow sampleItem) {
	Bundle args = new Bundle();
	GeoPointsParams.writeToBundle(args, queryFilter, sampleItem, null, null);
	// Widget-specific keys are added after the geo-point parameters, so a shared key would take
	// the widget value.
	args.putAll(SelectOfficeWidget.SelectOfficeBehavior.buildArgs(widgetId));
	return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Bundle args = this.getArguments();
	behavior = new SelectOfficeWidget.SelectOfficeBehavior(args);
	setCursorLoaderCreatorFactory(new SelectOfficeWidget.MapCursorLoaderCreatorFactory());
	// The loader factory and delegate are set after super.onCreate, with the arguments already
	// attached by newInstance.
	setDelegate(delegate2);
    }

}

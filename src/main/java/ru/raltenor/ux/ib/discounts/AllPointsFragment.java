package ru.raltenor.ux.ib.discounts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.CompanyPointItem;
import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Представляет список всех торговых точек компании.
 */
public class AllPointsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = AllPointsFragment.class.getSimpleName();
    private static final String EXTRA_COMPANY_ID = "extra_company_id";

    private static final int LOADER_COMPANY_POINTS = 1;

    private TextView emptyView;
    private ListView listView;
    private SimpleCursorAdapter adapter;
    private Long companyId;

    /**
     * The key is written only for a non-null id; readCompanyId relies on its absence to return
     * null.
     */
    public static AllPointsFragment newInstance(Long companyId) {
	AllPointsFragment fragment = new AllPointsFragment();
	Bundle args = new Bundle();
	if (companyId != null) {
	    args.putLong(EXTRA_COMPANY_ID, companyId);
	}
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The view is rebuilt on configuration change, and onCreateView restarts the loader each time.
	setHasRecreateViewOnConfigurationChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View root = inflater.inflate(R.layout.fragment_discounts_all_points, container, false);
	listView = (ListView) root.findViewById(R.id.lv_companyPoints);
	emptyView = (TextView) root.findViewById(R.id.tv_nothingToShow);

	adapter = new PointsAdapter();
	listView.setOnItemClickListener(new PointClickListener());
	// The header must be added before setAdapter; it also shifts click positions by one, which
	// toDataPosition undoes.
	listView.addHeaderView(createHeader());
	listView.setAdapter(adapter);

	// restartLoader so a recreated view gets a fresh query and rebinds the new adapter.
	getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
	return root;
    }

    private View createHeader() {
	View header = LinearLayout.inflate(getActivity(), R.layout.list_company_point_header, null);
	TextView tvTitle = (TextView) header.findViewById(R.id.tv_blockHeader);
	tvTitle.setText(R.string.ves_spisok_torgovih_tochek);
	return header;
    }

    @Override
    public void onRemoteRunning(int requestTag, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int requestTag, Bundle resultData) {
    }

    @Override
    public void onRemoteError(int requestTag, Bundle resultData) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	Loader<Cursor> loader;

	switch (id) {
	case LOADER_COMPANY_POINTS:
	    loader = createLoader();

	    break;

	default:
	    throw new UnsupportedOperationException("no such loader with id=" + id); // sanity
	}

	return loader;
    }

    private Loader<Cursor> createLoader() {
	// Started here and stopped in both onLoadFinished and onLoaderReset, so each load start is
	// matched by a stop.
	startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

	Uri accountUri = DiscountsProvider.CompanyPoint.URI_CONTENT;
	String where = DiscountsProvider.Table.COMPANY_POINT.fullColumnName("cp_company_id") + " = ? ";
	// A null companyId becomes the text "null" in the query parameter, which matches no numeric
	// id, so the list shows as empty.
	String[] params = { String.valueOf(getCompanyId()) };
	return new CursorLoader(getActivity(), accountUri, null, where, params, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

	switch (loader.getId()) {
	case LOADER_COMPANY_POINTS:
	    updateList(cursor);

	    break;
	default:
	    throw new UnsupportedOperationException("no such loader with id=" + loader.getId()); // sanity
	}

    }

    private void updateList(Cursor cursor) {
	// An empty cursor is never swapped in; the list is hidden and the not-found message shown
	// instead.
	if (!cursor.moveToFirst()) {
	    listView.setVisibility(View.GONE);
	    emptyView.setVisibility(View.VISIBLE);
	    emptyView.setText(R.string.torgovie_tochki_dlya_dannoy_kompanii_ne_naydeny);
	} else {
	    listView.setVisibility(View.VISIBLE);
	    adapter.swapCursor(cursor);
	    emptyView.setVisibility(View.GONE);
	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

	switch (loader.getId()) {
	case LOADER_COMPANY_POINTS:

	    break;
	default:
	    throw new UnsupportedOperationException("no such loader with id=" + loader.getId()); // sanity
	}
    }

    /**
     * Lazily read from the arguments and cached; a null result is not cached, so it is read again
     * on each call.
     */
    public Long getCompanyId() {
	if (companyId == null) {
	    companyId = readCompanyId();
	}
	return companyId;
    }

    private Long readCompanyId() {
	// Null when there are no arguments or no key; otherwise the stored long, even if it is 0.
	return getArguments() == null || !getArguments().containsKey(EXTRA_COMPANY_ID) ? null
		: getArguments().getLong(EXTRA_COMPANY_ID);
    }

    /**
     * Binds rows by mapping each cursor row into a CompanyPointItem; the empty from/to arrays mean
     * the base class binds no columns itself.
     */
    class PointsAdapter extends SimpleCursorAdapter {
	private Class<CompanyPointItem> itemClass;
	private List<ParserUtils.FieldsFromClass> fieldsList;

	public PointsAdapter() {
	    super(getActivity(), R.layout.list_company_point, null, new String[] {}, new int[] {},
		    FLAG_REGISTER_CONTENT_OBSERVER);
	    itemClass = CompanyPointItem.class;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);
	    CompanyPointItem item = getItemAt(position);
	    bindTitle(view, item.address);
	    bindLength(view, item);
	    return view;
	}

	private void bindLength(View view, CompanyPointItem item) {
	    TextView tvLength = (TextView) view.findViewById(R.id.tv_length);
	    // Distance is computed from the current location at bind time, so it updates only when
	    // rows are rebound.
	    long length = item.getLength(LocationUtils.getLocation(getActivity()));
	    String text = LocationUtils.formatLength(getActivity(), length);
	    tvLength.setText(text);
	}

	private void bindTitle(View view, String address) {
	    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
	    tvTitle.setText(address);
	}

	private CompanyPointItem getItemAt(int position) {
	    getCursor().moveToPosition(position);
	    // The field list is built once from the first cursor seen; a later cursor with a different
	    // column layout would still use it.
	    return ParserUtils.mapCursorByFieldsList(getCursor(), itemClass, getFieldsList());
	}

	private List<ParserUtils.FieldsFromClass> getFieldsList() {
	    if (fieldsList == null) {
		fieldsList = ParserUtils.getFieldsFromClass(getCursor(), itemClass);
	    }
	    return fieldsList;
	}
    }

    class PointClickListener implements AdapterView.OnItemClickListener {

	private PointClickListener() {
	}

	/*
	 * onItemClick counts header views in position, the adapter's cursor does not
	 */
	private int toDataPosition(int position) {
	    return position - listView.getHeaderViewsCount();
	}

	private CompanyPointItem getItemAt(int position) {
	    CompanyPointItem item;
	    // A negative data position means the header was clicked, so there is no item to open.
	    if (position < 0) {
		item = null;
	    } else {
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		item = ParserUtils.mapCursor(cursor, CompanyPointItem.class);
	    }
	    return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    CompanyPointItem item = getItemAt(toDataPosition(position));
	    if (item != null) {
		openDetails(item);
	    }
	}

	private void showDetailsFragment(CompanyPointItem item) {
	    Fragment fragment = DetailsPointFragment.newInstance(item);
	    replaceHimself(fragment, item.address.trim());
	}

	private void startDetailsActivity(CompanyPointItem item) {
	    // The menu-based host gets the menu variant of the details screen; any other host gets the
	    // dashboard variant.
	    if (getActivity() instanceof SessionBaseFragmentActivity) {
		DetailsPointMenuActivity.start(getActivity(), item);
	    } else {
		DetailsPointDashboardActivity.start(getActivity(), item);
	    }
	}

	private void openDetails(CompanyPointItem item) {
	    // Tablets replace this fragment with the details in place; phones start a separate
	    // activity.
	    if (isTablet()) {
		showDetailsFragment(item);
	    } else {
		startDetailsActivity(item);
	    }
	}
    }
}

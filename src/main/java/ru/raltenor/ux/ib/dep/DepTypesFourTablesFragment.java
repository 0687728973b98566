package ru.raltenor.ux.ib.dep;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * The four deposit type tables one under another: base with percents at the end (page 0), base
 * monthly (1), multi-currency at the end (2) and multi-currency monthly (3). The visible page is
 * scrolled to once its table is filled. The user's accounts decide which rates can be opened, and
 * the types are refreshed from the bank.
 */
public class DepTypesFourTablesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = DepTypesFourTablesFragment.class.getSimpleName();

    public static final String EXTRA_PROLONGATION = "extra_prolongation";
    public static final String EXTRA_VISIBLE_PAGE = "extra_visible_page";

    public static final int LOADER_ACCOUNTS = 1;
    public static final int TAG_DEP_TYPES = 1;

    /**
     * Per page: percents at the end, multi-currency.
     */
    public static final boolean[][] TABLES = {
            {true, false},
            {false, false},
            {true, true},
            {false, true}
    };

    public static final int[] CONTAINERS = {R.id.fl_depTypes0, R.id.fl_depTypes1, R.id.fl_depTypes2, R.id.fl_depTypes3};

    public boolean prolongation;
    public int visiblePage;
    public boolean depTypesRequested = false;

    public static DepTypesFourTablesFragment newInstance(Boolean prolongation, int visiblePage) {
        DepTypesFourTablesFragment f = new DepTypesFourTablesFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PROLONGATION, Boolean.TRUE.equals(prolongation));
        args.putInt(EXTRA_VISIBLE_PAGE, visiblePage);
        f.setArguments(args);
        return f;
    }

    public static String getTableTag(int page) {
        return "dep_types_table_" + page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prolongation = getArguments().getBoolean(EXTRA_PROLONGATION, false);
            visiblePage = getArguments().getInt(EXTRA_VISIBLE_PAGE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_deptypes_four_tables, container, false);
        setRefreshTarget((ScrollView) view.findViewById(R.id.sv_scroll));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(getTableTag(0)) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int page = 0; page < TABLES.length; page++) {
                // Each table shows the products of its two flags; only a true prolongation narrows
                // them to prolongable ones (the callers pass false).
                ft.replace(CONTAINERS[page], DepTypesOneTableFragment.newInstance(TABLES[page][0], TABLES[page][1],
                        prolongation ? Boolean.TRUE : null, page == visiblePage), getTableTag(page));
            }
            ft.commitNow();
        }
        getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
    }

    public final DepTypesOneTableFragment getTable(int page) {
        Fragment f = getChildFragmentManager().findFragmentByTag(getTableTag(page));
        return f instanceof DepTypesOneTableFragment ? (DepTypesOneTableFragment) f : null;
    }

    public final void loadTables() {
        for (int page = 0; page < TABLES.length; page++) {
            DepTypesOneTableFragment table = getTable(page);
            if (table != null && table.isAdded()) {
                table.loadDepTypes();
            }
        }
    }

    public final void requestDepTypes() {
        depTypesRequested = true;
        RemoteRequest.startGetDepTypes(this, TAG_DEP_TYPES);
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        requestDepTypes();
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        if (itemRefresh != null) {
            itemRefresh.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            requestDepTypes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ACCOUNTS:
                return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, null, null, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * The tables need the accounts before they can be filled; the stored types are shown at once
     * and the bank is asked for fresh ones on the first load.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ACCOUNTS: {
                ArrayList<AccsAccItem> items = new ArrayList<AccsAccItem>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        items.add(ParserUtils.<AccsAccItem>mapCursor(cursor, AccsAccItem.class));
                    } while (cursor.moveToNext());
                }
                for (int page = 0; page < TABLES.length; page++) {
                    DepTypesOneTableFragment table = getTable(page);
                    if (table != null) {
                        table.setAccsAccItemList(items);
                    }
                }
                loadTables();
                if (!depTypesRequested) {
                    requestDepTypes();
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        switch (tag) {
            case TAG_DEP_TYPES:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        switch (tag) {
            case TAG_DEP_TYPES:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                loadTables();
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        switch (tag) {
            case TAG_DEP_TYPES:
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR,
                        data.get(Intent.EXTRA_TEXT));
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }
}

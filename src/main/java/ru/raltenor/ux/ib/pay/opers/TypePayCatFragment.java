package ru.raltenor.ux.ib.pay.opers;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Categories of typical payments for the chosen region. The region is kept in the not-clean
 * prefs under "last_selected_region" (the same key TypePaySelectRegionFragment writes); tapping a
 * category opens its receivers.
 */
public class TypePayCatFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = TypePayCatFragment.class.getSimpleName();

    public static final int LOADER_REG = 1;
    public static final int LOADER_CAT = 2;

    public static final String KEY_REGION = "key_region";

    public RegionSelectWidget regionWidget;
    public ListView listView;
    public TextView emptyView;
    public SimpleCursorAdapter adapter;

    /**
     * Region number (reg.region), -1 while none is chosen.
     */
    public long regionId = -1;

    public static Fragment newInstance() {
        Fragment fragment = new TypePayCatFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_typepaycat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        regionWidget = (RegionSelectWidget) view.findViewById(R.id.regionSelectWidget_typePayCat);
        listView = (ListView) view.findViewById(R.id.lv_typePayCat);
        emptyView = (TextView) view.findViewById(R.id.tv_typePayCatEmpty);
        emptyView.setVisibility(View.GONE);

        adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_typepaycat, null,
                new String[] { RecProvider.CatColumns.LABEL },
                new int[] { R.id.tv_catLabel }, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = adapter.getCursor();
                if (c == null || !c.moveToPosition(position)) return;
                openCategory(getColumnLong(c, RecProvider.CatColumns.CAT_ID),
                        getColumnStr(c, RecProvider.CatColumns.LABEL));
            }
        });

        regionWidget.setOnRegionSelectListener(new RegionSelectWidget.OnRegionSelectListener() {
            @Override
            public void select(final RegionValue value) {
                if (value == null || value.region == null || value.region < 0) return;
                PrefsNotClean.getExchanger().writeIntAsync(getActivity(), PrefsNotClean.LAST_SELECTED_REGION,
                        value.region.intValue());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadCategories(value.region);
                    }
                });
            }
        });

        if (regionWidget.hasData()) {
            // restored widget state already holds the region
            loadCategories(regionWidget.getRegionValue().region);
        } else {
            PrefsNotClean.getExchanger().readIntAsync(getActivity(), PrefsNotClean.LAST_SELECTED_REGION, -1,
                    new PrefsExchanger.ExchangerCallback<Integer>() {
                        @Override
                        public void backgroundResult(final Integer region) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    onSavedRegion(region);
                                }
                            });
                        }
                    });
        }
    }

    public final void runOnUi(Runnable runnable) {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(runnable);
    }

    /**
     * A saved region is looked up to show its name; without one the region dialog opens, and
     * backing out of it on a phone closes the screen.
     */
    public final void onSavedRegion(Integer region) {
        if (getView() == null) return;
        if (region != null && region >= 0) {
            Bundle args = new Bundle();
            args.putLong(KEY_REGION, region);
            getLoaderManager().restartLoader(LOADER_REG, args, this);
        } else if (isTablet()) {
            regionWidget.showDialog(false);
        } else {
            regionWidget.openRegionSelectorCanceledWithActivity();
        }
    }

    public final void loadCategories(Long region) {
        if (region == null || region < 0 || getView() == null) return;
        regionId = region;
        getLoaderManager().restartLoader(LOADER_CAT, Bundle.EMPTY, this);
    }

    public final void openCategory(long catId, String catLabel) {
        String label = TextUtils.isEmpty(catLabel) ? getString(R.string.tipovoy_platej) : catLabel;
        if (isTablet()) {
            replaceHimself(TypePayRecFragment.newInstance(regionId, catId, label), label);
        } else {
            TypePayRecActivity.start(getActivity(), label, catId, regionId);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_REG:
                return RecProvider.Reg.buildRegLoader(getActivity(), null, RecProvider.RegColumns.REGION + " = ? ",
                        new String[] { String.valueOf(args.getLong(KEY_REGION)) }, null, this);
            case LOADER_CAT:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // the category list joins rec, so the active flag is qualified with the table; as in
                // the receivers list, a region also takes the receivers of all regions (region 0)
                return RecProvider.Cat.buildCatRegLoader(getActivity(),
                        regionId > 0 ? new String[] { String.valueOf(regionId), "0" } : null, null,
                        RecProvider.CAT_TABLE + "." + RecProvider.CatColumns.IS_ACTIVE + " LIKE ? ",
                        new String[] { RaltenorContract.BaseEntity.TRUE_VALUE }, null, this);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_REG:
                if (cursor != null && cursor.moveToFirst()) {
                    RegionValue value = ParserUtils.mapCursor(cursor, RegionValue.class);
                    regionWidget.setRegionValue(value);
                    loadCategories(value.region);
                } else {
                    onSavedRegion(-1);
                }
                break;
            case LOADER_CAT:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                adapter.swapCursor(cursor);
                boolean empty = cursor == null || cursor.getCount() == 0;
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_CAT && adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle bundle) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle bundle) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle bundle) {
    }
}

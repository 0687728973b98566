/*
 * Lists the active payment receivers of one category and region and opens payment for the one
 * tapped. The ids and label arrive as fragment arguments. onCreateView picks a grid adapter on
 * tablets or a list adapter otherwise, stores it through bindAdapter and restarts the receiver
 * loader. The loader callbacks swap the adapter's cursor and switch between the receiver list and
 * the empty-state text. A tap maps the cursor row to a receiver and either replaces this fragment
 * with a detail fragment on tablets or starts a separate activity on phones.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.PayRouter;

/**
 * получатели
 */
public class TypePayRecFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = TypePayRecFragment.class.getSimpleName();

    /**
     * This is the only loader id the callbacks below handle; any other id throws
     * UnsupportedOperationException.
     */
    public static final int LOADER_REC = 1;
    public static final String EXTRA_REG_ID = "extra_reg_id";
    public static final String EXTRA_CAT_LABEL = "extra_cat_label";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    /**
     * Set by bindAdapter and shared by the loader callbacks and the click listener; null until
     * onCreateView has run.
     */
    public SimpleCursorAdapter adapter;
    public long catId;

    public String catLabel;
    public long regId;
    public AQuery aq;

    /**
     * Both ids are always stored, while the label key is left out when null, which leaves catLabel
     * null in onCreate.
     */
    public static TypePayRecFragment newInstance(long regId, long catId, String catLabel) {
        TypePayRecFragment fragment = new TypePayRecFragment();
        Bundle arguments = new Bundle();
        if (catLabel != null) {
            arguments.putString(EXTRA_CAT_LABEL, catLabel);
        }
        arguments.putLong(EXTRA_CAT_ID, catId);
        arguments.putLong(EXTRA_REG_ID, regId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu participation is turned on so the pay menu can be inflated.
        setHasOptionsMenu(true);
        Logger.e(TAG, "onCreate");
        // Each field is read only if its key exists; otherwise the ids keep 0 and the label keeps
        // null.
        if (getArguments().containsKey(EXTRA_CAT_ID)) {
            catId = getArguments().getLong(EXTRA_CAT_ID);
        }
        if (getArguments().containsKey(EXTRA_REG_ID)) {
            regId = getArguments().getLong(EXTRA_REG_ID);
        }
        if (getArguments().containsKey(EXTRA_CAT_LABEL)) {
            catLabel = getArguments().getString(EXTRA_CAT_LABEL);
        }

    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_pay, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The category id is read from the arguments rather than the field, with -1 when the key
        // is missing. Each menu item opens its screen for card payments of this category, and
        // every item still falls through to super.
        long cat_id = getArguments().getLong(EXTRA_CAT_ID, -1);
        switch (item.getItemId()) {
            case R.id.menu_pay_za_period:
                PayRouter.showPayHistory(this, R.string.istoriya, null, cat_id, null, DocType.IB_CARD_PAY);
                break;
            case R.id.menu_pay_poslednie10:
                PayRouter.showPayHistoryResult(this, R.string.istoriya, null, cat_id, null, null, DocType.IB_CARD_PAY);
                break;
            case R.id.menu_pay_shabloni:
                PayRouter.showPayPatterns(this, R.string.shabloni, null, null, cat_id, DocType.IB_CARD_PAY);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_typepayrec, container, false);

        aq = BaseFragmentUtils.aq(view);


        // This view id must be a GridView on tablets and a ListView otherwise, because bindAdapter
        // casts it according to isTablet.
        AbsListView listView = (AbsListView) view.findViewById(R.id.list1);
        // This local shadows the field; bindAdapter is what stores it in the field the callbacks
        // use.
        SimpleCursorAdapter adapter = createAdapter();
        bindAdapter(listView, adapter);
        listView.setOnItemClickListener(new ReceiverClickListener());
        // The loader gets a copy of the arguments, not the arguments bundle itself.
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        // restartLoader is used rather than initLoader, so each new view drops any earlier result
        // and queries again.
        getLoaderManager().restartLoader(LOADER_REC, bundle, this);

        return view;
    }


    public class ReceiverClickListener implements AdapterView.OnItemClickListener {


        public ReceiverClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.i(getLogTag(), "CLICK " + view);

            // The cursor is placed on the tapped row so that this row is what mapCursor receives.
            final SimpleCursorAdapter adapter = getAdapter();
            adapter.getCursor().moveToPosition(position);

            IbPayReceiver rec = ParserUtils.mapCursor(getAdapter().getCursor(), IbPayReceiver.class);


            if (isTablet()) {
                // The title falls back to the generic string when no receiver was mapped or its
                // label is empty.
                String recTitle = rec == null || TextUtils.isEmpty(rec.label) ? getString(R.string.tipovoy_platej) : rec.label;
                // The category label goes into the detail fragment's top-label slot, and no
                // pattern or document is given.
                TypePayDetailFragment fragment = TypePayDetailFragment.newInstance(rec, getCatLabel(), null, null, getCatId());
                replaceHimself(fragment, recTitle);
            } else {
                // On phones the receiver opens in its own activity with the same category and
                // region.
                TypePayActivity.start(getActivity(), rec, getCatLabel(), getCatId(), getCatLabel(), getRegId());
            }
        }
    }

    private SimpleCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_REC) {
            // Started here and stopped in both onLoadFinished and onLoaderReset.
            startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            // Only rows whose is_active matches the contract's true value are returned, ordered by
            // sort_num.
            String selection = "is_active LIKE ? ";
            String[] selectionArgs = new String[]{RaltenorContract.BaseEntity.TRUE_VALUE};
            // The ids are passed as text, so regId 77 becomes "77".
            Loader<Cursor> loader = RecProvider.Rec.buildRecLoaderFilterRegCat(getActivity(),
                    getRegId() + "",
                    getCatId() + "",
                    null,
                    selection,
                    selectionArgs,
                    "sort_num",
                    this);

            return loader;
        } else throw new UnsupportedOperationException("no such loader with id=" + id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        if (loader.getId() == LOADER_REC) {
            // moveToFirst is the emptiness test: a null or empty cursor shows the no-receivers
            // text, hides the list and is not given to the adapter.
            if (cursor != null && cursor.moveToFirst()) {
                adapter.swapCursor(cursor);
                aq.id(R.id.textView_netRec).gone();
                aq.id(R.id.ll_rec).visible();
            } else {
                aq.id(R.id.textView_netRec).visible();
                aq.id(R.id.ll_rec).gone();
            }

        } else throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        if (loader.getId() == LOADER_REC) {
            // Clearing the cursor stops the adapter from using data the loader has reset.
            adapter.swapCursor(null);
        } else throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    }

    private long getCatId() {
        return catId;
    }

    private String getCatLabel() {
        return catLabel;
    }

    private long getRegId() {
        return regId;
    }


    /**
     * Phone rows bind the label into text1 through the column mapping. They then load an image
     * whose address is a fixed base path plus the row's rec_id and the dot_png string, so rec_id
     * 15 gives the base path, then "15", then that suffix.
     */
    public final SimpleCursorAdapter createListAdapter() {

        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_image_text, null,
                new String[]{"label"},
                new int[]{R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public void bindView(View view, Context context, Cursor c) {

                super.bindView(view, context, c);
                AQuery aq = BaseFragmentUtils.aq(view);
                String imgUrl = "https://www.bank.example/ibMobile/images/pays/receivers/" + getColumnStr(c, "rec_id") + getString(R.string.dot_png);
                aq.find(R.id.image1).image(imgUrl);
            }
        };
        return adapter;
    }

    /**
     * Tablet cells use the same layout but fill the GridImageElementWidget found in it: its text
     * gets the label, and its inner image view gets an image from the same address rule as the
     * list rows.
     */
    public final SimpleCursorAdapter createGridAdapter() {

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_image_text, null,
                new String[]{"label"},
                new int[]{R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public void bindView(View view, Context context, Cursor c) {
                super.bindView(view, context, c);
                AQuery aq = BaseFragmentUtils.aq(view);
                String imgUrl = "https://www.bank.example/ibMobile/images/pays/receivers/" + getColumnStr(c, "rec_id") + getString(R.string.dot_png);
                String label = getColumnStr(c, "label");
                GridImageElementWidget gw = (GridImageElementWidget) aq.id(R.id.imageElementWidget).getView();

                gw.setText(label);
                AQuery aq1 = BaseFragmentUtils.aq(gw.getImageView());
                aq1.image(imgUrl);
                // The widget is made non-clickable so taps reach the grid and trigger
                // ReceiverClickListener.
                gw.setClickable(false);
            }
        };
        return adapter;
    }

    private static String getLogTag() {
        return TAG;
    }

    /**
     * Stores the adapter for the callbacks and casts the view by device type; a view of the other
     * type throws ClassCastException.
     */
    public final void bindAdapter(AbsListView listView, SimpleCursorAdapter adapter) {
        this.adapter = adapter;
        if (isTablet()) {
            GridView gridView = (GridView) listView;
            gridView.setAdapter(adapter);
        } else {
            ListView listView1 = (ListView) listView;
            listView1.setAdapter(adapter);
        }
    }

    /**
     * The tablet check decides both the adapter here and the cast in bindAdapter, so the two
     * follow the same device type.
     */
    public final SimpleCursorAdapter createAdapter() {
        return isTablet() ? createGridAdapter() : createListAdapter();
    }

    /**
     * The remote request callbacks from BaseFragment have no effect on this screen.
     */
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

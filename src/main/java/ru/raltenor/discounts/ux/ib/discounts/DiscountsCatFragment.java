/*
 * Shows the list of discount categories from the local content provider and keeps that data
 * current through remote requests. On creation a background check asks whether the stored
 * discounts are current. If they are, the cursor loads under the first loader id and the server is
 * asked whether an update exists. If they are not, a download starts straight away. Remote
 * callbacks keyed by the TAG_ constants drive either a blocking progress dialog or the loading
 * view, and a finished full download reloads the list under the second loader id. A tap on a row
 * maps that cursor row to a DiscountCatItem and hands it to the listener given to newInstance, as
 * JSON sent through a ResultReceiver stored in the arguments.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.service.local.LSBroadcastReceiver;
import ru.raltenor.service.local.LSProgressHandler;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.widget.SnackbarUtils;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.SystemUtils;
import ru.raltenor.discounts.utils.TaskExecutor;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.BaseLocationFragment;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.geopoints.MapUtils;

public class DiscountsCatFragment extends BaseLocationFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both loader ids query the same provider URI and differ only in onLoadFinished. On an empty
     * table the first id starts a download, while the second shows the empty text, so a download
     * that still yields no rows does not start another one.
     */
    public static final int LOADING_DISCOUNTS_CAT_FIRST = 1;
    public static final int LOADING_DISCOUNTS_CAT_SECOND = 2;
    /**
     * Tags that identify remote requests in onRemoteRunning, onRemoteFinished and onRemoteError;
     * any other tag throws UnsupportedOperationException in each of them.
     */
    public static final int TAG_DISCOUNTS = 3;
    public static final int TAG_DISCOUNTS_UPDATE = 4;
    public static final int TAG_DISCOUNTS_CHECK_UPDATE = 5;
    /**
     * Argument key under which newInstance stores the ResultReceiver that wraps the external
     * listener.
     */
    public static final String EXTRA_ON_ITEM_CLICK_LISTENER = "extra_on_item_click_listener";
    /**
     * Key of the Gson JSON form of a DiscountCatItem inside the bundle sent through that receiver.
     */
    public static final String EXTRA_DISCOUNT_CAT_ITEM = "extra_discount_cat_item";

    public SimpleCursorAdapter cursorAdapter;
    public TextView emptyView;
    public ListView listView;
    public View loadingView;

    /**
     * Exists only while a TAG_DISCOUNTS request runs; it is dismissed and set to null when that
     * request finishes or fails.
     */
    public RaltenorProgressDialog progressDialog;
    /**
     * Receives progress broadcasts during a TAG_DISCOUNTS request. Whichever of onPause,
     * onRemoteFinished or onRemoteError comes first unregisters it and sets it to null, so later
     * callers see null and skip unregistering.
     */
    public BaseBroadcastReceiver broadcastReceiver;

    /**
     * Wraps the listener in a ResultReceiver so it can travel in the arguments Bundle as a
     * Parcelable. With a null listener no key is stored, itemClickListener stays null and taps do
     * nothing. new Handler() binds to the calling thread's Looper, so the listener runs on that
     * thread, and this must be called from a thread that has a Looper, such as the main thread.
     */
    public static DiscountsCatFragment newInstance(final OnItemClickListener listener) {
        DiscountsCatFragment fragment = new DiscountsCatFragment();
        Bundle args = new Bundle();
        if (listener != null) {
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Decodes the JSON written by the listener that initItemClickListener builds,
                    // using the same ParserUtils Gson factory on both sides.
                    String discountCatItemJson = resultData.getString(EXTRA_DISCOUNT_CAT_ITEM);
                    Gson gson = ParserUtils.newGson();
                    DiscountCatItem discountCatItem = gson.fromJson(discountCatItemJson, DiscountCatItem.class);
                    listener.onItemClick(discountCatItem);
                }
            };
            args.putParcelable(EXTRA_ON_ITEM_CLICK_LISTENER, receiver);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasListenLocation(true);
        setHasRecreateViewOnConfigurationChange(true);
        // Rebuilds itemClickListener from the arguments, so taps keep reaching the outer listener
        // after the fragment is recreated from its saved arguments.
        initItemClickListener();
    }

    /**
     * Null when newInstance received no listener; CatItemClickListener then ignores taps.
     */
    public OnItemClickListener itemClickListener;

    /**
     * Encodes the tapped item to JSON and sends it through the stored receiver with result code 0.
     * The receiver's onReceiveResult in newInstance decodes it again and calls the original
     * listener.
     */
    public final void initItemClickListener() {
        if ((getArguments() != null) && (getArguments().containsKey(EXTRA_ON_ITEM_CLICK_LISTENER))) {
            final ResultReceiver listenerReceiver = (ResultReceiver) getArguments().getParcelable(EXTRA_ON_ITEM_CLICK_LISTENER);
            itemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(DiscountCatItem item) {
                    Bundle resultData = new Bundle();
                    Gson gson = ParserUtils.newGson();
                    String discountCatItemJson = gson.toJson(item);
                    resultData.putString(EXTRA_DISCOUNT_CAT_ITEM, discountCatItemJson);
                    listenerReceiver.send(0, resultData);
                }
            };
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard that an earlier screen may have left open. It uses the fragment
        // view's window token, so it must run after onCreateView has returned a view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discountscat, container, false);

        setHasOptionsMenu(true);
        // When this view exists, the startRefreshAnimation and stopRefreshAnimation overrides only
        // show and hide it instead of calling the base animation.
        loadingView = view.findViewById(R.id.fl_loadingCategories);

        listView = (ListView) view.findViewById(R.id.lv_discountsCategory);
        // Hands the list to the base class as its refresh target; a refresh started from there
        // reaches onRefreshStarted, which calls refreshDiscounts.
        setRefreshTarget(listView);
        emptyView = (TextView) view.findViewById(R.id.tv_nothingToShow);
        cursorAdapter = new CatAdapter();
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(new CatItemClickListener());

        // The list stays hidden until a loader returns at least one row.
        listView.setVisibility(View.GONE);
        // Decides between showing cached rows and downloading. The work runs in the background, so
        // this returns before any data is shown.
        checkDiscountsDb();
        // The menu depends on tablet mode and location services, so it is rebuilt once the view
        // exists.
        getActivity().supportInvalidateOptionsMenu();
        return view;
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        refreshDiscounts();
    }


    /**
     * Runs off the main thread on TaskExecutor, with the activity passed as params[0] so it is
     * captured before the task starts. Results go back through runOnUiThread, and each step checks
     * isAttached again because the fragment may be detached in the meantime.
     */
    public final void checkDiscountsDb() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                if (isAttached()) {
                    final Activity activity = (Activity) params[0];
                    boolean isActual = LocalService.isActualDiscountsDB(activity);
                    if (isActual) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttached()) {
                                    // restartLoader discards any earlier loader with this id, so a
                                    // fresh query runs each time the view is created.
                                    getLoaderManager().restartLoader(LOADING_DISCOUNTS_CAT_FIRST,
                                            Bundle.EMPTY, DiscountsCatFragment.this);
                                    // Cached rows are shown first while the server is asked in
                                    // parallel whether newer discounts exist.
                                    checkDiscountsUpdate();
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttached()) {
                                    refreshDiscounts();
                                }
                            }
                        });
                    }
                }
            }
        }, getActivity());
    }

    @Override
    public void onPause() {
        // Stops progress broadcasts from reaching the dialog while the fragment is paused.
        super.onPause();
        if (broadcastReceiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_DISCOUNTS:
                progressDialog = new RaltenorProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DefaultDialog), R.style.DefaultDialog);
                progressDialog.setMessage(getString(R.string.obnovlenie_skidok));
                progressDialog.setCancelable(false);
                progressDialog.show();
                emptyView.setVisibility(View.GONE);

                LSProgressHandler progressHandler = new LSProgressHandler() {
                    @Override
                    public void onProgress(final String s) {
                        // The new text is posted to the UI thread. The null checks skip the update
                        // once the dialog has been cleared or the fragment has no activity.
                        if (progressDialog != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage(s);
                                }
                            });
                        }
                    }
                };
                broadcastReceiver = new LSBroadcastReceiver(progressHandler);
                IntentFilter intentFilter = LSBroadcastReceiver.createIntentFilter();
                BaseBroadcastReceiver.registerReceiver(getActivity(), broadcastReceiver, intentFilter);
                break;
            case TAG_DISCOUNTS_CHECK_UPDATE:
            case TAG_DISCOUNTS_UPDATE:
                // Calls the base implementation directly, bypassing this class's override that
                // would only toggle loadingView.
                super.startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                emptyView.setVisibility(View.GONE);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_DISCOUNTS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (broadcastReceiver != null) {
                    BaseBroadcastReceiver.unregisterReceiver(getActivity(), broadcastReceiver);
                    broadcastReceiver = null;
                }
                // Reloads under the second loader id, so an empty table now shows the "not found"
                // text instead of starting yet another download.
                getLoaderManager().restartLoader(LOADING_DISCOUNTS_CAT_SECOND, Bundle.EMPTY,
                        DiscountsCatFragment.this);
                break;
            case TAG_DISCOUNTS_CHECK_UPDATE:
                // Reads the result under the "extra_results" key. Only an explicit Boolean TRUE in
                // checkResult starts a download. A missing response, or a checkResult of null or
                // false, just stops the animation.
                CheckUpdateResponse response = (CheckUpdateResponse) resultData
                        .getSerializable("extra_results");
                if ((response != null) && (Boolean.TRUE.equals(response.checkResult))) {
                    // refreshDiscounts uses TAG_DISCOUNTS_UPDATE, so that request ends in the
                    // branch below with the "updated" snackbar.
                    refreshDiscounts();
                } else {
                    super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                }
                break;
            case TAG_DISCOUNTS_UPDATE:
                SnackbarUtils.make(getActivity().findViewById(android.R.id.content), getString(R.string.skidki_obnovleni),
                        0)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .show();
                super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        // Runs first for every tag. Because the override hides loadingView whenever it exists, the
        // loading view is hidden here whatever the animation type.
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tagId) {
            case TAG_DISCOUNTS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (broadcastReceiver != null) {
                    BaseBroadcastReceiver.unregisterReceiver(getActivity(), broadcastReceiver);
                    broadcastReceiver = null;
                }
                // Shows the empty text so the user sees that nothing could be loaded.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case TAG_DISCOUNTS_CHECK_UPDATE:
            case TAG_DISCOUNTS_UPDATE:
                super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                SnackbarUtils.make(getActivity().findViewById(android.R.id.content), getString(R.string.ne_udalos_obnovit_skidki),
                        0)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .show();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADING_DISCOUNTS_CAT_FIRST:
            case LOADING_DISCOUNTS_CAT_SECOND:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                return new CursorLoader(getActivity(),
                        DiscountsProvider.DiscountCat.URI_CONTENT,
                        null, null, null, null);
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (loader.getId()) {
            case LOADING_DISCOUNTS_CAT_FIRST:
                // moveToFirst both checks that there is at least one row and positions the cursor.
                // The LoaderManager keeps ownership of the cursor, which is why it is handed over
                // with swapCursor rather than changeCursor.
                if (cursor.moveToFirst()) {
                    listView.setVisibility(View.VISIBLE);
                    cursorAdapter.swapCursor(cursor);
                } else {
                    listView.setVisibility(View.GONE);
                    // An empty result on the first load means there is no usable data yet, so a
                    // download is started.
                    refreshDiscounts();
                }
                break;
            case LOADING_DISCOUNTS_CAT_SECOND:
                if (cursor.moveToFirst()) {
                    listView.setVisibility(View.VISIBLE);
                    cursorAdapter.swapCursor(cursor);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.skidki_ne_naydeny);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only hides the loading view; the adapter keeps its cursor, and unknown ids throw.
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADING_DISCOUNTS_CAT_FIRST:
            case LOADING_DISCOUNTS_CAT_SECOND:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id="
                        + loader.getId());
        }
    }

    /**
     * First stops any running remote request. The new request starts only from the cancel
     * callback, after the stored "discounts_update_time" value has been read asynchronously. That
     * value is passed to the TAG_DISCOUNTS_UPDATE request.
     */
    public final void refreshDiscounts() {
        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {
                            @Override
                            public void backgroundResult(String discountsUpdateTime) {
                                RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(),
                                        TAG_DISCOUNTS_UPDATE, discountsUpdateTime);
                            }
                        };
                        PrefsMain.getExchanger().readStringAsync(getActivity(),
                                "discounts_update_time", callback);
                    }
                }));
    }


    /**
     * Follows the same stop, read and start sequence as refreshDiscounts, but only asks whether an
     * update exists (TAG_DISCOUNTS_CHECK_UPDATE). onRemoteFinished calls refreshDiscounts when the
     * answer is true.
     */
    public final void checkDiscountsUpdate() {
        RemoteRequest.stopWithCallback(getActivity(),
                createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        PrefsExchanger.ExchangerCallback<String> callback = new PrefsExchanger.ExchangerCallback<String>() {
                            @Override
                            public void backgroundResult(String discountsUpdateTime) {
                                RemoteRequest.startGetCheckDiscountsUpdate(getActivity(), getMessageBox(),
                                        TAG_DISCOUNTS_CHECK_UPDATE, discountsUpdateTime);
                            }
                        };
                        PrefsMain.getExchanger().readStringAsync(getActivity(),
                                "discounts_update_time", callback);
                    }
                }));
    }

    /**
     * Uses the click position directly as the cursor row and maps it with ParserUtils.mapCursor
     * rather than the adapter's cached field list.
     */
    public class CatItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = cursorAdapter.getCursor();
            cursor.moveToPosition(position);
            DiscountCatItem discountItem = ParserUtils.mapCursor(cursor, DiscountCatItem.class);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(discountItem);
            }
        }
    }

    /**
     * The from and to arrays are empty, so the base class only inflates list_discountscat rows and
     * binds nothing; all binding happens in getView. FLAG_REGISTER_CONTENT_OBSERVER makes the
     * adapter observe its cursor for content changes.
     */
    public class CatAdapter extends SimpleCursorAdapter {

        /**
         * Maps columns to fields. It is computed from the first cursor seen and reused for every
         * row and every later cursor, so those cursors are expected to have the same columns.
         */
        public List<ParserUtils.FieldsFromClass> fieldsList;
        public Class<DiscountCatItem> itemClass = DiscountCatItem.class;

        public CatAdapter() {
            super(DiscountsCatFragment.this.getActivity(), R.layout.list_discountscat, null,
                    new String[]{}, new int[]{},
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row, then readItem maps the same position to a
            // DiscountCatItem for binding.
            View view = super.getView(position, convertView, parent);
            DiscountCatItem item = readItem(position);

            AQuery aq = BaseFragmentActivity.aq(view);
            // The image URL is a fixed base path followed by the item id and the dot_png string;
            // for example, id 7 gives the path ending ".../categories/7" plus that string. AQuery
            // then loads the image into imageView.
            StringBuilder imageURl = new StringBuilder("https://www.bank.example").append("/ibMobile/images/discounts/categories/").append(item.id)
                    .append(getString(R.string.dot_png));
            ((AQuery) aq.id(R.id.imageView)).image(imageURl.toString());
            ((AQuery) aq.id(R.id.textView)).text(item.name);
            return view;
        }

        /**
         * Returns null when there is no cursor or the position is outside it.
         */
        public DiscountCatItem readItem(int position) {
            DiscountCatItem result = null;
            if ((getCursor() != null) && (getCursor().moveToPosition(position))) {
                result = (DiscountCatItem) ParserUtils.mapCursorByFieldsList(getCursor(),
                        itemClass, getFieldsList());
            }
            return result;
        }

        public List<ParserUtils.FieldsFromClass> getFieldsList() {
            if (fieldsList == null) {
               // cursorAdapter is this same adapter, so the field list is built from the cursor it
               // currently holds.
               fieldsList= ParserUtils.getFieldsFromClass(cursorAdapter.getCursor(), itemClass);
            }
            return fieldsList;
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        // The discounts menu is added only on phones; on tablets only the base class contributes
        // items.
        if (!isTablet()) {
            inflater.inflate(R.menu.menu_action_discounts, menu);
        }
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FilterEditTextController filterController = null;
        // A filter controller exists only when the host is a DiscountsCatDashboardActivity; under
        // any other host every item goes to the base class.
        if (getActivity() instanceof DiscountsCatDashboardActivity) {
            filterController = ((DiscountsCatDashboardActivity) getActivity()).getFilterController();
        }

        // && binds tighter than ||, so this means: the controller exists and the shared handler
        // consumed the item, or else the base class handles it.
        return (filterController != null)
                && (DiscountsCatDashboardActivity.handleMenuItem((BaseFragmentActivity) getActivity(),
                filterController, item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        // On phones the list item is hidden and search is shown. The map item is shown only when
        // maps are supported and a location helper reports Google services available.
        if (!isTablet()) {
            MenuItem menuItem = menu.findItem(R.id.menu_list);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.menu_map);
            if (menuItem != null) {
                menuItem.setVisible(MapUtils.isSupportMap(getActivity())
                        && (getLocationHelper() != null)
                        && (getLocationHelper().isGoogleServiceAvailable()));
            }
            menuItem = menu.findItem(R.id.menu_search);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
        checkGlSupport();
    }

    /**
     * Null means the value is not yet known; checkGlSupport then fills it in the background. It is
     * volatile because the background thread writes it and the main thread reads it.
     */
    public volatile Boolean glSupported = true;

    /**
     * Returns the known value, or false while the background lookup runs. When the lookup
     * finishes, the menu is invalidated, so onPostPrepareOptionsMenu calls this again and reads
     * the stored result.
     */
    public final boolean checkGlSupport() {
        boolean result = false;
        if (glSupported == null) {
            new AsyncTask<Context, Void, Void>() {

                @Override
                protected Void doInBackground(Context... params) {
                    return loadGlSupport(params);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    invalidateMenuIfAttached(aVoid);
                }

                protected Void loadGlSupport(Context... params) {
                    glSupported = isGl2Supported(params[0]);
                    return null;
                }

                protected void invalidateMenuIfAttached(Void aVoid) {
                    if ((getActivity() != null) && (isAttached())) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }.execute(getActivity());
        } else {
            result = glSupported;
        }
        return result;
    }

    public final boolean isGl2Supported(Context context) {
        // A GL version of 2 or higher, as read from the package manager, counts as supported.
        return SystemUtils.getGLVersionFromPackageManager(context) >= 2;
    }

    /**
     * Определение внешнего обработчика выбора пункта меню
     */
    public interface OnItemClickListener {
        public void onItemClick(DiscountCatItem item);
    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            super.startRefreshAnimation(animationType);
        }
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        } else {
            super.stopRefreshAnimation(animationType);
        }
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object errorObject) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        } else {
            super.stopRefreshAnimationWithError(animationType, errorObject);
        }
    }
}

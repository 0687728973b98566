/*
 * Runs a two-pane discounts screen. The left pane switches between a category tree, company lists,
 * search results and detail views, and the right pane holds a map kept filtered to match the left
 * pane. When the view is created, a background task checks whether the local discounts database is
 * current, initialises it if not, and then fills both panes. A back-stack listener and a
 * filter-text watcher turn each left-pane change into FilterArgs for the map. Local broadcasts
 * sent through the static helpers let other screens open companies, points or balloons here.
 * Update checks and downloads go through RemoteRequest, and the onRemote callbacks, keyed by the
 * TAG constants, drive the refresh animation, the refresh menu item and the download offer.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.raltenor.R;
import ru.raltenor.io.resp.CheckUpdateResponse;
import ru.raltenor.io.resp.DiscountCatItem;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.service.local.InitDiscountsResultCallback;
import ru.raltenor.service.local.LocalService;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.edittext.ClearableEditText;
import ru.raltenor.utils.AlertDialogUtils;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.SystemUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.ib.discounts.TextWatcherDiscountFilter;

public class DiscountsTabletFragment extends BaseFragment {
    private static final String TAG = DiscountsTabletFragment.class.getSimpleName();
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, between onCreate and the automatic
     * update check.
     */
    private static final int TIMEOUT_BEFORE_UPDATE_DISCOUNTS = 500;
    /**
     * Request tags passed to RemoteRequest and handed back to onRemoteRunning, onRemoteFinished
     * and onRemoteError; any other tag makes those callbacks throw. The automatic check uses 1,
     * the menu check uses 3 and the download uses 2.
     */
    private static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
    private static final int TAG_DISCOUNTS_UPDATE = 2;
    private static final int TAG_CHECK_DISCOUNTS_UPDATE_FORCE = 3;

    /**
     * Actions and extras are private, so only the static senders below build intents that
     * ActionReceiver understands.
     */
    private static final String ACTION_SHOW_COMPANY_POINT = "action_show_company_point";
    private static final String ACTION_SHOW_BALLOON_OF_COMPANY_POINT = "action_show_balloon_of_company_point";

    private static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";
    private static final String EXTRA_COMPANY_NAME = "extra_company_name";
    private static final String EXTRA_COMPANY_IDS = "extra_company_ids";
    private static final String ACTION_UPDATE_SELECTED_CARDS = "action_update_selected_cards";
    private static final String EXTRA_COMPANY_POINT_ID = "extra_company_point_id";

    /**
     * Registered with the activity's FragmentManager in onResume and removed in onPause, so
     * left-pane changes are tracked only while this fragment is resumed.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new BackStackListener();
    private TextWatcherDiscountFilter filterWatcher;
    /**
     * Kept on the fragment rather than the view so that onViewCreated can restore the filter
     * field's visibility when the view is rebuilt.
     */
    private boolean filterVisible = true;

    /**
     * Read by onPostPrepareOptionsMenu; change it only through setVisibilityRefreshButton, which
     * also invalidates the menu so the new value takes effect.
     */
    private boolean refreshButtonVisible = true;
    private BroadcastReceiver actionReceiver;
    /**
     * onViewCreated can run again for the same instance when the view is recreated; this flag
     * keeps the database check and initial pane setup to one run per instance.
     */
    private boolean discountsLoadStarted = false;

    public static DiscountsTabletFragment newInstance() {
        DiscountsTabletFragment fragment = new DiscountsTabletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check is scheduled once per fragment instance, here rather than per view; the
        // fragment is already attached, so getActivity is available.
        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);
        scheduleUpdateCheck();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discountstablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the watcher must exist before visibility is restored, and both precede
        // loading so the filter field is ready when the panes appear.
        addFilterWatcher();
        setFilterVisible(filterVisible);
        loadDiscounts();
    }

    @Override
    public void onDestroyView() {
        // Runs before super so getFilterView still finds the old field. Clearing filterWatcher
        // also matters: if it stayed non-null, addFilterWatcher would skip attaching to the next
        // view.
        removeFilterWatcher();
        super.onDestroyView();
    }

    private void addFilterWatcher() {
        // Attaches at most one watcher, and does nothing when there is no view yet.
        if (filterWatcher == null && getFilterView() != null) {
            filterWatcher = new TextWatcherDiscountFilter() {
                @Override
                public Runnable createLastApplyRunnable(final String filterText) {
                    return new FilterTextRunnable(filterText);
                }
            };
            getFilterView().addTextChangedListener(filterWatcher);
        }
    }

    private void removeFilterWatcher() {
        if (filterWatcher != null && getFilterView() != null) {
            getFilterView().removeTextChangedListener(filterWatcher);
            filterWatcher = null;
        }
    }

    private ClearableEditText getFilterView() {
        // Returns null before the view exists or after it is destroyed; setFilterVisible and
        // BackStackListener dereference the result directly, so they must only run while the view
        // is alive.
        return getView() == null ? null : (ClearableEditText) getView().findViewById(R.id.cet_textFilter);
    }

    /**
     * Stores the flag first so it survives view recreation, then applies it; this needs a live
     * view.
     */
    private void setFilterVisible(boolean visible) {
        filterVisible = visible;
        if (filterVisible) {
            getFilterView().setVisibility(View.VISIBLE);
        } else {
            getFilterView().setVisibility(View.GONE);
        }
    }

    private void loadDiscounts() {
        if (!discountsLoadStarted) {
            discountsLoadStarted = true;
            // The database check runs on a worker thread, and its result comes back on the main
            // thread in onPostExecute, where panes are shown or initialisation starts.
            new AsyncTask() {
                private volatile FragmentActivity activity;

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadActualState((FragmentActivity[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleActualState((Boolean) o);
                }

                /**
                 * Проверка базы скидок на актуальность.
                 */
                protected Boolean loadActualState(FragmentActivity... params) {
                    // The activity is captured from the execute argument on the worker thread and
                    // read later on the main thread, hence the volatile field.
                    activity = params[0];
                    return LocalService.isActualDiscountsDB(activity);
                }

                protected void handleActualState(Boolean discountsIsActual) {
                    if (discountsIsActual) {
                        showDiscountsFragments();
                    } else {
                        // Both outcomes check isAdded, so nothing is shown if the fragment was
                        // removed while initialisation was running.
                        InitDiscountsResultCallback callback = new InitDiscountsResultCallback() {
                            @Override
                            public void onSuccess() {
                                if (isAdded()) {
                                    showDiscountsFragments();
                                }
                            }

                            @Override
                            public void onError(String message) {
                                if (isAdded()) {
                                    AlertDialogUtils.showError(activity, message);
                                }
                            }
                        };
                        // LocalService runs the initialisation with its own dialog and reports
                        // through the callback; on success, both panes are filled just as when the
                        // database was already current.
                        LocalService.startInitDiscountsWithDialog(activity, callback);
                    }
                }
            }.execute(new FragmentActivity[]{getActivity()});
        }
    }

    /**
     * Can be called from async callbacks, so it posts to the UI thread. It replaces both panes in
     * one transaction and uses commitAllowingStateLoss because the activity state may already have
     * been saved by then.
     */
    private void showDiscountsFragments() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // Отображаем левую часть (дерево категорий)
                    Fragment fragment = DiscountsCatFragment
                            .newInstance(createCatClickListener());
                    ft.replace(R.id.fl_leftContent, fragment);

                    // Отображаем правую часть (карта)
                    FilterArgs arguments = new FilterArgs();
                    fragment = DiscountsMapFragment.newInstance(getActivity(), arguments);
                    ft.replace(R.id.fl_mainContent, fragment);

                    ft.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * "Прячем" ленивым способом кнопку "Обновить список скидок"
     */
    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is prepared, so a supportInvalidateOptionsMenu call from
        // setVisibilityRefreshButton is enough to show or hide the item.
        super.onPostPrepareOptionsMenu(menu);
        MenuItem item = menu
                .findItem(R.id.menu_discount_tab_update);
        if (item != null) {
            item.setVisible(refreshButtonVisible);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_discounts, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports true for this fragment's two menu items and delegates every other id to the base
        // class.
        boolean isProcessed = true;

        switch (item.getItemId()) {
            case R.id.menu_discount_tab_select_card:
                DiscountsSelectCardDialogFragment.showDialog(getActivity());
                break;

            case R.id.menu_discount_tab_update:
                // true marks a manual check, so showUpdateResult also reports when no update
                // exists.
                startUpdateCheck(true);
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
        }

        return isProcessed;
    }

    private void scheduleUpdateCheck() {
        // Without internet there is no automatic check; the menu item can still start one later.
        if (SystemUtils.hasInternet(getActivity())) {
            // Проверку на обновления стартуем с задержкой
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached or removed during the 500 ms delay; in
                    // that case the check is skipped.
                    if (isAttached() && isAdded()) {
                        startUpdateCheck(false);
                    }
                }
            }, TIMEOUT_BEFORE_UPDATE_DISCOUNTS);
        }
    }

    /**
     * The refresh button is hidden, then any running remote request is stopped through a cancel
     * message box. Once the cancel completes, the previous update time is read from preferences
     * asynchronously, and the check starts with a tag chosen by needForceUpdateCheck. The result
     * returns through onRemoteFinished with that same tag.
     */
    private void startUpdateCheck(final boolean needForceUpdateCheck) {
        // убираем кнопку с экрана, прячем пункт меню
        setVisibilityRefreshButton(false);

        // запускаем проверку на обновления
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
            private PrefsExchanger.ExchangerCallback<String> timeCallback = new PrefsExchanger.ExchangerCallback<String>() {
                @Override
                public void backgroundResult(String updateTime) {
                    startCheck(updateTime);
                }
            };

            private void startCheck(String updateTime) {
                RemoteRequest.startGetCheckDiscountsUpdate(getActivity(), getMessageBox(), checkType(), updateTime);
            }

            private int checkType() {
                // For example, a menu tap yields 3 and the delayed automatic check yields 1; the
                // callbacks treat both alike, except that only 3 shows a no-updates dialog.
                return needForceUpdateCheck ? TAG_CHECK_DISCOUNTS_UPDATE_FORCE : TAG_CHECK_DISCOUNTS_UPDATE;
            }

            @Override
            public void onCancel() {
                // вытаскиваем время предыдущего обновления
                PrefsExchanger exchanger = PrefsMain.getExchanger();
                // Same preference key that UpdateDialogCallback reads before downloading, so the
                // check and the download send the same previous update time.
                exchanger.readStringAsync(getActivity(), "discounts_update_time", timeCallback);
            }
        }));
    }

    /**
     * The panes live in the activity's containers and its FragmentManager, not in this fragment,
     * so they are removed explicitly here; otherwise they would stay on screen after this fragment
     * leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragmentLeft = fm.findFragmentById(R.id.fl_leftContent);
        Fragment fragmentContent = fm.findFragmentById(R.id.fl_mainContent);

        // Skips building a transaction when neither container holds a fragment.
        if (fragmentLeft != null
                || fragmentContent != null) {
            FragmentTransaction ft = fm.beginTransaction();
            if (fragmentLeft != null) {
                ft.remove(fragmentLeft);
            }
            if (fragmentContent != null) {
                ft.remove(fragmentContent);
            }
            // No commit while the activity is finishing; any exception from committing is logged
            // and not rethrown.
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
    }

    /**
     * A category tap replaces the left pane with a company list filtered by category id and pushes
     * it onto the back stack with the category name as title; BackStackListener then filters the
     * map to match.
     */
    private DiscountsCatFragment.OnItemClickListener createCatClickListener() {
        return new DiscountsCatFragment.OnItemClickListener() {
            @Override
            public void onItemClick(DiscountCatItem item) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                FilterArgs args = new FilterArgs();
                args.discountCatId = item.id;

                DiscountsFragment.OnItemClickListener clickListener = createDiscountsClickListener();
                Fragment fragment = DiscountsFragment.newInstance(args, clickListener);
                ft.replace(R.id.fl_leftContent, fragment);
                ft.addToBackStack(null);
                ft.setBreadCrumbShortTitle(item.name);
                ft.commit();
            }
        };
    }

    /**
     * Callers pass null to clear the map filter; nothing happens unless the right pane currently
     * holds a DiscountsMapFragment.
     */
    private void applyFilterToMap(FilterArgs args) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);
        if (fragment instanceof DiscountsMapFragment) {
            DiscountsMapFragment discountsMapFragment = (DiscountsMapFragment) fragment;
            discountsMapFragment.goneOtherItems(args);
        }
    }

    /**
     * Tapping a company in any list opens its detail view on the back stack, titled with the
     * company name.
     */
    private DiscountsFragment.OnItemClickListener createDiscountsClickListener() {
        return new DiscountsFragment.OnItemClickListener() {
            @Override
            public void onItemClick(Long selectedCompanyId, Long selectedCompanyLocationId, String companyName) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                // With showAllPoints true, BackStackListener filters the map by company only, not
                // by the single tapped point.
                params.showAllPoints = true;
                params.companyPointId = selectedCompanyLocationId;
                params.companyId = selectedCompanyId;
                params.companyName = companyName;

                Fragment fragment = DiscountsDetailFragment.newInstance(params);
                ft.replace(R.id.fl_leftContent, fragment);
                ft.addToBackStack(null);
                ft.setBreadCrumbShortTitle(companyName);
                ft.commit();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.addOnBackStackChangedListener(backStackListener);
        // A fresh receiver each resume; onPause unregisters this same instance, so broadcasts are
        // handled only while this fragment is resumed.
        actionReceiver = new ActionReceiver();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter(ACTION_SHOW_COMPANY_POINT);
        intentFilter.addAction(ACTION_UPDATE_SELECTED_CARDS);
        intentFilter.addAction(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
        broadcastManager.registerReceiver(actionReceiver, intentFilter);
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_COMPANY_POINT.equals(action)) {
                handleShowCompany(context, intent);
            } else if (ACTION_UPDATE_SELECTED_CARDS.equals(action)) {
                updateSelectedCardsInFragments();
            } else if (ACTION_SHOW_BALLOON_OF_COMPANY_POINT.equals(action)) {
                // -1 is used when the extra is missing, and it is passed to the map as is.
                long companyPointId = intent.getLongExtra(EXTRA_COMPANY_POINT_ID, -1);
                showPointBalloon(companyPointId);
            }
        }

        private void handleShowCompany(Context context, Intent intent) {
            long[] companyIds = getCompanyIds(intent);
            long[] companyPointIds = getCompanyPointIds(intent);

            // With neither company ids nor point ids there is nothing to show, so the user gets a
            // not-found toast.
            if (ArrayUtils.isEmpty(companyIds) && ArrayUtils.isEmpty(companyPointIds)) {
                showPointNotFoundToast(context);
                return;
            }
            showCompanyFragment(companyIds, companyPointIds, getCompanyName(intent));
        }

        private long[] getCompanyIds(Intent intent) {
            return intent.getLongArrayExtra(EXTRA_COMPANY_IDS);
        }

        private long[] getCompanyPointIds(Intent intent) {
            // getCompanyPointIds and getCompanyName return null when their extra is absent;
            // showInfoInList adds each extra only when it is non-empty.
            return !intent.hasExtra(EXTRA_COMPANY_POINT_IDS) ? null : intent.getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
        }

        private String getCompanyName(Intent intent) {
            return !intent.hasExtra(EXTRA_COMPANY_NAME) ? null : intent.getStringExtra(EXTRA_COMPANY_NAME);
        }

        private void showPointNotFoundToast(Context context) {
            Toast.makeText(context, R.string.torgovaya_tochka_ne_naydena, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so runOnUiThread here runs the runnable
     * immediately.
     */
    private void showCompanyFragment(long[] companyIds, long[] companyPointIds, String companyName) {
        getActivity().runOnUiThread(new CompanyFragmentRunnable(companyIds, companyPointIds, companyName));
    }

    /**
     * Each extra is added only when it is non-empty. For example, showInfoInList(ctx, null, new
     * long[]{42}, "") sends only the point ids; the receiver then opens the detail for point 42
     * and titles it with the plural string for count 1.
     */
    public static void showInfoInList(Context context, long[] companyIds, long[] companyPointIds, String companyName) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_SHOW_COMPANY_POINT);
        if (!ArrayUtils.isEmpty(companyPointIds))
            intent.putExtra(EXTRA_COMPANY_POINT_IDS, companyPointIds);
        if (!TextUtils.isEmpty(companyName))
            intent.putExtra(EXTRA_COMPANY_NAME, companyName);
        if (!ArrayUtils.isEmpty(companyIds))
            intent.putExtra(EXTRA_COMPANY_IDS, companyIds);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The point id is always sent; the receiver acts on it only when the map occupies the right
     * pane.
     */
    public static void showBalloonOfCompanyPoint(Context context, long companyPointId) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
        intent.putExtra(EXTRA_COMPANY_POINT_ID, companyPointId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Ignored when the right pane holds something other than the map.
     */
    private void showPointBalloon(long companyPointId) {
        Fragment contentFragment = getActivity().getSupportFragmentManager().
                findFragmentById(R.id.fl_mainContent);
        if (contentFragment instanceof DiscountsMapFragment) {
            DiscountsMapFragment mapFragment = (DiscountsMapFragment) contentFragment;
            mapFragment.showBalloonOfCompanyPoint(companyPointId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so the listener and receiver never stay registered past this fragment's
        // resumed state.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.removeOnBackStackChangedListener(backStackListener);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        // Both check tags use the custom-view animation and hide the refresh button; the download
        // tag uses the progress bar and leaves the button as it is.
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(false);
                break;

            case TAG_DISCOUNTS_UPDATE:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                // Only the three tags this fragment issues are expected here.
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(true);
                // The button comes back before the result dialog, so the user can check again
                // after dismissing it.
                showUpdateResult(tagId, resultData);
                break;

            case TAG_DISCOUNTS_UPDATE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    /**
     * Reads the CheckUpdateResponse stored under "extra_results". It offers a download only when
     * checkResult is true and updateSize is present.
     */
    private void showUpdateResult(int tagId, Bundle resultData) {
        CheckUpdateResponse response = (CheckUpdateResponse) resultData.
                getSerializable("extra_results");

        if (response.checkResult != null && response.checkResult
                && response.updateSize != null) {
            // есть обновления, предложим пользователю установить их
            Double sizeMb = response.updateSize.doubleValue() / 1.048576E06;
            String updateSize = cleanNumberDouble(sizeMb);
            String message = getString(R.string.skachat_obnovleniya_x_mb, updateSize);
            // Accepting the dialog starts the stop, read-time and download chain in
            // UpdateDialogCallback; cancelling does nothing.
            AlertDialogFragment.OnSuccessListener onSuccessListener = new UpdateDialogCallback();
            String title = getString(R.string.skidki);
            AlertDialogUtils.show(getActivity(), title, message, onSuccessListener,
                    AlertDialogFragment.OnCancelListener.EMPTY);

        } else if (tagId == TAG_CHECK_DISCOUNTS_UPDATE_FORCE) {
            String title = getString(R.string.skidki);
            String message = getString(R.string.net_dostupnih_obnovleniy);
            AlertDialogUtils.show(getActivity(), title,
                    message);
        }
    }

    /**
     * Errors only restore the animation and button state and show no dialog here.
     */
    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_CHECK_DISCOUNTS_UPDATE:
            case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setVisibilityRefreshButton(true);
                break;

            case TAG_DISCOUNTS_UPDATE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                throw new UnsupportedOperationException("no such tag with id=" + tagId);
        }
    }

    /**
     * Built from broadcast data. It opens a point detail when exactly one point id is given and a
     * filtered company list otherwise, pushing it onto the back stack unless the left pane already
     * shows the same selection.
     */
    class CompanyFragmentRunnable implements Runnable {
        private final long[] companyPointIds;
        private final long[] companyIds;
        private final String companyName;

        public CompanyFragmentRunnable(long[] companyIds, long[] cpIds, String companyName) {
            this.companyPointIds = cpIds;
            this.companyIds = companyIds;
            this.companyName = companyName;
        }

        @Override
        public void run() {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fr = createFragmentForSelection();
            // A null fragment means the requested content is already on screen, so no duplicate
            // back-stack entry is added.
            if (fr != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fl_leftContent, fr);
                ft.addToBackStack(null);
                ft.setBreadCrumbShortTitle(getCompanyTitle());
                ft.commit();
            }
        }

        private Fragment createFragmentForSelection() {
            // For example, point ids {7} open the detail for point 7, while {7, 8} or no point ids
            // open the company list.
            return !ArrayUtils.isEmpty(companyPointIds) && companyPointIds.length == 1 ? createPointDetailFragment() : createCompaniesFragment();
        }

        /**
         * Returns null when the left pane is already a DiscountsFragment whose company and point
         * ids match the new ones under ArrayUtils.equalsWithoutSort.
         */
        private DiscountsFragment createCompaniesFragment() {
            Fragment fragment = getActivity().getSupportFragmentManager().
                    findFragmentById(R.id.fl_leftContent);
            FilterArgs filterArgs = new FilterArgs();

            if (!ArrayUtils.isEmpty(companyIds))
                filterArgs.companyIds = ArrayUtils.toObject(companyIds);
            if (!ArrayUtils.isEmpty(companyPointIds))
                filterArgs.companyPointIds = ArrayUtils.toObject(companyPointIds);

            if (fragment instanceof DiscountsFragment) {
                DiscountsFragment discountsFragment = (DiscountsFragment) fragment;

                Long[] companyIdsFilterArgs = discountsFragment.getFilterArgs().companyIds;
                Long[] companyPointIdsFilterArgs = discountsFragment.getFilterArgs().companyPointIds;
                if (ArrayUtils.equalsWithoutSort(filterArgs.companyIds,
                        companyIdsFilterArgs)
                        && ArrayUtils.equalsWithoutSort(filterArgs.companyPointIds,
                        companyPointIdsFilterArgs))
                    return null;
            }

            DiscountsFragment.OnItemClickListener clickListener = createDiscountsClickListener();
            return DiscountsFragment.newInstance(filterArgs, clickListener);
        }

        private DiscountsDetailFragment createPointDetailFragment() {
            Fragment fragment = getActivity().getSupportFragmentManager().
                    findFragmentById(R.id.fl_leftContent);
            DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
            // createFragmentForSelection calls this only when companyPointIds holds exactly one
            // element, so index 0 exists.
            params.companyPointId = companyPointIds[0];
            if (!ArrayUtils.isEmpty(companyIds))
                params.companyId = companyIds[0];
            // false makes BackStackListener restrict the map to this single point.
            params.showAllPoints = false;

            if (fragment instanceof DiscountsDetailFragment) {
                DiscountsDetailFragment detailFragment = (DiscountsDetailFragment) fragment;
                DiscountsDetailFragment.Params oldParams = detailFragment.getParams();
                // The same point is already displayed; returning null avoids stacking an identical
                // detail view.
                if (params.companyPointId.equals(oldParams.companyPointId)) {
                    return null;
                }
            }
            // The name is set after the comparison, so a different name alone does not reopen the
            // same point.
            params.companyName = companyName;
            return DiscountsDetailFragment.newInstance(params);
        }

        /**
         * Uses companyName when it is non-empty. Otherwise it uses a plural built from the point
         * count, falling back to the company count, and then to 0 when both are empty; for
         * example, three point ids and no name give the plural for 3.
         */
        private String getCompanyTitle() {
            String title;
            if (!TextUtils.isEmpty(companyName))
                title = companyName;
            else {
                int count = 0;
                if (companyPointIds != null && companyPointIds.length > 0)
                    count = companyPointIds.length;
                else if (companyIds != null && companyIds.length > 0)
                    count = companyIds.length;

                title = getResources().getQuantityString(R.plurals.x_tochek, count, count);
            }
            return title;
        }
    }

    /**
     * One instance per filter text the watcher applies. It runs later, so it rechecks the
     * fragment's state before touching any fragments.
     */
    class FilterTextRunnable implements Runnable {
        private String filterText;

        private FilterTextRunnable(String filterText) {
            this.filterText = filterText;
        }

        @Override
        public void run() {
            if (getActivity() != null && isAttached()
                    && isAdded()) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(
                        R.id.fl_leftContent);
                // On the category tree, typing opens a search list; on a company list, the text is
                // applied in place or the list is popped.
                if (fragment instanceof DiscountsCatFragment) {
                    applyFilterToCatList(fragmentManager);
                } else if (fragment instanceof DiscountsFragment) {
                    applyFilterWithBackStack(fragmentManager, (DiscountsFragment) fragment);
                }
            }
        }

        private void applyFilterWithBackStack(FragmentManager fragmentManager, DiscountsFragment fragment) {
            // Clearing the text while a search list is the only back-stack entry pops back to the
            // categories and unfilters the map. isStateSaved is checked because
            // popBackStackImmediate throws once state is saved.
            if (TextUtils.isEmpty(filterText) &&
                    fragmentManager.getBackStackEntryCount() == 1 && !fragmentManager.isStateSaved()) {
                fragmentManager.popBackStackImmediate();
                applyFilterToMap(null);
            } else {
                // Updates the existing list's FilterArgs in place and sends the same object to the
                // map, so both panes show the same text filter.
                DiscountsFragment discountsFragment = fragment;
                FilterArgs filterArgs = discountsFragment.getFilterArgs();
                filterArgs.filterText = filterText;
                discountsFragment.setFilterArgs(filterArgs);
                applyFilterToMap(filterArgs);
            }
        }

        private void applyFilterToCatList(FragmentManager fragmentManager) {
            // Empty text on the category tree only clears the map filter; no list is pushed.
            if (TextUtils.isEmpty(filterText)) {
                applyFilterToMap(null);
            } else {
                DiscountsFragment.OnItemClickListener clickListener = createDiscountsClickListener();
                FilterArgs filterArgs = new FilterArgs();
                filterArgs.filterText = filterText;
                Fragment fragment = DiscountsFragment.newInstance(filterArgs, clickListener);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fl_leftContent, fragment);
                ft.addToBackStack(null);
                // The search list gets a fixed title because there is no category or company name
                // to use.
                ft.setBreadCrumbShortTitle(R.string.poisk);
                ft.commit();
                // The map is filtered right away; BackStackListener will also recompute the filter
                // once the commit runs.
                applyFilterToMap(filterArgs);
            }
        }
    }

    /**
     * After every back-stack change, it looks at the new left-pane fragment, decides whether the
     * filter field is shown, and rebuilds the map filter from that fragment's state.
     */
    class BackStackListener implements FragmentManager.OnBackStackChangedListener {
        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(
                    R.id.fl_leftContent);
            if (fragment instanceof DiscountsCatFragment) {
                setFilterVisible(true);
                // Returning to the category tree resets the search field, so the old text does not
                // reapply.
                getFilterView().setText("");
                getFilterView().clearFocus();
                applyFilterToMap(null);
            } else if (fragment instanceof DiscountsFragment) {
                // The filter field shows only when the list is the single back-stack entry, for
                // example a first-level category list or search results; deeper lists hide it.
                setFilterVisible(1 == fragmentManager.getBackStackEntryCount());
                DiscountsFragment discountsFragment = (DiscountsFragment) fragment;
                FilterArgs filterArgs = discountsFragment.getFilterArgs();
                // Text currently typed in the visible field overrides the list's own filterText;
                // empty text keeps what the list already had.
                if (getFilterView().getVisibility() == View.VISIBLE) {
                    String filterText = getFilterView().getText().toString();
                    if (!TextUtils.isEmpty(filterText)) {
                        filterArgs.filterText = filterText;
                    }
                }
                applyFilterToMap(filterArgs);
            } else if (fragment instanceof DiscountsDetailFragment) {
                setFilterVisible(false);
                FilterArgs args = new FilterArgs();
                DiscountsDetailFragment detailFragment = (DiscountsDetailFragment) fragment;
                DiscountsDetailFragment.Params params = detailFragment.getParams();
                // The map narrows to one point only when the detail was opened for that point, not
                // for a whole company.
                if (params.companyPointId != null && !params.showAllPoints) {
                    args.companyPointIds = new Long[]{params.companyPointId};
                }
                if (params.companyId != null) {
                    args.companyIds = new Long[]{params.companyId};
                }
                // The detail's categoryId is carried over, so the map can also filter by category.
                args.discountCatId = params.categoryId;
                applyFilterToMap(args);
            } else if (fragment instanceof AllPointsFragment) {
                setFilterVisible(false);
                FilterArgs args = new FilterArgs();
                AllPointsFragment allPointsFragment = (AllPointsFragment) fragment;
                if (allPointsFragment.getCompanyId() != null) {
                    args.companyIds = new Long[]{allPointsFragment.getCompanyId()};
                }
                applyFilterToMap(args);
            } else if (fragment instanceof DetailsPointFragment) {
                setFilterVisible(false);
                FilterArgs args = new FilterArgs();
                DetailsPointFragment detailsPointFragment = (DetailsPointFragment) fragment;
                if (detailsPointFragment.getCompanyPointItem() != null) {
                    args.companyPointIds = new Long[]{detailsPointFragment.getCompanyPointItem().id};
                }
                applyFilterToMap(args);
            }
        }
    }

    /**
     * One object serves three steps. Accepting the dialog stops remote work with a cancel message
     * box; onCancel then reads the stored update time; and backgroundResult starts the download
     * tagged TAG_DISCOUNTS_UPDATE.
     */
    class UpdateDialogCallback implements AlertDialogFragment.OnSuccessListener, PrefsExchanger.ExchangerCallback<String>,
            CancelMessageBoxesController.CancelCallback {
        @Override
        public void onSuccess() {
            RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(this));
        }

        @Override
        public void backgroundResult(String updateTime) {
            loadDiscountsWithTime(updateTime);
        }

        @Override
        public void onCancel() {
            readUpdateTime(this);
        }

        private void readUpdateTime(PrefsExchanger.ExchangerCallback<String> callback) {
            PrefsExchanger exchanger = PrefsMain.getExchanger();
            exchanger.readStringAsync(getActivity(), "discounts_update_time", callback);
        }

        /**
         * Загружает обновления базы скидок.
         *
         * @param updateTime Время предыдущего обновления скидок.
         */
        private void loadDiscountsWithTime(String updateTime) {
            RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(),
                    TAG_DISCOUNTS_UPDATE, updateTime);
        }
    }

    /**
     * Fragments in either pane that implement this are told to refresh when an
     * ACTION_UPDATE_SELECTED_CARDS broadcast arrives.
     */
    public interface UpdateSelectedCards {
        void updateSelectedCards();
    }

    private void updateSelectedCardsInFragments() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Both containers are checked, so a fragment in either pane implementing
                // UpdateSelectedCards is refreshed.
                int[] ids = new int[]{R.id.fl_leftContent, R.id.fl_mainContent};
                for (int id : ids) {
                    Fragment fragment = fm.findFragmentById(id);
                    if (fragment instanceof UpdateSelectedCards) {
                        ((UpdateSelectedCards) fragment).updateSelectedCards();
                    }
                }
            }
        });
    }

    /**
     * Stores the flag and invalidates the menu so onPostPrepareOptionsMenu applies it; needs an
     * attached activity.
     */
    public void setVisibilityRefreshButton(boolean visibility) {
        refreshButtonVisible = visibility;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Reaches only instances that are resumed and therefore have their receiver registered;
     * otherwise the broadcast is dropped.
     */
    public static void updateSelectedCardsInAllFragments(Context context) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_UPDATE_SELECTED_CARDS);
        broadcastManager.sendBroadcast(intent);
    }
}

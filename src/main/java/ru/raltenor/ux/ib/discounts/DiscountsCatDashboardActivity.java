/*
 * Shows the discount category screen. setupContent sets the layout, puts the category list
 * fragment in place and attaches a delayed text watcher to the filter field. The watcher's
 * FilterApplyRunnable either pushes a filtered discount list over the categories or updates or
 * pops a discount list that is already shown. The static helpers take any BaseFragmentActivity and
 * branch on whether it is a dashboard or a menu activity. A FilterEditTextController can only be
 * built once setupContent has inflated the views it looks up.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.raltenor.R;
import ru.raltenor.io.resp.DiscountCatItem;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.ib.discounts.TextWatcherDiscountFilter;

public class DiscountsCatDashboardActivity extends DiscountBaseDashboardActivity {

    private static final String TAG = DiscountsCatDashboardActivity.class.getSimpleName();
    /**
     * Passed to TextWatcherDiscountFilter in setupContent as its delay before applying the typed
     * filter.
     */
    public static final int DEFAULT_PHONE_REQUEST_DALEY = 600;

    private FilterEditTextController filterController;

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsCatDashboardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent(this);
        // Must run after setupContent, because createFilterController finds the filter views in
        // the layout that setupContent sets.
        filterController = createFilterController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the watcher that setupContent stored as the edit text's tag, so no filter is
        // applied once the activity is gone.
        detachFilterWatcher(this);
    }

    @Override
    public boolean onSearchRequested() {
        toggleSearchPanel();
        // Returning false means no system search is launched; only the in-screen filter panel is
        // toggled.
        return false;
    }

    private void toggleSearchPanel() {
        toggleSearch(filterController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that handleMenuItem does not consume fall through to the base class.
        return handleMenuItem(this, filterController, item) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Returns whether the item was consumed: home finishes the activity, search toggles the panel,
     * and unknown ids return false so the caller can fall back.
     */
    static boolean handleMenuItem(BaseFragmentActivity activity, FilterEditTextController filterController, MenuItem item) {
        boolean consummed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.menu_list:
                consummed = backToList(activity, filterController);
                break;

            case R.id.menu_map:
                consummed = showMapFragment(activity, filterController);
                break;

            case R.id.menu_settings:
                consummed = openSettings(activity);
                break;

            case R.id.menu_search:
                toggleSearch(filterController);
                break;
            default:
                consummed = false;
        }
        return consummed;
    }

    private static boolean showMapFragment(BaseFragmentActivity activity, FilterEditTextController filterController) {
        // Without a connected location service this branch only starts location listening and
        // shows no map, yet the tap still counts as handled.
        if (!activity.isLocationServiceConnected()) {
            activity.startListenLocation();
        } else {
            filterController.hideSearch();

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FilterArgs filterArgs = null;

            // нужно применить фильтр из строки поиска
            EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
            // The trimmed check keeps whitespace-only input from filtering the map (filterArgs
            // stays null), but the untrimmed text is what gets passed on.
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                filterArgs = new FilterArgs();
                filterArgs.filterText = editText.getText().toString();
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = DiscountsMapFragment.newInstance(activity, filterArgs);
            ft.replace(R.id.fragment_Content, fragment);
            // Keeping the replaced list on the back stack lets backToList return to it with a
            // plain back pop.
            ft.addToBackStack(null);
            ft.commit();
        }
        return true;
    }



    private static boolean backToList(BaseFragmentActivity activity, FilterEditTextController filterController) {
        // Pops directly through the base back handling, skipping this class's onBackPressed panel
        // logic. It then reopens the panel if filter text remains.
        activity.superOnBackPressed();
        if (filterController.hasFilteredText()) {
            filterController.showSearch(false);
        }
        return true;
    }

    private static boolean openSettings(BaseFragmentActivity activity) {
        // The options screen is chosen by host type; a host that is neither type starts nothing,
        // but the tap is still reported as handled.
        if (activity instanceof DiscountBaseDashboardActivity) {
            DiscountsOptionsDashboardActivity.start(activity);
        } else if (activity instanceof DiscountBaseMenuActivity) {
            DiscountsOptionsActivity.start(activity);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes and clears the search panel. A later press pops a
        // fragment, and the panel reappears if the controller still reports filtered text.
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            superOnBackPressed();
            if (filterController.hasFilteredText()) {
                filterController.showSearch();
            }
        }
    }

    static FilterEditTextController createFilterController(BaseFragmentActivity activity) {
        LinearLayout llFilter = (LinearLayout) activity.findViewById(R.id.ll_filter);
        EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
        return new FilterEditTextController(activity, llFilter, editText);
    }

    static void setupContent(final BaseFragmentActivity activity) {
        activity.setContentView(R.layout.activity_discounts_cat);

        // подключаем обработчик filter edittext
        EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
        TextWatcherDiscountFilter watcher = new TextWatcherDiscountFilter(DEFAULT_PHONE_REQUEST_DALEY) {
            @Override
            public Runnable createLastApplyRunnable(String filter) {
                return new FilterApplyRunnable(activity, filter);
            }
        };
        editText.addTextChangedListener(watcher);
        // The tag keeps the watcher reachable so that detachFilterWatcher can later remove this
        // exact instance.
        editText.setTag(watcher);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = DiscountsCatFragment.newInstance(new DiscountsCatFragment.OnItemClickListener() {
            @Override
            public void onItemClick(DiscountCatItem item) {
                // Opens the selected category's discounts in the activity variant that matches the
                // host.
                if (activity instanceof DiscountBaseDashboardActivity) {
                    DiscountsDashboardActivity.start(activity, item);
                } else if (activity instanceof DiscountBaseMenuActivity) {
                    DiscountsMenuActivity.start(activity, item);
                }
            }
        });
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();

    }

    static void detachFilterWatcher(BaseFragmentActivity activity) {
        EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
        // The instanceof check also covers a missing tag, so only a watcher that was actually
        // stored is removed.
        if (editText != null && editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
    }

    /**
     * Hiding the panel also clears its text, so a hidden panel never keeps a stale filter.
     */
    static void toggleSearch(FilterEditTextController filterController) {
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            filterController.showSearch();
        }
    }

    public FilterEditTextController getFilterController() {
        return filterController;
    }


    /**
     * Built by the text watcher with the filter text that was current at that moment. It acts on
     * whichever fragment fills the content container when it runs.
     */
    static class FilterApplyRunnable implements Runnable {
        private BaseFragmentActivity activity;
        private final String filterText;

        public FilterApplyRunnable(BaseFragmentActivity activity, String filter) {
            this.activity = activity;
            filterText = filter;
        }

        @Override
        public void run() {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_Content);

            // With categories shown, non-blank text pushes a filtered DiscountsFragment. With a
            // DiscountsFragment shown, the text updates it, or blank text pops it. Any other
            // fragment, such as the map, is left unchanged.
            if (fragment instanceof DiscountsCatFragment) {
                showFilteredList(fragmentManager);
            } else if (fragment instanceof DiscountsFragment) {
                applyFilterToFragment(fragmentManager, (DiscountsFragment) fragment);
            }
        }

        private void applyFilterToFragment(FragmentManager fragmentManager, DiscountsFragment fragment) {
            // Blank text pops back to the category list. The pop is skipped after the state is
            // saved, because an immediate pop is not allowed then.
            if (TextUtils.isEmpty(filterText.trim())) {
                if (!fragmentManager.isStateSaved()) {
                    fragmentManager.popBackStackImmediate();
                }
            } else {
                // The fragment's current args object is reused and only its text is replaced.
                // Other filter settings it carries are kept.
                FilterArgs filterArgs = fragment.getFilterArgs();
                filterArgs.filterText = filterText;
                fragment.setFilterArgs(filterArgs);
            }
        }

        private void showFilteredList(FragmentManager fragmentManager) {
            // Whitespace-only text leaves the category list in place.
            if (!TextUtils.isEmpty(filterText.trim())) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                DiscountsFragment.OnItemClickListener listener = new DiscountsFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(Long companyId, Long companyPointId, String companyName) {
                        DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                        params.companyPointId = companyPointId;
                        params.companyId = companyId;
                        // Detail is opened with every point of the company shown, starting from
                        // the tapped point.
                        params.showAllPoints = true;
                        if (activity instanceof DiscountBaseDashboardActivity) {
                            DiscountsDetailDashboardActivity.start(activity, params);
                        } else if (activity instanceof DiscountBaseMenuActivity) {
                            DiscountsDetailMenuActivity.start(activity, params);
                        }
                    }
                };

                FilterArgs filterArgs = new FilterArgs();
                filterArgs.filterText = filterText;
                Fragment discountsFragment = DiscountsFragment.newInstance(filterArgs, listener);
                transaction.replace(R.id.fragment_Content, discountsFragment);
                transaction.addToBackStack(null);
                // The runnable fires after a delay that can fall after the state is saved, so the
                // commit allows state loss instead of throwing.
                transaction.commitAllowingStateLoss();
            }

        }
    }
}

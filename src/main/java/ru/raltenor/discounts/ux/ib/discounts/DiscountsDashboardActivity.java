/*
 * Shows one discount category as a filterable list that can switch to a map view. Most of the work
 * sits in static helpers that take a BaseFragmentActivity, so DiscountsMenuActivity can reuse the
 * same behavior (the item click handler checks for it). The category travels as a Gson JSON string
 * extra: start writes it and getDiscountCatItem reads it back. onCreate must call setupContent
 * before createFilterController, because the controller looks up views in the layout that
 * setupContent inflates. Back, search and menu actions all toggle that one controller.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidmapsextensions.SupportMapFragment;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

public class DiscountsDashboardActivity extends DiscountBaseDashboardActivity {

    public static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";
    public static final String TAG = DiscountsDashboardActivity.class.getSimpleName();
    /**
     * Stays null until onCreate reaches createFilterController; onBackPressed,
     * onOptionsItemSelected and onSearchRequested all dereference it.
     */
    public FilterEditTextController filterController;

    /**
     * Returns true when the item is consumed and false otherwise, so the caller can fall through
     * to its super implementation; home is routed through onBackPressed so it also closes an open
     * search bar first.
     */
    public static boolean handleOptionsItem(final BaseFragmentActivity activity, final FilterEditTextController filterController, MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            activity.onBackPressed();
            return true;
        } else if (itemId == R.id.menu_search) {
            if (filterController.isVisible()) {
                filterController.hideSearch();
                filterController.clearEditText();
            } else {
                filterController.showSearch();
            }
            return true;
        } else if (itemId == R.id.menu_list) {
            // superOnBackPressed skips this activity's onBackPressed override, so the list item
            // pops the map entry directly instead of first closing the search bar.
            activity.superOnBackPressed();
            if (filterController.hasFilteredText()) {
                filterController.showSearch(false);
            }
            return true;
        } else if (itemId == R.id.menu_map) {
            // Without a location connection the tap is still reported as handled, so nothing else
            // acts on it, but no map opens.
            if (!activity.isLocationServiceConnected()) {
                return true;
            }
            filterController.hideSearch();
            final FilterArgs filterArgs = new FilterArgs();
            final EditText editTextFilter = (EditText) activity.findViewById(R.id.editText_filter);
            // The map gets the same filter text and category id the list is using, so both views
            // show the same subset.
            filterArgs.filterText = editTextFilter.getText().toString();
            // getDiscountCatItem parses the intent extra again and resets the title as a side
            // effect.
            filterArgs.discountCatId = getDiscountCatItem(activity).id;
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment fragment = DiscountsMapFragment.newInstance(activity, filterArgs);
            ft.replace(R.id.fragment_Content, fragment);
            // The back-stack entry lets back, or the list menu item, return to the list fragment
            // underneath.
            ft.addToBackStack(null);
            ft.commit();
            return true;
        } else if (itemId == R.id.menu_settings) {
            DiscountsSelectCardsDashboardActivity.start(activity);
            return true;
        }
        return false;
    }

    /**
     * Returns false in every branch. While a SupportMapFragment fills the content area, the search
     * bar is left as it is.
     */
    public static boolean handleSearchRequested(final BaseFragmentActivity activity, final FilterEditTextController filterController) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_Content);
        if (SupportMapFragment.class.isInstance(fragment)) {
            return false;
        }
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            filterController.showSearch();
        }
        return false;
    }

    public static void start(final Context context, DiscountCatItem mDiscountCatItem) {
        Intent starter = new Intent(context, DiscountsDashboardActivity.class);
        if (mDiscountCatItem != null) {
            starter.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, ParserUtils.newGson().toJson(mDiscountCatItem));
        }
        context.startActivity(starter);
    }

    /**
     * A text watcher builds one of these for the latest filter text. run applies that text only if
     * the list fragment is currently shown, so typing while the map is on screen changes nothing.
     */
    public static class ApplyFilterRunnable implements Runnable {

        public final String filterText;
        public BaseFragmentActivity activity;
        public DiscountCatItem catItem;

        public ApplyFilterRunnable(BaseFragmentActivity activity, String filterText, DiscountCatItem catItem) {
            this.filterText = filterText;
            this.activity = activity;
            this.catItem = catItem;
        }

        @Override
        public void run() {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_Content);
            if (fragment instanceof DiscountsFragment) {
                final DiscountsFragment discountsFragment = (DiscountsFragment) fragment;
                FilterArgs filterArgs = new FilterArgs();
                filterArgs.filterText = filterText;
                // catItem is the value captured when setupContent ran, so the category id stays
                // fixed for the life of the listener.
                filterArgs.discountCatId = catItem.id;
                discountsFragment.setFilterArgs(filterArgs);
            }
        }

    }

    /**
     * Must run after setContentView, because both views are looked up in the inflated layout.
     */
    public static FilterEditTextController createFilterController(final BaseFragmentActivity activity) {
        final LinearLayout ll_filter = (LinearLayout) activity.findViewById(R.id.ll_filter);
        final EditText editTextFilter = (EditText) activity.findViewById(R.id.editText_filter);
        return new FilterEditTextController(activity, ll_filter, editTextFilter);
    }

    /**
     * Returns null when the extra is missing. Otherwise each call parses the JSON and also sets
     * the activity title to the category name.
     */
    public static DiscountCatItem getDiscountCatItem(final BaseFragmentActivity activity) {
        DiscountCatItem discountCatItem = null;
        if (activity.getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
            String json = activity.getIntent().getStringExtra(EXTRA_DISCOUNTS_CAT_ITEM);
            discountCatItem = ParserUtils.newGson().fromJson(json, DiscountCatItem.class);
            activity.setTitle(discountCatItem.name);
        }
        return discountCatItem;
    }

    /**
     * Inflates the layout, hooks the filter box to ApplyFilterRunnable and, on a fresh start only,
     * adds the list fragment.
     */
    public static void setupContent(final BaseFragmentActivity activity) {
        activity.setContentView(R.layout.activity_discounts);

        final EditText editTextFilter = (EditText) activity.findViewById(R.id.editText_filter);
        final DiscountCatItem catItem = getDiscountCatItem(activity);
        // The watcher is registered before the empty check, so it is in place even when setup
        // stops early.
        editTextFilter.addTextChangedListener(new TextWatcherDiscountFilter() {
                                                  @Override
                                                  public Runnable createLastApplyRunnable(final String text) {
                                                      return new ApplyFilterRunnable(activity, text, catItem);
                                                  }
                                              }

        );

        /**
         * Check DiscountCatItem isEmpty
         **/
        if (activity.finishIfEmpty(catItem, "DiscountCatItem is empty")) {
            // Stops before the click listener and fragment are built, because both read
            // catItem.id.
            return;
        }

        // A restored map keeps its back-stack entry, which brings the list back on back.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Opens the detail screen that matches the host: a dashboard host opens the dashboard
        // detail and a menu host opens the menu detail; any other host opens nothing.
        DiscountsFragment.OnItemClickListener onItemClick = new DiscountsFragment.OnItemClickListener() {
            @Override
            public void onItemClick(Long companyId, Long companyPointId, String name) {

                DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                params.companyPointId = companyPointId;
                params.companyId = companyId;
                params.categoryId = catItem.id;
                params.showAllPoints = true;

                if (activity instanceof DiscountsDashboardActivity) {
                    DiscountsDetailDashboardActivity.start(activity, params);
                } else if (activity instanceof DiscountsMenuActivity) {
                    DiscountsDetailMenuActivity.start(activity, params);
                }

            }
        };
        FilterArgs filterArgs = new FilterArgs();
        filterArgs.discountCatId = catItem.id;
        DiscountsFragment discountsFragment = DiscountsFragment.newInstance(filterArgs, onItemClick);
        ft.replace(R.id.fragment_Content, discountsFragment);
        // No back-stack entry is added here, so the list is the bottom screen and back from it
        // leaves the activity.
        ft.commit();
    }

    public FilterEditTextController getFilterController() {
        return filterController;
    }

    @Override
    public void onBackPressed() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Check DiscountsCatItem extra
         */
        if (!this.getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
            // Without the extra there is no category id, so the activity ends before any layout,
            // fragment or controller is set up.
            finishWithMessage("Empty Discounts Cat. item");
            return;
        }

        setupContent(this);
        filterController = createFilterController(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items fall through to the base class.
        if (handleOptionsItem(this, filterController, item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        return handleSearchRequested(this, filterController);
    }

}

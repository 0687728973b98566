/*
 * Shows the offers of one discount category: a list fragment by default, a map fragment on demand,
 * and a filter bar whose text narrows the list. start passes the category as JSON in the intent,
 * and getCatItem parses it back each time it is needed, also setting the title. onCreate inflates
 * the layout through setupContent before createFilterController looks up the filter views, so that
 * order must hold. The static helpers take any BaseFragmentActivity, and setupContent picks the
 * detail screen by checking whether it runs in this class or in DiscountsMenuActivity.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidmapsextensions.SupportMapFragment;
import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.DiscountCatItem;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.ib.discounts.TextWatcherDiscountFilter;

/**
 * Экран предложений первого уровня. Отображаются {@link DiscountsFragment},
 * в котором выводится список предложений
 */
public class DiscountsDashboardActivity extends DiscountBaseDashboardActivity {
    private static final String TAG = DiscountsDashboardActivity.class.getSimpleName();

    /**
     * Key of the intent extra holding the category as a JSON string; onCreate finishes the screen
     * when it is absent.
     */
    private static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";
    /**
     * Set only when the extra is present; menu, search and back handling below all go through it.
     */
    private FilterEditTextController filterController;

    /**
     * A null item adds no extra, so the started screen finishes itself right away in onCreate.
     */
    public static void start(Context context, DiscountCatItem item) {
        Intent starter = new Intent(context, DiscountsDashboardActivity.class);
        if (item != null) {
            String json = ParserUtils.newGson().toJson(item);
            starter.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, json);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
            finishWithMessage("Empty Discounts Cat. item");
        } else {
            // Must run first: it calls setContentView, and createFilterController looks up
            // ll_filter and editText_filter in that layout.
            setupContent(this);

            filterController = createFilterController(this);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Always false, since handleSearchRequest toggles the filter bar itself instead of
        // starting the system search.
        return handleSearchRequest(this, filterController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids the shared handler does not know (its default case returns false) go to the base
        // class.
        return handleOptionsItem(this, filterController, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Скрываем поиск. Если снова нажимаем на кнопку назад - выходим из активити
     */
    @Override
    public void onBackPressed() {
        if (filterController.isVisible()) {
            filterController.hideSearch();
            filterController.clearEditText();
        } else {
            // Otherwise the base back handling runs; if the filter still holds text, the bar is
            // shown again, as in the menu_list case.
            superOnBackPressed();
            if (filterController.hasFilteredText())
                filterController.showSearch();
        }
    }

    /**
     * Returns true for the five ids it handles and false otherwise, so callers can fall back to
     * their superclass.
     */
    static boolean handleOptionsItem(final BaseFragmentActivity activity, final FilterEditTextController filterController, MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                if (filterController.isVisible()) {
                    filterController.hideSearch();
                    filterController.clearEditText();
                } else {
                    filterController.showSearch();
                }
                break;
            case R.id.menu_settings:
                DiscountsOptionsDashboardActivity.start(activity);
                break;
            case R.id.menu_map:
                // Without a connected location service the tap only starts listening; the map
                // opens on a later tap once connected.
                if (!activity.isLocationServiceConnected()) {
                    activity.startListenLocation();
                } else {
                    // The bar is hidden but not cleared, so its current text goes to the map as
                    // filterText together with the category id.
                    filterController.hideSearch();

                    final FilterArgs args = new FilterArgs();
                    EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
                    args.filterText = editText.getText().toString();

                    final DiscountCatItem item2 = getCatItem(activity);
                    args.discountCatId = item2.id;

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    Fragment fragment = DiscountsMapFragment.newInstance(activity, args);
                    trans.replace(R.id.fragment_Content, fragment);
                    // Kept on the back stack so back or menu_list returns to the list fragment
                    // beneath it.
                    trans.addToBackStack(null);
                    trans.commit();
                }
                break;
            case R.id.menu_list:
                // Steps back from the map; showSearch(false) then restores the bar when a filter
                // text remains.
                activity.superOnBackPressed();
                if (filterController.hasFilteredText())
                    filterController.showSearch(false);
                break;
            case android.R.id.home:
                activity.onBackPressed();
                break;
            default:
                consume = false;
        }
        return consume;
    }

    /**
     * Parses the extra anew on every call and, as a side effect, sets the activity title to the
     * category name; returns null when the extra is missing.
     */
    static DiscountCatItem getCatItem(BaseFragmentActivity activity) {
        final DiscountCatItem item;
        if (activity.getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
            final String json = activity.getIntent().getStringExtra(EXTRA_DISCOUNTS_CAT_ITEM);
            final Gson gson = ParserUtils.newGson();
            item = gson.fromJson(json, DiscountCatItem.class);
            activity.setTitle(item.name); // update title
        } else
            item = null;
        return item;
    }

    static FilterEditTextController createFilterController(BaseFragmentActivity activity) {
        // Both views exist only after setupContent has set activity_discounts as the content view.
        LinearLayout llFilter = (LinearLayout) activity.findViewById(R.id.ll_filter);
        EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
        FilterEditTextController filterController = new FilterEditTextController(activity, llFilter, editText);
        return filterController;
    }

    static void setupContent(final BaseFragmentActivity activity) {
        activity.setContentView(R.layout.activity_discounts);
        EditText editText = (EditText) activity.findViewById(R.id.editText_filter);
        final DiscountCatItem item = getCatItem(activity);
        // The watcher asks for a LastApplyRunnable for a filter string; each runnable carries that
        // string and the category read above.
        TextWatcherDiscountFilter watcher = new TextWatcherDiscountFilter() {
            @Override
            public Runnable createLastApplyRunnable(String filter) {
                return new LastApplyRunnable(activity, filter, item);
            }
        };
        editText.addTextChangedListener(watcher);

        // The watcher is attached before this check, but nothing is added to the container when
        // the item is missing. A restored map keeps its back-stack entry, which brings the list
        // back.
        if (!activity.finishIfEmpty(item, "DiscountCatItem is empty")
                && activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // list fragment
            DiscountsFragment.OnItemClickListener onItemClickListener = new DiscountsFragment.OnItemClickListener() {
                @Override
                public void onItemClick(Long companyId, Long companyPointId, String name) {
                    DiscountsDetailFragment.Params dParams = new DiscountsDetailFragment.Params();
                    dParams.companyPointId = companyPointId;
                    dParams.companyId = companyId;
                    dParams.categoryId = item.id;
                    dParams.showAllPoints = true;
                    if (activity instanceof DiscountsDashboardActivity) {
                        DiscountsDetailDashboardActivity.start(activity, dParams);
                    } else if (activity instanceof DiscountsMenuActivity) {
                        DiscountsDetailMenuActivity.start(activity, dParams);
                    }
                }
            };
            // The list starts unfiltered, with only the category id set.
            final FilterArgs args = new FilterArgs();
            args.discountCatId = item.id;
            Fragment fragment = DiscountsFragment.newInstance(args, onItemClickListener);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        }
    }

    /**
     * Applies one filter string to whatever fragment is in fragment_Content, using the activity
     * and category it was built with.
     */
    static class LastApplyRunnable implements Runnable {
        private final String filter;
        private BaseFragmentActivity activity;
        private DiscountCatItem item;

        public LastApplyRunnable(BaseFragmentActivity activity, String filter, DiscountCatItem catItem) {
            this.filter = filter;
            this.activity = activity;
            this.item = catItem;
        }

        @Override
        public void run() {
            FragmentManager fm = activity.getSupportFragmentManager();
            // An empty container drops the filter; otherwise the fragment there is cast to
            // DiscountsFragment and given new FilterArgs with the text and category id.
            Fragment fragment = fm.findFragmentById(R.id.fragment_Content);
            if (fragment != null) {
                DiscountsFragment discFragment = (DiscountsFragment) fragment;
                final FilterArgs args = new FilterArgs();
                args.filterText = filter;
                args.discountCatId = item.id;
                discFragment.setFilterArgs(args);
            }
        }
    }

    static boolean handleSearchRequest(BaseFragmentActivity activity, FilterEditTextController filterController) {
        // The filter bar toggles only while the content is not a map fragment; isInstance is also
        // false for null, so an empty container still toggles.
        Class<?> clazz = SupportMapFragment.class;
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
        if (!clazz.isInstance(fragment)) {
            if (filterController.isVisible()) {
                filterController.hideSearch();
                filterController.clearEditText();
            } else {
                filterController.showSearch();
            }
        }
        // the system search is never launched
        return false;
    }

    /**
     * Null when onCreate finished early for a missing category.
     */
    public FilterEditTextController getFilterController() {
        return filterController;
    }
}

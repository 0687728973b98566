/*
 * Shows the discount catalogue screen with a search filter on the menu base activity. Layout
 * setup, filter creation, option-item and search handling are delegated to static helpers on
 * DiscountsDashboardActivity, so both screens share that logic. The back key first closes an open
 * search box before leaving. The category item is serialised to JSON in start().
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.utils.project.ParserUtils;

public class DiscountsMenuActivity extends DiscountBaseMenuActivity {

    public static final String TAG = DiscountsMenuActivity.class.getSimpleName();

    public static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";

    /**
     * Created in onCreate and used by the back, search and options handlers. Those handlers assume
     * onCreate has already run.
     */
    public FilterEditTextController filterController;

    public DiscountsMenuActivity() {
        super();
    }

    public static void start(Context context, DiscountCatItem catItem) {
        Intent starter = new Intent(context, DiscountsMenuActivity.class);
        if (catItem != null) {
            starter.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, ParserUtils.newGson().toJson(catItem));
        }
        context.startActivity(starter);
    }

    public FilterEditTextController getFilterController() {
        return filterController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // saved state is deliberately not passed on
        super.onCreate(null);

        // setupContent must run before createFilterController, because the controller is built
        // against this activity once its content is in place.
        DiscountsDashboardActivity.setupContent(this);
        filterController = DiscountsDashboardActivity.createFilterController(
                this
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper returns true when it consumed the item. In that case the base class never
        // sees it.
        if (DiscountsDashboardActivity.handleOptionsItem(
                this, filterController, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        return DiscountsDashboardActivity.handleSearchRequested(this, filterController);
    }

    /**
     * There are two cases for back. If the search box is visible, it is hidden and emptied and the
     * screen stays. Otherwise normal back runs through superOnBackPressed, and the search box is
     * reshown if filtered text is still held.
     */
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
}

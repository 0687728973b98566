/*
 * Main discounts screen in the menu-style flow, which takes its content, search filter and menu
 * handling from static helpers of DiscountsDashboardActivity. onCreate builds the content and a
 * FilterEditTextController. Search requests, menu items and Back all work through that controller,
 * and getFilterController exposes it to other code.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.raltenor.io.resp.DiscountCatItem;
import ru.raltenor.utils.ParserUtils;

/**
 * Главный экран Скидок
 */
public class DiscountsMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountsMenuActivity.class.getSimpleName();

    private static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";

    private FilterEditTextController filterController;

    /**
     * запуск экрана Скидок
     */
    public static void start(Context context, DiscountCatItem discountCatItem) {
        // The category item is sent as a Gson JSON string under EXTRA_DISCOUNTS_CAT_ITEM, and only
        // when it is non-null.
        Intent i = new Intent(context, DiscountsMenuActivity.class);
        if (discountCatItem != null) {
            i.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, ParserUtils.newGson().toJson(discountCatItem));
        }
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass gets null instead of the saved bundle, so it has no saved state to
        // restore and starts as on a fresh launch.
        super.onCreate(null);

        DiscountsDashboardActivity.setupContent(this);
        filterController = DiscountsDashboardActivity.createFilterController(this);
    }

    @Override
    public boolean onSearchRequested() {
        return DiscountsDashboardActivity.handleSearchRequest(this, filterController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return

                DiscountsDashboardActivity.handleOptionsItem(this, filterController, item) ?

                        true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes and clears a visible filter. Only when the filter is hidden does the
        // screen go back, and it then reopens the search if the filter still holds text.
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

    public FilterEditTextController getFilterController() {
        return filterController;
    }
}

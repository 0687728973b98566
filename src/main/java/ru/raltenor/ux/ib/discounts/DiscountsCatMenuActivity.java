/*
 * Hosts the discount category screen and routes search, back and menu actions through one filter
 * controller built by DiscountsCatDashboardActivity's static helpers. start first initializes
 * discounts through LocalService with a dialog and opens this screen only on success. The calling
 * activity is finished both on success and after an error has been confirmed.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.MenuItem;

import com.androidmapsextensions.SupportMapFragment;

import ru.raltenor.R;
import ru.raltenor.service.local.InitDiscountsResultCallback;
import ru.raltenor.service.local.LocalService;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.AlertDialogUtils;

public class DiscountsCatMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountsCatMenuActivity.class.getSimpleName();

    private FilterEditTextController filterController;

    /**
     * On success the caller is replaced by this activity. On error the message is shown, and
     * confirming it finishes the caller unless it is already finishing.
     */
    public static void start(final FragmentActivity activity) {
        InitDiscountsResultCallback callback = new InitDiscountsResultCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, DiscountsCatMenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError(String text) {
                AlertDialogUtils.showError(activity, text,
                        new AlertDialogFragment.OnSuccessListener() {
                            @Override
                            public void onSuccess() {
                                if ((activity != null) && (!activity.isFinishing())) {
                                    activity.finish();
                                }
                            }
                        });
            }
        };
        LocalService.startInitDiscountsWithDialog(activity, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscountsCatDashboardActivity.setupContent(this);
        // The controller built here is what the menu, search and back handlers use; it is null
        // before onCreate.
        filterController = DiscountsCatDashboardActivity.createFilterController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the filter wiring made in onCreate once the activity is destroyed.
        DiscountsCatDashboardActivity.detachFilterWatcher(this);
    }

    @Override
    public boolean onSearchRequested() {
        Class<SupportMapFragment> mapFragmentClass = SupportMapFragment.class;
        Fragment contentFragment =getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
        if (!mapFragmentClass.isInstance(contentFragment)) {
            resetFilter();
        }
        return false;
    }

    private void resetFilter() {
        DiscountsCatDashboardActivity.toggleSearch(filterController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                // Home always goes to the base class; other items go to the shared handler first
                // and fall back to the base class.
                handled = (DiscountsCatDashboardActivity.handleMenuItem(this, filterController, item)) || super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    public void onBackPressed() {
        // Back first closes and clears an open search. Otherwise it performs the normal back
        // action, then reopens search if filtered text remains.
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

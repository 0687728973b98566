/*
 * Base fragment that hands its options-menu and lifecycle events to a CustomPopupMenuController,
 * created in the constructor. Subclasses fill the popup by overriding the two empty
 * CustomPopupMenuActions hooks, and turn it on with setHasOptionsMenu(true). The controller is
 * paused before super.onPause and resumed after super.onResume. Remote errors are shown in a
 * feedback dialog unless the response was empty.
 */
package ru.raltenor.maps.base.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.raltenor.base.fragment.BaseAnnotationFragment;
import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.exceptions.EmptyResponseException;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.utils.Logger;

public class LegalBaseFragment extends BaseFragment implements CustomPopupMenuController.CustomPopupMenuActions {

    public CustomPopupMenuController popupMenuController;

    public LegalBaseFragment() {
        super();

        popupMenuController = new CustomPopupMenuController(this);
    }

    public Menu getTopMenu() {
        return popupMenuController.getTopMenu();
    }

    @Override
    public void handleRemoteError(final ReasonException error) {
        // An empty response is dropped without a dialog.
        if (error instanceof EmptyResponseException) {
            return;
        }
        DialogUtils.showErrorWithFeedback(getActivity(), error);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        popupMenuController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupMenuController.onCreate(savedInstanceState);
    }

    /**
     * Final so subclasses cannot bypass the controller; they add items through
     * onCreateActionBarOptionsMenu instead.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        popupMenuController.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        popupMenuController.onDestroy();
        super.onDestroy();
    }

    /**
     * Only menu_more is handled; every other item returns false without reaching the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return popupMenuController.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger.d(BaseAnnotationFragment.TAG, "onPause");
        popupMenuController.onPause();
        super.onPause();
    }

    /**
     * Final so the menu cannot be changed here; onPostPrepareOptionsMenu is the hook for adjusting
     * it.
     */
    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        Logger.d(BaseAnnotationFragment.TAG, "onResume");
        super.onResume();
        popupMenuController.onResume();
    }

    /**
     * Empty by default; override to inflate items into the popup menu.
     */
    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater mi) {}

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {}
}

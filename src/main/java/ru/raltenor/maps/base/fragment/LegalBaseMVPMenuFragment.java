/*
 * MVP base fragment that wires a CustomPopupMenuController into its lifecycle, as
 * LegalBaseFragment does, and also serves as the parent whose top menu lets a child's more button
 * stay visible. Events go to the controller after super for create, resume and configuration
 * changes, and before super for pause and destroy. Subclasses fill the popup through the two empty
 * hooks. Remote errors are logged and shown unless the response was empty.
 */
package ru.raltenor.maps.base.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.raltenor.base.mvp.BaseMVPFragment;
import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.exceptions.EmptyResponseException;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.utils.Logger;

public abstract class LegalBaseMVPMenuFragment<P extends Presenter> extends BaseMVPFragment<P> implements CustomPopupMenuController.CustomPopupMenuActions {
    public static final String TAG = LegalBaseMVPMenuFragment.class.getSimpleName();

    public CustomPopupMenuController popupMenuController;

    public LegalBaseMVPMenuFragment() {
        super();
        popupMenuController = new CustomPopupMenuController(this);
    }

    /**
     * Read by child controllers through hasVisibleParentMenuItems; it is null until this fragment
     * has built its own menu.
     */
    public Menu getTopMenu() {
        return popupMenuController.getTopMenu();
    }

    @Override
    public void handleRemoteError(final ReasonException error) {
        // Empty responses are neither logged nor shown.
        if (error instanceof EmptyResponseException) {
            return;
        }
        Logger.e(error);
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
     * Final so that every options menu passes through the controller, which builds the popup and
     * moves action buttons.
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
     * Returns true only for menu_more; the superclass is never consulted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return popupMenuController.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        popupMenuController.onPause();
        super.onPause();
    }

    /**
     * Final; items are adjusted through onPostPrepareOptionsMenu, which runs when the top menu is
     * built.
     */
    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        popupMenuController.onResume();
    }

    /**
     * Empty by default; override to inflate the popup's items into the given menu.
     */
    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater mi) {}

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {}
}

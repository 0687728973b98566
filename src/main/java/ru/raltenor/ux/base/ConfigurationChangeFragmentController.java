/*
 * Recreates a fragment's view after a configuration change when the flag is enabled, by detaching
 * and reattaching the fragment in the manager that hosts it. With the flag false, its default,
 * onConfigurationChanged does nothing.
 */
package ru.raltenor.ux.base;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.utils.project.Logger;

/**
 * Контроллер для пересоздания View при смене ориентации (рестарт Activity).
 * После восстановления Layout не содержит клавиатуру.
 */
public class ConfigurationChangeFragmentController {

    public Fragment fragment;

    public boolean hasRecreateViewOnConfigurationChange = false;

    public ConfigurationChangeFragmentController(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onConfigurationChanged(Configuration newConfig) {

        if (hasRecreateViewOnConfigurationChange) {

            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUserRecreateHint(true);
            }

            try {

                FragmentManager hostFragmentManager = getHostFragmentManager();

                FragmentTransaction ft = hostFragmentManager.beginTransaction();
                // Detaching and then attaching in one transaction destroys the view and builds it
                // again. commitAllowingStateLoss avoids an exception if the host state was already
                // saved, and any failure is only logged.
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commitAllowingStateLoss();
                BaseFragment.hideSoftKeyboard(fragment.getActivity());

            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * A nested fragment must be transacted in its parent's child manager, not the activity-level
     * one.
     */
    public final FragmentManager getHostFragmentManager() {

        if (fragment.getParentFragment() != null) {
            return fragment.getParentFragment().getChildFragmentManager();
        } else {
            return fragment.getFragmentManager();
        }
    }

    public void setHasRecreateViewOnConfigurationChange(boolean recreateViewOnConfigurationChange) {
        hasRecreateViewOnConfigurationChange = recreateViewOnConfigurationChange;
    }
}

/*
 * Lets a fragment rebuild its view on a configuration change, when enabled through
 * setHasRecreateViewOnConfigurationChange. Nothing here runs by itself; the owner must call
 * onConfigurationChanged.
 */
package ru.raltenor.discounts.ux.base;

import android.content.res.Configuration;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.utils.Logger;

/**
 * При смене конфигурации пересоздаёт представление фрагмента, если это включено
 */
public class ConfigurationChangeFragmentController {
    public Fragment fragment;
    public boolean recreateViewOnConfigChange = false;

    // менеджер фрагментов, в котором находится фрагмент
    @Nullable
    public final FragmentManager resolveFragmentManager() {
        // A nested fragment lives in its parent's child manager, not in the activity's.
        if (fragment.getParentFragment() != null) {
            return fragment.getParentFragment().getChildFragmentManager();
        }
        else {
            return fragment.getFragmentManager();
        }
    }

    public ConfigurationChangeFragmentController(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (recreateViewOnConfigChange) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUserRecreateHint(true);
            }
            try {
                FragmentTransaction transaction = resolveFragmentManager().beginTransaction();
                // Detaching and reattaching in one transaction destroys and recreates the
                // fragment's view. commitAllowingStateLoss lets this run even after state was
                // saved. A failure here, including a null manager, is logged instead of thrown.
                transaction.detach(fragment);
                transaction.attach(fragment);
                transaction.commitAllowingStateLoss();
                BaseFragment.hideSoftKeyboard(fragment.getActivity());
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
    }

    public void setHasRecreateViewOnConfigurationChange(boolean recreate) {
        recreateViewOnConfigChange = recreate;
    }
}

/*
 * Rebuilds a fragment's view on an orientation change, but only if the owning fragment opted in.
 * It does this by detaching and reattaching the fragment in whichever FragmentManager holds it.
 */
package ru.raltenor.base.fragment;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.utils.Logger;

public class ConfigurationChangeFragmentController {
    public Fragment fragment;
    public boolean recreateViewOnConfigurationChange = false;
    /**
     * Starts at -1, which matches no orientation, so the first enabled change always triggers a
     * rebuild.
     */
    public int lastOrientation = -1;

    public ConfigurationChangeFragmentController(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A nested fragment lives in its parent's child manager, so detach and attach must go through
     * that manager.
     */
    public final FragmentManager getFragmentManager() {
        if (fragment.getParentFragment() != null) {
            return fragment.getParentFragment().getChildFragmentManager();
        } else {
            return fragment.getFragmentManager();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (recreateViewOnConfigurationChange) {
            if (lastOrientation != newConfig.orientation) {
                lastOrientation = newConfig.orientation;
                try {
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.detach(fragment);
                    transaction.attach(fragment);
                    // State loss is allowed and any failure is only logged, so a rebuild that
                    // cannot run is silently skipped.
                    transaction.commitAllowingStateLoss();
                    BaseFragment.hideSoftKeyboard(fragment.getActivity());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }

    public void setHasRecreateViewOnConfigurationChange(boolean val) {
        this.recreateViewOnConfigurationChange = val;
    }

}

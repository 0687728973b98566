/*
 * Lets a fragment take over the device Back button when useProxyOnBackPressed is set. On resume it
 * marks a ProxyBackActivity host to proxy back presses and registers an
 * OnBackPressedBroadcastReceiver whose callback calls this fragment's onBackPressed. On pause it
 * turns the proxy off and unregisters the receiver. onBackPressed first pops the child fragment
 * back stack, and falls back to the host's normal back handling only when nothing was popped.
 */
package ru.raltenor.discounts.ux.base;

import android.content.IntentFilter;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.receiver.OnBackPressedBroadcastReceiver;

import unnamed.ProxyBackActivity;

public abstract class BaseFragmentBackHandler extends BaseActionBarMenuFragment {

    public OnBackPressedBroadcastReceiver backPressedReceiver;

    public boolean useProxyOnBackPressed = false;

    /**
     * Button handler for "Back" button (!!!) on device. <br/>
     * Manage any fragment back stack otherwise call super.onBackPressed();
     *
     * @see ProxyBackActivity
     */
    public void onBackPressed() {
        // isAdded is tested first because getChildFragmentManager throws when the fragment has no
        // host. popBackStackImmediate returns false on an empty stack, so a fragment with no child
        // entries passes the press on.
        if (!isAdded() || !getChildFragmentManager().popBackStackImmediate()) {
            superBackPressed();
        }
    }

    @Override
    public void onPause() {
        if (useProxyOnBackPressed) {
            if (getActivity() instanceof ProxyBackActivity) {
                ((ProxyBackActivity) getActivity()).setBackPressedProxy(false);
            }
            if (backPressedReceiver != null) {
                BaseBroadcastReceiver.unregisterReceiver(getActivity(),
                        backPressedReceiver);
                // Cleared after unregistering so that the next onResume builds and registers a
                // fresh receiver.
                backPressedReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (useProxyOnBackPressed) {
            if (getActivity() instanceof ProxyBackActivity) {
                ((ProxyBackActivity) getActivity()).setBackPressedProxy(true);
            }

            // The null check stops a second resume without a pause in between from registering a
            // second receiver.
            if (backPressedReceiver == null
                    && getActivity() instanceof ProxyBackActivity) {
                backPressedReceiver = new OnBackPressedBroadcastReceiver();
                OnBackPressedBroadcastReceiver.BackPressedCallback handler = new OnBackPressedBroadcastReceiver.BackPressedCallback() {
                    @Override
                    public void onBackPressed() {
                        BaseFragmentBackHandler.this.onBackPressed();
                    }
                };
                backPressedReceiver.setCallbackBackPressed(handler);
                IntentFilter filter = backPressedReceiver
                        .createFilterActionBackPressed(getActivity());
                BaseBroadcastReceiver.registerReceiver(getActivity(),
                        backPressedReceiver, filter);
            }
        }
    }

    /**
     * Выставляет флаг для проксирования метода
     * {@link ProxyBackActivity#onBackPressed()} в этот фрагмент.
     *
     * @param use
     * @see ProxyBackActivity
     */
    public void setUseProxyOnBackPressedToFragment(boolean use) {
        // The flag is only read in onResume and onPause, so it must be set before the fragment
        // resumes for the proxy to be installed.
        useProxyOnBackPressed = use;
    }

    /**
     * Обычная обработка кнопки "Назад" через
     * {@link OnBackPressedBroadcastReceiver#onSuperBackPressed}
     */
    public void superBackPressed() {
        if (getActivity() != null) {
            OnBackPressedBroadcastReceiver.onSuperBackPressed(getActivity());
        }
    }

}

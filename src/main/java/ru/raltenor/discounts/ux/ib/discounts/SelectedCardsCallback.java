/*
 * Takes the outcome of the asynchronous read of selected card ids, and when the read reports a
 * difference restarts the fragment's loader on the UI thread if the fragment is still attached.
 */
package ru.raltenor.discounts.ux.ib.discounts;

public class SelectedCardsCallback implements SelectedCardsIds.ReadAsyncCallback {

    public final DiscountsFragment fragment;

    public SelectedCardsCallback(DiscountsFragment fragment) {
        this.fragment = fragment;
    }

    public static void runReload(SelectedCardsCallback selectedCardsCallback) {
        selectedCardsCallback.reloadIfAttached();
    }

    public final void reloadIfAttached() {
        if (!fragment.isAttached()) {
            return;
        }
        fragment.restartLoaderForFilter();
    }

    @Override
    public void backgroundActionWhenNotEquals() {
        // Without an activity the reload is dropped; runOnUiThread keeps the restart on the UI
        // thread.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void backgroundActionWhenEquals() {

    }

}

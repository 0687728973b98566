/*
 * Runnable that SelectedCardsCallback posts to the UI thread to reload the fragment's list when it
 * is attached.
 */
package ru.raltenor.discounts.ux.ib.discounts;

public class RefreshRunnable implements Runnable {

    public final SelectedCardsCallback callback;


    public RefreshRunnable(SelectedCardsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SelectedCardsCallback.runReload(callback);
    }
}

/*
 * Decides whether a conversion into a destination currency is possible by looking for an account
 * in that currency whose otb value parses to at least 0.01. mayConvertCurrency queues each request
 * in pendingCallbacks. The first call with a live activity also starts a cursor load of all
 * accounts. When the load returns rows, onLoadFinished stores them in accounts and drains the
 * queue, answering each request with positive or negative. Calls made after accounts is set are
 * answered at once. The queue is shared between the caller and the loader callbacks and is guarded
 * by locking on the list itself.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;

public class DefaultAccountChecker implements ConversionSelectFragment.AccountChecker, Serializable {
    /**
     * Loader id used both to start the load and to check ids in every loader callback; any other
     * id makes those callbacks throw UnsupportedOperationException.
     */
    public static final int ACCOUNT_LOAD = 101;
    public static final long serialVersionUID = 1L;


    /**
     * Set on the first mayConvertCurrency call that has an activity and never reset here, so one
     * checker instance starts the account load only once.
     */
    public boolean loadStarted = false;

    /**
     * Requests waiting for an answer, kept in arrival order; every add and every drain
     * synchronizes on this list.
     */
    public List<ConversionSelectFragment.CallbackAndCurrency> pendingCallbacks = new ArrayList<ConversionSelectFragment.CallbackAndCurrency>();

    /**
     * Stays null until a load finishes with at least one row; while it is null, queued requests
     * are not answered.
     */
    public List<AccsAccItem> accounts;

    /**
     * Inner class so that a finished load can fill accounts and drain the queue of the checker
     * that started it.
     */
    public class AccountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public BaseFragment fragment;

        public AccountLoaderCallbacks(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == ACCOUNT_LOAD) {
                return new CursorLoader(fragment.getActivity(), RaltenorContract.Account.URI_CONTENT, null, null, null, null);
            } else {
                throw new UnsupportedOperationException("no such tag with id=" + id);
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            try {
                if (loader.getId() == ACCOUNT_LOAD) {
                    // An empty cursor leaves accounts null and the queue untouched, so this result
                    // answers no request.
                    if (cursor.moveToFirst()) {
                        List<AccsAccItem> loadedAccounts = new ArrayList<AccsAccItem>();
                        do {
                            loadedAccounts.add(ParserUtils.mapCursor(cursor, AccsAccItem.class));
                        } while (cursor.moveToNext());

                        // accounts must be assigned before the drain, because
                        // processPendingCallbacks iterates over it.
                        DefaultAccountChecker.setAccounts(DefaultAccountChecker.this, loadedAccounts);
                        DefaultAccountChecker.runPendingCallbacks(DefaultAccountChecker.this, fragment);
                    }
                } else {
                    throw new UnsupportedOperationException("no such tag with id=" + loader.getId());
                }
            } finally {
                // Cleared in finally, even when the id check throws, so these callbacks stop
                // holding the fragment once a result has been handled.
                fragment = null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            try {
                if (loader.getId() != ACCOUNT_LOAD) {
                    throw new UnsupportedOperationException("no such tag with id=" + loader.getId());
                }
            } finally {
                fragment = null;
            }
        }
    }


    public static List setAccounts(DefaultAccountChecker checker, List accounts) {
        checker.accounts = accounts;
        return accounts;
    }

    public static void runPendingCallbacks(DefaultAccountChecker checker, BaseFragment fragment) {
        checker.processPendingCallbacks(fragment);
    }

    /**
     * Drains the queue first in, first out and expects accounts to be non-null. Example: the
     * destination is "usd" and the accounts are ("USD", "0.00") and ("USD", "15.5"). The first
     * account fails the 0.01 check, the second gives positive, and the search stops. If no account
     * matches, the request gets negative instead.
     */
    public final void processPendingCallbacks(BaseFragment f) {
        synchronized (pendingCallbacks) {
            while (pendingCallbacks.size() > 0) {
                ConversionSelectFragment.CallbackAndCurrency cac = pendingCallbacks.remove(0);
                for (int i=0; i<accounts.size(); i++) {
                    AccsAccItem account = accounts.get(i);
                    if (account.currency.equalsIgnoreCase(cac.dstCurrency)
                            && Double.parseDouble(account.otb)>= 0.01) {
                        cac.callback.positive(f, cac.srcCurrency, cac.dstCurrency);
                        // Nulling the callback marks the request as answered, so the negative
                        // branch below is skipped.
                        cac.callback = null;
                        break;
                    }
                }
                if (cac.callback != null) {
                    cac.callback.negative(f, cac.srcCurrency, cac.dstCurrency);
                }
            }
        }
    }


    @Override
    public void mayConvertCurrency(BaseFragment f, String srcCurrency, String dstCurrency, Callback callback) {
        // With no fragment or no activity the request is dropped without queuing, so its callback
        // is never called.
        if (f == null || f.getActivity() == null) return;
        if (!loadStarted) {
            loadStarted = true;
            // The callbacks are bound to this first fragment, and the drain after loading passes
            // that fragment to every queued callback.
            f.getActivity().getSupportLoaderManager().restartLoader(ACCOUNT_LOAD, Bundle.EMPTY, new AccountLoaderCallbacks(f));
        }
        synchronized (pendingCallbacks) {
            // A null callback is not queued, but it can still trigger the account load above.
            if (callback != null) {
                pendingCallbacks.add(new ConversionSelectFragment.CallbackAndCurrency(srcCurrency, dstCurrency, callback));
            }
        }

        // Once accounts are known, this call's request and any others still waiting are answered
        // right away; otherwise they wait for onLoadFinished.
        if (accounts != null) {
            processPendingCallbacks(f);
        }


    }
}

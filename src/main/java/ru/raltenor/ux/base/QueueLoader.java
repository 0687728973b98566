/*
 * Runs loader requests one at a time through a LoaderManager, holding the rest in a FIFO queue.
 * Every request is started with restartLoader and one shared LoaderCallbacksProxy. The proxy
 * forwards each callback to whatever callbacksById holds for that loader ID. When a load finishes,
 * the proxy starts the next queued request, and loading stays true until the queue runs empty.
 */
package ru.raltenor.ux.base;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class QueueLoader<D> {

    public Queue<LoadRequest> queue = new LinkedList<LoadRequest>();
    public HashMap<Integer, LoaderManager.LoaderCallbacks> callbacksById = new HashMap<Integer,
            LoaderManager.LoaderCallbacks>();
    public QueueLoader<D>.LoaderCallbacksProxy loaderCallbacks = new LoaderCallbacksProxy();
    public LoaderManager loaderManager;
    public boolean loading = false;

    public QueueLoader(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public void addToQueue(int loaderId, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        LoadRequest request = new LoadRequest();
        request.loaderId = loaderId;
        request.args = args;
        request.callbacks = callbacks;
        queue.add(request);

        // While a load is running, the new request just waits; the proxy's onLoadFinished will
        // start it.
        if (!loading) {
            LoadRequest next = queue.poll();
            if (next != null) {
                loading = true;
                // Callbacks are stored by loader ID when a request starts, so a later request
                // reusing an ID replaces the earlier entry.
                callbacksById.put(next.loaderId, next.callbacks);
                loaderManager.restartLoader(next.loaderId, next.args,
                        loaderCallbacks);
            } else {
                loading = false;
            }
        }
    }

    public static class LoadRequest {
        public int loaderId;
        public Bundle args;
        public LoaderManager.LoaderCallbacks callbacks;
    }

    public class LoaderCallbacksProxy implements LoaderManager.LoaderCallbacks<D> {

        @Override
        public Loader onCreateLoader(int i, Bundle bundle) {
            LoaderManager.LoaderCallbacks callbacks = callbacksById.get(i);
            if (callbacks != null) {
                return callbacks.onCreateLoader(i, bundle);
            }
            // With no callbacks registered for the ID, the proxy hands back no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<D> loader, D d) {
            LoaderManager.LoaderCallbacks callbacks = callbacksById.get(loader.getId());
            if (callbacks != null) {
                callbacks.onLoadFinished(loader, d);
            }
            LoadRequest next = queue.poll();
            if (next != null) {
                loading = true;
                callbacksById.put(next.loaderId, next.callbacks);
                loaderManager.restartLoader(next.loaderId, next.args,
                        this);
            } else {
                loading = false;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            LoaderManager.LoaderCallbacks callbacks = callbacksById.get(loader.getId());
            if (callbacks != null) {
                callbacks.onLoaderReset(loader);
            }
        }
    }

    /**
     * Drops only the waiting requests. A load already running still finishes, finds the queue
     * empty and sets loading to false.
     */
    public void stopAll() {
        if (queue == null) {
            return;
        }
        queue.clear();
    }

}

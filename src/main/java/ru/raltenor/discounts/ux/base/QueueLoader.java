/*
 * Runs loader requests one at a time through a single LoaderManager. addToQueue enqueues a request
 * and starts one at once if nothing is loading, and each later request waits until onLoadFinished
 * of the current one starts the next. The proxy is the only callbacks object passed to the manager
 * and routes each call to the caller's callbacks by loader id.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/** Класс для построения очереди запросов загрузчиков. Запросы выполняются по одному в порядке добавления.
 *
 * Логика работы: если запрос уже выполняется - новый запрос становится в очередь. Если запросов не было - начинаем выполнять запрос.
 * Когда запрос выполнен, берём следующий запрос из очереди.
 *
 *
 * Использовать так:
 *
 * 1. создать его один раз в активити
 * 2. вместо вызова загрузчика через лоадер менеджер использовать вызов addToQueue
 *
 * @param <D> тип данных загрузчика
 */
public class QueueLoader<D> {

    public static class LoaderRequest {
        public int loaderId;
        public Bundle args;
        public LoaderManager.LoaderCallbacks callbacks;
    }

    public Queue<LoaderRequest> requestQueue = new LinkedList<>();
    public HashMap<Integer, LoaderManager.LoaderCallbacks> loaderCallbacks = new HashMap<>();
    public LoaderManager loaderManager;
    /**
     * The same proxy instance handles every loader, so routing depends only on the id stored in
     * loaderCallbacks.
     */
    public QueueLoader<D>.LoaderCallbackProxy callbackProxy = new LoaderCallbackProxy();
    /**
     * True from the moment a request is handed to the manager until onLoadFinished finds the queue
     * empty.
     */
    public boolean isLoading = false;

    public QueueLoader(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public void addToQueue(int id, Bundle args, LoaderManager.LoaderCallbacks<D> loaderCallback) {

        LoaderRequest loaderRequest = new LoaderRequest();

        loaderRequest.loaderId = id;
        loaderRequest.args = args;
        loaderRequest.callbacks = loaderCallback;

        requestQueue.add(loaderRequest);

        if (isLoading) {
            return;
        }

        // With nothing loading, the head is taken and started right away; its callbacks are
        // registered under its id before restartLoader so the proxy finds them in onCreateLoader.
        loaderRequest = requestQueue.poll();

        if (loaderRequest == null) {
            isLoading = false;
            return;
        }

        isLoading = true;
        loaderCallbacks.put(loaderRequest.loaderId, loaderRequest.callbacks);

        // restartLoader discards any existing loader with this id, so an earlier result under the
        // same id is not reused.
        loaderManager.restartLoader(loaderRequest.loaderId, loaderRequest.args, callbackProxy);

    }

    public void stopAll() {

        if (requestQueue == null) {
            return;
        }
        // Only waiting requests are dropped; a load already running still finishes and is
        // delivered, and isLoading clears when onLoadFinished then finds the queue empty.
        requestQueue.clear();

    }

    public class LoaderCallbackProxy implements LoaderManager.LoaderCallbacks<D> {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            LoaderManager.LoaderCallbacks callbacks = loaderCallbacks.get(id);
            if (callbacks != null) {
                Loader loader = callbacks.onCreateLoader(id, args);
                return loader;
            }
            // With no callbacks registered for this id, no loader is created.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<D> loader, D data) {
            LoaderManager.LoaderCallbacks callbacks = loaderCallbacks.get(loader.getId());
            if (callbacks != null) {
                callbacks.onLoadFinished(loader, data);
            }

            // Advancing here, after the caller's onLoadFinished, keeps requests strictly
            // sequential; a loader that never finishes holds back every request behind it.
            LoaderRequest request = requestQueue.poll();
            if (request == null) {
                isLoading = false;
                return;
            }

            isLoading = true;

            loaderCallbacks.put(request.loaderId, request.callbacks);
            loaderManager.restartLoader(request.loaderId, request.args, this);

        }

        @Override
        public void onLoaderReset(Loader loader) {

            LoaderManager.LoaderCallbacks callbacks = loaderCallbacks.get(loader.getId());

            if (callbacks != null) {
                callbacks.onLoaderReset(loader);
            }


        }
    }


}

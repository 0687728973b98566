/*
 * Runs remote requests for a presenter and delivers their events through the LoaderAccess. Each
 * request wraps the caller's DataCallbacks in a CallbackBridge, which a RemoteListener calls. The
 * bridge drops events after release, caches them in a CallbackCache while the service is stopped,
 * and otherwise posts them through LoaderAccess.post. onStart replays the cached events of each
 * queued bridge. Closable results are tracked, so a result is closed once a newer one has been
 * delivered, and both remaining ones are closed on release.
 */
package ru.raltenor.base.mvp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.RemoteListener;
import ru.raltenor.base.services.RemoteService;
import ru.raltenor.base.services.UICallback;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

public abstract class DataService {

    public static final String TAG = DataService.class.getSimpleName();
    /**
     * Bridges of requests still waiting; a bridge leaves on its first result or error.
     */
    public List<UICallback> uiCallbacks = new ArrayList<UICallback>();
    /**
     * Bridges with events cached while stopped, each listed once and drained by onStart.
     */
    public List<UICallback> stoppedCallbacks = new ArrayList<UICallback>();
    public LoaderAccess loaderAccess;
    public boolean released = false;
    /**
     * Starts true, so events arriving before the first onStart are cached instead of posted.
     */
    public boolean stopped = true;
    /**
     * The latest delivered Closable result; previousResult is the one it replaced, kept open until
     * the newer result's onFinish has run.
     */
    public Closable result;
    public Closable previousResult;


    public void closePreviousResult() {
        if (previousResult == null) {
            return;
        }
        previousResult.close();
        previousResult = null;
    }

    public void closeResult() {
        if (result == null) {
            return;
        }
        result.close();
        result = null;
    }

    public final boolean isReleased() {
        return released;
    }

    /**
     * Shifts the Closable history by one: after A then B, previousResult is A and result is B, and
     * a third result C closes A first. Null and non-Closable results change nothing.
     */
    public final void setResult(Object result) {
        checkNotReleased();
        if (result == null) {
            return;
        }
        if (result instanceof Closable) {
            closePreviousResult();
            previousResult = this.result;
            this.result = (Closable) result;
        }
    }

    public DataService(LoaderAccess loaderAccess) {
        this.loaderAccess = loaderAccess;
    }

    public final void checkNotReleased() {
        if (released) {
            throw new RuntimeException("Presenter "+ this.getClass().getSimpleName() + " was released.");
        }
    }

    public abstract RemoteService getService(Context context);

    /**
     * Each call gets its own bridge and cache, so the events of parallel requests stay apart.
     */
    public final void request(BaseRequest request, ResponseHandler handler, DataCallbacks callbacks) {
        checkNotReleased();
        CallbackBridge callbackBridge = new CallbackBridge(this, callbacks);
        uiCallbacks.add(callbackBridge);

        RemoteService service = getService(getContext());
        RemoteListener remoteListener = new RemoteListener(callbackBridge);
        RemoteService.startPrepared(service, getContext(), request, handler, remoteListener, createServiceIntent());
    }

    /**
     * Works like request but passes an extra 0 to startPrepared, whose meaning RemoteService
     * defines.
     */
    public final void requestClearQueue(BaseRequest request, ResponseHandler handler, DataCallbacks callbacks) {
        checkNotReleased();
        CallbackBridge callbackBridge = new CallbackBridge(this, callbacks);
        RemoteListener remoteListener = new RemoteListener(callbackBridge);

        uiCallbacks.add(callbackBridge);

        Intent intent = createServiceIntent();
        RemoteService service = getService(getContext());
        RemoteService.startPrepared(service, getContext(), request, handler, remoteListener, 0, intent);
    }

    public abstract Intent createServiceIntent();

    /**
     * Throws once released; returns null when no LoaderAccess was given.
     */
    public Context getContext() {
        checkNotReleased();
        return (loaderAccess == null) ? null : loaderAccess.getContext();
    }

    public LoaderAccess getLoaderAccess() {
        checkNotReleased();
        return loaderAccess;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * stopped is cleared before the replay, so replayed events take the posting path instead of
     * being cached again. Each bridge is removed from the queue before it replays.
     */
    public void onStart() {
        stopped = false;
        while(!stoppedCallbacks.isEmpty()) {
            UICallback uiCallback = stoppedCallbacks.remove(0);
            if (uiCallback instanceof CallbackBridge) {
                ((CallbackBridge)uiCallback).restoreStoppedCallbacks();
            }
        }
    }

    public void onStop() {
        stopped = true;
    }

    /**
     * Closes both tracked results; after this, results reaching a bridge are closed at once.
     */
    public void release() {
        closePreviousResult();
        closeResult();
        released = true;
    }

    /**
     * Adapts remote events to one request's DataCallbacks. An event is dropped once the service is
     * released, cached while it is stopped, and posted through LoaderAccess otherwise.
     */
    public static class CallbackBridge implements UICallback {

        public DataService service;
        public DataCallbacks callbacks;
        public CallbackCache callbackCache = new CallbackCache();

        public CallbackBridge(DataService service, DataCallbacks callbacks) {
            this.callbacks = callbacks;
            this.service = service;
        }

        /**
         * A bridge with several cached events is queued once, so it replays once.
         */
        public final void enqueueWhileStopped() {
            if (service.stoppedCallbacks.contains(this)) {
                return;
            }
            service.stoppedCallbacks.add(this);
        }

        public final void dequeue() {
            service.uiCallbacks.remove(this);
        }

        @Override
        public void onRemoteError(final ReasonException error) {
            // Removed from uiCallbacks even when the event is dropped or cached; the second
            // removal during a replay does nothing.
            dequeue();
            if (service.isReleased()){
                return;
            }
            if (service.isStopped()) {
                enqueueWhileStopped();
                callbackCache.onRemoteError(error);
                return;
            }
            // Release is checked again inside the Runnable because it runs later, and the service
            // may be released by then.
            service.getLoaderAccess().post(new Runnable() {
                @Override
                public void run() {
                    if (service.isReleased()) {
                        return;
                    }
                    callbacks.onError(error);
                }
            });
        }

        @Override
        public void onRemoteProgress(final Object progress) {
            if (service.isReleased()){
                return;
            }
            if (service.isStopped()) {
                enqueueWhileStopped();
                callbackCache.onRemoteProgress(progress);
                return;
            }
            service.getLoaderAccess().post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onProgress(progress);
                }
            });
        }

        @Override
        public void onRemoteResult(final Object result) {
            dequeue();
            if (service.isReleased()){
                // No callback will receive it, so a Closable result is closed here.
                if (result instanceof Closable) {
                    ((Closable)result).close();
                }
                return;
            }
            if (service.isStopped()) {
                enqueueWhileStopped();
                callbackCache.onRemoteResult(result);
                return;
            }
            // Recorded before posting, so the superseded result stays open while onFinish runs and
            // is closed in finally, even if onFinish throws or the service was released.
            service.setResult(result);
            service.getLoaderAccess().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (service.isReleased()) {
                            return;
                        }
                        callbacks.onFinish(result);
                    } finally {
                        service.closePreviousResult();
                    }
                }
            });
        }

        @Override
        public void onRemoteStart() {
            if (service.isReleased()){
                return;
            }
            if (service.isStopped()) {
                enqueueWhileStopped();
                callbackCache.onRemoteStart();
                return;
            }
            service.getLoaderAccess().post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onStart();
                }
            });
        }

        /**
         * Replays by kind, not by arrival: start, then every progress, then results, then errors.
         * Cached progress 1, result R and progress 2 come out as 1, 2, R. Each group is iterated
         * over a copy and cleared afterwards.
         */
        public void restoreStoppedCallbacks() {
            if (callbackCache.hasRemoteStart()) {
                onRemoteStart();
                callbackCache.clearStartCache();
            }
            if (callbackCache.hasRemoteProgress()) {
                for (Object progress  : callbackCache.getRemoteProgress()) {
                    onRemoteProgress(progress);
                }
                callbackCache.clearProgressCache();
            }
            if (callbackCache.hasRemoteResult()) {
                for (Object result : callbackCache.getRemoteResult()) {
                    onRemoteResult(result);
                }
                callbackCache.clearResultCache();
            }
            if (callbackCache.hasRemoteError()) {
                for (ReasonException error : callbackCache.getRemoteError()) {
                    onRemoteError(error);
                }
                callbackCache.clearErrorCache();
            }
        }
    }

    /**
     * Stores the events of a stopped bridge. Lists are created on first use, and repeated starts
     * collapse into one flag.
     */
    public static class CallbackCache implements UICallback {

        public boolean started = false;
        public ArrayList<Object> progressCache;
        public ArrayList<Object> resultCache;
        public ArrayList<ReasonException> errorCache;

        public void clearErrorCache () {
            if (errorCache == null) {
                return;
            }
            errorCache.clear();
        }

        public void clearProgressCache () {
            if (progressCache == null) {
                return;
            }
            progressCache.clear();
        }

        public void clearResultCache () {
            if (resultCache == null) {
                return;
            }
            resultCache.clear();
        }

        public void clearStartCache () {
            started = false;
        }

        /**
         * Returns a copy or an empty list, so the cache can change while the caller iterates.
         */
        public Collection<ReasonException> getRemoteError() {
            if (errorCache == null) {
                return (List) Collections.EMPTY_LIST;
            }
            return new ArrayList<>(errorCache);
        }

        public Collection<Object> getRemoteProgress() {
            if (progressCache == null) {
                return (List) Collections.EMPTY_LIST;
            }
            return new ArrayList<>(progressCache);
        }

        public Collection<Object> getRemoteResult() {
            if (resultCache == null) {
                return (List) Collections.EMPTY_LIST;
            }
            return new ArrayList<>(resultCache);
        }

        public boolean hasRemoteError() {
            return (errorCache != null && !errorCache.isEmpty());
        }

        public boolean hasRemoteProgress() {
            return (progressCache != null && !progressCache.isEmpty());
        }

        public boolean hasRemoteResult() {
            return (resultCache != null && !resultCache.isEmpty());
        }

        public boolean hasRemoteStart() {
            return started;
        }

        @Override
        public void onRemoteError(ReasonException error) {
            if (errorCache == null) {
                errorCache = new ArrayList<>();
            }
            errorCache.add(error);
        }

        @Override
        public void onRemoteProgress(Object progress) {
            if (progressCache == null) {
                progressCache = new ArrayList<>();
            }
            progressCache.add(progress);
        }

        @Override
        public void onRemoteResult(Object result) {
            if (resultCache == null) {
                resultCache = new ArrayList<>();
            }
            resultCache.add(result);
        }

        @Override
        public void onRemoteStart() {
            started = true;
        }
    }
}

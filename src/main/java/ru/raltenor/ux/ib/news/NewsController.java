/*
 * Abstract base for the news data sources shared by the list and details screens. It keeps the
 * owning fragment, the latest result cursor, a loading flag and a listener list. Subclasses
 * implement loading, paging and filtering, and report progress through the notify methods. Each
 * notify method updates the state first, then calls every listener in registration order.
 */
package ru.raltenor.ux.ib.news;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.ux.base.BaseFragment;

public abstract class NewsController {

    public BaseFragment fragment;

    public Cursor cursor;
    public List<NewsControllerListener> listeners = new ArrayList<NewsControllerListener>();

    public boolean loading = false;

    public NewsController(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the fragment's activity, which is null while the fragment is not attached.
     */
    public Context getContext() {
        return fragment.getActivity();
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public boolean isLoading() {
        return loading;
    }

    public abstract void load(boolean force);

    public abstract boolean onRemoteFinished(int datasource, Bundle data);

    public abstract boolean onRemoteError(int datasource, Bundle data);

    public abstract boolean onRemoteRunning(int datasource, Bundle data);

    public abstract NewsType getNewsType();

    public abstract void setNewsType(NewsType newsType);

    public abstract void setNewsTypeDate(String dayFrom, String dayTo);

    public abstract String[] getNewsDates();

    public abstract void next(boolean force);

    public abstract void reload(boolean force);

    public abstract boolean hasNext();

    public abstract void markNewsAsRead(Long[] ids);

    /**
     * These no-argument forms pass force as false.
     */
    public void load() {
        load(false);
    }

    public void reload() {
        reload(false);
    }

    public void next() {
        next(false);
    }

    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice and needs two
     * removals.
     */
    public final void registerListener(NewsControllerListener listener) {
        listeners.add(listener);
    }

    public final void unregisterListener(NewsControllerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister inside a callback, because the for-each loop over
     * the ArrayList would then throw ConcurrentModificationException.
     */
    public void notifyOnStartLoading(boolean force) {
        loading = true;
        for (NewsControllerListener listener : listeners) {
            listener.onStartLoading(force);
        }
    }

    /**
     * An error clears the loading flag but keeps the last cursor.
     */
    public void notifyOnError(Bundle bundle) {
        loading = false;
        for (NewsControllerListener listener : listeners) {
            listener.onErrorLoading(bundle);
        }
    }

    public void notifyOnFinishLoading(Cursor cursor) {
        loading = false;
        // The cursor is stored before listeners run, so getCursor inside a callback already
        // returns the new one.
        this.cursor = cursor;
        for (NewsControllerListener listener : listeners) {
            listener.onFinishLoading(cursor);
        }
    }

    public void notifyInvalidateCursor() {
        loading = false;
        // Drops the cursor, so getCursor returns null until the next finished load.
        cursor = null;
        for (NewsControllerListener listener : listeners) {
            listener.onInvalidateCursor();
        }
    }

    public interface NewsControllerListener {

        public void onStartLoading(boolean force);

        public void onErrorLoading(Bundle data);

        public void onFinishLoading(Cursor cursor);

        public void onInvalidateCursor();

    }

}

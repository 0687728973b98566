/*
 * Gives a data service a loader manager, a way to post work and a context.
 */
package ru.raltenor.base.mvp;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public interface LoaderAccess {
    public LoaderManager accessLoaderManager();
    public void post(Runnable runnable);
    Context getContext();
}

package ru.raltenor.base.mvp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

/**
 * LoaderAccess backed by a View; posts run through the view's message queue.
 */
public class ViewLoaderAccess implements LoaderAccess{

    public View view;

    public ViewLoaderAccess(View view) {
        this.view = view;
    }

    @Override
    public LoaderManager accessLoaderManager() {
        // Only works when the view's Context is an AppCompatActivity; any other Context makes this
        // cast fail.
        return ((AppCompatActivity) view.getContext()).getSupportLoaderManager();
    }

    @Override
    public void post(Runnable runnable) {
        view.post(runnable);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }
}

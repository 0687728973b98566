/*
 * Keeps saved view hierarchy states in memory keyed by view id, so a view with the same id can be
 * restored later.
 */
package ru.raltenor.utils;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

public class ViewStateManager {
    private SparseArray<SparseArray<Parcelable>> states = new SparseArray<SparseArray<Parcelable>>();


    public void saveViewState(View v) {
        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        v.saveHierarchyState(state);
        // An existing entry for the same id is replaced, so only the latest save per id is kept.
        states.append(v.getId(), state);

    }

    /**
     * Returns false when nothing was saved for this id.
     */
    public boolean restoreViewState(View v) {
        SparseArray<Parcelable> state = states.get(v.getId());

        if (state != null) {
            v.restoreHierarchyState(state);
            return true;
        }
        return false;
    }


}

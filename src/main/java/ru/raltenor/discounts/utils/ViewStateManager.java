/*
 * Keeps saved view-hierarchy states keyed by view id, so state saved from one view can be restored
 * onto a view with the same id later.
 */
package ru.raltenor.discounts.utils;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

public class ViewStateManager {
    public SparseArray<SparseArray<Parcelable>> viewStates = new SparseArray<>();

    /**
     * Returns whether a saved state was found and applied. Views sharing an id, including those
     * with no id, share one slot.
     */
    public boolean restoreViewState(View view) {
        SparseArray<Parcelable> state = viewStates.get(view.getId());
        if (state != null) {
            view.restoreHierarchyState(state);
            return true;
        }
        return false;
    }

    public void saveViewState(View view) {
        SparseArray<Parcelable> sway = new SparseArray<>();
        view.saveHierarchyState(sway);
        // SparseArray.append falls back to put for a key that is already present, so a later save
        // for the same id replaces the earlier one.
        viewStates.append(view.getId(), sway);
    }
}

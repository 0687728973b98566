/*
 * Keeps saved view hierarchy states keyed by each view's id, so a view can later be restored from
 * the state saved under its id.
 */
package ru.raltenor.utils.project;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

public class ViewStateManager {

    public SparseArray<SparseArray<Parcelable>> savedStates;

    public ViewStateManager() {
        savedStates = new SparseArray<>();
    }

    public boolean restoreViewState(View input) {
        SparseArray<Parcelable> restoreStates = savedStates.get(input.getId());
        if (restoreStates == null) {
            return false;
        }
        input.restoreHierarchyState(restoreStates);
        return true;
    }

    public void saveViewState(View input) {
        SparseArray<Parcelable> saveStates = new SparseArray<>();
        input.saveHierarchyState(saveStates);
        // Saving again under the same id replaces the earlier state, and views without an id all
        // share View.NO_ID.
        savedStates.append(input.getId(), saveStates);
    }

}

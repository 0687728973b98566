/*
 * Abstract ViewGroup base that stores its children's saved state within its own SavedState rather
 * than in the id-keyed container shared by the whole hierarchy. The dispatch overrides freeze and
 * thaw only this group. The onSave and onRestore pair move every child's hierarchy state into and
 * out of a SparseArray owned by SavedState, which is parceled after the super state. Subclasses
 * still supply onLayout, which ViewGroup leaves abstract.
 */
package ru.raltenor.base.mvp.base;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

public abstract class BaseViewGroup extends ViewGroup {
    public BaseViewGroup(Context context) {
        super(context);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children are skipped here and restored from the array in onRestoreInstanceState. The
        // framework hands the group a state only if it has an id.
        dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a SavedState made by onSaveInstanceState is accepted; other types fail the cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(savedState.childStates);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // A new array on every save; each child adds entries under its own id and under those of
        // its descendants.
        savedState.childStates = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(savedState.childStates);
        }
        return savedState;
    }

    public static class SavedState extends View.BaseSavedState {
        public SparseArray childStates;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader classLoader) {
            super(in);
            childStates = in.readSparseArray(classLoader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the super state, matching the read order in the Parcel constructor.
            dest.writeSparseArray(childStates);
        }

        /**
         * ClassLoaderCreator lets the array be read with the loader the framework supplies;
         * without one, SavedState's own loader is used.
         */
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, SavedState.class.getClassLoader());
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }


            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


    }


}

/*
 * Base fragment that hands its lifecycle to a ViewMapper. State is restored in onActivityCreated,
 * views are mapped once the view exists, state is saved with the instance state, and the mapper is
 * recycled in onDestroy. The content layout comes from a replaceable getter. By default that
 * getter asks the mapper for a layout id, and when there is none the standard Fragment view
 * creation is used.
 */
package ru.raltenor.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.raltenor.base.annotation.ViewMapper;

public class BaseAnnotationFragment extends Fragment {
    public static final String TAG = BaseAnnotationFragment.class.getSimpleName();

    public interface LayoutResourceIdGetter {

        boolean hasLayoutResourceId();

        int getLayoutResourceId();

    }

    public ViewMapper viewMapper = new ViewMapper(this);
    /**
     * Default getter. getLayoutResourceId dereferences the mapper's result without a check, so it
     * must only be called after hasLayoutResourceId returned true.
     */
    public LayoutResourceIdGetter layoutResourceIdGetter = new LayoutResourceIdGetter() {

        @Override
        public boolean hasLayoutResourceId() {
            return viewMapper.contentViewLayoutResourceId() != null;
        }

        @Override
        public int getLayoutResourceId() {
            return viewMapper.contentViewLayoutResourceId().layoutResourceId();
        }
    };

    /**
     * A new getter takes effect only if it is set before onCreateView runs.
     */
    public void setLayoutResourceIdGetter(LayoutResourceIdGetter layoutResourceIdGetter) {
        this.layoutResourceIdGetter = layoutResourceIdGetter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewMapper.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResourceIdGetter.hasLayoutResourceId()) {
            return inflater.inflate(layoutResourceIdGetter.getLayoutResourceId(), null);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewMapper.recycle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewMapper.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewMapper.map(view);
    }

    public void supportInvalidateOptionsMenu() {
        // Returns quietly while the fragment has no host activity, for example after it is
        // detached.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}

/*
 * Routes activity results back to child fragments nested inside a parent NestedFragment. A child
 * that starts an activity for result records its mIndex in its NestedFragment parent and lets the
 * parent start the activity. When the result reaches the parent, onActivityResult finds the child
 * with that index among the child fragment manager's fragments and forwards the result to it. The
 * recorded index is saved in the instance-state bundle and restored in onCreate, and only one
 * pending child request is tracked at a time.
 */
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class NestedFragment extends Fragment {
    private static final int NONE = -1;
    private static String EXTRA_REQUEST_INDEX = "NestedFragment.mRequestIndex";

    /**
     * NONE (-1) means no child request is pending; otherwise this holds the mIndex of the child
     * whose request this fragment started.
     */
    private int mRequestIndex = -1;


    public void registerRequestCode(int requestCode, int id) {
        mRequestIndex = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a pending child index so that a result arriving after recreation still
            // reaches the child; falls back to NONE when the key is absent.
            mRequestIndex = savedInstanceState.getInt(EXTRA_REQUEST_INDEX, NONE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_REQUEST_INDEX, mRequestIndex);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The start goes through the parent only when the parent is itself a NestedFragment, so
        // that the parent can route the result back by this fragment's mIndex.
        if (getParentFragment() instanceof NestedFragment) {
            ((NestedFragment) getParentFragment()).registerRequestCode(requestCode, mIndex);
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Default handling runs only when no child claimed the result.
        if (!checkNestedFragmentsForResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    protected boolean checkNestedFragmentsForResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // check whether the request was made by a child fragment
        int childFragmentRequestIndex = mRequestIndex;
        if (childFragmentRequestIndex != NONE) {
            // find child fragment by request index
            mRequestIndex = NONE;
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Stops at the first fragment with the recorded index; with no match, handled
                    // stays false and the parent handles the result itself.
                    if (fragment.mIndex == childFragmentRequestIndex) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                        handled = true;
                        break;
                    }
                }
            }
        }
        return handled;
    }
}

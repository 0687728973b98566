/*
 * Fragment that only inflates an empty layout and logs its creation, for places where a fragment
 * is needed but shows no content.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

public class BlankFragment extends Fragment {
    public static final String TAG = BlankFragment.class.getSimpleName();

    public static Fragment newInstance() {
        return new BlankFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}

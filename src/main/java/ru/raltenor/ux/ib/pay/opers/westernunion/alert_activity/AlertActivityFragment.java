/*
 * Shows a title, body text and close button built from AlertActivityValues, which arrive as JSON
 * in the fragment arguments. Closing reports RESULT_OK in one of two ways. Inside AlertActivity it
 * sets the activity result and finishes. When embedded elsewhere it calls the target fragment
 * directly and then triggers a back press.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;

public class AlertActivityFragment extends BaseFragment {

    public static final String TAG = AlertActivityFragment.class.getSimpleName();


    public static final int TAG_FEE = 725;
    public static final String EXTRA_VALUES = "extra_values";
    public AlertActivityValues values;

    public final static int REPEAT_VALIDATION_DELAY = 500;

    /**
     * Получаем новый экземпляр фрагмента
     */
    public static AlertActivityFragment newInstance(AlertActivityValues alertActivityValues) {

        AlertActivityFragment fragment = new AlertActivityFragment();

        Bundle args = new Bundle();
        // Null values leave the arguments empty, and onCreate then falls back to a blank
        // AlertActivityValues.
        if (alertActivityValues != null) {
            args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(alertActivityValues));
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablets the base fragment is asked to recreate its view on configuration change.
        if (isTablet()) {
            setHasRecreateViewOnConfigurationChange(true);
        }

        // values stays null only when no arguments were set at all, which newInstance never does.
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_VALUES)) {
                String valuesStr = getArguments().getString(EXTRA_VALUES);
                values  = ParserUtils.newGson().fromJson(valuesStr, AlertActivityValues.class);
            } else {
                values = new AlertActivityValues();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_westernunion_alertbox, container, false);
        TextView tvTitle = (TextView)root.findViewById(R.id.tv_title);
        TextView tvContent = (TextView)root.findViewById(R.id.tv_content);
        Button btClose = (Button)root.findViewById(R.id.close);
        // Each text is applied only when non-empty, so the layout's own defaults remain otherwise.
        if (!TextUtils.isEmpty(values.buttonText)) {
            btClose.setText(values.buttonText);
        }

        if (!TextUtils.isEmpty(values.title)) {
            tvTitle.setText(values.title);
        }

        if (!TextUtils.isEmpty(values.content)) {
            tvContent.setText(values.content);
        }

        btClose.setOnClickListener(l -> {
            // Inside AlertActivity the result goes to whoever started the activity for result, and
            // finish closes the screen.
            if (getActivity() instanceof AlertActivity) {
                AlertActivity activity = (AlertActivity)getActivity();
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }else {
                // Elsewhere the target fragment's onActivityResult is called directly with the
                // target request code, then the host activity's back press is triggered.
                Fragment fragment = getTargetFragment();
                if (fragment != null) {
                    fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

        });
        return root;
    }

    /**
     * The remote callbacks required by BaseFragment are left empty here.
     */
    @Override
    public void onRemoteRunning(int resultCode, Bundle resultData) {
    }

    @Override
    public void onRemoteError(int resultCode, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int resultCode, Bundle resultData){
    }

}

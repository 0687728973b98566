/*
 * Shows a discount's company name and its conditions. It can appear as a full-screen fragment, or,
 * through the static show method, as an AlertDialogFragment. For the fragment, Params travel as
 * Gson JSON in the arguments and are decoded in onCreate. onCreateView then reads them without a
 * null check, so a fragment built with null Params has none to read.
 */
package ru.raltenor.ux.ib.discounts;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;

public class DiscountValidityFragment extends BaseFragment {

    private static final String TAG = DiscountValidityFragment.class.getSimpleName();

    private static final String EXTRA_PARAMS = "extra_params";

    /**
     * Builds no fragment: the dialog shows params.conditions as its message, passed as given
     * without HTML parsing. It has a single success button labelled with the zakryt string.
     */
    public static void show(final FragmentActivity activity, final Params params) {

        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setTitle(activity.getString(R.string.usloviya_predostavleniya_skidki));
        builder.setSuccessButtonText(activity.getString(R.string.zakryt));
        builder.setMessage(params.conditions);
        builder.show(activity);
    }

    private Params params;

    /**
     * Null params give an empty arguments bundle, so onCreate leaves params null.
     */
    public static DiscountValidityFragment newInstance(Params params) {
        DiscountValidityFragment fragment = new DiscountValidityFragment();

        Bundle bundle = new Bundle();
        if (params != null) {
            Gson parser = ParserUtils.newGson();
            String json = parser.toJson(params);
            bundle.putString(EXTRA_PARAMS, json);
        }
        fragment.setArguments(bundle);
        return fragment;

    }

    public DiscountValidityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson parser = ParserUtils.newGson();
            if (getArguments().containsKey(EXTRA_PARAMS)) {
                String json = getArguments().getString(EXTRA_PARAMS);
                // Gson rebuilds a fresh Params from the stored string. Any field missing from the
                // JSON stays null.
                params = parser.fromJson(json, Params.class);
            }
        }
    }

    @Override
    public void onRemoteRunning(final int tagId, final Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(final int tagId, final Bundle resultData) {

    }

    @Override
    public void onRemoteError(final int tagId, final Bundle resultData) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discount_validity, container, false);
        TextView tvCompanyName = (TextView) root.findViewById(R.id.tv_companyName);
        tvCompanyName.setText(params.companyName);

        TextView tvConditions = (TextView) root.findViewById(R.id.tv_conditions);
        // Conditions are shown as HTML when Html.fromHtml succeeds. If it throws, the raw
        // conditions text is shown instead.
        try {
            tvConditions.setText(Html.fromHtml(params.conditions));
        } catch (Exception e) {
            tvConditions.setText(params.conditions);
        }
        return root;
    }

    /**
     * The fields are public and plain so that Gson can write them to JSON and read them back. The
     * instance shared through intents and arguments is always rebuilt from that JSON.
     */
    public static class Params {
        public String companyName;
        public String conditions;
    }
}

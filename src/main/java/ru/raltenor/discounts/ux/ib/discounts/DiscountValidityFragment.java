/*
 * Shows a company name and its discount conditions, with the conditions rendered as HTML. Params
 * travel as JSON in the fragment arguments: newInstance writes them and onCreate reads them back.
 * onCreateView then fills two text views from them. The static show method displays the conditions
 * in an AlertDialogFragment instead of on a screen.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.AlertDialogFragment;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;

/**
 * Показ условий применения скидки
 */
public class DiscountValidityFragment extends BaseFragment {

    public static final String TAG = DiscountValidityFragment.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Set in onCreate from the JSON argument; stays null when newInstance was given null.
     */
    public Params params;

    /**
     * Plain fields so that Gson can serialize them to and from the JSON argument.
     */
    public static class Params {
        public String conditions;
        public String companyName;
    }

    /**
     * A null params value leaves the key out, so onCreate keeps params null.
     */
    public static DiscountValidityFragment newInstance(Params params) {
        DiscountValidityFragment fragment = new DiscountValidityFragment();
        Bundle args = new Bundle();
        if (params != null) {
            Gson gson = ParserUtils.newGson();
            args.putString(EXTRA_PARAMS, gson.toJson(params));
        }
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Only params.conditions is shown, under a title and a close button taken from resources.
	 * companyName is not used here, and params must not be null.
	 */
	public static void show(FragmentActivity activity, DiscountValidityFragment.Params params) {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
		builder.setTitle(activity.getString(R.string.usloviya_predostavleniya_skidki));
		builder.setSuccessButtonText(activity.getString(R.string.zakryt));
		builder.setMessage(params.conditions);
		builder.show(activity);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // params
        Bundle arguments = getArguments();
        if (arguments != null) {
            Gson gson = ParserUtils.newGson();
            if (arguments.containsKey(EXTRA_PARAMS)) {
                params = gson.fromJson(arguments.getString(EXTRA_PARAMS), Params.class);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_validity, container, false);

	    TextView tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
	    // Requires params to be non-null, which holds only when newInstance received non-null
	    // params.
	    tv_companyName.setText(params.companyName);

	    TextView tv_conditions = (TextView) view.findViewById(R.id.tv_conditions);
	    // If Html.fromHtml throws, the raw conditions string is shown as plain text instead.
	    try {
		    //noinspection deprecation
		    tv_conditions.setText(Html.fromHtml(params.conditions));
	    } catch (Exception e) {
		    tv_conditions.setText(params.conditions);
	    }

        return view;

    }

	/**
	 * Remote-command callbacks are left empty; this fragment reacts to none of them.
	 */
	@Override
	public void onRemoteRunning(int commandId, Bundle data) {

	}

	@Override
	public void onRemoteError(int commandId, Bundle data) {

	}

	@Override
	public void onRemoteFinished(int commandId, Bundle data) {

	}

}

package ru.raltenor.ux.ib.operdetails;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

/**
 * Base for the operation-details renderers. One subclass exists per operation source type;
 * {@link OperDetailsFragment} picks it by src_type and hands it the loaded details in
 * {@link #mapViews(Serializable)}. The containers below are looked up in the fragment's view (aq);
 * a container missing from the layout stays null.
 */
public abstract class BaseOperAction {

    public final String TAG = getClass().getSimpleName();

    public BaseFragment fragment;
    public AQuery aq;
    public OperDetailsFragment.Params params;
    public Gson gson;

    /** First block: the main form of the operation. */
    public LinearLayout linear1Inner;
    /** Second block (inside linear2, hidden until a renderer shows it). */
    public LinearLayout linear2Inner;
    /** Holder of the two-column widget; hidden until a renderer shows it. */
    public LinearLayout llTwoColumnLayout;
    /** Two columns for accounts on tablets: index 10 is the left column, 30 the right one. */
    public TwoColumnsWidget tcOperDetailsTwoColumn;
    /** Merchant block of card transactions; hidden until it gets a visible row. */
    public LinearLayout llMerchant;
    public LinearLayout llMerchantContent;

    public BaseOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        this.fragment = fragment;
        this.aq = aq;
        this.params = params;

        linear1Inner = (LinearLayout) aq.id(R.id.linear1inner).getView();
        linear2Inner = (LinearLayout) aq.id(R.id.linear2inner).getView();
        llTwoColumnLayout = (LinearLayout) aq.id(R.id.ll_operDetailsTwoColumnLayout).getView();
        tcOperDetailsTwoColumn = (TwoColumnsWidget) aq.id(R.id.tc_operDetailsTwoColumn).getView();
        llMerchant = (LinearLayout) aq.id(R.id.ll_operDetailsMerchant).getView();
        llMerchantContent = (LinearLayout) aq.id(R.id.ll_operDetailsMerchantContent).getView();
    }

    /**
     * Fills the fragment's containers from the loaded details. The object is what
     * OperDetailsFragment passes for this source type: the whole response or its doc.
     */
    public abstract void mapViews(Serializable data);

    public static AQuery aq(View view) {
        return BaseFragmentActivity.aq(view);
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public Gson getGson() {
        // Created on first use and kept for the life of this action.
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    /**
     * True on screens of 720dp and wider, where the forms use the five-column grid.
     */
    public boolean isLayoutSw720() {
        return getFragment().isScreenSize(BaseFragment.SCREEN_SW720DP);
    }

    /**
     * For form binders: hides the row when the value is null or an empty string and reports it as
     * bound (true). Otherwise returns false, so the form binds the value itself.
     */
    public boolean goneIfEmpty(View row, Object value) {
        if (value == null || (value instanceof CharSequence && TextUtils.isEmpty((CharSequence) value))) {
            row.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}

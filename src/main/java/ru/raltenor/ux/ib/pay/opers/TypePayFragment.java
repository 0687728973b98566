/*
 * Hosts a two-tab pager for one payment receiver: the first tab shows payment details and the
 * second shows operations on card payments for the same category and region. Callers build
 * arguments with buildArguments or newInstance, which turn the receiver, document and pattern
 * objects into JSON strings. onCreate parses them back into fields, and the pager adapter reads
 * those fields each time it creates a tab fragment. The page indicator is looked up after the view
 * exists and gets a listener that records the selected tab and rebuilds the options menu. It is
 * then bound to the pager, starting at tab 0.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.viewpagerindicator.PageIndicator;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

public class TypePayFragment extends BaseFragment {


    public static final String TAG = TypePayFragment.class.getSimpleName();

    public static final String EXTRA_IB_PAY_REC = "extra_ib_pay_rec";
    public static final String EXTRA_DOC = "extra_doc";
    public static final String EXTRA_PATTERN = "extra_pattern";
    public static final String EXTRA_CAT_LABEL = "extra_cat_label";
    public static final String EXTRA_TOP_LABEL = "extra_top_label";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_REG_ID = "extra_reg_id";
    /**
     * These fields are filled in onCreate from the arguments bundle and stay null when their key
     * was left out.
     */
    public IbPayReceiver receiver;
    public String topLabel;
    public IbTypePay ibTypePay;
    public IbDocPattern pattern;
    public Long catId;
    public Long regId;
    /**
     * Index of the tab last selected through the indicator listener; it starts at 0.
     */
    public int pageIndex;
    public PageIndicator pageIndicator;
    public ViewPager viewPager;

    /**
     * Objects are stored as JSON text from the project's Gson setup, so onCreate must parse them
     * with the same setup. The receiver is always written, even when null, while the other values
     * are put only when non-null, so a missing key means null.
     */
    public static Bundle buildArguments(IbPayReceiver receiver, String topLabel, IbTypePay ibTypePay, IbDocPattern pattern, Long catId, String catLabel, Long regId) {
        Bundle arguments = new Bundle();
        Gson gson = ParserUtils.newGson();
        arguments.putString(EXTRA_IB_PAY_REC, gson.toJson(receiver));


        if (ibTypePay != null) {
            Logger.e(TAG, "start(ibTypePay=" + ibTypePay + ")");
            arguments.putString(EXTRA_DOC, gson.toJson(ibTypePay));
        }
        if (pattern != null) {
            arguments.putString(EXTRA_PATTERN, gson.toJson(pattern));
        }
        if (catId != null) {
            arguments.putLong(EXTRA_CAT_ID, catId);
        }

        // An empty category label is left out the same way as a null one, because only a label
        // with at least one character is stored.
        if (catLabel != null && catLabel.length() > 0) {
            arguments.putString(EXTRA_CAT_LABEL, catLabel);
        }
        if (topLabel != null) {
            arguments.putString(EXTRA_TOP_LABEL, topLabel);
        }
        if (regId != null) {
            arguments.putLong(EXTRA_REG_ID, regId);
        }
        return arguments;
    }

    /**
     * catId is a primitive long here, so the boxed value passed on is never null and EXTRA_CAT_ID
     * is always present in fragments made this way.
     */
    public static TypePayFragment newInstance(IbPayReceiver receiver, String topLabel, IbTypePay ibTypePay, IbDocPattern pattern, long catId, String catLabel, Long regId) {
        TypePayFragment fragment = new TypePayFragment();
        Bundle arguments = buildArguments(receiver, topLabel, ibTypePay, pattern, catId, catLabel, regId);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    /**
     * Lazily finds the indicator in the inflated view; it must not be called before onCreateView,
     * since it reads getView().
     */
    public PageIndicator getPageIndicator() {
        if (pageIndicator == null) {
            pageIndicator = (PageIndicator) getView().findViewById(R.id.pager_indicator);
        }
        return pageIndicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments made by buildArguments; each field is assigned only when its key
        // exists, so absent keys keep the field's initial null.
        final Bundle args = getArguments();
        Gson gson = ParserUtils.newGson();
        if (args.containsKey(EXTRA_IB_PAY_REC)) {
            receiver = gson.fromJson(args.getString(EXTRA_IB_PAY_REC), IbPayReceiver.class);
        }
        if (args.containsKey(EXTRA_TOP_LABEL)) {
            topLabel = args.getString(EXTRA_TOP_LABEL);
        }
        if (args.containsKey(EXTRA_DOC)) {
            ibTypePay = gson.fromJson(args.getString(EXTRA_DOC), IbTypePay.class);
        }

        if (args.containsKey(EXTRA_PATTERN)) {
            pattern = gson.fromJson(args.getString(EXTRA_PATTERN), IbDocPattern.class);
        }
        if (args.containsKey(EXTRA_CAT_ID)) {
            // The -1 default is returned only if the key holds something other than a long, since
            // containsKey has already been checked.
            catId = args.getLong(EXTRA_CAT_ID, -1L);
        }
        if (args.containsKey(EXTRA_CAT_LABEL)) {
            String catLabel = args.getString(EXTRA_CAT_LABEL);
        }
        if (args.containsKey(EXTRA_REG_ID)) {
            regId = args.getLong(EXTRA_REG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_typepay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the tab fragments belong to this fragment, so they go
        // away with it.
        TypePayPagerAdapter pager = new TypePayPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pager);
        // Must run after the view exists and before the next line: it finds the indicator in this
        // view and installs the page listener, so getPageIndicator() below returns the cached
        // instance.
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(viewPager, 0);
        // The host activity must be a BaseFragmentActivity, or this cast throws; it registers its
        // own page-change handling on the pager.
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.setFlurryPageChangeListener(viewPager);
    }

    /**
     * Builds the two tab fragments from the outer fragment's fields as they are when a tab is
     * first requested. FragmentPagerAdapter keeps created fragments in the child fragment manager
     * and calls getItem again only for positions that have none.
     */
    public class TypePayPagerAdapter extends FragmentPagerAdapter {

        public final int[] tabTitles = new int[]{
                R.string.perevod_tab,
                R.string.operacii_tab
        };

        public TypePayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int i) {
            Logger.e(getLogTag(), "pager.getItem(document=" + getIbTypePay() + ")");

            switch (i) {
                case 0:
                    // Tab 0 passes the receiver, top label, pattern and document to the detail
                    // fragment; in this call the pattern comes before the document.
                    TypePayDetailFragment typePayDetailFragment = TypePayDetailFragment.newInstance(getReceiver(), getTopLabel(), getPattern(), getIbTypePay(), getCatId());
                    return typePayDetailFragment;
                case 1:
                    // Tab 1 lists card-payment operations for the same receiver, category and
                    // region.
                    PayActionsFragment payActionsFragment = PayActionsFragment.newInstance(getReceiver(), getCatId(), getRegId(), DocType.IB_CARD_PAY);
                    return payActionsFragment;
                default:
                    return new BlankFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int pageIndex) {
            // The modulo keeps the index inside the two titles; for example, position 3 gives 3 %
            // 2 = 1, the second title.
            return getString(tabTitles[pageIndex % tabTitles.length]);
        }

    }


    /**
     * Reads the indicator from this fragment's view, so it cannot run before onCreateView has
     * returned a view.
     */
    public void setPageIndicator(int id) {
        View v = getView();
        setPageIndicator((PageIndicator) v.findViewById(id));
    }

    /**
     * A null indicator is stored but gets no listener. When a page is selected, the tab index is
     * saved and the activity's options menu is rebuilt so it can reflect the current tab.
     */
    public void setPageIndicator(PageIndicator indicator) {
        pageIndicator = indicator;
        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    pageIndex = position;
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }


                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    private static String getLogTag() {
        return TAG;
    }


    /**
     * The remote request callbacks required by BaseFragment have no effect in this fragment.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle bundle) {

    }

    @Override
    public void onRemoteFinished(int requestId, Bundle bundle) {

    }

    @Override
    public void onRemoteError(int requestId, Bundle bundle) {

    }


    /**
     * Private getters give the inner adapter the current field values.
     */
    private IbPayReceiver getReceiver() {
        return receiver;
    }


    private IbTypePay getIbTypePay() {
        return ibTypePay;
    }

    private String getTopLabel() {
        return topLabel;
    }

    private IbDocPattern getPattern() {
        return pattern;
    }

    private Long getCatId() {
        return catId;
    }

    private Long getRegId() {
        return regId;
    }



}

/*
 * Shows a ruble transfer document in a two-tab pager: a detail tab built from the document and its
 * pattern, and an actions tab for the same document type. Arguments carry the document as
 * Serializable and the pattern as Gson JSON, and onCreate restores them along with an optional
 * start page. onViewCreated sets the adapter on the pager, registers a page listener on the
 * indicator, and then binds the indicator to the pager at the saved page. After that, each page
 * change updates page and refreshes the options menu.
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

import com.viewpagerindicator.PageIndicator;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

public class InsidePayRubFragment extends BaseFragment {
	public static final String TAG = InsidePayRubFragment.class.getSimpleName();
	
	public static final String EXTRA_DOC = "extra_doc";
	public static final String EXTRA_PATTERN = "extra_pattern";
	public static final String EXTRA_PAGE = "extra_page";

	/**
	 * rub and pattern stay null when their argument is absent, and they are passed to the detail
	 * tab that way.
	 */
	private IbInsidePayRub rub;
	private IbDocPattern pattern;
	private PageIndicator pageIndicator;
    /**
     * Current tab index. It is 0 unless EXTRA_PAGE was supplied, and the page listener keeps it in
     * step with the pager.
     */
    private int page;
	
	/**
	 * Null values are left out of the bundle instead of being stored, so the containsKey checks in
	 * onCreate leave the matching fields null.
	 */
	public static Bundle buildArgs(IbInsidePayRub rub, IbDocPattern pattern) {
		Bundle args = new Bundle();
		if (rub != null) {
			args.putSerializable(EXTRA_DOC, rub);
		}
		if (pattern != null) {
			args.putString(EXTRA_PATTERN, ParserUtils.newGson().toJson(pattern));
		}
		
		return args;
	}
	
	public static InsidePayRubFragment newInstance(IbInsidePayRub rub, IbDocPattern pattern) {
		InsidePayRubFragment f = new InsidePayRubFragment();
		f.setArguments(buildArgs(rub, pattern));
		
		return f;
	}

	/**
	 * Looks the indicator up lazily from the view, so it must not be called before onCreateView
	 * has returned a view.
	 */
	public PageIndicator getPageIndicator() {
		if (pageIndicator == null)
			pageIndicator = (PageIndicator)getView().findViewById(R.id.pager_indicator);
		return pageIndicator;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments().containsKey(EXTRA_DOC))
    		rub = (IbInsidePayRub)getArguments().getSerializable(EXTRA_DOC);
        
        if (getArguments().containsKey(EXTRA_PATTERN))
    		pattern = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_PATTERN), IbDocPattern.class);
        
        if (getArguments().containsKey(EXTRA_PAGE))
    		page = getArguments().getInt(EXTRA_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_insidepayrub, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The child fragment manager makes the tab fragments belong to this fragment rather than
		// to the activity.
		PagerTabsAdapter pta = new PagerTabsAdapter(getChildFragmentManager());
		
		ViewPager vp = (ViewPager)view.findViewById(R.id.pager);
        vp.setAdapter(pta);
        // The listener is attached before setViewPager, so page changes reported from then on
        // reach it.
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(vp, page);
	}
	
	/**
	 * Passing null clears the cached indicator without registering a listener, and
	 * getPageIndicator will then look it up again.
	 */
	public void setPageIndicator(PageIndicator pageIndicator) {
    	this.pageIndicator = pageIndicator;
    	if (pageIndicator != null)
    		pageIndicator. setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageSelected(int position) {
					page = position;
					
		    		// Invalidating the menu lets the activity rebuild its options for the newly
		    		// selected tab.
		    		getActivity().supportInvalidateOptionsMenu();
				}
				
				@Override public void onPageScrollStateChanged(int arg0) {}
			});
    }
    
    public void setPageIndicator(int resId) {
    	setPageIndicator((PageIndicator)getView().findViewById(resId));
    }

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
		
	}
    
	public class PagerTabsAdapter extends FragmentPagerAdapter {
		private final int titleIds[] = new int[] {R.string.document_tab, R.string.operacii_tab};
		
        public PagerTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;
        	
        	// With two titles, the modulo keeps the index in 0..1. For example, position 3 gives
        	// 1, which is the actions tab. The default branch is reached only if titleIds grows.
        	position = position % titleIds.length;
        	
        	switch (position) {
        	case 0:
        		fragment = InsidePayRubDetailFragment.newInstance(pattern, rub);
        		break;
        	case 1:
        		// The actions tab gets no document data here, only the document type.
        		fragment = PayActionsFragment.newInstance(null, null, null, DocType.IB_INSIDE_PAY_RUB);
        		break;
        	default: fragment = BlankFragment.newInstance();
        	}
        	
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
           // Uses the same modulo as getItem, so each title matches its fragment.
           return getString(titleIds[position % titleIds.length]);
        }
    }
}

/*
 * Hosts PayHistoryFragment as the only page of a ViewPager. start packs the filters into intent
 * extras: the receiver as Gson JSON, the ids as longs and the document types as strings. onCreate
 * decodes them into public fields, which the pager adapter forwards to the fragment. The page
 * indicator is hidden because there is only one tab.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class PayHistoryActivity extends SessionBaseFragmentActivity {

	public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
	public static final String EXTRA_CAT_ID = "extra_cat_id";
	public static final String EXTRA_REG_ID = "extra_reg_id";
	public static final String EXTRA_DOC_TYPES = "extra_doc_types";
	
	/**
	 * Null filters and an empty type array add no extra, so the receiving side leaves the matching
	 * field null.
	 */
	public static void start(Context context, IbPayReceiver ibPayReceiver, Long catId, Long regId, DocType... types) {
		Intent _intent = new Intent(context, PayHistoryActivity.class);
		if(ibPayReceiver != null) _intent.putExtra(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(ibPayReceiver));
		if(catId != null) _intent.putExtra(EXTRA_CAT_ID, catId);
		if(regId != null) _intent.putExtra(EXTRA_REG_ID, regId);
		if(types != null && types.length > 0) {
			String[] stringValues = new String[types.length];
			for (int i = 0; i < stringValues.length; i++) {
				// The types are encoded with toString but decoded with DocType.valueOf, so
				// toString must keep returning the constant's name.
				stringValues[i] = types[i].toString();
			}
			_intent.putExtra(EXTRA_DOC_TYPES, stringValues);
		}
		context.startActivity(_intent);
	}

	public IbPayReceiver receiver;
	public Long catId;
	public Long regId;
	public DocType[] docTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		this.receiver = null;
		if(intent.hasExtra(EXTRA_IB_PAY_RECEIVER)) this.receiver = ParserUtils.newGson().fromJson(intent.getStringExtra(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class);
		
		this.catId = null;
		// The default of 0 is never used because hasExtra is checked first. A missing extra leaves
		// null, which stays distinct from an explicit 0.
		if(intent.hasExtra(EXTRA_CAT_ID)) this.catId = intent.getLongExtra(EXTRA_CAT_ID, 0);
		
		this.regId = null;
		if(intent.hasExtra(EXTRA_REG_ID)) this.regId = intent.getLongExtra(EXTRA_REG_ID, 0);
		
		this.docTypes = null;
		if(intent.hasExtra(EXTRA_DOC_TYPES)) {
			String[] stringValues = intent.getStringArrayExtra(EXTRA_DOC_TYPES);
			docTypes = new DocType[stringValues.length];
			for (int i = 0; i < docTypes.length; i++) {
				docTypes[i] = DocType.valueOf(stringValues[i]);
			}
		}
		
		setContentView(R.layout.activity_payhistory);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// getCount is 1, so only position 0 is ever requested. BlankFragment covers any other
		// position.
		FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
			private final int[] pageTitleIds = new int[] {
					R.string.istoriya_tab
			};
			
			@Override
			public int getCount() {
				return pageTitleIds.length;
			}
	
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return PayHistoryFragment.newInstance(receiver, catId, regId, docTypes);
				default:
					return BlankFragment.newInstance();
				}
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo keeps the index inside pageTitleIds for any position.
				return getString(pageTitleIds[position % pageTitleIds.length]);
			}
			
		};
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(fragmentPagerAdapter);
		// The indicator must be set before getPageIndicator is called on it. It is hidden right
		// after wiring because one tab needs no indicator.
		setPageIndicator(R.id.pager_indicator);
		getPageIndicator().setViewPager(pager);
		setFlurryPageChangeListener(pager);
		
		((View) getPageIndicator()).setVisibility(View.GONE);
	}
	
}

/*
 * Shows the payments menu: each tile's icon is loaded from a remote image after layout, and a
 * click on a tile either replaces this fragment in place (tablets) or starts a separate activity
 * (phones). The QR tile starts the barcode scanner for a result. onActivityResult sends Faster
 * Payments System (SBP) codes to an external app, opens a parsed payment document in the
 * outside-payment form, or shows a parse error. The options menu and the templates tile open
 * history or template lists through PayRouter, each with its own list of DocType values. A menu
 * showcase hint is shown after the view is created and again on every configuration change.
 */
package ru.raltenor.ux.ib.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.helper.SbpClientHelperKt;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.ShowCaseUtils;
import ru.raltenor.ux.barcode.BarcodeCaptureActivity;
import ru.raltenor.ux.barcode.BarcodeContentHelperKt;
import ru.raltenor.ux.barcode.BarcodeScanningResult;
import ru.raltenor.ux.barcode.Close;
import ru.raltenor.ux.barcode.Success;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayCatActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayCatFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.pay.opers.fastpayments.menu.FastPaymentMenuActivity;
import ru.raltenor.ux.ib.pay.opers.fastpayments.menu.FastPaymentMenuFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.menu.WesternUnionMenuActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.menu.WesternUnionMenuFragment;

public class PayFragment extends BaseFragment {
	
	public static final String TAG = PayFragment.class.getSimpleName();
	/**
	 * Request code for the scanner started from the QR tile; onActivityResult handles only this
	 * code itself and passes every other code to super.
	 */
	public static final int REQUEST_CODE_BARCOD = 1;
	
	/**
	 * The empty arguments bundle makes getArguments() non-null even though this fragment reads no
	 * arguments.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new PayFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	/**
	 * Set in onCreateView and used later by the click listeners and posted runnables, so it is
	 * valid only once a view has been inflated.
	 */
	public AQuery aq;

	/**
	 * The hint is re-anchored after a configuration change, because the menu item it points at may
	 * have moved; tablets also rebuild the fragment view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showOptionsShowcase();
		if(isTablet())
			refreshFragmentView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, container, false);
		// Without this call the fragment would get no options menu callbacks, and
		// onCreateActionBarOptionsMenu and onOptionsItemSelected would never run.
		setHasOptionsMenu(true);
		
		aq = BaseFragmentUtils.aq(view);

		aq.id(R.id.vg_qr_scan).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan outcome comes back to onActivityResult under REQUEST_CODE_BARCOD. Both
				// flags change how the scanner activity is placed among tasks.
				Intent intent = BarcodeCaptureActivity.Companion.newInstance(requireActivity());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivityForResult(intent, REQUEST_CODE_BARCOD);
			}
		});

		// Posting the image load to the view's queue lets onCreateView return first. Every tile
		// below repeats this pattern with its own icon.
		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_tipovie_plateji).image("https://www.bank.example/ibMobile/images/docs/groups/card_pay.png");
			}
		});
		aq.id(R.id.vg_tipovie_plateji).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tablets swap this fragment for the target in the same container, using the
				// string resource as the title; phones open a dedicated activity instead.
				if(isTablet()) {
					Fragment fragment = TypePayCatFragment.newInstance();
					replaceHimself(fragment, R.string.tipovie);
				} else {
					TypePayCatActivity.start(getActivity());
				}
			}
		});
		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_vnutribankovskie).image("https://www.bank.example/ibMobile/images/docs/groups/inside.png");
			}
		});
		aq.id(R.id.vg_vnutribankovskie).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTablet()) {
					Fragment fragment = PayInsideMenuFragment.newInstance();
					replaceHimself(fragment, R.string.vnutribankovskie);
				} else {
					PayInsideMenuActivity.start(getActivity());
				}
			}
		});
		
		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_vneshniy_rubleviy).image("https://www.bank.example/ibMobile/images/docs/groups/outside.png");
			}
		});
		aq.id(R.id.vg_vneshniy_rubleviy).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTablet()) {
					// Both arguments are null here. The QR path instead passes a parsed document
					// through PayRouter.
					Fragment fragment = OutsidePayRubDetailFragment.newInstance(null, null);
					replaceHimself(fragment, R.string.vneshniy_rubleviy);
				} else {
					OutsidePayRubActivity.start(getActivity());
				}
			}
		});
		
		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_s_karty_na_kartu).image("https://www.bank.example/ibMobile/images/docs/groups/card_to_card.png");
			}
		});
		aq.id(R.id.vg_s_karty_na_kartu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTablet()) {
					Fragment fragment =  CardToCardFragment.newInstance();
					replaceHimself(fragment, R.string.s_karty_na_kartu);
				} else {
					CardToCardActivity.start(getActivity());
				}
			}
		});

		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_western_union).image("https://www.bank.example/ibMobile/images/wu/ic_WesternUnion.png");
			}
		});
		aq.id(R.id.vg_western_union).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTablet()) {
					Fragment fragment =  WesternUnionMenuFragment.newInstance();
					replaceHimself(fragment, R.string.western_union);
				} else {
					WesternUnionMenuActivity.start(getActivity());
				}
			}
		});
		
		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_fast_payment).image("https://www.bank.example/ibMobile/images/fp/ic_fastpayment.png");
			}
		});
		aq.id(R.id.vg_fast_payment).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTablet()) {
					Fragment fragment = FastPaymentMenuFragment.Companion.newInstance();
					replaceHimself(fragment, R.string.fp_fast_payment_menu_title);
				} else {
					FastPaymentMenuActivity.Companion.start(getContext());
				}
			}
		});

		view.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.imageView_shabloni).image("https://www.bank.example/ibMobile/images/docs/groups/template_pay.png");
			}
		});
		aq.id(R.id.vg_shabloni).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile's template list includes IB_WESTERN_UNION, while the menu's templates
				// entry passes five types without it.
				PayRouter.showPayPatterns(PayFragment.this, R.string.shabloni, null, null, null, new DocType[] {
						DocType.IB_PAY_RUB, DocType.IB_OUR_ACC_TRANSFER, DocType.IB_CARD_PAY, DocType.IB_INSIDE_PAY_RUB, DocType.IB_CARD2CARD, DocType.IB_WESTERN_UNION
				});
			}
		});
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showOptionsShowcase();
	}
	
	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_pay, menu);
		super.onCreateActionBarOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true to consume the click; unknown ids go to the base class.
		switch (item.getItemId()) {
		case R.id.menu_pay_poslednie10:
			// Both history entries include IB_C2C_FAST_PAY, which neither template list has.
			PayRouter.showPayHistoryResult(this, R.string.istoriya, null, null, null, null, new DocType[] {
					DocType.IB_PAY_RUB, DocType.IB_OUR_ACC_TRANSFER, DocType.IB_CARD_PAY, DocType.IB_INSIDE_PAY_RUB, DocType.IB_CARD2CARD, DocType.IB_C2C_FAST_PAY
			});
			return true;

		case R.id.menu_pay_shabloni:
			PayRouter.showPayPatterns(this, R.string.shabloni, null, null, null, new DocType[] {
					DocType.IB_PAY_RUB, DocType.IB_OUR_ACC_TRANSFER, DocType.IB_CARD_PAY, DocType.IB_INSIDE_PAY_RUB, DocType.IB_CARD2CARD
			});
			return true;

		case R.id.menu_pay_za_period:
			PayRouter.showPayHistory(this, R.string.istoriya, null, null, null, new DocType[] {
					DocType.IB_PAY_RUB, DocType.IB_OUR_ACC_TRANSFER, DocType.IB_CARD_PAY, DocType.IB_INSIDE_PAY_RUB, DocType.IB_CARD2CARD, DocType.IB_C2C_FAST_PAY
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Anchored to the menu_more item. It is called from onViewCreated and onConfigurationChanged,
	 * when getView() is already set.
	 */
	public final void showOptionsShowcase(){
		ShowCaseUtils.show(getActivity(), getView(), R.id.menu_more, R.string.menu_opcii, R.string.dlya_perehoda_v_istoriu_ili_shabloni_operacii_ispolzuite_menu_opcii, null);
	}

	/**
	 * The three remote callbacks are left empty, so this fragment does nothing on any of them.
	 */
	@Override
	public void onRemoteRunning(int requestCode, Bundle resultData) {
	}

	@Override
	public void onRemoteFinished(int requestCode, Bundle resultData) {
	}

	@Override
	public void onRemoteError(int requestCode, Bundle resultData) {
	}


	/**
	 * Trace for a scan: RESULT_OK with Close goes to super; Success with an SBP code opens the SBP
	 * app; otherwise getContent either yields a document, which opens the outside-payment form, or
	 * yields null, which shows an error. Any other result type also shows the error. A non-OK
	 * result shows the error only when data is non-null; with null data nothing happens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_BARCOD) {
			if (resultCode == Activity.RESULT_OK) {
				BarcodeScanningResult result = BarcodeCaptureActivity.Companion.getData(data);
				if (result instanceof Close) {
					super.onActivityResult(requestCode, resultCode, data);
				} else if (result instanceof Success) {
					String barcode = ((Success) result).getResult();
					if (BarcodeContentHelperKt.checkSbp(barcode)) {
						SbpClientHelperKt.openSbpApp(barcode, requireActivity());
					} else {
						IbPayRub ibPayRub = BarcodeContentHelperKt.getContent(barcode);
						if (ibPayRub != null) {
							PayRouter.showOutsidePayRub(this, R.string.tipovoy_platej, ibPayRub, null);
						} else {
							AlertDialogUtils.showError(requireActivity(), R.string.barcode_parse_error);
						}
					}
				} else {
					AlertDialogUtils.showError(requireActivity(), R.string.barcode_parse_error);
				}
			} else if (data != null){
				AlertDialogUtils.showError(requireActivity(), R.string.barcode_parse_error);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Renders the confirmation screen for a ruble payment: completeForm parses the prepare response
 * into IbPayRub, builds a FormDocumentWidget with layout params from createWidget, and inserts it
 * at the top of linear1. RubFormBinder fills each row by its string-resource id. It hides empty
 * optional fields, writes R.string.ne_zadan into the empty RCliKpp, RCliInn, SCliKpp and SCliInn
 * rows, and moves the account rows into tcCommitTwoColumnWidget depending on the form factor. Tax
 * status and payment-type codes are resolved asynchronously, each by its own
 * TaxStatusLoaderCallbacks that owns that row's views and fills them when the cursor arrives.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxStatusItem;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbPayRubConfirmationAction extends BaseConfirmationAction {

	public IbPayRubConfirmationAction(BaseFragment bf, AQuery aq) {
        super(bf, aq);
	}

	/**
	 * Phones get the default params with row delimiters off. Tablets turn delimiters on and use
	 * list_namevalue_vertical_confirm rows arranged as a horizontal grid.
	 */
	public final ParamsDocumentWidget createWidget() {
		ParamsDocumentWidget widget = new ParamsDocumentWidget(Params
				.createDefaultParams());
		widget.setAnnotationClass(FormWidget.FormField.class);
		boolean isTablet = isTablet();
		widget.setNeedDelimiter(isTablet);
		if (!isTablet) {
			return widget;
		}
		widget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
		widget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
		widget.setOrientation(Params.Orientation.HORIZONTAL);
		widget.setLayoutType(Params.LayoutType.GRID);
		widget.setTablet(isTablet);
		return widget;
	}

	@Override
	public void completeForm(String responseJson, DocPrepareResponse resp, String requestType) {
		// Only responseJson is read by this override; resp and requestType are ignored.
		IbPayRub prepare = getGson().fromJson(responseJson, IbPayRub.class);
		aq.find(R.id.textView_firstBlockHeader).visible().text(
				R.string.na_vneshnie_scheta);
		
		// createWidget sets FormWidget.FormField as the widget's annotation class, and each row is
		// then bound through RubFormBinder.
		FormDocumentWidget v = new FormDocumentWidget(getActivity(),
				prepare, createWidget());
		v.setFormBinder(new RubFormBinder());
		LinearLayout ll = (LinearLayout) aq.find(R.id.linear1).getView();
		// Index 0 places the form before any children linear1 already holds.
		ll.addView(v, 0);
		
		// linear1 is only ever made visible here, so a form whose rows are all hidden leaves the
		// block's visibility as it was.
		if(v.hasVisibleElement())
			aq.find(R.id.linear1).visible();
	}

	/**
	 * Binds one form row per bindValue call, switching on the row's string-resource id; any id not
	 * listed falls through to false.
	 */
	public class RubFormBinder extends FormDocumentWidget.FormAnnotationBinder {
		/**
		 * @return {@code true} if txt empty, otherwise {@code false}
		 */
		public final boolean bindEmptyText(View view, String txt) {
			if (!TextUtils.isEmpty(txt))
				return false;

			((TextView) view.findViewById(R.id.text2))
					.setText(R.string.ne_zadan);
			return true;
		}

		/**
		 * The result goes back to FormAnnotationBinder. Most cases return goneIfEmpty's value, and
		 * the two lookup cases return true right after starting their loader. Each account row
		 * returns false, without touching tcCommitTwoColumnWidget, on the device type where it is
		 * not moved.
		 */
		@Override
		public boolean bindValue(View view, Object obj, int field) {
			IbPayRub data = null;
			if (obj instanceof IbPayRub) {
				data = (IbPayRub) obj;
			}

			switch (field) {
			case R.string.data_nalogovogo_plateja:
				return goneIfEmpty(view, data.ndDate);

			case R.string.kod_budj_klassifikacii:
				return goneIfEmpty(view, data.ndKbk);

			case R.string.nalogoviy_period:
				return goneIfEmpty(view, data.ndPeriod);

			case R.string.nomer_nalogovogo_dokumenta:
				return goneIfEmpty(view, data.ndNum);

			case R.string.ocherednost_plateja:
				return goneIfEmpty(view, data.docQueue);

			case R.string.okato:
				return goneIfEmpty(view, data.ndOkato);

			case R.string.summa_spisania:
				AQuery helper = aq(view);
				String anmount = cleanNumberDouble(data.amountDeb) + " "
						+ getCurrName(getString(R.string.rur));

				helper.id(R.id.text2).text(anmount);
				return true;

			case R.string.osnovanie_nalogovogo_platja:
				return goneIfEmpty(view, data.ndBasis);

			case R.string.status_nalogovogo_plateja:
				// With an empty code goneIfEmpty hides the row, so no loader is started.
				if (TextUtils.isEmpty(data.ndStatus))
					return goneIfEmpty(view, data.ndStatus);

				// Each row gets its own callbacks instance, so rootView, text2View and taxCode
				// belong to that row alone.
				TaxStatusLoaderCallbacks statusLoaderCbs = new TaxStatusLoaderCallbacks();
				statusLoaderCbs.setRootView(view);
				statusLoaderCbs.setText2View(aq(view).id(R.id.text2).getView());

				Bundle b = new Bundle();
				b.putString(TaxStatusLoaderCallbacks.VALUE, data.ndStatus);
				// restartLoader discards any earlier loader with the same id, so a rebind does not
				// deliver an old result. Status and type use different ids, so both lookups can
				// run side by side.
				getLoaderManager().restartLoader(
						TaxStatusLoaderCallbacks.LOADER_STATUS, b,
						statusLoaderCbs);
				return true;

			case R.string.tip_plateja:
				if (TextUtils.isEmpty(data.ndPaytype))
					return goneIfEmpty(view, data.ndPaytype);

				TaxStatusLoaderCallbacks typeLoaderCbs = new TaxStatusLoaderCallbacks();
				typeLoaderCbs.setRootView(view);
				typeLoaderCbs.setText2View(aq(view).id(R.id.text2).getView());

				Bundle b1 = new Bundle();
				b1.putString(TaxStatusLoaderCallbacks.VALUE, data.ndPaytype);
				getLoaderManager().restartLoader(
						TaxStatusLoaderCallbacks.LOADER_TYPE, b1,
						typeLoaderCbs);
				return true;

			case R.string.uip:
				return goneIfEmpty(view, data.uip);

			case R.string.naznachenie_plateja:
				String narration = data.docDesc;
				aq(view).id(R.id.text2).text(narration);
				// invisible rather than gone, so the delimiter keeps its space in the row.
				aq(view).id(R.id.delimeter1).invisible();
				return true;
				
			case R.string.schet_zachisleniya:
				if (view instanceof AccountChooseWidget) {
					AccountChooseWidget acw = (AccountChooseWidget) view;
					acw.setTextTop(R.string.schet_zachisleniya);
					acw.setAutoSelectAccount(AccountChooseWidget.AutoSelect.NONE);
				}
				// The credit-account row checks isPhone, while the debit-account row below checks
				// isTablet.
				boolean isPhone = isPhone();
				if (isPhone)
					return false;

				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(view, 30);
				return true;
				
			case R.string.schet_spisaniya:
				boolean isTablet = isTablet();
				if (!isTablet)
					return false;
				
				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(view, 10);
				return true;
				
			case R.string.kpp_poluchatelya:
				return bindEmptyText(view, data.RCliKpp);
				
			case R.string.inn_poluchatelya:
				return bindEmptyText(view, data.RCliInn);
				
			case R.string.kpp_platelshika:
				return bindEmptyText(view, data.SCliKpp);
				
			case R.string.inn_platelshika:
				return bindEmptyText(view, data.SCliInn);
			}

			return false;
		}

	}

	/**
	 * Looks up one code in a dictionary table through a cursor loader and writes the matching
	 * description into its row. setRootView and setText2View must be called before the loader
	 * starts, because both the create and the finish paths use those views.
	 */
	public class TaxStatusLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Cursor> {
		public static final int LOADER_STATUS = 1;
		public static final int LOADER_TYPE = 2;

		public static final String VALUE = "VALUE";
		
		public View rootView;
		public View text2View;
		
		/**
		 * Captured when the loader is created and read by applyStatusResult when no dictionary row
		 * matches.
		 */
		public String taxCode;

		/**
		 * With no code in the bundle it hides the row and returns null. Otherwise it starts the
		 * custom-view animation, which onLoadFinished stops, and queries TaxStatus rows whose code
		 * matches through LIKE.
		 */
		public final Loader<Cursor> createStatusLoader(Bundle args) {
			String status = args.getString(VALUE);
			if (TextUtils.isEmpty(status)) {
				aq(rootView).gone();
				return null;
			}
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			taxCode = args.getString(VALUE);
			
			return DictionaryProvider.TaxStatus.buildTaxStatusLoader(getActivity(),
					null, "code LIKE ?", new String[] { taxCode }, null, null);
		}

		public final Loader<Cursor> createTypeLoader(Bundle args) {
			String type = args.getString(VALUE);
			if (TextUtils.isEmpty(type)) {
				aq(rootView).gone();
				return null;
			}
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			taxCode = type;
			return DictionaryProvider.TaxTypes.buildTaxTypesLoader(
					getActivity(), null, "code LIKE ?", new String[] { type },
					null, null);
		}
		
		/**
		 * Exact string comparison, so "8" does not match "08".
		 */
		public final boolean isOtherBudgetStatus() {
			return "08".equals(taxCode) || "24".equals(taxCode);
		}
		
		public final boolean isTaxStatus() {
			return "13".equals(taxCode);
		}
		
		/**
		 * answer for "Тип платежа"
		 * @param cursor
		 */
		public final void applyTypeResult(Cursor cursor) {
			// Unlike the status path there is no fallback text: a type code with no dictionary row
			// hides the whole row.
			if (IbPayRubConfirmationAction.this.isCursorNotEmpty(cursor)) {
				TaxTypesItem t = ParserUtils.mapCursor(cursor,
						TaxTypesItem.class);
				aq(text2View).text(t.description);
			} else {
				aq(rootView).gone();
			}
		}
		
		/**
		 * answer for "Статус налогового платежа"
		 * @param cursor
		 */
		public final void applyStatusResult(Cursor cursor) {
			// A dictionary hit shows its description. On a miss the text comes from taxCode: "24"
			// fails isTaxStatus, passes isOtherBudgetStatus and shows
			// R.string.inie_plateji_v_budjet. Any code other than "13", "08" or "24" gets
			// R.string.nebudjetniy_platej.
			if (isCursorNotEmpty(cursor)) {
				TaxStatusItem t = ParserUtils.mapCursor(cursor,
						TaxStatusItem.class);
				aq(text2View).text(t.description);
				return;
			}
			
			if (TextUtils.isEmpty(taxCode))  {
				aq(rootView).gone();
				return;
			}
			
			if (isTaxStatus()) {
				aq(text2View).text(R.string.nalogoviy_platej);
			} else if (isOtherBudgetStatus()) {
				aq(text2View).text(R.string.inie_plateji_v_budjet);
			} else {
				aq(text2View).text(R.string.nebudjetniy_platej);
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			switch (id) {
			case LOADER_STATUS:
				return createStatusLoader(args);
			case LOADER_TYPE:
				return createTypeLoader(args);
			default:
				break;
			}
			return null;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

		public void setRootView(View rootView) {
			this.rootView = rootView;
		}

		public void setText2View(View text2View) {
			this.text2View = text2View;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Stopped for every finished load, matching the start in createStatusLoader and
			// createTypeLoader.
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			switch (loader.getId()) {
			case LOADER_STATUS:
				applyStatusResult(cursor);
				break;
				
			case LOADER_TYPE:
				applyTypeResult(cursor);
				break;

			default:
				break;
			}
		}
	}
}

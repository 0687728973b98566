/*
 * Shows a confirmation form for an IbInsidePayRub document. completeForm reads the document,
 * builds layout parameters with buildWidget, and inserts a FormDocumentWidget at the top of
 * linear1. RubValueBinder fills the INN, KPP, amount and two account rows itself and returns false
 * for all other labels.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbInsidePayRubConfirmationAction extends BaseConfirmationAction {
	public IbInsidePayRubConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	/**
	 * Only a phone keeps the default parameters and returns early. Any device where isPhone() is
	 * false gets vertical name-value rows in a horizontal grid, even if isTablet() is also false.
	 */
	public final ParamsDocumentWidget buildWidget() {
		ParamsDocumentWidget widget = new ParamsDocumentWidget(Params.createDefaultParams());
		widget.setAnnotationClass(FormWidget.FormField.class);
		widget.setNeedDelimiter(getFragment().isTablet());
		widget.setTablet(getFragment().isTablet());
		if (getFragment().isPhone())
			return widget;
		widget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
		widget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
		widget.setOrientation(Params.Orientation.HORIZONTAL);
		widget.setLayoutType(Params.LayoutType.GRID);
		return widget;
	}
	
	/**
	 * docOutside must not be null, because its doc field is read. When doc is present, it is
	 * serialised back to JSON and parsed, and docJson is ignored. fid is not read.
	 */
	@Override
	public void completeForm(String docJson, DocPrepareResponse docOutside,
			String fid) {
		// the bank's answer holds the document as the bank completed it: its own name, BIC and k/s
		IbInsidePayRub doc = getGson().fromJson(docOutside.doc != null ? getGson().toJson(docOutside.doc) : docJson,
				IbInsidePayRub.class);
		aq.find(R.id.textView_firstBlockHeader).visible().text(R.string.vnutrenniy_perevod);
		
		ParamsDocumentWidget w = buildWidget();
		FormDocumentWidget docW = new FormDocumentWidget(getFragment().getActivity(),
				(IbInsidePayRub) doc, w);
		docW.setFormBinder(new RubValueBinder());
		// Adding the widget at index 0 puts it ahead of any views already in linear1. linear1
		// becomes visible only when some row is visible.
		if(getFragment().isTablet())
			aq.find(R.id.delimiter_linear1).visible();
		((LinearLayout)aq.find(R.id.linear1).getView()).addView(docW, 0);
		if (docW.hasVisibleElement())
			aq.find(R.id.linear1).visible();
	}
	
	/**
	 * fieldObj must be an IbInsidePayRub, because td is null otherwise and each case reads it. The
	 * method returns true only for rows it set itself, so INN or KPP with a value returns false.
	 */
	private class RubValueBinder extends FormDocumentWidget.FormAnnotationBinder{
		@Override
		public boolean bindValue(View root, Object fieldObj, int labelId) {
			boolean binded = false;
			IbInsidePayRub td = fieldObj instanceof IbInsidePayRub? (IbInsidePayRub)fieldObj: null;
			switch (labelId) {
			case R.string.inn:
				if(TextUtils.isEmpty(td.RCliInn)){
					aq(root).id(R.id.text2).text(R.string.ne_ukazan);
					binded = true;
				}
				break;
			case R.string.kpp:
				// The KPP row is judged by RBankKpp. When RBankKpp is empty, the row shows
				// R.string.ne_ukazan.
				if(TextUtils.isEmpty(td.RBankKpp)){
					aq(root).id(R.id.text2).text(R.string.ne_ukazan);
					binded = true;
				}
				break;
			case R.string.summa_perevoda:
				String amount = getFragment().cleanNumberDouble(td.amountDeb);
				String currName = getFragment().getCurrName(getFragment().getString(R.string.rur));
				aq(root).id(R.id.text2).text(amount + " " + currName);
				binded = true;
				break;
			case R.string.schet_spisaniya:
				// On phones this row is left unhandled (binded stays false). On other devices
				// binded is true even when tcCommitTwoColumnWidget is null.
				if (getFragment().isPhone())
					break;
				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(root, 10);
				binded = true;
				break;
			case R.string.schet_zachisleniya:
				// Auto-selection is turned off before the phone check, so it applies on every
				// device. Only non-phones get the stretched layout, the accCred text and the
				// two-column widget at 30.
				if(root instanceof AccountChooseWidget){
					((AccountChooseWidget)root).setAutoSelectAccount(AccountChooseWidget.AutoSelect.NONE);
				}
				if (getFragment().isPhone())
					break;
				root.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				aq(root).id(R.id.text2).text(td.accCred);
				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(root, 30);
				binded = true;
				break;
			}
			return binded;
		}
	}
}

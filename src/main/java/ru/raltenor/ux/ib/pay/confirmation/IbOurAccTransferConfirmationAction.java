/*
 * Builds the confirmation screen for an IbOurAccTransfer. completeForm parses docJson and places
 * its form at the top of linear1. completeDocPayInfo adds two more forms to linear2: the debit
 * side from payInfo.debInfo, then the credit side from payInfo.credInfo. Each form is a
 * FormDocumentWidget whose anonymous binder formats amounts with cleanNumberDouble and
 * getCurrName, and returns true for the labels it handled. On tablets the forms use vertical
 * confirm rows in a horizontal grid.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.CredInfo;
import ru.raltenor.io.resp.pay.DebInfo;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbOurAccTransfer;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbOurAccTransferConfirmationAction extends
		BaseConfirmationAction {

	public IbOurAccTransferConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	/**
	 * Always returns true. The debit form goes at index 0 of linear2. The credit form follows at
	 * index 1 on phones, or at index 2 on tablets, where a delimiter takes index 1. linear2
	 * becomes visible if either form shows a row.
	 */
	@Override
	public boolean completeDocPayInfo(DocPayInfo payInfo) {

		/*
		 * debet info
		 */
        ParamsDocumentWidget debW = new ParamsDocumentWidget(Params.createDefaultParams());
        // Fields are picked by FormField3 rather than FormField, and on tablets they are laid out
        // in three columns.
        debW.setAnnotationClass(FormWidget.FormField3.class);
        debW.setNeedDelimiter(false);
        if (isTablet()) {
            debW.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            debW.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            debW.setLayoutType(Params.LayoutType.GRID);
            debW.setOrientation(Params.Orientation.HORIZONTAL);
            debW.setNumberOfColumns(3);
        }
		FormDocumentWidget debitWidget = new FormDocumentWidget(getActivity(),
				payInfo.debInfo, debW);
        debitWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder(){

			@Override
			public boolean bindValue(View root, Object fieldObj, int labelId) {
				// fieldObj must be a DebInfo, since its comms are read before the switch. The scan
				// runs on every call: names are compared case-insensitively with credit_cash, null
				// names are skipped, and the last match wins. With feePercentage 0.015 the value
				// starts "1.50%". The default locale may turn the decimal point into a comma, and
				// no space separates feeAmount from the currency name.
				DebInfo docDebInfo = fieldObj instanceof DebInfo? (DebInfo)fieldObj: null;
				boolean binded = false;
				String commMessage = null, commValue = null;
				if(docDebInfo.comms != null){
					for(int i = 0; i < docDebInfo.comms.length; i++){
						if(docDebInfo.comms[i].commTypeName != null)
						if(docDebInfo.comms[i].commTypeName.equalsIgnoreCase(RequestHelper.CommType.credit_cash.name())){
							commMessage = cleanNumberDouble(docDebInfo.comms[i].comm) + " " + getCurrName(docDebInfo.currencyDeb);
							commValue = String.format("%.2f", docDebInfo.comms[i].feePercentage*100) + "%" + " "
									+ getString(R.string.ot)
									+ " "
									+ cleanNumberDouble(docDebInfo.comms[i].feeAmount)
									+ getCurrName(docDebInfo.currencyDeb);
						}
					}
				}
				switch (labelId) {
				case (R.string.dostupno_na_schete_spisania_do_operacii):
					// Amounts here come from the payInfo captured by the closure, not from
					// fieldObj.
					aq(root).id(R.id.text2).text(cleanNumberDouble(payInfo.debInfo.otb) + " " + getCurrName(payInfo.debInfo.currencyDeb));
					binded = true;
					break;
				case (R.string.dostupno_na_schete_spisania_posle_operacii):
					aq(root).id(R.id.text2).text(cleanNumberDouble(payInfo.debInfo.otbAfter) + " "+ getCurrName(payInfo.debInfo.currencyDeb));
					binded = true;
					break;
				case (R.string.summa_perevoda):
					aq(root).id(R.id.text2).text(cleanNumberDouble(payInfo.debInfo.amount) + " "+ getCurrName(payInfo.debInfo.currencyDeb));
					binded = true;
					break;
				// Both commission labels share one row. When a credit_cash commission exists,
				// text1 is rewritten to the komissia_za_ispolzovanie_kredit_deneg label and text2
				// shows "message(value)". Otherwise the row is hidden. binded is true in both
				// cases.
				case (R.string.komissia_za_ispolzovanie_kredit_deneg):
				case (R.string.komissia_za_operaciyu):
					if(commMessage != null){
						AbstractAQuery<?> aq = aq(root);
						aq.id(R.id.text1).text(R.string.komissia_za_ispolzovanie_kredit_deneg);
						aq.id(R.id.text2).text(commMessage + "(" + commValue + ")");
					}else{
						root.setVisibility(View.GONE);
					}
						
					binded = true;
					break;
				// The total row is shown only when a credit_cash commission was found.
				case R.string.itogo_k_spisaniu:
					if(commMessage != null)
						aq(root).id(R.id.text2).text(
							cleanNumberDouble(payInfo.debInfo.totalAmount) + " " + getCurrName(payInfo.debInfo.currencyDeb));
					else
						root.setVisibility(View.GONE);
					binded = true;
					break;
				}
				return binded;
			}});
		// This delimiter is shown on every device, before the tablet check further down.
		aq.id(R.id.delimiter_linear2).visible();
		((LinearLayout)aq.find(R.id.linear2).getView()).addView(debitWidget, 0);
		if(debitWidget.hasVisibleElement())
			aq.find(R.id.linear2).visible();
		
		ParamsDocumentWidget w = new ParamsDocumentWidget(Params.createDefaultParams());
        w.setAnnotationClass(FormWidget.FormField.class);
        w.setNeedDelimiter(false);
        if(isTablet()){
        	w.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            w.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            w.setLayoutType(Params.LayoutType.GRID);
            w.setOrientation(Params.Orientation.HORIZONTAL);
        }

		FormDocumentWidget credW = new FormDocumentWidget(getActivity(),
				payInfo.credInfo, w);
		credW.setFormBinder(new FormDocumentWidget.FormAnnotationBinder(){

			@Override
			public boolean bindValue(View root, Object fieldObj, int labelId) {
				// fieldObj must be a CredInfo. Only the row for otbAfter with its currency is
				// filled; every other label returns false.
				CredInfo credInfo = fieldObj instanceof CredInfo? (CredInfo)fieldObj: null;
				boolean binded = false;
				switch (labelId) {
				case (R.string.dostupno_na_schete_zachislenia_posle_operacii):
					aq(root).id(R.id.text2).text(cleanNumberDouble(credInfo.otbAfter) + " "
									+ getCurrName(credInfo.currency));
					binded = true;
					break;
				}
				return binded;
			}});
		// The delimiter is inflated without a parent and placed between the debit and credit
		// forms.
		if(isTablet()){
			aq.find(R.id.delimiter_linear2).visible();
			View vv = LayoutInflater.from(getActivity()).inflate(R.layout.list_image_delimiter_confirm, null);
			((LinearLayout)aq.find(R.id.linear2).getView()).addView(vv, 1);
			((LinearLayout)aq.find(R.id.linear2).getView()).addView(credW, 2);
		}else{
			((LinearLayout)aq.find(R.id.linear2).getView()).addView(credW, 1);
		}
		if (credW.hasVisibleElement())
			aq.find(R.id.linear2).visible();
		return true;
	}

	@Override
	public void completeForm(String docJson, DocPrepareResponse docOutside,
			String fid) {

		// Only docJson is parsed; docOutside and fid are not read.
		IbOurAccTransfer doc = getGson().fromJson(docJson,
				IbOurAccTransfer.class);

		// The top text and its delimiter are hidden with gone(), so they take no space.
		aq.find(R.id.textView_firstBlockHeader).text(R.string.na_svoi_scheta);
		aq.find(R.id.textView_top1).gone();
		aq.find(R.id.delimiter_top).gone();
		
		ParamsDocumentWidget w = new ParamsDocumentWidget(Params.createDefaultParams());
        w.setAnnotationClass(FormWidget.FormField.class);
        w.setNeedDelimiter(false);
        w.setTablet(isTablet());
        if(isTablet()){
        	w.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            w.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            w.setOrientation(Params.Orientation.HORIZONTAL);
            w.setLayoutType(Params.LayoutType.GRID);
        }

        FormDocumentWidget docW = new FormDocumentWidget(getActivity(),
				(IbOurAccTransfer) doc, w);
        docW.setFormBinder(new FormDocumentWidget.FormAnnotationBinder(){

			@Override
			public boolean bindValue(View root, Object fieldObj, int labelId) {
				IbOurAccTransfer td = fieldObj instanceof IbOurAccTransfer? (IbOurAccTransfer)fieldObj: null;
				boolean binded = false;
				
		        switch (labelId) {
				case (R.string.summa_perevoda):
					aq(root).id(R.id.text2).text(cleanNumberDouble(td.amount) + " " + getCurrName(td.curr));
					// invisible() hides delimeter1 but keeps its space in the layout.
					aq(root).id(R.id.delimeter1).invisible();
					binded = true;
					break;
				case (R.string.so_scheta):
					// Account rows are handled only on tablets, where binded is true even with a
					// null tcCommitTwoColumnWidget. On phones they return false.
					if(isTablet()){
						if (tcCommitTwoColumnWidget != null){
							tcCommitTwoColumnWidget.addTo(root, 10);
						}
						binded = true;
					}
					break;
				case (R.string.na_schet):
					if(isTablet()){
						if (tcCommitTwoColumnWidget != null)
							tcCommitTwoColumnWidget.addTo(root, 30);
						binded = true;
					}
					break;
				}
		        return binded;
			}});
		((LinearLayout)aq.find(R.id.linear1).getView()).addView(docW, 0);
		if (docW.hasVisibleElement())
			aq.find(R.id.linear1).visible();
	}
}

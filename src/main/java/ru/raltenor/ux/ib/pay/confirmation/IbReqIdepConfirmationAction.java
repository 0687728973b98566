/*
 * Builds the confirmation screen for opening a deposit and decides where to go after it succeeds.
 * completeForm parses the prepared document from JSON and sets the block header from a flag
 * string. It then puts a form widget at the top of linear1, laid out as a two-column grid with a
 * custom field binder on tablets and with the default binder on phones. Once the document is sent,
 * onSuccessActionOnView replaces the confirmation inputs with a success hint, and the listener
 * from onSuccessListener leads to the deposits list.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbRequestIdepResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;

public class IbReqIdepConfirmationAction extends BaseConfirmationAction {



	public IbReqIdepConfirmationAction(BaseFragment activity, AQuery aq) {
		super(activity, aq);
	}

	@Override
	public boolean onSuccessActionOnView() {
		// Shows the success hint and hides all three confirmation input blocks, leaving only the
		// result message visible.
		aq.id(R.id.textView_CommitHint).visible().text(R.string.vklad_uspeshno_otkrit);
		aq.id(R.id.commitScretch).gone();
		aq.id(R.id.commitSmsAndPass).gone();
		aq.id(R.id.commitOtp).gone();
		return true;
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.vklad_uspeshno_otkrit;
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String withdrawalType) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Tablets stay in the same activity and swap this screen for a fresh deposits
				// fragment titled R.string.vklady; phones start the deposits activity and then
				// close the current one.
				if (isTablet()) {
					DepsFragment depsFragment = DepsFragment.newInstance();
					removeHimself();
					replaceHimself(depsFragment, R.string.vklady);
				} else {
				DepsActivity.start(getActivity(), false);
				finishFragmentActivity();
				}
			}
		};
	}


	@Override
	public void completeForm(String completeJson, DocPrepareResponse responseType, String withdrawalType) {
		// completeJson carries the prepared document, while withdrawalType is only a flag string
		// that chooses the header text.
		IbRequestIdepResponse docResponse = getGson().fromJson(completeJson, IbRequestIdepResponse.class);
		// A null flag leaves the header as laid out; otherwise parseBoolean decides, so only
		// "true" in any letter case gives R.string.bazoviy_v_kontse and every other string, such
		// as "1" or "yes", gives R.string.bazoviy_ezhemesiachno.
		if (withdrawalType != null) {
			if (Boolean.parseBoolean(withdrawalType))
				aq.find(R.id.textView_firstBlockHeader).text(R.string.bazoviy_v_kontse);
			else
				aq.find(R.id.textView_firstBlockHeader).text(R.string.bazoviy_ezhemesiachno);
		}

		ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);
		// On tablets the rows use vertical name-value cells arranged in a two-column grid; phones
		// keep the default parameters.
		if (isTablet()) {
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNumberOfColumns(2);
			params.setNeedDelimiter(false);
			params.setTablet(isTablet());
		}
		FormDocumentWidget formDocumentWidget = new FormDocumentWidget(getActivity(), docResponse, params);
		if (isTablet()) {
			formDocumentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
				@Override
				public boolean bindValue(View view, Object value, int title) {
					// Only the two account titles are routed into tcCommitTwoColumnWidget, and the
					// R.string.schet_spisaniya view is first stretched to fill its cell and
					// centred vertically; true is returned for those two titles and false for any
					// other.
					switch (title) {
						case R.string.schet_spisaniya:
							if (isTablet()) {
								LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								viewParams.gravity = Gravity.CENTER_VERTICAL;
								view.setLayoutParams(viewParams);
								// The two-column widget may be absent, in which case the field is
								// still reported as handled but is not placed anywhere.
								if (tcCommitTwoColumnWidget != null)
									tcCommitTwoColumnWidget.addTo(view, 10);
							} else {
								return false;
							}
							return true;
						case R.string.schet_zachisleniya_procentov:
							if (isTablet()) {
								if (tcCommitTwoColumnWidget != null)
									tcCommitTwoColumnWidget.addTo(view, 30);
							} else {
								return false;
							}
							return true;
					}
					return false;
				}
			});
		} else {
			formDocumentWidget.setFormBinder(FormDocumentWidget.FormAnnotationBinder.DEFAULT_BINDER);
		}

		((LinearLayout) aq.find(R.id.linear1).getView()).addView(formDocumentWidget, 0);
		// The form goes in at index 0, above any existing children of linear1, and the container
		// is only made visible when the widget has a visible element; otherwise its visibility is
		// left as it was.
		if (formDocumentWidget.hasVisibleElement()) {
			aq.find(R.id.linear1).visible();
		}
	}
}

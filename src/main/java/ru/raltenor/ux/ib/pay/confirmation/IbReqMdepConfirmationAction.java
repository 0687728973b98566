/*
 * Builds the confirmation screen for opening a multi-currency deposit and routes the user after
 * success. completeForm parses the prepared document from the JSON in mvType, sets the header from
 * the flag in mvDate, and puts a form widget at the top of linear1. On tablets, a custom binder
 * moves the debit account and the three interest-account rows into the shared two-column widget,
 * and the USD and RUR rows are each followed by a delimiter. After sending, the success view and
 * listener behave as for the other deposit confirmations, ending on the deposits list.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbRequestMdepResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;

public class IbReqMdepConfirmationAction extends BaseConfirmationAction {



	public IbReqMdepConfirmationAction(BaseFragment activity, AQuery aq) {
		super(activity, aq);
	}

	@Override
	public boolean onSuccessActionOnView() {
		// Replaces the three confirmation input blocks with the success hint.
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
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String mvDate) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A tablet swaps this screen for a new deposits fragment in place, while a phone
				// starts the deposits activity and finishes the current one.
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
	public void completeForm(String mvType, DocPrepareResponse responseType, String mvDate) {
		IbRequestMdepResponse docResponse = getGson().fromJson(mvType, IbRequestMdepResponse.class);
		// A null mvDate keeps the header from the layout; "true" in any case selects
		// R.string.multivalutniy_v_kontse, and any other string selects
		// R.string.multivalutniy_ezhemesiachno.
		if (mvDate != null) {
			if (Boolean.parseBoolean(mvDate))
				aq.find(R.id.textView_firstBlockHeader).text(R.string.multivalutniy_v_kontse);
			else
				aq.find(R.id.textView_firstBlockHeader).text(R.string.multivalutniy_ezhemesiachno);
		}

		ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);
		// On tablets the rows use vertical name-value cells in a two-column grid; phones keep the
		// default parameters.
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
					// Returns true only for the four titles it places in tcCommitTwoColumnWidget
					// and false for all others; a null two-column widget still yields true, so the
					// field is not placed anywhere.
					switch (title) {
						case R.string.schet_spisaniya:
							if (isTablet()) {
								LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								viewParams.gravity = Gravity.CENTER_VERTICAL;
								view.setLayoutParams(viewParams);
								if (tcCommitTwoColumnWidget != null)
									tcCommitTwoColumnWidget.addTo(view, 10);
							} else {
								return false;
							}
							return true;
						// The EUR row is added alone, with no delimiter after it.
						case R.string.schet_zachisleniya_procentov_eur:
							if (!isTablet())
								return false;

							if (tcCommitTwoColumnWidget != null)
								tcCommitTwoColumnWidget.addTo(view, 30);
							return true;
						// The USD row is followed by a freshly inflated delimiter row, added to
						// the same widget with the same argument, so the two stay adjacent in the
						// order they were added.
						case R.string.schet_zachisleniya_procentov_usd: {
							if (!isTablet())
								return false;

							if (tcCommitTwoColumnWidget != null)
								tcCommitTwoColumnWidget.addTo(view, 30);
							View delimiterRur = LayoutInflater.from(getActivity()).inflate(R.layout.list_image_delimiter_confirm, null);
							if (tcCommitTwoColumnWidget != null)
								tcCommitTwoColumnWidget.addTo(delimiterRur, 30);
						}
						return true;
						// The RUR row gets the same field-then-delimiter pair as USD; inflating a
						// new delimiter each time matters because one view cannot be added to two
						// parents.
						case R.string.schet_zachisleniya_procentov_rur: {
							if (!isTablet())
								return false;

							if (tcCommitTwoColumnWidget != null)
								tcCommitTwoColumnWidget.addTo(view, 30);
							View delimiterUsd = LayoutInflater.from(getActivity()).inflate(R.layout.list_image_delimiter_confirm, null);
							if (tcCommitTwoColumnWidget != null)
								tcCommitTwoColumnWidget.addTo(delimiterUsd, 30);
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
		// The form is inserted at index 0 of linear1, and the container is shown only if the
		// widget reports something visible.
		if (formDocumentWidget.hasVisibleElement()) {
			aq.find(R.id.linear1).visible();
		}
	}
}

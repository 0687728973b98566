/*
 * Builds the confirmation screen for changing a limit on one or more cards and clears the stored
 * limits after success. completeForm reads the limit description from additionalData and the
 * request from resp, then decides between a single-card change and a mass change. It builds
 * name-value rows for limit type, period, previous value, new value and comment, and starts loader
 * 1, whose callbacks later add card rows from the local provider into the same form widget. The
 * success listener deletes from the CardLimits URI in a background task and then closes the
 * screen.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.io.resp.pay.doc.IbReqGroupCardLimModify;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.AccountDetailsFragment;

public class IbReqGroupCardLimModifyConfirmationAction extends BaseConfirmationAction {

	public IbReqGroupCardLimModifyConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}
	
	@Override
	public void completeForm(String resp, DocPrepareResponse doc, String additionalData) {
		if (additionalData != null) {
			CardLimit obj = getGson().fromJson(additionalData, CardLimit.class);
			IbReqGroupCardLimModify reqObj = getGson().fromJson(resp, IbReqGroupCardLimModify.class);
			
			// A mass change is anything but exactly one card: a null list, an empty list or three
			// cards all give true, while a list of size 1 gives false.
			boolean isMassChange = true;
			if (reqObj.cards != null && reqObj.cards.size() == 1) {
				isMassChange = false;
			}
			
			// Phones use list_namevalue rows with delimiters; tablets switch to the vertical
			// confirm layout in a two-column grid without delimiters. Every row below inflates
			// getNameValueLayoutId(), so the rows match the grid.
			ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
			params.setAnnotationClass(FormWidget.FormField.class);
			params.setNameValueLayoutId(R.layout.list_namevalue);
			params.setNeedDelimiter(true);
			
			if (isTablet()) {
				params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
				params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
				params.setOrientation(Params.Orientation.HORIZONTAL);
				params.setLayoutType(Params.LayoutType.GRID);
				params.setNeedDelimiter(false);
				params.setNumberOfColumns(2);
				params.setTablet(isTablet());
			}

			// The widget gets no document object; every row in this method is added to it by hand,
			// and the loader callbacks later add the card rows, receiving it as their LinearLayout
			// container.
			FormWidget formWidget = new FormDocumentWidget(getActivity(), null, params);
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			if (reqObj.cards != null) {
				// Card rows arrive asynchronously after this method returns; restartLoader
				// replaces any earlier loader with id 1, so rows from a previous request are not
				// delivered again.
				getLoaderManager().restartLoader(1, Bundle.EMPTY, new CardRowsLoaderCallbacks(formWidget, reqObj));
			}

			View limType = inflater.inflate(params.getNameValueLayoutId(), null);
			((TextView)limType.findViewById(R.id.text1)).setText(R.string.tip_limita);
			((TextView)limType.findViewById(R.id.text2)).setText(obj.limitTitle);
			formWidget.addView(limType);

			View limPeriod = inflater.inflate(params.getNameValueLayoutId(), null);
			((TextView)limPeriod.findViewById(R.id.text1)).setText(R.string.na_period);
			((TextView)limPeriod.findViewById(R.id.text2)).setText(obj.getCycleType(getActivity()));
			formWidget.addView(limPeriod);

			// The previous value is shown only for a single-card change: phones add it to the
			// form, tablets hand it to the two-column widget with 10.
			if (reqObj.cards != null && isMassChange == false) {
				View prevLimValue = inflater.inflate(params.getNameValueLayoutId(), null);
				((TextView)prevLimValue.findViewById(R.id.text1)).setText(R.string.predydushee_znachenie);
				((TextView)prevLimValue.findViewById(R.id.text2)).setText(obj.getLimit(getActivity()));
				if (!isTablet()) {
					formWidget.addView(prevLimValue);
				}
				else {
					if (tcCommitTwoColumnWidget != null) {
						tcCommitTwoColumnWidget.addTo(prevLimValue, 10);
					}
				}
			}

			// The new value combines the limit type and unit from additionalData with the value
			// from the request; single-card changes on tablets send it to the two-column widget
			// with 30, and every other case adds it to the form.
			View limValue = inflater.inflate(params.getNameValueLayoutId(), null);
			((TextView)limValue.findViewById(R.id.text1)).setText(R.string.novoe_znachenie);
			((TextView)limValue.findViewById(R.id.text2)).setText(CardLimit.getLimit(getActivity(), obj.limitType, reqObj.value, obj.limitUnit));
			if (isTablet() && isMassChange == false) {
				if (tcCommitTwoColumnWidget != null) {
					tcCommitTwoColumnWidget.addTo(limValue, 30);
				}
			}
			else {
				formWidget.addView(limValue);
			}

			// The comment row appears only for a non-empty comment; its delimeter1 is hidden when
			// the inflated layout contains one.
			if (!TextUtils.isEmpty(reqObj.comment)) {
				View comment = inflater.inflate(params.getNameValueLayoutId(), null);
				((TextView)comment.findViewById(R.id.text1)).setText(R.string.kommentariy);
				((TextView)comment.findViewById(R.id.text2)).setText(reqObj.comment);
				View delimiter1 = comment.findViewById(R.id.delimeter1);
				if (delimiter1 != null) {
					delimiter1.setVisibility(View.GONE);
				}
				formWidget.addView(comment);
			}

			((LinearLayout)aq.find(R.id.linear1).getView()).addView(formWidget);
			if (formWidget.hasVisibleElement()) {
				aq.find(R.id.linear1).visible();
			}
			
			// On tablets a single-card change shows delimiter_linear1, while a mass change on any
			// device hides the two-column widget, since the previous and new values only go there
			// for a single card.
			if (isTablet() && isMassChange == false) {
				aq.find(R.id.delimiter_linear1).visible();
			}
			else {
				if (isMassChange) {
					if (tcCommitTwoColumnWidget != null) {
						tcCommitTwoColumnWidget.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the request's cards from the local card provider and adds one card row per result to
	 * the container, showing the refresh animation while the query runs.
	 */
	public class CardRowsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		public final LinearLayout container;
		public IbReqGroupCardLimModify thisdoc;
		
		public CardRowsLoaderCallbacks(LinearLayout container, IbReqGroupCardLimModify thisdoc) {
			this.container = container;
			this.thisdoc = thisdoc;
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			CursorLoader cl = null;
			// The selection joins one "card_id = ? " clause per card with " OR ", each bound to
			// that card's id; cards 5 and 7 give two clauses with the arguments "5" and "7". It
			// relies on cards being non-null, which completeForm checks before starting the
			// loader.
			StringBuilder queryString = new StringBuilder();
			String[] stringArgs = new String[thisdoc.cards.size()];
			int i = 0;
			for (CardId obj: thisdoc.cards) {
				if (queryString.length() > 0) {
					queryString.append(" OR ");
				}
				queryString.append("card_id = ? ");
				stringArgs[i] = obj.cardId.toString();
				i++;
			}
			cl = new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, queryString.toString(), stringArgs, null);
			return cl;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			
			// The do-while reads the current row before its first moveToNext, so it relies on the
			// cursor already sitting on a row whenever isCursorNotEmpty returns true.
			if (isCursorNotEmpty(cursor)) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				do {
					View row = inflater.inflate(R.layout.row_account_card, null);
					AccsCardItem account = ParserUtils.mapCursor(cursor, AccsCardItem.class);
					row.setVisibility(View.VISIBLE);
					AccountDetailsFragment.fillCardViewFromAccsCardItem(row, account);
					row.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
					
					// Phones insert each card at index 0, so the cards end up above the limit rows
					// in reverse cursor order; tablets append them after the rows in cursor order.
					if (!isTablet()) {
						container.addView(row, 0);
					}
					else {
						container.addView(row);
					}
					
				} while (cursor.moveToNext());
			}
			
			// Destroying the loader after the first result stops later data changes from
			// delivering the cursor again and adding the card rows a second time.
			getLoaderManager().destroyLoader(1);
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(final DocSendResponse result, final String strPrepryaRespose) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The delete runs through TaskExecutor with the activity passed as params[0]; a
				// failure is only logged, so finishFragmentOrRemoveHimself runs either way.
				TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
					@Override
					public void run(Object... params) {
						Activity activity = (Activity) params[0];
						ContentProviderOperation operation = null;
						ArrayList<ContentProviderOperation> operations = null;
						try {
							operations = new ArrayList<ContentProviderOperation>();
							operation 
							= ContentProviderOperation
							.newDelete(RaltenorContract.CardLimits.URI_CONTENT)
							.build();
							operations.add(operation);
							// Batch operations go to the "ru.raltenor" provider authority, so it
							// must match the authority of the CardLimits URI.
							activity.getContentResolver().applyBatch("ru.raltenor", operations);
						} catch (Exception e) {
							Logger.e(e);
						}
				        finishFragmentOrRemoveHimself();
					}
				}, getActivity());
			}
		};
	}
	
	@Override
	public Integer onSuccessMessageId() {
		// The message says the document was sent and the limit will change, which matches clearing
		// the stored limits instead of updating them here.
		return R.string.document_uspeshno_otpravlen_limit_budet_izmenen;
	}
}

/*
 * Lets the user pick a period, by default from a week ago to today, and requests the statement for
 * the account or card in OperListSelectDateParams. On submit, accountType 1 first loads the local
 * Card rows of the account through a CursorLoader and passes their card_id values. Other types
 * request directly with a null card list. The remote callbacks under TAG_TRANSACTIONS switch the
 * progress bar and the submit button. On success they build OperListResultParams with the returned
 * totals and start OperListResultActivity. Any other tag or loader id throws
 * UnsupportedOperationException.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.opers.TransactionListTotal;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class OperListSelectDateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = OperListSelectDateFragment.class.getSimpleName();

	public static final String EXTRA_PARAMS = "extra_params";

	public static final int TAG_TRANSACTIONS = 11;

	public static final int LOADER_CARDS = 12;

	public static OperListSelectDateFragment newInstance(OperListSelectDateParams params) {
		OperListSelectDateFragment fragment = new OperListSelectDateFragment();

		Bundle arguments = new Bundle();

		if (params != null) {
			// Params travel as a Bundle via toBundle and are read back with BaseParams.fromBundle
			// in loadParams. OperListResultFragment stores a JSON string instead.
			arguments.putBundle(EXTRA_PARAMS, params.toBundle());
		}
		fragment.setArguments(arguments);

		return fragment;
	}

	public OperListSelectDateParams params;

	public TextView startDateView;
	public TextView endDateView;
	public Button submitButton;
	public TextView headerView;

	@Override
	public void onRemoteError(int tag, Bundle bundle) {
		switch (tag) {
			case TAG_TRANSACTIONS:
				// Restores the button that onRemoteRunning relabelled and disabled, so the user
				// can try again.
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

				submitButton.setText(R.string.poluchit_vipisku);
				submitButton.setEnabled(true);
				break;
			default:
				throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle bundle) {
		switch (tag) {
			case TAG_TRANSACTIONS:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

				submitButton.setText(R.string.poluchit_vipisku);
				submitButton.setEnabled(true);
				// The totals are nested: the "extra_results" bundle holds the serializable under
				// the same key again.
				openResults((TransactionListTotal) bundle.getBundle("extra_results").getSerializable("extra_results"));
				break;
			default:
				throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle bundle) {
		switch (tag) {
			case TAG_TRANSACTIONS:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

				submitButton.setText(R.string.formirovanie_vypiski);
				submitButton.setEnabled(false);
				break;
			default:
				throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadParams();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_CARDS:
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				// Binds params.accountNumber to the selection and requests all columns with no
				// sort order. The CUSTOM_VIEW animation started here is stopped in onLoadFinished
				// or onLoaderReset.
				return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, "account_number = ? ", new String[] { params.accountNumber },
						null);
			default:
				throw new UnsupportedOperationException("no such loader with id=" + id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs params loaded in onCreate, because getTitleText reads params.cardId.
		setTitle(getTitleText());

		View resultView = inflater.inflate(R.layout.fragment_operlistselectdate, container, false);

		startDateView = (TextView) resultView.findViewById(R.id.et_s);
		endDateView = (TextView) resultView.findViewById(R.id.et_po);

		submitButton = (Button) resultView.findViewById(R.id.bt_ok);
		headerView = (TextView) resultView.findViewById(R.id.tv_blockHeader);

		headerView.setText(getTitleText());
		// Both defaults are shown as dd.MM.yy. The picker listeners receive both views as a
		// start/end pair.
		endDateView.setText(DateUtils.getNow("dd.MM.yy"));
		startDateView.setText(DateUtils.getWeekBefore("dd.MM.yy"));
		submitButton.setOnClickListener(new SubmitClickListener());
		startDateView.setOnClickListener(TextViewShowDatePickerClickListener.createFromListener(getActivity(), startDateView, endDateView));
		endDateView.setOnClickListener(TextViewShowDatePickerClickListener.createToListener(getActivity(), startDateView, endDateView));

		return resultView;
	}

	public final String formatEndDate() {
		// Turns the dd.MM.yy text shown on screen into dd.MM.yyyy for the request and the result
		// params.
		return DateUtils.convert(endDateView.getText().toString(), "dd.MM.yy", "dd.MM.yyyy");
	}

	public final String formatStartDate() {
		return DateUtils.convert(startDateView.getText().toString(), "dd.MM.yy", "dd.MM.yyyy");
	}

	public final String getTitleText() {
		// Uses the card header when a cardId is set and the account header otherwise.
		String header = (params.cardId == null) ? (getString(R.string.vypiska_po_schetu)) : getString(R.string.vypiska_po_karte);
		return header;
	}
	
	public final boolean isSpecialAccount() {
		return 1 == params.accountType;
	}
	
	public final void loadParams() {
		if (getArguments() == null) {
			return;
		}

		ParserUtils.newGson();
		if (getArguments().containsKey(EXTRA_PARAMS)) {
			params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), OperListSelectDateParams.class);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case LOADER_CARDS:
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				break;
			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_CARDS:
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

				// A null or empty cursor gives a null card list, the same as the path for other
				// account types.
				requestOperList(extractCardIds(cursor));
				break;
			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}

	}

	public final ArrayList<String> extractCardIds(Cursor cursor) {
		// Reads card_id from each row in cursor order; a row whose id is null adds a null entry.
		if (cursor != null && cursor.moveToFirst()) {
			int cardNumberIndex = cursor.getColumnIndex("card_id");
			ArrayList<String> cardIds = new ArrayList<>();

			do {
				cardIds.add(cursor.getString(cardNumberIndex));
			} while (cursor.moveToNext());

			return cardIds;
		}
		
		return null;
	}

	public final void openResults(TransactionListTotal transactionListTotal) {
		
		OperListResultParams resultParams = new OperListResultParams();
		resultParams.title = getTitleText();
		resultParams.accountNumber = params.accountNumber;
		resultParams.curr = params.curr;
		resultParams.startDate = formatStartDate();
		resultParams.endDate = formatEndDate();
		resultParams.isAccCredit = params.isAccCredit;
		resultParams.accountType = params.accountType;
		
		resultParams.transactionListTotal = transactionListTotal;
		
		if (params.cardId != null) {
			// The card id is a Long here but a String in OperListResultParams, hence toString.
			resultParams.cardId = params.cardId.toString();
		}

		OperListResultActivity.start(getActivity(), resultParams);

		finishFragmentOrRemoveHimself();
	}

	public final void requestOperList(final ArrayList<String> cardIds) {
		// The request does not start here. It sits in the onCancel of a cancel message box handed
		// to RemoteRequest.stopWithCallback, so it runs only when that callback fires. The dates
		// are read from the views at that moment.
		CancelMessageBoxesController.CancelCallback callback = new CancelMessageBoxesController.CancelCallback() {

			@Override
			public void onCancel() {
				RemoteRequest.startGetOperList(getActivity(), TAG_TRANSACTIONS, getMessageBox(), paramsOf(OperListSelectDateFragment.this).accountNumber, startDateOf(OperListSelectDateFragment.this),
						endDateOf(OperListSelectDateFragment.this), cardIds, paramsOf(OperListSelectDateFragment.this).cardId, null);

			}
		};
		RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(callback));	
		
	}

	/**
	 * Static accessors like this one let the anonymous and inner classes reach the enclosing
	 * fragment's members.
	 */
	public static String startDateOf(OperListSelectDateFragment operListSelectDateFragment) {
		return operListSelectDateFragment.formatStartDate();
	}

	public static String endDateOf(OperListSelectDateFragment operListSelectDateFragment) {
		return operListSelectDateFragment.formatEndDate();
	}

	public static boolean isSpecialAccountOf(OperListSelectDateFragment operListSelectDateFragment) {
		return operListSelectDateFragment.isSpecialAccount();
	}

	public static void requestWithCards(OperListSelectDateFragment operListSelectDateFragment, ArrayList<String> cardIds) {
		operListSelectDateFragment.requestOperList(cardIds);
	}
	
	public static OperListSelectDateParams paramsOf(OperListSelectDateFragment operListSelectDateFragment) {
		return operListSelectDateFragment.params;
	}

	public final void setTitle(String title) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
	}

	public class SubmitClickListener implements View.OnClickListener {

		public SubmitClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Disabling the button at once means repeated taps are ignored while the request is
			// prepared. It is enabled again in onRemoteError or onRemoteFinished.
			v.setEnabled(false);
			((Button) v).setText(R.string.formirovanie_vypiski);

			// accounts of type 1 first load their cards, the rest request the statement directly
			if (isSpecialAccountOf(OperListSelectDateFragment.this)) {

				// restartLoader queries the cards again on every tap, and the results come back
				// through onLoadFinished, which sends the request.
				OperListSelectDateFragment.this.getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, OperListSelectDateFragment.this);
			}
			else {

				requestWithCards(OperListSelectDateFragment.this, null);
			}

			
		}
	}

}

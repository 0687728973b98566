/*
 * Shows current debt details, either for one account number or for every credit account with a
 * negative current debt. Two loaders run the same account query. The first checks whether debt
 * fields are stored and, when they are not, shows a cancel message box whose cancel callback
 * starts a remote debt request. The second builds one header and one form per row whose report
 * succeeded. A finished remote request restarts the second loader, and useCache picks which loader
 * runs first.
 */
package ru.raltenor.ux.ib.debt;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.FormWidget.FormCursorWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsCursorWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * The fragment is the loader callback for both loader IDs and is also an Updatable, whose
 * performUpdate reruns the starting loader.
 */
public class CurrentDebtFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, Updatable {

	public static final String TAG = CurrentDebtFragment.class.getSimpleName();
	/**
	 * Holds "true"; status columns such as is_rep_success are compared with it ignoring case, so
	 * "TRUE" also matches.
	 */
	public static final String TRUE_STRING = Boolean.TRUE.toString();

	public static final String EXTRA_ACCOUNT = "extra_account";

	public static final String EXTRA_CACHE = "extra_cache";

	/**
	 * Loader that checks for missing debt data before anything is rendered.
	 */
	public static final int LOADER_ACCOUNTS = 1;

	/**
	 * Loader that renders the stored debt rows; it uses the same query as LOADER_ACCOUNTS but
	 * never checks for missing data.
	 */
	public static final int LOADER_ACCOUNTS_AFTER = 2;

	/**
	 * Remote request ID passed to startGetCurrentDebt; the onRemote callbacks throw for any other
	 * ID.
	 */
	public static final int TAG_CURRENT_DEBT = 3;

	/**
	 * Null selects all matching credit accounts instead of one account.
	 */
	public String accountNumber;

	public View rootView;

	public TextView debtNotFoundView;

	public LinearLayout contentLayout;

	/**
	 * When true, loading starts at LOADER_ACCOUNTS_AFTER and skips the missing-data check and any
	 * remote request.
	 */
	public boolean useCache;

	public static String getLogTag() {
		return TAG;
	}

	public static String getTrueString() {
		return TRUE_STRING;
	}

	public static Fragment newInstance(String accountNumber) {
		return newInstance(accountNumber, false);
	}

	/**
	 * restartLoader discards any earlier loader with the same ID, so each call queries again
	 * instead of reusing an old result.
	 */
	public final void restartDebtLoader(boolean useCache) {
		getLoaderManager().restartLoader(useCache ? LOADER_ACCOUNTS_AFTER : LOADER_ACCOUNTS, Bundle.EMPTY, this);
	}
	/**
	 * A null or empty account number is left out of the arguments, so the fragment queries all
	 * credit accounts; for example, newInstance("", false) lists every type 0 credit account with
	 * a negative current_debt.
	 */
	public static Fragment newInstance(String accountNumber, boolean useCache) {
		Fragment fragment = new CurrentDebtFragment();
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(accountNumber)) {
			args.putString(EXTRA_ACCOUNT, accountNumber);
		}
		args.putBoolean(EXTRA_CACHE, useCache);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the arguments were set, as newInstance does; getArguments is dereferenced
		// without a null check.
		if (getArguments().containsKey(EXTRA_ACCOUNT)) {
			accountNumber = getArguments().getString(EXTRA_ACCOUNT);
		}
		useCache = getArguments().getBoolean(EXTRA_CACHE, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_currentdebt, container, false);

		debtNotFoundView = (TextView) rootView.findViewById(R.id.textView_debtNotFound);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// Loading starts only after the views exist, because both loader results write into
		// debtNotFoundView and contentLayout.
		restartDebtLoader(useCache);
		
		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		switch (id) {
		case LOADER_ACCOUNTS:
		case LOADER_ACCOUNTS_AFTER:
			// The CUSTOM_VIEW animation is stopped in onLoadFinished when no rows match or after
			// rendering, or in onRemoteError; the path that raises the message box leaves it
			// running.
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			String selection;
			String[] selectionArgs;

			// Without an account, the query matches type 0, the contract's true value for
			// is_acc_credit and a negative current_debt; with an account, it matches that number
			// only.
			if (accountNumber == null) {
				selection = "type = ? AND is_acc_credit = ? AND current_debt < 0 ";

				selectionArgs = new String[] { String.valueOf(0), RaltenorContract.BaseEntity.TRUE_VALUE };
			} else {
				selection = "number = ?";
				selectionArgs = new String[] { accountNumber };
			}

			// A null projection returns every column, so the binder can also read columns it does
			// not display, such as currency and is_rep_success.
			return new CursorLoader(getActivity(),
					RaltenorContract.Account.URI_CONTENT, null, selection, selectionArgs, null);
		default:
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}
	

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The known loaders need no cleanup here; an unknown ID throws, as in the other callbacks.
		switch (loader.getId()) {
		case LOADER_ACCOUNTS:
		case LOADER_ACCOUNTS_AFTER:
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		switch (loader.getId()) {
		case LOADER_ACCOUNTS:
			ParserUtils.logAllRows(data);

			// Only the first row's tbl_rest_cred is checked; when it is null, the numbers of all
			// rows, the first one included, are collected for a single remote request.
			if(data.moveToFirst()) {
				int tblRestCredColumn = data.getColumnIndex("tbl_rest_cred"); 
				String tblRestCred = data.getString(tblRestCredColumn);
				if(tblRestCred == null) {
					List<String> allAccounts = new ArrayList<String>();
					do {
						allAccounts.add(getColumnStr(data, "number"));
					} while (data.moveToNext());

					String[] allAccounts_ = allAccounts.toArray(new String[]{});

					// Cancelling this message box starts startGetCurrentDebt for the collected
					// accounts; the return skips the break, so the not-found view and the
					// animation are left unchanged.
					RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new RetryOnCancel(allAccounts_)));
					return;
				}

				debtNotFoundView.setVisibility(View.GONE);
				// When the data is present, the same rows are queried again under
				// LOADER_ACCOUNTS_AFTER, which does the rendering.
				restartDebtLoader(true);

			} else {
				// No row matched the query, so the not-found text is shown and loading ends.
				debtNotFoundView.setVisibility(View.VISIBLE);
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			}

			break;
		case LOADER_ACCOUNTS_AFTER:
			// Cleared first so that a rerun, for example from performUpdate or a finished remote
			// request, does not stack duplicate forms.
			contentLayout.removeAllViews();

			boolean successFlag = false;

			if (data.moveToFirst()) {
				// Fourteen columns, given in the same order as the fourteen label resources passed
				// to setColumnNames below; change both lists together when adding or removing a
				// field.
				String[] columnNames = new String[] { "credit_limit", "credit_rate", "credit_rate_next_month",
						"tbl_rest_cred", "tbl_ost_ssud_discount", "tbl_ost_ssud_nodiscount", "tbl_percthis_sum",
						"tbl_comm", "amnt_sum", "debt_tot", "grace_date", "grace_rest", "is_grace_period_completed", "is_grace_period_ended"};

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// One parameter set is shared by every form built in the loop below.
				ParamsCursorWidget widgetParams = new ParamsCursorWidget(Params.createDefaultParams());
				widgetParams.setLayoutType(Params.LayoutType.LINEAR);
				widgetParams.setColumnNames(new int[] { R.string.credit_limit,
														R.string.tekushaya_stavka, 
														R.string.stavka_sled_mesiats,
														R.string.zadoljennost_po_overdraftu, 
														R.string.v_tch_lgot, 
														R.string.v_tch_nelgot,
														R.string.nachislennie_no_nepogashennie_protsenti_po_krditu, 
														R.string.nachislennie_no_nepogashennie_comm,
														R.string.tekushaya_summa_zadoljennosti, 
														R.string.otchetnaya_summa_zadoljennosti, 
														R.string.lgotniy_period_oplati,
														R.string.summa_neobhodimaya_dlya_vypolneniya_lgot_perioda, 														
														R.string.usloviya_lgotnogo_perioda_oplati,
														R.string.srok_lgotnogo_perioda_oplaty});
				widgetParams.setColumns(columnNames);
				widgetParams.setNullAccepted(false);

				// Rows whose is_rep_success is not "true" in any letter case are skipped;
				// successFlag records whether at least one row was shown, and otherwise the
				// not-found text appears.
				do {
					String successStr = getColumnStr(data, "is_rep_success");
					if (TRUE_STRING.equalsIgnoreCase(successStr)) {
						successFlag = true;

						View rowHeader = inflater.inflate(R.layout.list_block_section, null);
						TextView textHeader = (TextView) rowHeader.findViewById(R.id.textView_header);
						textHeader.setText(getColumnStr(data, "number"));//accNum

						contentLayout.addView(rowHeader);
						// The widget is built while the cursor is on the current row, and
						// DebtValueBinder formats its columns.
						FormCursorWidget widgetFormCursor = new FormCursorWidget(getActivity(), data, widgetParams);
						widgetFormCursor.setFormBinder(new DebtValueBinder());
						contentLayout.addView(widgetFormCursor);
					}
				} while (data.moveToNext());

				if (!successFlag) {
					debtNotFoundView.setVisibility(View.VISIBLE);
				}
			} else {
					debtNotFoundView.setVisibility(View.VISIBLE);
			}
			// Stopped on both outcomes, whether rows were shown or not.
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}

	}
	@Override
	public void onRemoteRunning(int idRemoteRequest, Bundle extra) {
		switch (idRemoteRequest) {
		case TAG_CURRENT_DEBT:
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + idRemoteRequest);
		}
	}

	@Override
	public void onRemoteFinished(int idRemoteRequest, Bundle extra) {
		switch (idRemoteRequest) {
		case TAG_CURRENT_DEBT:
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + idRemoteRequest);
		}

		// Reached only for TAG_CURRENT_DEBT, since other IDs throw above; LOADER_ACCOUNTS_AFTER
		// renders the stored rows without the missing-data check, so a result that is still null
		// cannot start another request.
		getLoaderManager().restartLoader(LOADER_ACCOUNTS_AFTER, Bundle.EMPTY, this);
	}
	@Override
	public void onRemoteError(int idRemoteRequest, Bundle extra) {
		switch (idRemoteRequest) {
		case TAG_CURRENT_DEBT:
			// Both animations stop and nothing is reloaded, so the current content stays as it is.
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + idRemoteRequest);
		}
	}
	@Override
	public void performUpdate() {
		// Reruns whichever loader useCache chose when the fragment was created.
		restartDebtLoader(useCache);
	}

	/**
	 * Formats form rows: amounts get the row's currency name appended and rates get a percent
	 * sign; bindValue returns true when it set the row itself and false for any column it does not
	 * handle.
	 */
	public class DebtValueBinder extends FormCursorWidget.FormCursorBinder {
		@Override
		public boolean bindValue(View view, Map<String, String> row,
				String columnName) {
			if (columnName.equalsIgnoreCase("credit_limit")) {
				String sum = cleanNumberString(row.get("credit_limit")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);

				return true;
			} else if (columnName.equalsIgnoreCase("credit_rate")) {
				String sum = cleanNumberString(row.get("credit_rate")) + "%";
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("credit_rate_next_month")) {
				String sum = cleanNumberString(row.get("credit_rate_next_month"));
				// An empty next-month rate hides the whole row, and the row is made visible again
				// when a value exists.
				if(!TextUtils.isEmpty(sum)) {
					sum += "%";
					TextView textView = (TextView) view.findViewById(R.id.text2);
					textView.setText(sum);
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_rest_cred")) {
				// The delimeter1 separator is hidden in this row; tbl_ost_ssud_discount does the
				// same.
				view.findViewById(R.id.delimeter1).setVisibility(
						View.GONE);
				String sum = cleanNumberString(row.get("tbl_rest_cred")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;

			} else if (columnName.equalsIgnoreCase("tbl_percthis_sum")) {
				String sum = cleanNumberString(row.get("tbl_percthis_sum")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_comm")) {
				String sum = cleanNumberString(row.get("tbl_comm")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_rest_cred")) {
				view.findViewById(R.id.delimeter1).setVisibility(
						View.GONE);
				String sum = cleanNumberString(row.get(columnName)) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_ost_ssud_discount")) {
				view.findViewById(R.id.delimeter1).setVisibility( View.GONE);
				String sum = cleanNumberString(row.get(columnName)) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_ost_ssud_nodiscount")) { 
				String sum = cleanNumberString(row.get("tbl_ost_ssud_nodiscount")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_percthis_sum")) { 
				String sum = cleanNumberString(row.get("tbl_percthis_sum")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("tbl_comm")) { 
				String sum = cleanNumberString(row.get("tbl_comm")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("amnt_sum")) {  
				String sum = cleanNumberString(row.get("amnt_sum")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("debt_tot")) {  
				String sum = cleanNumberString(row.get("debt_tot")) + " " + getCurrName(row.get("currency"));
				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("grace_date")) {  
				// The raw date is logged at error level before conversion.
				Logger.e(getLogTag(), "graceDate=" + row.get("grace_date"));

				// The text is R.string.to followed by the date in the pattern dd.MM.yyyy, plus a
				// literal suffix.
				String sum = getString(R.string.to) + " "+ 
						DateUtils.convert(row.get("grace_date"), "dd.MM.yyyy \u0433.");

				TextView textView = (TextView) view.findViewById(R.id.text2);
				textView.setText(sum);
				return true;
			} else if (columnName.equalsIgnoreCase("grace_rest")) {
				String sum_ = row.get("grace_rest");
				// A null or empty grace_rest hides the row.
				if (sum_ == null || TextUtils.isEmpty(sum_)) {
					view.setVisibility(View.GONE);
				} else {
					String sum = cleanNumberString(row.get("grace_rest")) + " "
							+ getCurrName(row.get("currency"));
					TextView textView = (TextView) view.findViewById(R.id.text2);
					textView.setText(sum);
				}
				return true;
			} else if (columnName.equalsIgnoreCase("is_grace_period_completed")) {

				Double sum = null;

				// This row depends on debt_tot, not on its own column value; an empty debt_tot, or
				// one that fails to parse, leaves sum null.
				String sum_ = row.get("debt_tot");
				if (!TextUtils.isEmpty(sum_)) {
					try {
						sum = Double.parseDouble(sum_);
					} catch (Exception ex) {

					}
				}

				TextView textNameVal = (TextView) view
						.findViewById(R.id.text1);
				TextView textView = (TextView) view.findViewById(R.id.text2);

				// For example, debt_tot "0.005" is below 0.01, so both the label and the value
				// switch to the no-obligation texts; "150.00" shows completed or not completed
				// according to is_grace_period_completed.
				if (sum == null || sum < 0.01) {
					textNameVal.setText(R.string.obyazatelstva_po_vneseniyu_plateja);
					textView.setText(R.string.net);
				} else {
					boolean succesful = CurrentDebtFragment.getTrueString()
							.equalsIgnoreCase(row.get("is_grace_period_completed"));
					if (succesful) {
						textView.setText(R.string.vipolneno);
					} else {
						textView.setText(R.string.ne_vypolneno);
					}
				}

				return true;

			} else if (columnName.equalsIgnoreCase("is_grace_period_ended")) {

				Double sum = null;

				String sum_ = row.get("debt_tot");
				if (!TextUtils.isEmpty(sum_)) {
					try {
						sum = Double.parseDouble(sum_);
					} catch (Exception ex) {

					}
				}

				TextView textView = (TextView) view.findViewById(R.id.text2);

				// Uses the same 0.01 threshold on debt_tot as the row above, but here the row is
				// hidden instead of relabelled.
				if (sum == null || sum < 0.01) {
					view.setVisibility(View.GONE);
				} else {
					boolean succesful = CurrentDebtFragment.getTrueString()
							.equalsIgnoreCase(row.get("is_grace_period_ended"));
					if (succesful) {
						textView.setText(R.string.zakonchilsya);
					} else {
						textView.setText(R.string.ne_zakonchilsya);
					}
				}

				return true;

			}

			return false;
		}
	}


	/**
	 * Cancel callback that holds the account numbers collected by LOADER_ACCOUNTS and starts the
	 * remote debt request for them under TAG_CURRENT_DEBT, the one ID the onRemote callbacks
	 * accept.
	 */
	public class RetryOnCancel implements CancelMessageBoxesController.CancelCallback {

		public final String[] accountNumbers;

		public RetryOnCancel(String[] accountNumbers) {
			this.accountNumbers = accountNumbers;
		}

		@Override
		public void onCancel() {
			RemoteRequest.startGetCurrentDebt(CurrentDebtFragment.this, TAG_CURRENT_DEBT, accountNumbers);
		}

	}
}

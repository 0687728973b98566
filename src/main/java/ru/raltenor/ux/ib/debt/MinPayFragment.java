/*
 * Shows the minimum-payment details for one account or for credit accounts with negative current
 * debt, as a header plus a form widget for each account. Two loader ids run the same query.
 * LOADER_ACCOUNTS checks min_pay_sum in the first row and, when it is missing, requests the
 * current debt remotely for every row; otherwise it restarts as LOADER_ACCOUNTS_AFTER.
 * LOADER_ACCOUNTS_AFTER rebuilds contentLayout from the rows, and it is also restarted when the
 * remote request finishes. performUpdate lets the pager container trigger the same reload,
 * choosing the loader from useCache.
 */
package ru.raltenor.ux.ib.debt;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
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
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * минимальный платеж
 */
public class MinPayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Updatable {

	/**
	 * Also set as the view tag of every cursor widget added to contentLayout.
	 */
	public static final String TAG = MinPayFragment.class.getSimpleName();

	public static final int LOADER_ACCOUNTS = 1;

	/**
	 * Same query as LOADER_ACCOUNTS, but its result is rendered instead of checked for missing
	 * data.
	 */
	public static final int LOADER_ACCOUNTS_AFTER = 2;

	/**
	 * Tag of the remote current-debt request started by RetryCallback; the remote callbacks throw
	 * UnsupportedOperationException for any other tag.
	 */
	public static final int TAG_MIN_PAY = 3;

	public static final String EXTRA_ACCOUNT = "extra_account";

	public static final String EXTRA_CACHE = "extra_cache";

	/**
	 * Shown when no row has a successful report or the query returns nothing, and hidden while a
	 * remote request runs.
	 */
	public TextView debtNotFoundView;

	public String accountNumber;

	/**
	 * true - будет использоваться кеш данных
	 */
	public boolean useCache = false;

	public View rootView;

	/**
	 * Holds the per-account sections; it is cleared at the start of each render.
	 */
	public LinearLayout contentLayout;

	public MinPayFragment() {
		super();
	}

	public static Fragment newInstance(String accountNumber) {
		// Defaults to using the cache, which is the form DebtSummaryFragment creates, so the page
		// renders stored rows directly.
		return newInstance(accountNumber, true);
	}

	public static Fragment newInstance(String accountNumber, boolean useCache) {
		Fragment fragment = new MinPayFragment();
		Bundle args = new Bundle();
		// Null or empty numbers are not stored, so accountNumber stays null and the credit-account
		// selection is used.
		if (!TextUtils.isEmpty(accountNumber))
			args.putString(EXTRA_ACCOUNT, accountNumber);
		args.putBoolean(EXTRA_CACHE, useCache);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void performUpdate() {
		// With useCache true, this only re-renders from the database; with false, it first checks
		// whether data is missing and may request it remotely.
		reloadMinPay(useCache);
	}

	/**
	 * загружает минимальный платёж
	 * 
	 * @param useCachedAccounts
	 *            true - использует кеш счетов для загрузки
	 */
	public final void reloadMinPay(boolean useCachedAccounts) {
		if (useCachedAccounts) {
			getLoaderManager().restartLoader(LOADER_ACCOUNTS_AFTER, Bundle.EMPTY, this);
		} else {
			getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// useCache is read only when an account number was passed; without one it stays false,
		// whatever EXTRA_CACHE holds.
		if (getArguments().containsKey(EXTRA_ACCOUNT)) {
			accountNumber = getArguments().getString(EXTRA_ACCOUNT);
			useCache = getArguments().getBoolean(EXTRA_CACHE);
		}
		getArguments().getBoolean(EXTRA_CACHE, false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_ACCOUNTS_AFTER:
		case LOADER_ACCOUNTS: {
			// Started for both ids. The custom-view animation is stopped by the rendering branch,
			// by the no-rows branch, or by onRemoteError.
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			String selection;
			String[] selectionArgs;
			// Same selection as DebtSummaryFragment: either the given account, or credit accounts
			// with negative current_debt.
			if (accountNumber == null) {
				final String TYPE_CREDIT = "0";
				selection = "type = ? AND is_acc_credit = ? AND current_debt < 0 ";
				selectionArgs = new String[] { TYPE_CREDIT, RaltenorContract.BaseEntity.TRUE_VALUE };
			} else {
				selection = "number=?";
				selectionArgs = new String[] { accountNumber };
			}
			return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null, selection,
					selectionArgs, null);
		}
		default: {
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_minpay, container, false);
		debtNotFoundView = (TextView) rootView.findViewById(R.id.textView_debtNotFound);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// Loading starts from onCreateView, so every recreation of the view reloads the data.
		reloadMinPay(useCache);

		return rootView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_ACCOUNTS_AFTER:
		case LOADER_ACCOUNTS: {
			// No cursor is kept, so there is nothing to release.
			break;
		}
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onRemoteError(int tag, Bundle bundle) {
		switch (tag) {
		case TAG_MIN_PAY: {
			// Both animations are stopped because, after an error, no render follows to stop the
			// custom view.
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		}
		default:
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle bundle) {
		switch (tag) {
		case TAG_MIN_PAY: {
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// After the remote request ends, the accounts are queried again and rendered.
			reloadMinPay(true);
			break;
		}
		default:
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle bundle) {
		switch (tag) {
		case TAG_MIN_PAY: {
			// Hides an earlier "not found" message while the request runs.
			debtNotFoundView.setVisibility(View.GONE);
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		}
		default:
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_ACCOUNTS: {
			if (data.moveToFirst()) {
				// Only the first row decides. For example, if the first account has min_pay_sum
				// and the second does not, no request is made and both are rendered.
				String debt = getColumnStr(data, "min_pay_sum");
				if (debt == null) {
					List<String> accounts = new ArrayList<String>();
					do {
						//список счетов для загрузки
						accounts.add(getColumnStr(data, "number"));
					} while (data.moveToNext());
					final String[] accountsArr = accounts.toArray(new String[accounts.size()]);
					final CancelMessageBoxesController.CancelCallback callback = new RetryCallback(accountsArr);
					// The request starts only in RetryCallback.onCancel, when the message box
					// passed to stopWithCallback calls back.
					RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(callback));
				} else {
					debtNotFoundView.setVisibility(View.GONE);
					//загружаем минимальный платёж
					reloadMinPay(true);
				}
			} else {
				//счёт не найден
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			}
			break;
		}
		case LOADER_ACCOUNTS_AFTER: {
			// Cleared first so that repeated loads do not duplicate sections.
			contentLayout.removeAllViews();
			if (data.moveToFirst()) {
				// Matched by position with the three string resources passed to setColumnNames.
				String[] columns = new String[] { "min_pay_sum", "min_pay_lastpay", "is_min_pay_deposited" };
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				boolean hasValues = false;
				ParamsCursorWidget paramsCursorWidget = new ParamsCursorWidget(Params.createDefaultParams());
				paramsCursorWidget.setLayoutType(Params.LayoutType.LINEAR);
				paramsCursorWidget.setColumnNames(new int[] { R.string.summa_minimalnogo_plateja,
						R.string.nachinaya_s_xxx_na_kartchet_zachislena_summa_xxx, R.string.minimalniy_platej_ne_vnesen });
				paramsCursorWidget.setColumns(columns);
				paramsCursorWidget.setNullAccepted(false);

				String trueVal = Boolean.TRUE.toString();
				do {
					//добавляем заголовок с номером счёта и данные по счёту
					String success = getColumnStr(data, "is_rep_success");
					// Only rows whose is_rep_success equals "true", ignoring case, are shown; if
					// no row qualifies, hasValues stays false and the not-found text appears.
					if (trueVal.equalsIgnoreCase(success)) {
						hasValues = true;
						View sectionView = inflater.inflate(R.layout.list_block_section, null);
						String number = getColumnStr(data, "number");
						((TextView) sectionView.findViewById(R.id.textView_header)).setText(number);
						contentLayout.addView(sectionView);

						//виджет, который показывает данные из строки курсора
						FormCursorWidget cursorWidget = new FormCursorWidget(getActivity(), data, paramsCursorWidget);
						cursorWidget.setFormBinder(new ValuesBinder());
						cursorWidget.setTag(TAG);
						contentLayout.addView(cursorWidget);
					}
				} while (data.moveToNext());
				if (!hasValues) {
					debtNotFoundView.setVisibility(View.VISIBLE);
				}
			} else {
				debtNotFoundView.setVisibility(View.VISIBLE);
			}
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			break;
		}

		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}

	}

	/**
	 * колбек, запускает загрузку текущей задолженности
	 * 
	 */
	public class RetryCallback implements CancelMessageBoxesController.CancelCallback {

		/**
		 * Account numbers captured when the callback is created and sent unchanged to the debt
		 * request.
		 */
		public final String[] accounts;

		public RetryCallback(String[] accounts) {
			this.accounts = accounts;
		}

		@Override
		public void onCancel() {
			// Uses TAG_MIN_PAY, so the running, finished and error callbacks come back to this
			// fragment's handlers.
			RemoteRequest.startGetCurrentDebt(MinPayFragment.this, TAG_MIN_PAY, accounts);

		}
	}

	/**
	 * Handles the three columns listed in LOADER_ACCOUNTS_AFTER; for any other column it returns
	 * false.
	 */
	public class ValuesBinder extends FormCursorWidget.FormCursorBinder {
		@Override
		public boolean bindValue(View rawView, Map<String, String> data, String column) {
			// The sum is shown in text2 as the cleaned number followed by the currency name.
			if ("min_pay_sum".equalsIgnoreCase(column)) {
				//Сумма
				String value = cleanNumberString(data.get(column)) + " " + getCurrName(data.get("currency"));
				((TextView) rawView.findViewById(R.id.text2)).setText(value);
				return true;
			} else if ("min_pay_lastpay".equalsIgnoreCase(column)) {
				// Shows txt_grace_send in text1 rather than the min_pay_lastpay value, and hides
				// text2.
				String value = data.get("txt_grace_send");
				((TextView) rawView.findViewById(R.id.text1)).setText(value);
				rawView.findViewById(R.id.text2).setVisibility(View.GONE);
				return true;
			} else if ("is_min_pay_deposited".equalsIgnoreCase(column)) {
				String isDebtTotCalc = data.get("is_debt_tot_calced");
				rawView.findViewById(R.id.text2).setVisibility(View.GONE);
				String falseVal = Boolean.FALSE.toString();
				// No obligation is shown when the total debt is not calculated, missing or zero.
				// parseDouble throws if debt_tot is not numeric.
				if (falseVal.equalsIgnoreCase(isDebtTotCalc) || TextUtils.isEmpty(data.get("debt_tot"))
						|| Double.parseDouble(data.get("debt_tot")) == 0) {
					((TextView) rawView.findViewById(R.id.text1)).setText(R.string.obyazatelstv_po_vneseniyu_min_plateja_net);
					rawView.findViewById(R.id.delimeter1).setVisibility(View.GONE);
				} else {
					// "false" gives an HTML message with the remaining min_pay_rest, the currency
					// and the last pay date as dd.MM.yyyy; any other value counts as deposited.
					String value = data.get("is_min_pay_deposited");
					if (falseVal.equalsIgnoreCase(value)) {
						String summMinPay = cleanNumberString(data.get("min_pay_rest")) + " "
								+ data.get("currency");
						String lastPay = DateUtils.convert(data.get("min_pay_lastpay"), "dd.MM.yyyy");
						String message = getString(R.string.minimalniy_platej_ne_vnesen, summMinPay, lastPay);
						((TextView) rawView.findViewById(R.id.text1)).setText(Html.fromHtml(message));
					} else {
						((TextView) rawView.findViewById(R.id.text1)).setText(R.string.minimalniy_platej_vnesen);
					}

					int color;
					// Green only when the value equals "true", ignoring case; any other value,
					// including null, gives red.
					if (Boolean.toString(true).equalsIgnoreCase(value))
						color = getResources().getColor(R.color.green);
					else
						color = getResources().getColor(R.color.red);

					((TextView) rawView.findViewById(R.id.text1)).setTextColor(color);
					// INVISIBLE keeps the delimiter's space, unlike GONE in the no-obligation
					// branch.
					rawView.findViewById(R.id.delimeter1).setVisibility(View.INVISIBLE);
				}
				return true;
			}
			// Any other column is left unbound by this binder.
			return false;
		}
	};

}

/*
 * Shows debt details for one account, or for every credit account with negative current debt, read
 * from the accounts content provider. The first query (LOADER_ACCOUNTS) checks whether the rows
 * already carry month_cont_debt. If they do, it goes straight to the second query. If not, it
 * hands RemoteRequest.stopWithCallback a cancel message box whose RetryCallback, on cancel, starts
 * a remote account-details fetch, and onRemoteFinished then runs the second query. The second
 * query (LOADER_ACCOUNTS_AFTER) builds a header and a FormCursorWidget for each reported row, with
 * DebtRowBinder formatting each field. The CUSTOM_VIEW refresh animation starts in onCreateLoader
 * and is stopped at the points where this chain ends.
 */
package ru.raltenor.ux.ib.debt;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class DebtInfoFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, Updatable {
	public static final String TAG = DebtInfoFragment.class.getSimpleName();

	/**
	 * Argument keys read in onCreate. newInstance always writes EXTRA_CACHE, but writes
	 * EXTRA_ACCOUNT only for a non-empty number.
	 */
	public static final String EXTRA_ACCOUNT = "extra_account";
	public static final String EXTRA_CACHE = "extra_cache";

	/**
	 * The first two are loader ids: LOADER_ACCOUNTS checks whether details are present and
	 * LOADER_ACCOUNTS_AFTER draws them. TAG_DEBT_INFO is the tag passed to RemoteRequest and
	 * matched in the onRemote callbacks.
	 */
	public static final int LOADER_ACCOUNTS = 1;
	public static final int LOADER_ACCOUNTS_AFTER = 2;
	public static final int TAG_DEBT_INFO = 3;

	public View rootView;

	public LinearLayout contentLayout;

	public String accountNumber;

	public TextView debtNotFoundView;

	/**
	 * Chooses the first query in onCreateView: true skips the detail check and draws at once. It
	 * is set only when an account number was passed, so without one it stays false.
	 */
	public boolean fromCache = false;

	/**
	 * Read from EXTRA_CACHE whether or not an account was given, so it can be true while fromCache
	 * is false. Only performUpdate uses it.
	 */
	public boolean useCache;

	public DebtInfoFragment() {

	}

	/**
	 * Create a new instance of DebtInfoFragment, initialized to show info for
	 * the given account. Will try to take it from cache.
	 */
	public static Fragment newInstance(String accountNumber) {
		return newInstance(accountNumber, true);
	}

	/**
	 * Create a new instance of DebtInfoFragment, initialized to show info for
	 * the given account.
	 */
	public static Fragment newInstance(String accountNumber, boolean isFromCache) {
		Fragment fragment = new DebtInfoFragment();
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(accountNumber)) {
			args.putString(EXTRA_ACCOUNT, accountNumber);
		}
		args.putBoolean(EXTRA_CACHE, isFromCache);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced without a check; instances built by newInstance always
		// have a Bundle.
		if (getArguments().containsKey(EXTRA_ACCOUNT)) {
			this.accountNumber = getArguments().getString(EXTRA_ACCOUNT);
			this.fromCache = getArguments().getBoolean(EXTRA_CACHE);
		}

		useCache = getArguments().getBoolean(EXTRA_CACHE, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_debtinfo, container,
				false);

		debtNotFoundView = (TextView) rootView
				.findViewById(R.id.textView_debtNotFound);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// Runs in onCreateView, so each recreation of the view restarts the chosen loader and
		// redraws the content.
		reloadAccounts(fromCache);

		return rootView;
	}

	/**
	 * restartLoader discards any earlier loader with the same id, so a repeated call queries again
	 * instead of reusing an old cursor. The flag picks which branch of onLoadFinished handles the
	 * result.
	 */
	public final void reloadAccounts(boolean isReloadAfter) {
		if (isReloadAfter) {
			getLoaderManager().restartLoader(LOADER_ACCOUNTS_AFTER,
					Bundle.EMPTY, this);
		} else {
			getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY,
					this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		String selection;
		String[] selectionArgs;

		if (id == LOADER_ACCOUNTS || id == LOADER_ACCOUNTS_AFTER) {
			startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			// With no account, select accounts with type 0, the credit flag set and negative
			// current debt, the same filter DebtListFragment uses. Otherwise match a single
			// account by number.
			if (this.accountNumber == null) {
				selectionArgs = new String[] {
						String.valueOf(0),
						RaltenorContract.BaseEntity.TRUE_VALUE };
				selection = "type = ? AND is_acc_credit = ? AND current_debt < 0 ";

			} else {
				selectionArgs = new String[] { this.accountNumber };
				selection = "number = ? ";
			}

			loader = new CursorLoader(getActivity(),
					RaltenorContract.Account.URI_CONTENT, null, selection,
					selectionArgs, null);
		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ id);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Drawing pass: the content is cleared first so that repeated loads don't stack duplicate
		// blocks.
		if (loader.getId() == LOADER_ACCOUNTS_AFTER) {
			this.contentLayout.removeAllViews();
			if (data.moveToFirst()) {

				// columns and stringIds are parallel arrays, five entries each: label i titles
				// column i, so both must keep the same order and length.
				final String[] columns = new String[] {
						"min_payment_amount",
						"credit_limit",
						"month_cont_debt",
						"credit_rate",
						"txt_grace_send" };
				boolean isCredit;

				String booleanTrue = Boolean.TRUE.toString();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				boolean isExist = false;

				// init params
				ParamsCursorWidget params = new ParamsCursorWidget(
						Params.createDefaultParams());
				// One params object is shared by every widget built in the loop below.
				params.setLayoutType(Params.LayoutType.LINEAR);

				final int[] stringIds = new int[] {
						R.string.obyazatelstv_po_vneseniyu_min_plateja,
						R.string.credit_limit,
						R.string.mesiats_neprerivnoy_zadoljennosti,
						R.string.tekushaya_stavka_po_nelgotnim,
						R.string.informaciya_o_pogashenii_zadoljennosti };
				params.setColumnNames(stringIds);
				params.setColumns(columns);

				// Only rows whose is_rep_success reads "true" in any letter case get a block;
				// other rows are skipped. For example, three accounts with "TRUE", "false" and
				// null give one header and one widget, and if all rows are skipped the not-found
				// text is shown.
				do {
					isCredit = booleanTrue.equalsIgnoreCase(this
							.getColumnStr(data, "is_rep_success"));
					if (isCredit) {
						// header
						View header = inflater.inflate(
								R.layout.list_block_section, null);
						((TextView) header.findViewById(R.id.textView_header))
								.setText(this.getColumnStr(data, "number"));

						this.contentLayout.addView(header);

						// content
						FormCursorWidget widget = new FormCursorWidget(
								getActivity(), data, params);
						widget.setFormBinder(new DebtRowBinder());

						this.contentLayout.addView(widget);
						isExist = true;
					}

				} while (data.moveToNext());

				if (!isExist) {
					this.debtNotFoundView.setVisibility(View.VISIBLE);
				}

			} else {
				this.debtNotFoundView.setVisibility(View.VISIBLE);
			}

			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		} else if (loader.getId() == LOADER_ACCOUNTS) {
			// Check pass: only the first row's month_cont_debt decides. If it is null, every
			// returned number is collected for a single remote request.
			if (data.moveToFirst()) {
				final String monthContDebt = this.getColumnStr(data,
						"month_cont_debt");
				if (monthContDebt == null) {

					List<String> accNumbers = new ArrayList<String>();
					do {
						accNumbers.add(this.getColumnStr(data, "number"));
					} while (data.moveToNext());

					final String[] numbers = accNumbers.toArray(new String[accNumbers
							.size()]);

					RetryCallback retryCallback = new RetryCallback(numbers);

					// Nothing is drawn here. The chain continues in RetryCallback.onCancel and
					// then in onRemoteFinished, which reloads with LOADER_ACCOUNTS_AFTER.
					RemoteRequest.stopWithCallback(this.getActivity(),
							createCancelMessageBox(retryCallback));

				} else {

					this.debtNotFoundView.setVisibility(View.GONE);
					// Details are already present, so the drawing pass runs without the remote
					// fetch.
					this.reloadAccounts(true);
				}
			} else {
				this.debtNotFoundView.setVisibility(View.VISIBLE);
				// The "after" branch stops this animation once drawing ends; only the empty case
				// stops it here. On the fetch path it keeps running until the reload draws or the
				// fetch fails.
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			}
		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ loader.getId());
		}
	}

	/**
	 * Holds the account numbers gathered by the check pass. On cancel it starts the details fetch
	 * under TAG_DEBT_INFO, whose progress comes back to this fragment's onRemote callbacks matched
	 * by that tag.
	 */
	public class RetryCallback implements CancelMessageBoxesController.CancelCallback {
		public final String[] accountNumbers;

		public RetryCallback(String[] accNumbers) {
			this.accountNumbers = accNumbers;
		}

		@Override
		public void onCancel() {
			RemoteRequest.startGetAccountsDetails(DebtInfoFragment.this,
					TAG_DEBT_INFO, accountNumbers);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Known ids need no cleanup here; any other id throws.
		if (loader.getId() == LOADER_ACCOUNTS_AFTER
				|| loader.getId() == LOADER_ACCOUNTS) {

		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ loader.getId());
		}
	}

	@Override
	public void onRemoteError(int tag, Bundle extra) {
		// A failed fetch stops both animations, because no drawing pass will follow to stop the
		// CUSTOM_VIEW one started in onCreateLoader.
		if (tag == TAG_DEBT_INFO) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle extra) {
		if (tag == TAG_DEBT_INFO) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			// Fetch done: run the drawing pass, which stops the CUSTOM_VIEW animation when it
			// finishes.
			this.reloadAccounts(true);
		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle extra) {
		if (tag == TAG_DEBT_INFO) {
			startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		} else {
			throw new UnsupportedOperationException("no such loader with id="
					+ tag);
		}
	}

	/**
	 * Writes each field of a row into the view's text2, choosing by column tag. It returns true
	 * when it has filled or hidden the view itself, and false for txt_grace_send with text and for
	 * any unknown tag.
	 */
	public class DebtRowBinder extends FormCursorWidget.FormCursorBinder {

		public DebtRowBinder() {
		}

		@Override
		public boolean bindValue(View view, Map<String, String> values,
				String tag) {

			// A null or upper-case is_debt_tot_calced passes the first check below, because only
			// the exact string "false" fails it.
			if ("min_payment_amount".equalsIgnoreCase(tag)) {
				final String booleanFalse = Boolean.FALSE.toString();

				// A minimum payment is shown only when the total debt was calculated and is
				// present and non-zero. parseDouble throws if debt_tot is not a number.
				if (!booleanFalse.equals(values.get("is_debt_tot_calced"))
						&& !TextUtils.isEmpty(values.get("debt_tot"))
						&& Double.parseDouble(values.get("debt_tot")) != 0) {
					// When is_min_pay_deposited reads "false" in any case, text2 shows the
					// remaining amount, the currency name and min_pay_lastpay converted with the
					// pattern dd.MM.yyyy through R.string.x_x_do_x. Any other value, including
					// null, shows R.string.net.
					if (booleanFalse.equalsIgnoreCase(values
							.get("is_min_pay_deposited"))) {
						final String minPaymentResid = cleanNumberString(values
								.get("min_pay_rest"));
						final String currName = getCurrName(values
								.get("currency"));
						final String minPaymentLastpay = DateUtils.convert(
								values.get("min_pay_lastpay"), "dd.MM.yyyy");
						String text1 = getString(R.string.x_x_do_x,
								minPaymentResid, currName, minPaymentLastpay);
						final TextView tvCredRate = (TextView) view
								.findViewById(R.id.text2);
						tvCredRate.setText(text1);

					} else {
						((TextView) view.findViewById(R.id.text2))
								.setText(R.string.net);
					}
				}
				else
				{
					((TextView) view.findViewById(R.id.text2))
							.setText(R.string.net);
				}
				return true;
			} else if ("credit_limit".equalsIgnoreCase(tag)) {
				// The cleaned limit, a space and the currency name from getCurrName.
				String text = cleanNumberString(values.get("credit_limit"))
						+ " " + getCurrName(values.get("currency"));
				((TextView) view.findViewById(R.id.text2)).setText(text);

				return true;
			} else if ("month_cont_debt".equalsIgnoreCase(tag)) {
				// Shown as stored, without number cleaning.
				String text = values.get("month_cont_debt");
				((TextView) view.findViewById(R.id.text2)).setText(text);

				return true;
			} else if ("credit_rate".equalsIgnoreCase(tag)) {
				String text = cleanNumberString(values.get("credit_rate"))
						+ "%";
				((TextView) view.findViewById(R.id.text2)).setText(text);

				// INVISIBLE hides the delimiter on phones but keeps its space in the layout.
				if (!isTablet()) {
					view.findViewById(R.id.delimeter1).setVisibility(View.INVISIBLE);
				}

				return true;
			} else if ("txt_grace_send".equalsIgnoreCase(tag)) {
				// An empty grace text hides the whole row and returns true. Otherwise false is
				// returned, even after the tablet layout change.
				String s = values.get(tag);
				if (TextUtils.isEmpty(s)) {
					view.setVisibility(View.GONE);
					return true;
				}

				// On tablets the label wraps its content and the value takes the remaining width
				// with weight 1.
				if (isTablet()) {
					changeLayoutParams(view.findViewById(R.id.text1),
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT, 0.0F);

					changeLayoutParams(view.findViewById(R.id.text2),
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0F,
							Integer.valueOf(5));
				}

				return false;
			} else {
				return false;
			}
		}

	}

	@Override
	public void performUpdate() {
		// useCache true goes straight to the drawing pass; false repeats the detail check and may
		// start a fetch.
		this.reloadAccounts(this.useCache);
	}

}

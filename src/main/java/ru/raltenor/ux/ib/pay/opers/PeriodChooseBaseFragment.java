/*
 * Lets the user pick a tax period from the dictionary provider and hands the chosen one back to
 * the caller. Subclasses restart the period loader through loadPeriods and receive the cursor or
 * reset through the two abstract hooks. sendResult expands a bare period kind into a dated code
 * and stores the item as JSON under the widget id. It then either signals the result receiver on
 * tablets or finishes the hosting activity. params is read from the arguments in onCreate, and
 * sendResult needs it to be non-null.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.Date;

import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;

public abstract class PeriodChooseBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String EXTRA_PARAMS = "extra_params";

	public static final String KEY_WORDS = "key_words";
	public static final int LOADER_PERIOD = 1;

	public PeriodChooseParams params;

	// expands a bare period kind into a full code for the current date
	public String getPeriod(String desc) {
		// The date is read once so that year and month come from the same moment. The month is
		// DateUtils.getMonth plus one, so a zero-based month 7 becomes 8.
		final Date now = DateUtils.getNow();
		final int year = DateUtils.getYear(now);
		int month = DateUtils.getMonth(now) + 1;

		// Matching ignores case, but the output always uses the canonical kind value. A desc that
		// matches no kind, or that is null, is returned unchanged.
		if (TaxPeriod.PERIOD_GD.getPeriodValue().equalsIgnoreCase(desc)) {
			desc = TaxPeriod.PERIOD_GD.getPeriodValue() + "." + "00" + "."
					+ year;

		} else if (TaxPeriod.PERIOD_KV.getPeriodValue().equalsIgnoreCase(desc)) {
			// Quarter number: for month 8, (8 - 1) / 3 + 1 = 3, so the middle part is "03".
			desc = TaxPeriod.PERIOD_KV.getPeriodValue() + "." + "0" + ((month - 1) / 3 + 1)
					+ "." + year;

		} else if (TaxPeriod.PERIOD_MC.getPeriodValue().equalsIgnoreCase(desc)) {
			// Single-digit months get a leading zero, so month 8 gives "08" and month 11 gives
			// "11".
			String monthFixed = month < 10 ? "0" + month : String.valueOf(month);
			desc = TaxPeriod.PERIOD_MC.getPeriodValue() + "." + monthFixed
					+ "." + year;

		} else if (TaxPeriod.PERIOD_PL.getPeriodValue().equalsIgnoreCase(desc)) {
			// Half-year number: for month 8, (8 - 1) / 6 + 1 = 2, giving "02"; months 1 to 6 give
			// "01".
			desc = TaxPeriod.PERIOD_PL.getPeriodValue() + "." + "0" + ((month - 1) / 6 + 1)
					+ "." + year;
		}

		return desc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadParams();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		switch (id) {
			case LOADER_PERIOD:
				// The animation started here is stopped in both onLoadFinished and onLoaderReset.
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

				String selection = null;
				String[] selectionArgs = null;

				// args is never null when the loader comes from loadPeriods. Without KEY_WORDS the
				// selection stays null and every period row is returned.
				if (args.containsKey(KEY_WORDS)) {
					// The raw text is matched against code and the lowercased text against
					// description_lc. Both are wrapped in % so they match as substrings.
					selection = "code LIKE ? OR description_lc LIKE ? ";

					String arg = '%' + args.getString(KEY_WORDS) + '%';
					String argLc = '%' + args.getString(KEY_WORDS).toLowerCase() + '%';
					selectionArgs = new String[] {
							arg,
							argLc
					};
				}

				return DictionaryProvider.TaxPeriods.buildTaxPeriodsLoader(getActivity(), null, selection, selectionArgs,
						null, this);
		}

		// Any loader id other than LOADER_PERIOD is rejected here, and likewise in the reset and
		// finish callbacks.
		throw new UnsupportedOperationException("no such loader with id=" + id);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_PERIOD) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			onLoadResetPeriod();
			return;
		}

		throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
	}

	public abstract void onLoadResetPeriod();

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_PERIOD) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			onLoadFinishedPeriod(data);
			return;
		}

		throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
	}

	public abstract void onLoadFinishedPeriod(Cursor data);

	public final void loadParams() {
		// When there are no arguments or no EXTRA_PARAMS bundle, params keeps its previous value,
		// which is null on a fresh instance.
		if (getArguments() == null) return;

		if (getArguments().containsKey(EXTRA_PARAMS)) {
			params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), PeriodChooseParams.class);
		}
	}

	public void loadPeriods(String query) {
		Bundle args = new Bundle();

		if (!TextUtils.isEmpty(query)) {
			args.putString(KEY_WORDS, query);
		}

		// restartLoader drops the previous query's loader, so each search replaces the earlier
		// results. An empty query puts no KEY_WORDS, so all periods load.
		getLoaderManager().restartLoader(LOADER_PERIOD, args, this);
	}

	public void sendResult(final TaxPeriodsItem taxPeriodsItem) {
		// This changes the caller's item in place, and only code is expanded, not description.
		taxPeriodsItem.code = getPeriod(taxPeriodsItem.code);

		// The widget id and JSON are built on the calling thread and passed to the runnable as
		// args 1 and 2, with the activity as args 0.
		final String widgetId = String.valueOf(params.widgetId);
		final String json = ParserUtils.newGson().toJson(taxPeriodsItem);

		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... args) {
				Activity a = (Activity) args[0];
				String widgetId = (String) args[1];
				String json = (String) args[2];

				RaltenorContract.AdditionData.putString(a, widgetId, json);

				// On tablets the receiver gets an empty bundle under the stored request id.
				// Otherwise the hosting activity is finished.
				if (isTablet()) {
					ResultReceiver receiver = params.resultReceiver;

					if (receiver != null) {
						receiver.send(params.resultReceiverId, new Bundle());
					}

				} else {
					finishFragmentActivity();
				}
			}
		}, getActivity(), widgetId, json);
	}
}

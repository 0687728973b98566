/*
 * Shows the history of closed deposits in a list, either as the last N deposits with more loaded
 * on scroll, or for a date range loaded once. onCreate reads the arguments into limit, dateFrom
 * and dateTo. onCreateView builds the list, its footers, the adapter and the listeners, and starts
 * the first load. loadDeposits stops any running request and then requests up to limit deposits.
 * onRemoteFinished groups the raw deposits with groupDeposits and replaces the shared deposits
 * list, which the adapter reads directly. The loading flag keeps scroll paging from starting a
 * second request while one is running.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.DepHistoryResponse;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Фрагмент для отображения результатов поиска по истории депозитов
 */
public class DepHistoryResultsFragment extends BaseFragment {
	
	public static final String TAG = DepHistoryResultsFragment.class.getSimpleName();

	/**
	 * Request tag passed to RemoteRequest and matched in the onRemote callbacks, where any other
	 * tag throws.
	 */
	public static final int TAG_HISTORY = 1;
	/**
	 * Argument keys written by createInstance and read back in onCreate.
	 */
	public static final String EXTRA_SHOW_LAST = "extra_show_last";
	public static final String EXTRA_DATE_FROM = "extra_date_from";
	public static final String EXTRA_DATE_TO = "extra_date_to";

	public AQuery query;
	public ListView listView;
	/**
	 * Footer spinner shown only while loadMore fetches a larger page; onRemoteRunning checks its
	 * visibility to decide whether to start the action-bar animation instead.
	 */
	public View progressView;
	/** Начальное число депозитов */
	public int initialLimit = 0;
	/** Сколько депозитов нужно отобразить */
	public int limit = 0;
	/** Идёт загрузка истории депозитов? */
	public boolean loading = false;
	/** Адаптер для списка депозитов */
	public DepositsAdapter adapter;
	/** Список депозитов */
	public List<Object> deposits = new ArrayList<Object>();
	/** Период поиска - с какой даты */
	public String dateFrom;
	/** Период поиска - по какую дату */
	public String dateTo;

	/** Загрузка фрагмента только что началась? */
	public boolean firstLoad = true;
	
	/**
	 * Sorts the newest closing date first and puts items with no parsable date last; for close
	 * dates A earlier than B, compare(A, B) returns B.compareTo(A) > 0, so B comes first.
	 */
	public static class DateComparator implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {
			Date date1 = getDate(object1);
			Date date2 = getDate(object2);

			if (date1 == null && date2 == null) {
				return 0;
			}
			if (date1 == null && date2 != null) {
				return 1;
			}
			if (date1 != null && date2 == null) {
				return -1;
			}

			return date2.compareTo(date1);
		}
		
		/**
		 * For a multi-currency group, uses the first close date that is set, checking RUR, then
		 * USD, then EUR; it dereferences all three parts, which groupDeposits sets for every group
		 * it emits. Unknown types and parse errors give null, which sorts to the end.
		 */
		public Date getDate(Object object) {
			try {
				if (object instanceof Deposit) {
					if (((Deposit) object).dateClose == null) {
						return null;
					}
					return DateUtils.FORMAT.parse(((Deposit) object).dateClose);
				}
				if (object instanceof IdepMultiCurrencyDeposit) {
					if (((IdepMultiCurrencyDeposit) object).idepRUR.dateClose != null) {
						return DateUtils.FORMAT.parse(((IdepMultiCurrencyDeposit) object).idepRUR.dateClose);
					} else if (((IdepMultiCurrencyDeposit) object).idepUSD.dateClose != null) {
						return DateUtils.FORMAT.parse(((IdepMultiCurrencyDeposit) object).idepUSD.dateClose);
					} else if (((IdepMultiCurrencyDeposit) object).idepEUR.dateClose != null) {
						return DateUtils.FORMAT.parse(((IdepMultiCurrencyDeposit) object).idepEUR.dateClose);
					}
				}
				return null;
			}catch(ParseException e) {
				return null;
			}
		}
	}
	
	/**
	 * Renders the list it is given, which is the fragment's own deposits instance, so clearing and
	 * refilling that list and calling notifyDataSetChanged updates the rows.
	 */
	public class DepositsAdapter extends BaseAdapter {
		/**
		 * Caches the views of a single-currency row so recycled rows skip findViewById.
		 */
		public class DepositViewHolder {
			public TextView nameView;
			public TextView placementView;
			public TextView statusView;
			public TextView amountView;
			public TextView rateView;
			public TextView interestView;
			public ImageView flagView;
		}
		/**
		 * Caches the views of a three-currency row, with one amount, rate, interest and flag set
		 * per currency.
		 */
		public class MultiDepositViewHolder {
			public TextView nameView;
			public TextView placementView;
			public TextView statusView;
			public TextView amountRurView;
			public TextView rateRurView;
			public TextView interestRurView;
			public TextView amountUsdView;
			public TextView rateUsdView;
			public TextView interestUsdView;
			public TextView amountEurView;
			public TextView rateEurView;
			public TextView interestEurView;
			public ImageView flagRurView;
			public ImageView flagUsdView;
			public ImageView flagEurView;
		}
		public static final int ITEM_VIEW_TYPE_IDEP = 0;
		public static final int ITEM_VIEW_TYPE_MULT = 1;
		
		public static final int ITEM_VIEW_TYPE_COUNT = 2;
		
		/**
		 * Computed once at construction; on tablets the contract number is wrapped in a
		 * product-name format string.
		 */
		public final boolean tablet;
		
		public Context context;
		public List<Object> items = new ArrayList<Object>();
		
		public DepositsAdapter(Context context, List<Object> items) {
			super();
			tablet = isTablet();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_VIEW_TYPE_COUNT;
		}
		
		/**
		 * groupDeposits only produces these two classes; any other item gets -1.
		 */
		@Override
		public int getItemViewType(int position) {
			if (items.get(position) instanceof Deposit) {
				return ITEM_VIEW_TYPE_IDEP;
			} else if (items.get(position) instanceof IdepMultiCurrencyDeposit) {
				return ITEM_VIEW_TYPE_MULT;
			}
			return -1;
		}

		/**
		 * A fresh cell is inflated and given a holder that matches its type. Because
		 * getViewTypeCount and getItemViewType are declared, a recycled cell always comes from the
		 * same type, so casting the tag to the holder is valid.
		 */
		@Override
		public View getView(int position, View rowCell, ViewGroup parent) {
			int type = getItemViewType(position);
			if (rowCell == null) {
				rowCell = LayoutInflater.from(context).inflate(type == ITEM_VIEW_TYPE_IDEP ? 
						R.layout.list_dep_history : R.layout.list_dep_multi_history, parent, false);
				
				if (type == ITEM_VIEW_TYPE_IDEP) {
					DepositViewHolder holder = new DepositViewHolder();
					holder.nameView = (TextView) rowCell.findViewById(R.id.textView_DepName);
					holder.statusView = (TextView) rowCell.findViewById(R.id.textView_status);
					holder.placementView = (TextView) rowCell.findViewById(R.id.textView_razmeshenie);
					holder.amountView = (TextView) rowCell.findViewById(R.id.textView_summa);
					holder.rateView = (TextView) rowCell.findViewById(R.id.textView_stavka);
					holder.interestView = (TextView) rowCell.findViewById(R.id.textView_nachislennie);
					holder.flagView = (ImageView) rowCell.findViewById(R.id.image1);
					rowCell.setTag(holder);
				}
				else if (type == ITEM_VIEW_TYPE_MULT) { 
					MultiDepositViewHolder holder = new MultiDepositViewHolder();
					holder.nameView = (TextView) rowCell.findViewById(R.id.textView_DepName);
					holder.statusView = (TextView) rowCell.findViewById(R.id.textView_status);
					holder.placementView = (TextView) rowCell.findViewById(R.id.textView_razmeshenie);
					holder.amountRurView = (TextView) rowCell.findViewById(R.id.textView_summa1);
					holder.rateRurView = (TextView) rowCell.findViewById(R.id.textView_stavka1);
					holder.interestRurView = (TextView) rowCell.findViewById(R.id.textView_nachislennie1);
					holder.amountUsdView = (TextView) rowCell.findViewById(R.id.textView_summa2);
					holder.rateUsdView = (TextView) rowCell.findViewById(R.id.textView_stavka2);
					holder.interestUsdView = (TextView) rowCell.findViewById(R.id.textView_nachislennie2);
					holder.amountEurView = (TextView) rowCell.findViewById(R.id.textView_summa3);
					holder.rateEurView = (TextView) rowCell.findViewById(R.id.textView_stavka3);
					holder.interestEurView = (TextView) rowCell.findViewById(R.id.textView_nachislennie3);
					holder.flagRurView = (ImageView) rowCell.findViewById(R.id.image1);
					holder.flagUsdView = (ImageView) rowCell.findViewById(R.id.image2);
					holder.flagEurView = (ImageView) rowCell.findViewById(R.id.image3);
					rowCell.setTag(holder);	
				}
			}
			
			if (type == ITEM_VIEW_TYPE_IDEP) {
				DepositViewHolder holder = (DepositViewHolder) rowCell.getTag();
				Deposit item = (Deposit)items.get(position);
				if (tablet) {
					holder.nameView.setText(getString(R.string.bazoviy_x, item.contractNumber));
				} else {
					holder.nameView.setText(item.contractNumber);
				}
				// Period shown as open date - close date, both converted to DDMMYYYY_FORMAT.
				holder.placementView.setText(
						DateUtils.convert(item.dateOpen, DateUtils.DDMMYYYY_FORMAT)
						+ " - " + DateUtils.convert(item.dateClose, DateUtils.DDMMYYYY_FORMAT));
				holder.statusView.setText(item.status);
				holder.amountView.setText(cleanNumberDouble(item.initAmount) + " " + getCurrName(item.currency));
				holder.rateView.setText(cleanNumberDouble(item.rate) + " %");
				holder.interestView.setText(cleanNumberDouble(item.paidPercentAmount) + " " + getCurrName(item.currency));
				holder.flagView.setImageResource(RaltenorContract.Curr.getCurrDrawable(item.currency));
			} else if (type == ITEM_VIEW_TYPE_MULT) {
				MultiDepositViewHolder holder = (MultiDepositViewHolder) rowCell.getTag();
				IdepMultiCurrencyDeposit item = (IdepMultiCurrencyDeposit)items.get(position);
				if (tablet) {
					holder.nameView.setText(getString(R.string.multivalutniy_x, item.idepRUR.contractNumber));
				} else {
					holder.nameView.setText(item.idepRUR.contractNumber);
				}
				holder.placementView.setText(
						DateUtils.convert(item.idepRUR.dateOpen, DateUtils.DDMMYYYY_FORMAT)
						+ " - " + DateUtils.convert(item.idepRUR.dateClose, DateUtils.DDMMYYYY_FORMAT));
				holder.statusView.setText(item.idepRUR.status);
				holder.amountRurView.setText(cleanNumberDouble(item.idepRUR.initAmount) + " " + getCurrName(item.idepRUR.currency));
				holder.rateRurView.setText(cleanNumberDouble(item.idepRUR.rate) + " %");
				holder.interestRurView.setText(cleanNumberDouble(item.idepRUR.paidPercentAmount) + " " + getCurrName(item.idepRUR.currency));
				holder.amountUsdView.setText(cleanNumberDouble(item.idepUSD.initAmount) + " " + getCurrName(item.idepUSD.currency));
				holder.rateUsdView.setText(cleanNumberDouble(item.idepUSD.rate) + " %");
				holder.interestUsdView.setText(cleanNumberDouble(item.idepUSD.paidPercentAmount) + " " + getCurrName(item.idepUSD.currency));
				holder.amountEurView.setText(cleanNumberDouble(item.idepEUR.initAmount) + " " + getCurrName(item.idepEUR.currency));
				holder.rateEurView.setText(cleanNumberDouble(item.idepEUR.rate) + " %");
				holder.interestEurView.setText(cleanNumberDouble(item.idepEUR.paidPercentAmount) + " " + getCurrName(item.idepEUR.currency));
				holder.flagRurView.setImageResource(RaltenorContract.Curr.getCurrDrawable(item.idepRUR.currency));
				holder.flagUsdView.setImageResource(RaltenorContract.Curr.getCurrDrawable(item.idepUSD.currency));
				holder.flagEurView.setImageResource(RaltenorContract.Curr.getCurrDrawable(item.idepEUR.currency));
			}
			
			return rowCell;
		}
	}

	public static DepHistoryResultsFragment newInstance(Integer showLast) {
		return createInstance(showLast, null, null);
	}

	public static DepHistoryResultsFragment newInstance(String dateFrom, String dateTo) {
		return createInstance(null, dateFrom, dateTo);
	}

	/**
	 * Only stores a non-null count and non-empty dates, so keys left out keep the defaults in
	 * onCreate (limit 0, dates null). A date search does not set a count, so limit stays 0.
	 */
	public static DepHistoryResultsFragment createInstance(Integer showLast, String dateFrom, String dateTo) {
		final DepHistoryResultsFragment fragment = new DepHistoryResultsFragment();
		final Bundle args = new Bundle();
		if (showLast != null) {
			args.putInt(EXTRA_SHOW_LAST, showLast);
		}
		if (!TextUtils.isEmpty(dateFrom)) {
			args.putString(EXTRA_DATE_FROM, dateFrom);
		}
		if (!TextUtils.isEmpty(dateTo)) {
			args.putString(EXTRA_DATE_TO, dateTo);
		}
		fragment.setArguments(args);
		return fragment;
	}

	public DepHistoryResultsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new instance loads once; if onCreateView runs again on the same instance, the flag is
		// already false and the loaded deposits are kept.
		firstLoad = true;

		if (getArguments() != null) {
			if (getArguments().containsKey(EXTRA_SHOW_LAST)) {
				initialLimit = getArguments().getInt(EXTRA_SHOW_LAST, 0);
				limit = initialLimit;
			}
			if (getArguments().containsKey(EXTRA_DATE_FROM)) {
				dateFrom = getArguments().getString(EXTRA_DATE_FROM);
			}
			if (getArguments().containsKey(EXTRA_DATE_TO)) {
				dateTo = getArguments().getString(EXTRA_DATE_TO);
			}
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_depshistoryresults, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		final View view = inflater.inflate(R.layout.fragment_dep_historyresults, container, false);

		query = BaseFragmentUtils.aq(view);
		listView = query.id(R.id.listView_deposits).getListView();
		// Progress footer added before setAdapter and marked non-selectable; it stays hidden until
		// loadMore.
		progressView = inflater.inflate(R.layout.layout_progress, listView, false);
		progressView.setVisibility(View.GONE);
		listView.addFooterView(progressView, null, false);
		
		// Empty spacer footer, offset_bottom_content high, so the last row is not covered.
		final View bottomOffset = new View(getActivity());
 		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.offset_bottom_content));
 		bottomOffset.setLayoutParams(params);
		listView.addFooterView(bottomOffset, null, false);

		// Passes the deposits list itself, not a copy.
		adapter = new DepositsAdapter(getActivity(), deposits);
		listView.setAdapter(adapter);
		
		// Footers come after the items, so a clicked position indexes adapter.items directly.
		// Tablets replace this fragment with the details fragment; phones start the details
		// activity. A grouped row passes its RUR part plus the whole group.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final int viewType = adapter.getItemViewType(position);
				switch(viewType) {
				case DepositsAdapter.ITEM_VIEW_TYPE_IDEP:
					final Deposit deposite = (Deposit) adapter.items.get(position);
					if(isTablet()) {
						final Fragment detailFragment = DepDetailsFragment.newInstance(deposite, null, false);
						replaceHimself(detailFragment, deposite.contractNumber);
					} else {
						DepDetailsActivity.start(getActivity(), deposite, false);
					}					
					break;
				case DepositsAdapter.ITEM_VIEW_TYPE_MULT:
					final IdepMultiCurrencyDeposit deposite2 = (IdepMultiCurrencyDeposit) adapter.items.get(position);
					if(isTablet()) {
						final Fragment detailFragment = DepDetailsFragment.newInstance(deposite2.idepRUR, deposite2, false);
						replaceHimself(detailFragment, deposite2.idepRUR.contractNumber);
					} else {
						DepDetailsActivity.start(getActivity(), deposite2.idepRUR, deposite2, false);
					}					
					break;
				}
			}
		});
		// Paging applies only when both dates are missing, meaning a last-N request.
		if (dateFrom != null && dateTo != null) {
			// При поиске по дате не подгружаем депозиты скроллом
		} else {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Loads the next page when the last item is visible, no request is running and
					// the list holds at least limit deposits, each grouped row counting as three; the
					// footers count toward this total.
					if (!loading && limit <= totalItemCount + collapsedRows() && totalItemCount <= firstVisibleItem + visibleItemCount) {
						loadMore();
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
		}

		// Runs only on the first view creation of this instance.
		if (firstLoad) {
			firstLoad = false;
			loadDeposits();
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the refresh action visible whatever the base class set.
	 */
	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);

		final MenuItem actionRefresh = menu.findItem(R.id.menu_refresh);
		if (actionRefresh != null) {
			actionRefresh.setVisible(true);
		}
	}

	/**
	 * Обновить данные принудительно
	 */
	public final void refresh() {
		// Resets the page size before reloading, so a refresh asks for the first page again.
		limit = initialLimit;
		loadDeposits();
	}

	/**
	 * Marks a load as running, then stops any running request; the callback given to the cancel
	 * dialog starts the new request. The size sent is capped at 127. A last-N request back at its
	 * initial size also scrolls to the top: with initialLimit 10, after two loadMore calls limit
	 * is 30, and refresh resets it to 10, so fixedLimit equals initialLimit and the list jumps to
	 * row 0.
	 */
	public final void loadDeposits() {
		loading = true;

		final CancelMessageBoxesController.CancelCallback cancelCallback = new CancelMessageBoxesController.CancelCallback() {
			@Override
			public void onCancel() {
				int fixedLimit = Math.min(limit, 127);
				if (TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo)
						&& fixedLimit == initialLimit
						&& listView.getCount() > 0) {
					listView.setSelection(0);
				}
				RemoteRequest.startGetDepHistory(getActivity(), TAG_HISTORY, getMessageBox(), fixedLimit, dateFrom, dateTo);
			}
		};

		RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(cancelCallback));
	}

	/**
	 * Grows the page by 10 while it is below 127. From limit 120 it goes to 130 and the request
	 * sends 127; later calls do nothing because 130 is not below 127.
	 */
	public final void loadMore() {
		if (limit < 127) {
			limit += 10;
			progressView.setVisibility(View.VISIBLE);
			loadDeposits();
		}
	}

	/**
	 * Each grouped row stands for three deposits, so it adds 2 per group to line row counts up
	 * with limit. With limit 10, four single rows and two groups give 6 rows plus 2 footers, so
	 * totalItemCount is 8; adding 4 gives 12, which is at least 10.
	 */
	private int collapsedRows() {
		int count = 0;
		for (Object item : deposits) {
			if (item instanceof IdepMultiCurrencyDeposit) {
				count += 2;
			}
		}
		return count;
	}

	@Override
	public void onRemoteError(int tag, Bundle message) {
		switch (tag) {
		case TAG_HISTORY:
			loading = false;
			progressView.setVisibility(View.GONE);
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			break;
		default:
			throw new UnsupportedOperationException("no such tag");
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle response) {
		switch (tag) {
		case TAG_HISTORY:
			loading = false;
			progressView.setVisibility(View.GONE);
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

			// Each response holds the whole first-limit set, not just the next page, so the list
			// is replaced rather than appended to. An empty result hides the list and shows the
			// not-found text without clearing the old rows.
			final DepHistoryResponse fullResponse = (DepHistoryResponse) response.getSerializable("extra_results");
			List<Object> depList = groupDeposits(fullResponse.deposits);
			if (depList != null && depList.size() > 0) {
				deposits.clear();
				deposits.addAll(depList);
				listView.setVisibility(View.VISIBLE);
				query.id(R.id.textView_depositsNotFound).gone();
				adapter.notifyDataSetChanged();
			} else {
				listView.setVisibility(View.GONE);
				query.id(R.id.textView_depositsNotFound).visible();
			}
			break;
		default:
			throw new UnsupportedOperationException("no such tag");
		}		
	}
	
	/**
	 * Deposits without multId pass through as single rows. Deposits with multId fill one group
	 * slot by currency (RUR, USD or EUR; other currencies are ignored). A group is emitted once
	 * all three slots are set, and a group left incomplete at the end is dropped. Example: [A,
	 * R1(RUR), U1(USD), E1(EUR)] gives [A, group(R1, U1, E1)] before sorting.
	 */
	public static List<Object> groupDeposits(Deposit[] deposits) {
		List<Object> depList = new ArrayList<Object>();

		boolean multi = false;
		IdepMultiCurrencyDeposit combinedDeposit = new IdepMultiCurrencyDeposit();
		for (Deposit deposite : deposits) {
			if (deposite.multId == null) {
				depList.add(deposite);
			} else {
				if (!multi) {
					multi = true;
					combinedDeposit = new IdepMultiCurrencyDeposit();
				}
				if ("RUR".equalsIgnoreCase(deposite.currency)) {
					combinedDeposit.idepRUR = deposite;
				} else if ("USD".equalsIgnoreCase(deposite.currency)) {
					combinedDeposit.idepUSD = deposite;
				} else if ("EUR".equalsIgnoreCase(deposite.currency)) {
					combinedDeposit.idepEUR = deposite;
				}
				if (combinedDeposit.idepRUR != null
						&& combinedDeposit.idepUSD != null
						&& combinedDeposit.idepEUR != null) {
					multi = false;
					depList.add(combinedDeposit);
				}
			}
		}
		
		// Sorting by close date is what sets the display order, whatever order the response used.
		Collections.sort(depList, new DateComparator());
		return depList;
	}

	@Override
	public void onRemoteRunning(int tag, Bundle response) {
		switch (tag) {
		case TAG_HISTORY:
			// Page loads already show the footer spinner, so the action-bar animation starts only
			// for the initial load and refreshes.
			if (progressView.getVisibility() == View.GONE) {
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
			}
			break;
		default:
			throw new UnsupportedOperationException("no such tag");
		}		
	}
}

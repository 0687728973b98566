/*
 * Shows the deposit rates for one combination of the multi-currency and interest-at-end flags,
 * which come from the fragment arguments. loadDepTypes or onCreateView restarts a CursorLoader on
 * the provider. onLoadFinished folds the returned rows into a single DepType and passes it to
 * setDepTypesResponse, which stores it and calls populateGrid. populateGrid builds a fixed-layout
 * table on tablets, or a GridView on phones with a portrait or a landscape arrangement. A rate
 * cell opens the deposit request screen only when the account list set through setAccsAccItemList
 * covers the rate; otherwise tapping it shows a message explaining why.
 */
package ru.raltenor.ux.ib.dep;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.DepRate;
import ru.raltenor.io.resp.DepType;
import ru.raltenor.io.resp.DepTypesResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RaltenorContract.BaseEntity;
import ru.raltenor.ui.AlertDialogFragment.Builder;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation.AnimationType;

public class DepTypesOneTableFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = DepTypesOneTableFragment.class.getSimpleName();

	/**
	 * Landscape column counts for each flag combination. One column holds the currency label and
	 * the rest hold period headers, so 4 columns give 3 periods.
	 */
	public static final int LANDSCAPE_COLUMNS_COUNT_BASE_EVERY_MONTH = 4;

	public static final int LANDSCAPE_COLUMNS_COUNT_MULTI_EVERY_MONTH = 4;

	public static final int LANDSCAPE_COLUMNS_COUNT_BASE_END = 7;

	public static final int LANDSCAPE_COLUMNS_COUNT_MULTI_END = 6;

	/**
	 * Text sizes in dip, applied through TypedValue.COMPLEX_UNIT_DIP in getView.
	 */
	public static final int DEFAULT_TEXT_SIZE = 14;

	public static final int MIN_SUM_TEXT_SIZE = 8;

	public static final int TOP_TEXT_SIZE = 16;

	/**
	 * Only loader id this fragment handles; each loader callback throws
	 * UnsupportedOperationException for any other id.
	 */
	public final static int LOADER_DEP_TYPES = 2;

	/**
	 * Replaced as a whole by setDepTypesResponse, and read by every table builder.
	 */
	private volatile DepTypesResponse depTypesResponse;

	/**
	 * Stays null until setAccsAccItemList is called; while it is null, populateGrid shows the
	 * text2 view instead of a table.
	 */
	private ArrayList<AccsAccItem> accsAccItems;

	/**
	 * Taken from EXTRA_IS_SELECTED and used once: the first populateGrid that gets past its guard
	 * clears it and scrolls to this fragment.
	 */
	private boolean scrollOnShow = false;

	/**
	 * A null flag adds no condition in isFilteredOut; getMultiCurrency, getPercentAtEnd and
	 * onCreateView unbox these two, so they must be set before those run.
	 */
	private Boolean percentAtEnd;

	private Boolean multiCurrency;

	/**
	 * Null when the arguments lack EXTRA_PROLONGATION, so that types are not filtered by
	 * prolongation.
	 */
	private Boolean prolongation;

	private GridView gridView;

	/**
	 * Set by orientationChanged and read by isOrientationChanged; this class never clears it.
	 */
	private boolean orientationChangedFlag = false;

	// account types whose balance counts towards the minimal deposit sum
	private List<String> accountTypeCodes = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add(String.valueOf(0));
			add(String.valueOf(2));
			add(String.valueOf(4));
		}
	};

	/**
	 * Opens the deposit request for one rate. On tablets it replaces this fragment with
	 * IdepReqFragment; on phones it starts IdepReqActivity. Both receive the same arguments.
	 */
	public class RateButtonListener implements OnClickListener {

		private Long typeId;

		private DepRate rate;

		public RateButtonListener(long typeId, DepRate rate) {
			this.typeId = typeId;
			this.rate = rate;
		}

		@Override
		public void onClick(View v) {

			// The long type id is narrowed to int for the request screen.
			int typeId = this.typeId.intValue();
			int period = rate.period.intValue();
			Double amount = rate.startSum;
			String currency = rate.currency;
			String rateValue = rate.rate.toString();

			// Multi-currency deposits offer RUR and USD as funding cards; other deposits offer
			// only the rate's own currency.
			String[] cards = null;
			if (getMultiCurrency()) {
				cards = new String[] { "RUR", "USD" };
			} else {
				cards = new String[] { currency };
			}

			if (isTablet()) {
				IdepReqFragment idepReq = IdepReqFragment.newInstance(typeId, period, amount, currency, cards,
															getMultiCurrency(), getPercentAtEnd(), 
															rateValue);
				replaceHimself(idepReq, R.string.razmeshenie);
			} else {
				IdepReqActivity.start(getActivity(), typeId, period, amount, currency, cards, getMultiCurrency(), getPercentAtEnd(), rateValue);
			}

		}
	}

	/**
	 * Holds a flat list of cells that the GridView lays out row by row in columnCount columns. The
	 * builders add header and rate cells in any order, then call sortPortrait or sortLandscape.
	 * Each cell's period and currency tags then decide its row and column.
	 */
	private class RateGridAdapter extends BaseAdapter {

		/**
		 * One grid cell. A null textSize, textColor or padding means getView falls back to the
		 * defaults taken from the first inflated layout. A null background on a button means the
		 * enabled button drawable.
		 */
		private class GridCell {

			private int[] padding;

			private Integer textSize;

			private Integer background;

			private Integer textColor;

			private View.OnClickListener listener;

			private Object content;

			private String currency;

			private int period;

			private boolean isButton = false;

			public GridCell(Integer textSize, Object content, OnClickListener listener, String currency, int period) {
				this.textSize = textSize;
				this.content = content;
				this.listener = listener;
				this.currency = currency;
				this.period = period;
			}

			public GridCell setBackground(int bg) {
				this.background = bg;
				return this;
			}

			public GridCell setIsButton(boolean isButton) {
				this.isButton = isButton;
				return this;
			}

			public GridCell setPadding(int left, int top, int right, int bottom) {
				this.padding = new int[] { left, top, right, bottom };

				return this;
			}

			public GridCell setTextColor(int color) {
				this.textColor = color;

				return this;
			}
		}

		private List<GridCell> cells = new ArrayList<GridCell>();

		private int columnCount;

		private LayoutInflater inflater;

		/**
		 * Taken from the first TextView inflated, so that cells without overrides can restore the
		 * layout defaults on recycled views.
		 */
		private Integer paddingTop, paddingBottom;

		private ColorStateList textColors;

		public RateGridAdapter(int columnCount, LayoutInflater inflater) {
			this.columnCount = columnCount;
			this.inflater = inflater;
		}

		public GridCell addValues(int textSize, Object text, View.OnClickListener listener, String currency, int period) {
			GridCell gridCell = new GridCell(textSize, text, listener, currency, period);
			cells.add(gridCell);

			return gridCell;
		}

		public GridCell addValues(int textSize, String text, int period) {
			GridCell gridCell = new GridCell(textSize, text, null, null, period);
			cells.add(gridCell);

			return gridCell;
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Gives the row index, so all cells in a row share an id; with 4 columns, position 9
			// gets id 2.
			return position / columnCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			TextView textView;

			// A recycled convertView keeps the state of the cell it last showed. For that reason,
			// background, enabled state, listener, size, colour and padding are all set again
			// below for every position.
			if (convertView == null) {
				view = inflater.inflate(R.layout.grid_item, null);
				textView = (TextView) view.findViewById(R.id.textView1);

				if (paddingBottom == null) {
					paddingBottom = textView.getPaddingBottom();
				}

				if (paddingTop == null) {
					paddingTop = textView.getPaddingTop();
				}

				if (textColors == null) {
					textColors = textView.getTextColors();
				}

			} else {
				view = convertView;
				textView = (TextView) view.findViewById(R.id.textView1);
			}

			// Cells in the first column get cell_top, and all others get cell_top_left; with 3
			// columns, positions 0, 3 and 6 get cell_top.
			if (position % columnCount != 0) {
				view.setBackgroundResource(R.drawable.cell_top_left);
			} else {
				view.setBackgroundResource(R.drawable.cell_top);
			}

			// reset shadow
			textView.setShadowLayer(0, 0, 0, 0);

			GridCell gridCell = (GridCell) getItem(position);

			Object o = gridCell.content;

			// Spanned content is the landscape currency label built with Html.fromHtml, and its
			// row is given a minimum height of 45dp.
			if (o instanceof Spanned) {
				textView.setText((Spanned) o);
				view.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
						.getDisplayMetrics()));
			} else if (o != null) {
				textView.setText(o.toString());
			}

			// A button cell with a click listener is enabled and gets a text shadow; a button cell
			// without one is disabled. Every button cell that the builders add has a listener.
			if (gridCell.isButton) {
				textView.setEnabled(true);

				if (gridCell.background != null) {
					textView.setBackgroundResource(gridCell.background);
				} else {
					textView.setBackgroundResource(getEnabledButtonResource());
				}

				if (gridCell.listener != null) {
					textView.setOnClickListener(gridCell.listener);
					textView.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

				} else {
					textView.setEnabled(false);
				}
			} else {
				// Header and label cells are transparent and disabled. Setting their listener,
				// which is null for them, clears any listener left on a recycled view.
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setOnClickListener(gridCell.listener);
				textView.setEnabled(false);
			}

			if (gridCell.textSize != null) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gridCell.textSize);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
			}

			if (gridCell.textColor != null) {
				textView.setTextColor(gridCell.textColor);
			} else {
				textView.setTextColor(textColors);
			}

			if (gridCell.padding == null) {
				textView.setPadding(0, paddingTop, 0, paddingBottom);
			} else {
				textView.setPadding(gridCell.padding[0], gridCell.padding[1], gridCell.padding[2], gridCell.padding[3]);
			}

			return view;
		}

		/**
		 * Reports whether a cell with this currency tag already has text that contains the code.
		 * buildLandscapeGrid uses it to add one label cell per currency, because the rate cells in
		 * that grid hold only the formatted rate.
		 */
		public boolean hasCurrencyHeader(String currencyCode) {

			for (GridCell cell : cells) {
				if (currencyCode.equals(cell.currency)) {
					String cellText = cell.content.toString();
					int cIndex = cellText.indexOf(currencyCode);

					if (cIndex >= 0) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Period headers are the only cells with a real period and a null currency, because every
		 * rate cell carries its currency. Portrait header cells also have a null currency, but
		 * their periods are negative.
		 */
		public boolean hasPeriodHeader(int period) {
			for (GridCell cell : cells) {
				if (cell.period == period
						&& cell.currency == null) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Orders cells by currency index and then by period. Header cells have a null currency,
		 * whose index is 0, so they form the first row. GridCell does not override equals, so the
		 * equals check is identity. Collections.sort is stable, so a currency label stays before
		 * the rate cell it shares a period with. The label takes the period of the first rate seen
		 * for its currency, so it leads its row only when that rate has the currency's smallest
		 * period.
		 */
		public void sortLandscape() {
			Collections.sort(this.cells, new Comparator<GridCell>() {
				@Override
				public int compare(GridCell lhs, GridCell rhs) {
					int lCurrency = getCurrencyIndex(lhs.currency);
					int rCurrency = getCurrencyIndex(rhs.currency);

					if (lCurrency < rCurrency) {
						return -1;
					} else if (lCurrency > rCurrency) {
						return 1;
					} else if (lhs.equals(rhs)) {
						return 0;
					} else {
						return Integer.compare(lhs.period, rhs.period);
					}
				}
			});
		}

		/**
		 * Orders cells by period and then by currency index. With RUR and USD, the header periods
		 * are -100 for the corner, -99 and -98 for the currencies, -97 for the min-sum label and
		 * -96 and -95 for the min sums. That gives two header rows. Each real period then gives a
		 * row made of its header (currency index 0) followed by its RUR and USD rates.
		 */
		public void sortPortrait() {
			Collections.sort(this.cells, new Comparator<GridCell>() {
				@Override
				public int compare(GridCell lhs, GridCell rhs) {
					if (lhs.equals(rhs))
						return 0;

					if (lhs.period < rhs.period)
						return -1;
					else if (lhs.period > rhs.period)
						return 1;

					return Integer.compare(getCurrencyIndex(lhs.currency),
							getCurrencyIndex(rhs.currency));
				}
			});
		}
	}

	private AQuery aQuery;

	public static final String EXTRA_PERCENT_AT_END = "extra_percent_at_end",
	EXTRA_MULTI_CURRENCY = "extra_multi_currency", EXTRA_PROLONGATION = "extra_prolongation",
	EXTRA_IS_SELECTED = "extra_is_selected";

	/**
	 * Shortcut that passes isSelected as false.
	 */
	public static DepTypesOneTableFragment newInstance(Boolean PercentAtEnd, Boolean MultiCurrency, Boolean Prolongation) {
		return newInstance(PercentAtEnd, MultiCurrency, Prolongation, false);
	}

	public static DepTypesOneTableFragment newInstance(Boolean PercentAtEnd, Boolean MultiCurrency, Boolean Prolongation, boolean isSelected) {

		DepTypesOneTableFragment fragment = new DepTypesOneTableFragment();

		Bundle args = new Bundle();
		// The flags are unboxed, so passing null throws NullPointerException; a null prolongation
		// is left out and then filters nothing.
		args.putBoolean(EXTRA_PERCENT_AT_END, PercentAtEnd);
		args.putBoolean(EXTRA_MULTI_CURRENCY, MultiCurrency);
		if (Prolongation != null)
			args.putBoolean(EXTRA_PROLONGATION, Prolongation);
		args.putBoolean(EXTRA_IS_SELECTED, isSelected);
		fragment.setArguments(args);

		return fragment;
	}

	public DepTypesResponse getDepTypesResponse() {
		return depTypesResponse;
	}

	public boolean isOrientationChanged() {
		return orientationChangedFlag;
	}

	/**
	 * Discards any previous load and queries the provider again; the result arrives in
	 * onLoadFinished.
	 */
	public void loadDepTypes() {
		getLoaderManager().restartLoader(LOADER_DEP_TYPES, Bundle.EMPTY, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// Bundle.getBoolean returns false for a missing key, so both flags end up non-null
			// here whenever arguments exist.
			percentAtEnd = getArguments().getBoolean(EXTRA_PERCENT_AT_END);
			multiCurrency = getArguments().getBoolean(EXTRA_MULTI_CURRENCY);
			prolongation = getArguments().containsKey(EXTRA_PROLONGATION) ? getArguments().getBoolean(EXTRA_PROLONGATION) : null;
			scrollOnShow = getArguments().getBoolean(EXTRA_IS_SELECTED);
		}

	}

	/**
	 * The selection matches rows whose multiCurrency and percentAtTheEnd columns equal the flags.
	 * With multiCurrency true and percentAtEnd false, the arguments are TRUE_VALUE and FALSE_VALUE
	 * as strings. The CUSTOM_VIEW animation started here is stopped in onLoadFinished or
	 * onLoaderReset.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_DEP_TYPES:
			startRefreshAnimation(AnimationType.CUSTOM_VIEW);

			String[] selArgs = new String[] { multiCurrency ? String.valueOf(BaseEntity.TRUE_VALUE) :
						String.valueOf(BaseEntity.FALSE_VALUE), percentAtEnd ? String.valueOf(BaseEntity.TRUE_VALUE) : 
							String.valueOf(BaseEntity.FALSE_VALUE)};

			String selection = "multiCurrency = ? AND percentAtTheEnd = ? ";

			return new CursorLoader(getActivity(), RaltenorContract.DepType.URI_CONTENT, null, 
						selection, selArgs, null);

		default:
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_deptypeonetable, container, false);

		gridView = (GridView) v.findViewById(R.id.gridView);
		aQuery = BaseFragmentUtils.aq(v);

		// The title string is chosen from the four combinations of the two flags.
		if (multiCurrency && percentAtEnd) {
			aQuery.id(R.id.text1).text(R.string.multivalutniy_v_kontse);
		} else if (multiCurrency && !percentAtEnd) {
			aQuery.id(R.id.text1).text(R.string.multivalutniy_ezhemesiachno);
		} else if (!multiCurrency && percentAtEnd) {
			aQuery.id(R.id.text1).text(R.string.bazoviy_v_kontse);
		} else if (!multiCurrency && !percentAtEnd) {
			aQuery.id(R.id.text1).text(R.string.bazoviy_ezhemesiachno);
		}

		// The load starts here only when accounts are already known. Otherwise it waits for
		// loadDepTypes, which onRemoteFinished also calls.
		if (accsAccItems != null && accsAccItems.size() > 0) {
			getLoaderManager().restartLoader(LOADER_DEP_TYPES, Bundle.EMPTY, this);
		}

		return v;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_DEP_TYPES:
			stopRefreshAnimation(AnimationType.CUSTOM_VIEW);

			break;

		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onRemoteError(int requestType, Bundle params) {
		aQuery.id(R.id.text2).gone();
		stopRefreshAnimation(AnimationType.PROGRESS_BAR);
	}

	/**
	 * When a remote request finishes, the provider is queried again so that the table shows the
	 * refreshed rows.
	 */
	@Override
	public void onRemoteFinished(int requestType, Bundle params) {
		loadDepTypes();
		aQuery.id(R.id.text2).gone();

		stopRefreshAnimation(AnimationType.PROGRESS_BAR);
	}

	@Override
	public void onRemoteRunning(int requestType, Bundle params) {
		aQuery.id(R.id.text2).gone();
		startRefreshAnimation(AnimationType.PROGRESS_BAR);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	public void orientationChanged() {
		orientationChangedFlag = true;
	}

	/**
	 * Needs both rates and accounts. If either is missing, it shows text2 and returns without
	 * touching the table or the scroll flag. Exceptions thrown while building are logged and
	 * swallowed, so a partly built table can stay on screen. The scroll still runs in that case.
	 */
	private void populateGrid() {

		if (depTypesResponse == null || depTypesResponse.depTypes == null
					|| depTypesResponse.depTypes.length == 0 || accsAccItems == null) { 
			aQuery.id(R.id.text2).visible();
			return;
		}

		try {
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			if (isTablet()) {
				buildTabletTable(inflater);
			} else {
				int orientation = getResources().getConfiguration().orientation;

				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
					buildPortraitGrid(inflater);
				} else {
					buildLandscapeGrid(inflater);
				}
			}

		} catch (Exception e) {
			Logger.e(e);
		}

		if (scrollOnShow) {
			scrollOnShow = false;
			scrollToFragment();
		}
	}

	/**
	 * Fills the fixed tablet layout, which has three currency header slots and three rate columns:
	 * textView2 for RUR, textView3 for USD and textView4 for EUR. Rows are keyed by period in a
	 * TreeMap, so they are added in ascending period order whatever order the response uses.
	 */
	private void buildTabletTable(LayoutInflater inflater) {

		if (depTypesResponse == null 
					|| depTypesResponse.depTypes == null
					|| depTypesResponse.depTypes.length == 0) {
			
			aQuery.id(R.id.text2).visible();
			return;
		}

		aQuery.id(R.id.text2).gone();
		LinearLayout table = (LinearLayout) aQuery.id(R.id.ll_depTypes).getView();
		
		List<Integer> minSumResList = new ArrayList(Arrays.asList(R.id.minSum1, 
				R.id.minSum2, R.id.minSum3));
		
		List<Integer> currList = new ArrayList(Arrays.asList(R.id.curs1, 
				R.id.curs2, R.id.curs3));

		List<String> currenciesList = getSortedCurrencies();
		int currSize = currenciesList.size();
		
		// Slot i shows the i-th sorted currency and its min sum, and unused slots are hidden. With
		// RUR and USD only, the third slot is hidden; a fourth currency gets no slot.
		for (int currencyIndex = 0; currencyIndex < currList.size(); currencyIndex++) {
			TextView curr =  aQuery.id(currList.get(currencyIndex)).getTextView();
			TextView minSum = aQuery.id( minSumResList.get(currencyIndex)).getTextView();
			
			if (curr != null && minSum != null) {
												
				if (currencyIndex < currSize) {
					curr.setText(currenciesList.get(currencyIndex));
					curr.setGravity(Gravity.CENTER);
					
					minSum.setText(getMinSumText(depTypesResponse, currenciesList.get(currencyIndex)));
					minSum.setGravity(Gravity.CENTER);
					
				} else {
					curr.setVisibility(View.GONE);
					minSum.setVisibility(View.GONE);
				}
				
			} 
		}		
		
		// Old rows are removed first, so that a repeated load does not stack duplicate rows.
		table.removeAllViews();
		View v = null;

		final OnClickListener onBadBtnSumClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.nedostatochno_sredstv_dlya_otkrytiya_vklada);
			}
		};

		final OnClickListener onNoCurAccountClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.otkroyte_internet_scheta);
			}
		};

		SortedMap<Integer, View> tableRows = new TreeMap<Integer, View>();

		for (int index = 0; index < depTypesResponse.depTypes.length; index++) {
			DepType depType = depTypesResponse.depTypes[index];

			if (isFilteredOut(depType)) {
				continue;
			}

			for (int rateIndex = 0; rateIndex < depType.rates.length; rateIndex++) {
				DepRate rate = depType.rates[rateIndex];

				int period = rate.period.intValue();
				String currency = rate.currency;

				// Rates with the same period share one row view and fill different currency
				// columns of it.
				if (tableRows.containsKey(period)) {
					v = tableRows.get(period);
				} else {
					v = inflater.inflate(R.layout.row_deptypes, table, false);
					tableRows.put(period, v);
				}

				TextView tv = (TextView) v.findViewById(R.id.textView1);

				// The period label is written only by the first rate that reaches this row.
				if (TextUtils.isEmpty(tv.getText())) {
					tv.setText(getString(R.string.x_dn, String.valueOf(period)));
				}

				String text = cleanNumberDouble(rate.rate);
				boolean hasBothAccountTypes = hasBothAccountTypes(currency);

				double rateBalance = getMaxBalance(currency);

				OnClickListener onClickListener = null;
				int backgroundRes = 0, textColor = Color.BLACK;
				// A rate is enabled only when both required account types exist in its currency
				// and the largest usable balance covers its startSum. Example: a startSum of 10000
				// with a usable balance of 8000 falls to the insufficient-funds message, while a
				// missing account falls to the open-accounts message.
				if (hasBothAccountTypes && rate.startSum <= rateBalance) {
					onClickListener = new RateButtonListener(depType.typeId, rate);

					backgroundRes = getEnabledButtonResource();
					textColor = Color.WHITE;

				} else {
					onClickListener = hasBothAccountTypes ? onBadBtnSumClick : onNoCurAccountClick;
					backgroundRes = getDisabledButtonBackground();
				}

				TextView child = null;

				if ("RUR".equalsIgnoreCase(currency)) {
					child = (TextView) v.findViewById(R.id.textView2);
				} else if ("USD".equalsIgnoreCase(currency)) {
					child = (TextView) v.findViewById(R.id.textView3);
				} else if ("EUR".equalsIgnoreCase(currency)) {
					child = (TextView) v.findViewById(R.id.textView4);
				} else {
					// Currencies other than RUR, USD and EUR have no column, so their rates are
					// skipped.
					continue;
				}

				child.setText(text);
				child.setOnClickListener(onClickListener);
				child.setTextColor(textColor);
				child.setBackgroundResource(backgroundRes);
			}

		}

		for(Integer key : tableRows.keySet()){
			table.addView(tableRows.get(key));
		}

		//hide empty columns
		List<Integer> ratesList = new ArrayList(Arrays.asList(R.id.textView2,
				R.id.textView3, R.id.textView4));

		// A rate cell left empty in a row has its container hidden in that row only.
		for (View row : tableRows.values()) {
			for (int rateIndex = 0; rateIndex < ratesList.size(); rateIndex++) {

				TextView rateTextView = (TextView) row.findViewById(ratesList.get(rateIndex));

				if (rateTextView != null && TextUtils.isEmpty(rateTextView.getText()) 
						&& (rateTextView.getParent() instanceof LinearLayout)) {
					
					((LinearLayout) rateTextView.getParent()).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds one column for period labels plus one column per currency. It adds two header rows
	 * (currency names and min sums) and then one row per period, and sortPortrait puts every cell
	 * in place. The rows stay aligned only if each period has exactly one rate per listed
	 * currency.
	 */
	private void buildPortraitGrid(LayoutInflater inflater) {

		if (depTypesResponse == null 
					|| depTypesResponse.depTypes == null
					|| depTypesResponse.depTypes.length == 0) {
			
			aQuery.id(R.id.text2).visible();
			return;
		}

		aQuery.id(R.id.text2).gone();

		gridView.setVisibility(View.VISIBLE);

		List<String> currencies = getSortedCurrencies();

		int columnCount = 1 + currencies.size();
		gridView.setNumColumns(columnCount);

		RateGridAdapter adapter = new RateGridAdapter(columnCount, inflater);

		// Header cells get negative synthetic periods, starting at -100 and counting up, so that
		// they sort ahead of real periods. This works as long as every real period is greater than
		// the last label used.
		int periodLabel = -100;
		adapter.addValues(TOP_TEXT_SIZE, " ", periodLabel);

		// currency header
		int currencyLabel = periodLabel + 1;

		for (int index = 0; index < currencies.size(); index++, currencyLabel++) {
			adapter.addValues(TOP_TEXT_SIZE, currencies.get(index), currencyLabel);
		}

		// default minsum label
		adapter.addValues(MIN_SUM_TEXT_SIZE, getString(R.string.min_summa), currencyLabel)
				.setPadding(0, 0, 0, 0).setTextColor(Color.GRAY);
		currencyLabel++;

		for (int currencyIndex = 0; currencyIndex < currencies.size(); currencyIndex++, currencyLabel++) {
			String currency = currencies.get(currencyIndex);

			String minSumText = getMinSumText(depTypesResponse, currency);

			adapter.addValues(MIN_SUM_TEXT_SIZE, minSumText, currencyLabel).setPadding(0, 0, 0, 0)
					.setTextColor(Color.GRAY);

		}

		final OnClickListener onBadBtnSumClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.nedostatochno_sredstv_dlya_otkrytiya_vklada);
			}
		};

		final OnClickListener onNoCurAccountClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.otkroyte_internet_scheta);
			}
		};

		for (int index = 0; index < depTypesResponse.depTypes.length; index++) {
			DepType depType = depTypesResponse.depTypes[index];

			if (isFilteredOut(depType)) {
				continue;
			}

			for (int rateIndex = 0; rateIndex < depType.rates.length; rateIndex++) {
				DepRate rate = depType.rates[rateIndex];

				int period = rate.period.intValue();
				String currency = rate.currency;

				if (!adapter.hasPeriodHeader(period)) {
					adapter.addValues(DEFAULT_TEXT_SIZE, getString(R.string.x_dn, String.valueOf(period)), null, null, period);
				}

				String text = cleanNumberDouble(rate.rate);
				boolean hasBothAccountTypes = hasBothAccountTypes(currency);

				double rateBalance = getMaxBalance(currency);

				OnClickListener onClickListener = null;
				int backgroundRes = 0;
				if (hasBothAccountTypes && rate.startSum <= rateBalance) {// кнопки
																			// не
																			// активны
																			// если
																			// нет
																			// счета
																			// или
																			// баланс
																			// менее
																			// минсуммы
					onClickListener = new RateButtonListener(depType.typeId, rate);

					backgroundRes = getEnabledButtonResource();

				} else {
					onClickListener = hasBothAccountTypes ? onBadBtnSumClick : onNoCurAccountClick;
					backgroundRes = getDisabledButtonBackground();
				}

				// The currency and period tags are the sort keys that place this cell under its
				// currency column and in its period row.
				adapter.addValues(DEFAULT_TEXT_SIZE, text, onClickListener, currency, period).setIsButton(true)
						.setTextColor(Color.WHITE).setBackground(backgroundRes);
			}
		}

		adapter.sortPortrait();
		gridView.setAdapter(adapter);
	}

	/**
	 * The column count depends on the flag combination, not on the data. The first row holds
	 * period headers, and each currency gets a row that starts with a label cell and continues
	 * with its rates sorted by period.
	 */
	private void buildLandscapeGrid(LayoutInflater inflater) {
		if (depTypesResponse == null 
					|| depTypesResponse.depTypes == null
					|| depTypesResponse.depTypes.length == 0) {
			
			aQuery.id(R.id.text2).visible();
			return;
		}

		aQuery.id(R.id.text2).gone();
		
		gridView.setVisibility(View.VISIBLE);

		int columns = 0;

		if (multiCurrency && percentAtEnd) {
			columns = LANDSCAPE_COLUMNS_COUNT_MULTI_END;
		} else if (multiCurrency && !percentAtEnd) {
			columns = LANDSCAPE_COLUMNS_COUNT_MULTI_EVERY_MONTH;
		} else if (!multiCurrency && percentAtEnd) {
			columns = LANDSCAPE_COLUMNS_COUNT_BASE_END;
		} else if (!multiCurrency && !percentAtEnd) {
			columns = LANDSCAPE_COLUMNS_COUNT_BASE_EVERY_MONTH;
		}

		gridView.setNumColumns(columns);

		RateGridAdapter adapter = new RateGridAdapter(columns, inflater);

		// A corner cell at -200 sorts before every day header.
		adapter.addValues(TOP_TEXT_SIZE, " ", -200);

		// Labels count down from -150, so sorting ascending reverses the loop order. With 4
		// columns, DEP_DAYS[n-1], [n-2] and [n-3] get -150, -151 and -152 and end up shown as
		// [n-3], [n-2] and [n-1], where n is the array length.
		int dayLabel = -150;

		for (int index = 0; index < columns - 1; index++, dayLabel--) {
			// Takes the last columns-1 entries of DEP_DAYS, reading from the end.
			int days = DepRate.DEP_DAYS[DepRate.DEP_DAYS.length - index - 1];

			String daysString = getResources().getQuantityString(R.plurals.x_dney_dep_types, days, days);

			adapter.addValues(TOP_TEXT_SIZE, daysString, dayLabel);
		}

		final OnClickListener onBadBtnSumClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.nedostatochno_sredstv_dlya_otkrytiya_vklada);
			}
		};

		final OnClickListener onNoCurAccountClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage(DepTypesOneTableFragment.this, R.string.otkroyte_internet_scheta);
			}
		};

		for (int index = 0; index < depTypesResponse.depTypes.length; index++) {
			DepType depType = depTypesResponse.depTypes[index];

			if (isFilteredOut(depType)) {
				continue;
			}

			for (int rateIndex = 0; rateIndex < depType.rates.length; rateIndex++) {
				DepRate rate = depType.rates[rateIndex];

				int period = rate.period.intValue();
				String currency = rate.currency;

				// The label, showing the currency and its min sum, is added only for the first
				// rate seen in each currency, and it takes that rate's period.
				if (!adapter.hasCurrencyHeader(currency)) {

					CharSequence minSumText = Html.fromHtml(getString(R.string.x__min_summa__x, currency, getMinSumText(
							depTypesResponse, currency)));
					adapter.addValues(DEFAULT_TEXT_SIZE, minSumText, null, currency, period);
				}

				String text = cleanNumberDouble(rate.rate);

				boolean hasBothAccountTypes = hasBothAccountTypes(currency);

				double rateBalance = getMaxBalance(currency);

				OnClickListener onClickListener = null;
				int backgroundRes = 0;
				if (hasBothAccountTypes && rate.startSum <= rateBalance) {
					onClickListener = new RateButtonListener(depType.typeId, rate);

					backgroundRes = getEnabledButtonResource();

				} else {
					onClickListener = hasBothAccountTypes ? onBadBtnSumClick : onNoCurAccountClick;
					backgroundRes = getDisabledButtonBackground();
				}

				adapter.addValues(DEFAULT_TEXT_SIZE, text, onClickListener, currency, period).setIsButton(true)
						.setTextColor(Color.WHITE).setBackground(backgroundRes);
			}
		}

		adapter.sortLandscape();
		gridView.setAdapter(adapter);
	}

	/**
	 * A type is dropped when any non-null flag differs, by equals, from the type's matching field.
	 * onLoadFinished takes these fields from the first cursor row.
	 */
	private boolean isFilteredOut(DepType depType) {
		return ((percentAtEnd != null && !percentAtEnd.equals(depType.percentAtTheEnd)) 
						|| (multiCurrency != null && !multiCurrency.equals(depType.multiCurrency)) 
						|| (prolongation != null && !prolongation.equals(depType.prolongational)));
	}

	/**
	 * RUR sorts as 1, USD as 2 and EUR as 3; any other value, including null, sorts as 0 and
	 * therefore first.
	 */
	private int getCurrencyIndex(String currency) {

		int currencyOrder = 0;
		if ("RUR".equals(currency)) {
			currencyOrder = 1;
		} else if ("USD".equals(currency)) {
			currencyOrder = 2;
		} else if ("EUR".equals(currency)) {
			currencyOrder = 3;
		}
		return currencyOrder;
	}

	public void setAccsAccItemList(ArrayList<AccsAccItem> items) {
		this.accsAccItems = items;
	}

	/**
	 * Among accounts whose type is in accountTypeCodes and whose currency matches, each usable
	 * amount is the smaller of balance and otb, and the largest is returned. Example: (5000, 4000)
	 * and (3000, 3500) give 4000 and 3000, so the result is 4000. With no matching account, or a
	 * null list, the result is 0. parseDouble throws on an unparsable string, and populateGrid's
	 * catch absorbs that.
	 */
	private double getMaxBalance(String currencyCode) {

		if (accsAccItems == null) {
			return 0;
		}

		double maxBalance = 0;
		String type = null;
		double balance;
		double otb;
		AccsAccItem item = null;

		for (int index = 0; index < accsAccItems.size(); index++) {
			item = accsAccItems.get(index);
			type = item.type;

			if (accountTypeCodes.contains(type) && currencyCode.equals(item.currency)) {
				balance = Double.parseDouble(item.balance);
				otb = Double.parseDouble(item.otb);
				balance = balance < otb ? balance : otb;

				if (maxBalance < balance) {
					maxBalance = balance;
				}
			}
		}

		return maxBalance;
	}

	/**
	 * Returns the startSum of the first rate found in this currency, across all types and without
	 * filtering, rather than the smallest one. Returns null when no rate has the currency.
	 */
	private String getMinSumText(DepTypesResponse types, String currency) {

		for (int index = 0; index < types.depTypes.length; index++) {
			DepType depType = types.depTypes[index];

			for (int rateIndex = 0; rateIndex < depType.rates.length; rateIndex++) {
				DepRate depRate = depType.rates[rateIndex];

				if (currency.equals(depRate.currency)) {
					return cleanNumberString(depRate.startSum, false);
				}
			}
		}

		return null;
	}

	/**
	 * Collects the distinct currencies of all rates and orders them by getCurrencyIndex.
	 * Currencies that share index 0 keep the HashSet's unspecified order.
	 */
	private List<String> getSortedCurrencies() {
		Set<String> currenciesSet = new HashSet<String>();
		for (int index = 0; index < depTypesResponse.depTypes.length; index++) {
			for (int rateIndex = 0; rateIndex < depTypesResponse.depTypes[index].rates.length; rateIndex++) {
				currenciesSet.add(depTypesResponse.depTypes[index].rates[rateIndex].currency);
			}
		}

		List<String> currencies = new ArrayList<String>(currenciesSet);
		Collections.sort(currencies, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Integer.compare(getCurrencyIndex(lhs), getCurrencyIndex(rhs));
			}
		});

		return currencies;
	}

	/**
	 * Requires an account of type "2" and one of type "3" in the given currency, and returns as
	 * soon as both are seen. Callers reach it only after populateGrid has checked that the account
	 * list is non-null.
	 */
	private boolean hasBothAccountTypes(String currencyCode) {

		boolean hasDebitAccount = false;
		boolean hasCardAccount = false;

		int countOfAccounts = accsAccItems.size();
		AccsAccItem item = null;
		for (int index = 0; index < countOfAccounts; index++) {
			item = accsAccItems.get(index);

			if (!currencyCode.equals(item.currency)) {
				continue;
			}

			if (String.valueOf(2).equalsIgnoreCase(item.type)) {
				hasDebitAccount = true;
			}

			if (String.valueOf(3).equalsIgnoreCase(item.type)) {
				hasCardAccount = true;
			}

			if (hasDebitAccount && hasCardAccount) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unboxing throws NullPointerException if the flag is null.
	 */
	private boolean getMultiCurrency() {
		return multiCurrency.booleanValue();
	}

	private boolean getPercentAtEnd() {
		return percentAtEnd.booleanValue();
	}

	/**
	 * Waits 100 ms after posting, then looks up the view again, because the fragment may have lost
	 * it in the meantime. It adds the tops of the view and its ancestors below the nearest
	 * ScrollView, then smooth-scrolls by the difference from the current scroll. Example: a view
	 * top of 40 inside a child at 300 with scrollY 100 scrolls by 240. Nothing happens if there is
	 * no view or no ScrollView ancestor.
	 */
	private void scrollToFragment() {
		View v = getView();

		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				View view = getView();

				if (view == null) {
					return;
				}

				float top = view.getTop();

				while (view.getParent() != null && view.getParent() instanceof View) {
					view = (View) view.getParent();

					if (view instanceof ScrollView) {
						break;
					}

					top += view.getTop();
				}

				if (!(view instanceof ScrollView)) {
					return;
				}

				view.computeScroll();
				ScrollView scrollView = (ScrollView) view;

				scrollView.smoothScrollBy(0, (int) (top - view.getScrollY()));
			}
		}, 100);
	}

	/**
	 * Lets the anonymous listeners in the builders open the dialog on the enclosing fragment.
	 */
	protected static void showMessage(DepTypesOneTableFragment parent, int strRes) {
		parent.showMessageDialog(strRes);
	}

	private void showMessageDialog(int strRes) {
		Builder builder = new Builder();
		builder.setMessage(getString(strRes));
		builder.setTitle(getString(R.string.soobshenie));
		builder.show(getActivity());
	}

	private int getEnabledButtonResource() {
		return R.drawable.btn_dep_type;
	}

	private int getDisabledButtonBackground() {
		return R.drawable.btn_dep_type_disabled_selector;
	}

	/**
	 * Every row in the cursor becomes a rate of one DepType, and that type's own fields are mapped
	 * from the first row, which is why the cursor is moved back to the start. An empty cursor
	 * leaves the previous response and table untouched.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
		case LOADER_DEP_TYPES:
			stopRefreshAnimation(AnimationType.CUSTOM_VIEW);

			if(cursor.moveToFirst()){
				List<DepRate> listDep = new ArrayList<DepRate>() ;
				DepTypesResponse depTypesResponse = new DepTypesResponse();

				do{
					DepRate depRate = ParserUtils.mapCursor(cursor, DepRate.class);
					listDep.add(depRate);
				}while(cursor.moveToNext());

				if(listDep.size() > 0) {
					depTypesResponse.depTypes = new DepType[1];

					cursor.moveToFirst();
					depTypesResponse.depTypes[0] = ParserUtils.mapCursor(cursor, DepType.class);

					depTypesResponse.depTypes[0].rates = 
							listDep.toArray(new DepRate[listDep.size()]);

					setDepTypesResponse(depTypesResponse);
				}
			}
			break;

		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}
	
	/**
	 * Rebuilds the table immediately. populateGrid uses aQuery and the views, so this must run on
	 * the main thread after onCreateView.
	 */
	public void setDepTypesResponse(DepTypesResponse depTypesResponse) {
		this.depTypesResponse = depTypesResponse;		
					
		populateGrid();
	}
}

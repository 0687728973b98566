/*
 * Shows a scrollable, paged list of payment-history documents, optionally narrowed by receiver,
 * category, date range and document types taken from the fragment arguments. Arguments packed by
 * newInstance are unpacked in onCreate, and onViewCreated builds the list, then triggers the first
 * refresh. loadHistory starts a remote history request tagged TAG_HISTORY. When it finishes,
 * onRemoteFinished queues local cursor loaders whose results onLoadFinished turns into receiver
 * labels, payment properties and the list cursor. The loading flag and limit, shared with the
 * scroll listener, decide when the next page is requested; tapping a row opens operation details.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.io.resp.RecLabel;
import ru.raltenor.io.resp.pay.doc.history.IbPayHistoryBaseFieldsDoc;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.QueueLoader;
import ru.raltenor.ux.base.RefreshAnimation.AnimationType;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

import unnamed.PayHistoryCursorAdapter;

/**
 * Acts as the callback for the receiver-label, property and history cursor loaders, and reacts to
 * remote-request events by tag.
 */
public class PayHistoryResultFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = PayHistoryResultFragment.class.getSimpleName();
	/**
	 * Parses the receiver argument in onCreate and each row's doc JSON when an item is tapped.
	 */
	public Gson gson = ParserUtils.newGson();

	/**
	 * Only this tag is accepted by onRemoteError, onRemoteFinished and onRemoteRunning; any other
	 * tag throws UnsupportedOperationException.
	 */
	public static final int TAG_HISTORY = 18;

	/**
	 * Loader ids are queued after each finished remote fetch and switched on in onCreateLoader,
	 * onLoadFinished and onLoaderReset.
	 */
	public static final int LOADER_REC = 1;
	public static final int LOADER_PAY_HISTORY = 2;
	public static final int LOADER_PROPS = 4;

	/**
	 * The first five keys are argument keys written by newInstance; EXTRA_REFRESH_STATUS is used
	 * only for saved instance state.
	 */
	public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
	public static final String EXTRA_CAT_ID = "extra_cat_id";
	public static final String EXTRA_DATE_FROM = "extra_date_from";
	public static final String EXTRA_DATE_TO = "extra_date_to";
	public static final String EXTRA_DOC_TYPES = "extra_doc_types";
	public static final String EXTRA_REFRESH_STATUS = "extra_refresh_status";

	public AQuery aq;

	/**
	 * Both stay null until their loader returns a non-empty cursor, so onRemoteFinished queues
	 * their loaders again after every fetch until that happens.
	 */
	public RecLabelList recLabels;
	public ArrayList<IbPayProp> payProps;

	public QueueLoader<Cursor> loaderQueue;
	/**
	 * Text shown as the title of the update menu item; saved in onSaveInstanceState and restored
	 * in onCreate.
	 */
	public String refreshStatus;
	public RefreshAnimation.OnRefreshStateChangeListener refreshListener;

	public ListView listView;
	public SimpleCursorAdapter adapter;
	public View progressView;

	public Long catId;
	public IbPayReceiver payReceiver;
	public String dateFrom;
	public String dateTo;
	public DocType[] docTypes;

	/**
	 * True from loadHistory until the remote request finishes or fails; while true the scroll
	 * listener asks for no further page.
	 */
	public boolean loading = false;
	/**
	 * Row count the list is expected to reach: 10 on a refresh, or the current adapter count plus
	 * 10 when paging, so 25 rows give 35.
	 */
	public int limit = 0;

	/**
	 * Cleared in onViewCreated after the first refresh, so a view recreated for the same fragment
	 * instance does not fetch again.
	 */
	public boolean needsInitialLoad = true;

	/* resources */

	public static final String BR = "<br/>";

	/* *** constructors *** */

	public static PayHistoryResultFragment newInstance(IbPayReceiver payReceiver, Long catId, String dateFrom, String dateTo, DocType... docTypes) {
		// Only non-null values are stored, so onCreate must check each key. The receiver is stored
		// as JSON and the doc types as enum names, which onCreate turns back with valueOf; empty
		// varargs leave the key absent.
		PayHistoryResultFragment result = new PayHistoryResultFragment();

		Bundle args = new Bundle();
		if (payReceiver != null) {
			args.putString(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(payReceiver));
		}
		if (catId != null) {
			args.putLong(EXTRA_CAT_ID, catId);
		}
		if (dateFrom != null) {
			args.putString(EXTRA_DATE_FROM, dateFrom);
		}
		if (dateTo != null) {
			args.putString(EXTRA_DATE_TO, dateTo);
		}
		if (docTypes != null && docTypes.length > 0) {
			ArrayList<String> names = new ArrayList<String>();
			for (DocType docType : docTypes) {
				names.add(docType.name());
			}
			args.putStringArrayList(EXTRA_DOC_TYPES, names);
		}
		result.setArguments(args);

		return result;
	}

	public final String[] getDocTypeNames() {
		// Lower-casing with Locale.ROOT gives the same result on every device locale. With no doc
		// types the result is null, not an empty array.
		if (docTypes != null && docTypes.length > 0) {
			String[] result = new String[docTypes.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = docTypes[i].toString().toLowerCase(Locale.ROOT);
			}

			return result;
		}

		return null;
	}

	/* *** methods *** */

	public final void refresh() {
		// Refresh is the same as loading with no anchor document.
		loadHistory(null); // load from the beginning
	}

	public final void loadHistory(final Long docId) {
		// docId null means "start over"; otherwise it is the id of the last shown document and the
		// next page follows it.
		loading = true;

		if (docId == null) {
			startRefreshAnimation(AnimationType.PROGRESS_BAR);
			limit = 10;

			// The list jumps back to the top only when neither date is set.
			if (TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo) && listView.getCount() > 0) {
				listView.setSelection(0);
			}
		} else {
			// While paging, the footer spinner is shown instead of the refresh progress bar;
			// onRemoteRunning checks it to avoid starting both.
			progressView.setVisibility(View.VISIBLE);
			limit = adapter.getCount() + 10;
		}

		// The history request is started from the onCancel callback given to
		// RemoteRequest.stopWithCallback, so it begins only when that callback runs.
		RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

			@Override
			public void onCancel() {
				// The receiver filter is sent as its id, or null when no receiver was given.
				Long recIdParam = payReceiver != null ? payReceiver.id : null;
				RemoteRequest.startGetHistory(PayHistoryResultFragment.this, TAG_HISTORY, catId, recIdParam, dateFrom, dateTo, docId, getDocTypeNames());
			}
		}));
	}

	public String getLabelFromPayProps(Long recId) {
		// Linear search that returns the label of the first property whose id equals recId; it
		// returns null when the properties are not loaded yet, recId is null, or nothing matches.
		if (payProps != null && recId != null) {
			for (int i = 0; i < payProps.size(); i++) {
				IbPayProp prop = payProps.get(i);
				if (recId.equals(prop.id)) {
					return prop.label;
				}
			}
		}

		return null;
	}

	/* *** lifecycle *** */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting needsInitialLoad here means each new fragment instance fetches once, even when
		// restored.
		setHasRecreateViewOnConfigurationChange(true);
		needsInitialLoad = true;

		// The queue uses this fragment's loader manager; onRemoteFinished adds loaders to it in
		// order.
		loaderQueue = new QueueLoader<Cursor>(getLoaderManager());

		if (getArguments().containsKey(EXTRA_IB_PAY_RECEIVER)) {
			String json = getArguments().getString(EXTRA_IB_PAY_RECEIVER);
			this.payReceiver = this.gson.fromJson(json, IbPayReceiver.class);
		}

		if (getArguments().containsKey(EXTRA_CAT_ID)) {
			// A stored -1 is read back as "no category".
			catId = getArguments().getLong(EXTRA_CAT_ID);
			if (catId == -1L) {
				catId = null;
			}
		}

		if (getArguments().containsKey(EXTRA_DATE_FROM)) {
			dateFrom = getArguments().getString(EXTRA_DATE_FROM);
		}

		if (getArguments().containsKey(EXTRA_DATE_TO)) {
			dateTo = getArguments().getString(EXTRA_DATE_TO);
		}

		if (getArguments().containsKey(EXTRA_DOC_TYPES)) {
			ArrayList<String> names = getArguments().getStringArrayList(EXTRA_DOC_TYPES);
			// An empty list leaves docTypes null. A name that is not a DocType constant makes
			// valueOf throw IllegalArgumentException.
			if (names.size() > 0) {
				int i = 0;
				docTypes = new DocType[names.size()];
				for (String name : names) {
					docTypes[i] = DocType.valueOf(name);
					i++;
				}
			}
		}

		// if restored from state
		if (savedInstanceState != null) {
			// Restores the menu title text that onSaveInstanceState kept.
			if (savedInstanceState.containsKey(EXTRA_REFRESH_STATUS)) {
				this.refreshStatus = savedInstanceState.getString(EXTRA_REFRESH_STATUS);
			}
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_update, menu);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The empty-list message is hidden whenever a loader is created; onLoadFinished shows it
		// again if the history is empty.
		aq.id(R.id.text2).gone();

		// Ids become strings because provider selections take string arguments.
		final String recId = payReceiver != null ? payReceiver.id.toString() : null;
		final String catId = this.catId != null ? this.catId.toString() : null;

		Loader<Cursor> result = null;

		switch (id) {

		case LOADER_REC:
			// Receiver labels are filtered by receiver and category when those are set.
			result = RecProvider.RecCat.buildRecCatLoaderFilterRegCat(getActivity(), recId, catId, null, null, null, null, this);
			break;
		case LOADER_PROPS:
			result = RecProvider.Prop.buildPropLoader(getActivity(), null, null, null, null, this);
			break;
		case LOADER_PAY_HISTORY:
			// sort by datComplete (or docDatBnk when missing) DESC and then by id DESC
			final String sortOrder = "(CASE WHEN datComplete IS NULL  THEN docDatBnk ELSE datComplete END) DESC, _id DESC";

			// The cached history is filtered only by recId when a receiver is set; otherwise every
			// cached row is read.
			Uri contentUri = RaltenorContract.PayHistory.URI_CONTENT;
			String filter = null;
			String[] filterArgs = null;

			if (recId != null) {
				filterArgs = new String[] { recId };
				filter = "recId = ? ";
			}

			result = new CursorLoader(getActivity(), contentUri, null, filter, filterArgs, sortOrder);
			break;
		}

		// Any id other than the three loader ids ends up here.
		if (result == null) {
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);

		View mainView = inflater.inflate(R.layout.fragment_payhistory, container, false);

		this.aq = BaseFragmentUtils.aq(mainView);
		this.listView = this.aq.id(R.id.listView_history).getListView();
		// The list is registered as the refresh target of the base fragment.
		this.setRefreshTarget(listView);

		return mainView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Resetting any loader hides the empty message and stops the custom-view animation;
		// unknown ids throw.
		stopRefreshAnimation(AnimationType.CUSTOM_VIEW);
		aq.id(R.id.text2).gone();

		switch (loader.getId()) {
		case LOADER_REC:
		case LOADER_PAY_HISTORY:
		case LOADER_PROPS:
			// do nothing
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The update menu item reloads from the first page.
		if (id == R.id.menu_update) {
			refresh();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching the listener stops animation events from changing the menu title while paused;
		// onResume attaches it again.
		this.setOnRefreshStateChangeListener(null);
	}

	@Override
	public void onPostPrepareOptionsMenu(android.view.Menu menu) {
		super.onPostPrepareOptionsMenu(menu);

		// Without a status the menu keeps its inflated title.
		if (refreshStatus != null) {
			final MenuItem refreshItem = menu.findItem(R.id.menu_update);
			if (refreshItem != null) {
				refreshItem.setTitle(refreshStatus);
			}
		}
	}

	@Override
	public void onRefreshStarted() {
		super.onRefreshStarted();
		// A refresh started through the base class also reloads from the first page.
		refresh();
	}

	@Override
	public void onRemoteError(int tag, Bundle input) {
		// The error text from the request input is passed on as the extra object; the listener
		// shows it as a string resource when it is an Integer, otherwise via toString.
		stopRefreshAnimationWithError(AnimationType.PROGRESS_BAR, input.get(Intent.EXTRA_TEXT));
		progressView.setVisibility(View.INVISIBLE);
		switch (tag) {

		case TAG_HISTORY:
			loading = false;
			// Shows the message view so the failure is visible in the list area.
			aq.id(R.id.text2).visible();
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle input) {
		stopRefreshAnimation(AnimationType.PROGRESS_BAR);
		progressView.setVisibility(View.INVISIBLE);
		switch (tag) {

		case TAG_HISTORY:
			loading = false;
			// Properties and labels are loaded only while still missing. The history loader is
			// always queued, so the list re-reads the rows the fetch just stored.
			if (payProps == null) {
				this.loaderQueue.addToQueue(LOADER_PROPS, Bundle.EMPTY, this);
			}
			if (recLabels == null) {
				this.loaderQueue.addToQueue(LOADER_REC, Bundle.EMPTY, this);
			}
			this.loaderQueue.addToQueue(LOADER_PAY_HISTORY, Bundle.EMPTY, this);
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle input) {
		// The progress bar starts only when the footer spinner is hidden, so a paging request
		// keeps the footer spinner only.
		if (progressView.getVisibility() != View.VISIBLE) {
			startRefreshAnimation(AnimationType.PROGRESS_BAR);
		}
		switch (tag) {

		case TAG_HISTORY:
			aq.id(R.id.text2).gone();
			break;
		default:
			throw new UnsupportedOperationException("no such tag with id=" + tag);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener is built once and reused across resumes.
		if (this.refreshListener == null) {
			this.refreshListener = new RefreshAnimation.OnRefreshStateChangeListener() {

				@Override
				public void animationStarted(RefreshAnimation.AnimationType type) {
					if (isAdded()) {
						// Invalidating the options menu makes onPostPrepareOptionsMenu put the new
						// status into the update item's title.
						setRefreshStatusOf(PayHistoryResultFragment.this, getString(R.string.poluchenie_istorii));
						getActivity().supportInvalidateOptionsMenu();
					}
				}

				@Override
				public void animationStopped(RefreshAnimation.AnimationType type) {
					if (isAdded()) {
						// After a normal stop the title shows the current time as HH:mm:ss.
						setRefreshStatusOf(PayHistoryResultFragment.this, getString(R.string.obnovleno_x, DateUtils.getNow(DateUtils.HHMMSS_FORMAT)));
						getActivity().supportInvalidateOptionsMenu();
					}
				}

				@Override
				public void animationStoppedWithError(RefreshAnimation.AnimationType type, Object extraObject) {
					if (isAdded()) {
						// An Integer is treated as a string resource id.
						if (extraObject instanceof Integer) {
							setRefreshStatusOf(PayHistoryResultFragment.this, getString((Integer) extraObject));
						} else if (extraObject != null) {
							setRefreshStatusOf(PayHistoryResultFragment.this, extraObject.toString());
						} else {
							// With no error detail, the normal "updated at" title is used.
							animationStopped(type);
						}
						getActivity().supportInvalidateOptionsMenu();
					}
				}
			};
		}
		this.setOnRefreshStateChangeListener(this.refreshListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved until an animation event has set a status.
		if (refreshStatus != null) {
			outState.putString(EXTRA_REFRESH_STATUS, refreshStatus);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter starts without a cursor and binds only docStatusDesc to the status view; the
		// history loader supplies the cursor later.
		this.adapter = new PayHistoryCursorAdapter(this, R.layout.list_pay_history_row, null, new String[] { "docStatusDesc" }, new int[] { R.id.textView_status }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// empty footer view adding a bottom offset
		View footerView = new View(getActivity());
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.offset_bottom_content)));
		// The spacer footer cannot be selected (isSelectable false), so tapping it does nothing.
		listView.addFooterView(footerView, null, false);

		/* progress view */

		this.progressView = View.inflate(getActivity(), R.layout.layout_progress, null);
		// The spinner starts hidden; loadHistory shows it while paging and the remote callbacks
		// hide it again.
		this.progressView.setVisibility(View.INVISIBLE);

		if (progressView != null && listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(progressView);
		}
		listView.addFooterView(progressView);

		/* set adapter */

		listView.setAdapter(adapter);
		// Footers sit after the rows, so a tap on them gives a position past the cursor, which
		// onItemClick ignores.
		listView.setOnItemClickListener(new ItemClickHandler());

		// load further pages on scroll unless both period dates are set
		if (dateFrom == null || dateTo == null) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// do nothing
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// A page is requested when nothing is loading, the list has reached the limit,
					// and the last adapter row is visible. Example: with limit 10, 10 rows and 2
					// footers, totalItemCount is 12, so 10 <= 12 and reaching row 10 pages. If the
					// page brought only 5 rows, the total is 7, 10 <= 7 fails, and paging stops.
					if (!loading && getLimitOf(PayHistoryResultFragment.this) <= totalItemCount && getAdapterOf(PayHistoryResultFragment.this).getCount() <= firstVisibleItem + visibleItemCount) {
						final Cursor cursor = getAdapterOf(PayHistoryResultFragment.this).getCursor();
						if (cursor != null) {
							// The last row is the oldest by the loader's sort order; its docId is
							// where the next page starts.
							cursor.moveToLast();
							final IbPayHistoryBaseFieldsDoc payHist = ParserUtils.mapCursor(cursor, IbPayHistoryBaseFieldsDoc.class);
							loadHistoryFrom(PayHistoryResultFragment.this, payHist.docId);
						}
					}
				}
			});
		}

		// Runs once per fragment instance; later view recreations reuse the cached rows.
		if (needsInitialLoad) {
			needsInitialLoad = false;

			// only refresh
			refresh();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {

		case LOADER_REC:
			// The field list is resolved once from the cursor columns and reused for every row. An
			// empty cursor leaves recLabels null.
			if (data.moveToFirst()) {
				recLabels = new RecLabelList();
				data.moveToFirst();
				final List fields = ParserUtils.getFieldsFromClass(data, RecLabel.class);
				do {
					final RecLabel recLabel = ParserUtils.mapCursorByFieldsList(data, RecLabel.class, fields);
					recLabels.add(recLabel);
				} while (data.moveToNext());
			}
			break;
		case LOADER_PAY_HISTORY:
			// An empty cursor is swapped in as well, because the loader closes the previous one;
			// the empty-list message is then shown.
			if (data.moveToFirst()) {
				adapter.swapCursor(data);
			} else {
				adapter.swapCursor(data);
				aq.id(R.id.text2).visible();
			}
			// Stops the custom-view animation only after the cursor has been swapped in.
			stopRefreshAnimation(AnimationType.CUSTOM_VIEW);
			break;
		case LOADER_PROPS:
			// Like the label loader, an empty cursor leaves payProps null, so it is queued again
			// after the next fetch.
			if (data.moveToFirst()) {
				this.payProps = new ArrayList<IbPayProp>();
				final List fields = ParserUtils.getFieldsFromClass(data, IbPayProp.class);
				do {
					final IbPayProp prop = ParserUtils.mapCursorByFieldsList(data, IbPayProp.class, fields);
					payProps.add(prop);
				} while (data.moveToNext());
			}
			break;
		default:
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	/* *** classes *** */

	public final class ItemClickHandler implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// The adapter's cursor is positioned on the tapped row; positions with no row (the
			// footers) return without action.
			final Cursor cursor = getAdapterOf(PayHistoryResultFragment.this).getCursor();
			if (!cursor.moveToPosition(position)) {
				return;
			}

			boolean showError = false;

			final IbPayHistoryBaseFieldsDoc payHist = ParserUtils.mapCursor(cursor, IbPayHistoryBaseFieldsDoc.class);
			// Only rows with a source id and a non-empty source type can open details; other rows
			// get the unsupported-operation toast.
			if (payHist.srcId != null && payHist.srcType != null && payHist.srcType.length() > 0) {
				try {
					String docDesc = payHist.docTypeDesc;
					// The extra description is put after the type description with an HTML break,
					// so "Payment" and "Electricity" become "Payment<br/>Electricity"; without a
					// type description only the extra text is used.
					ExtraDocFields doc = gson.fromJson(payHist.doc, ExtraDocFields.class);
					if (doc.docDesc != null) {
						docDesc = (docDesc != null ? docDesc + BR : "") + doc.docDesc;
					}

					// find receiver label by recId
					String recIdDesc = null;
					if (payHist.recId != null) {
						// Any exception in this block, such as a JSON parse failure, is caught
						// below and shows the toast instead.
						final RecLabel recLabel = PayHistoryResultFragment.this.recLabels.getByRecId(payHist.recId);
						if (recLabel != null) {
							recIdDesc = recLabel.label;
						}
					}

					final OperDetailsFragment.Params opParams = new OperDetailsFragment.Params();
					opParams.srcType = payHist.srcType;
					opParams.srcId = payHist.srcId.toString();
					opParams.docDesc = docDesc;
					opParams.recName = recIdDesc; // if found
					opParams.recId = payHist.recId;
					opParams.needPatternBlock = false;
					opParams.showDocHistory = false;

					// On tablets the details replace this fragment in place; otherwise a separate
					// activity is started.
					if (PayHistoryResultFragment.this.isTablet()) {
						OperDetailsFragment fragment = OperDetailsFragment.newInstance(opParams, null);
						PayHistoryResultFragment.this.replaceHimself(fragment, R.string.informacia_o_operacii);
					} else {
						OperDetailsActivity.start(getActivity(), opParams, null);
					}
				} catch (Exception e) {
					showError = true;
				}
			} else {
				showError = true;
			}

			if (showError) {
				final String message = getString(R.string.ne_podderjivaemiy_tip_operacii);
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * List of receiver labels looked up by receiver id with linear scans.
	 */
	public static class RecLabelList extends ArrayList<RecLabel> {

		public static final long serialVersionUID = 1L;

		public boolean containsRecId(final Long recId) {
			if (recId == null) {
				return false;
			}
			for (int i = 0; i < this.size(); i++) {
				// Compares by long value, so equal ids in different Long objects still match.
				if (this.get(i).recId.longValue() == recId.longValue()) {
					return true;
				}
			}
			return false;
		}

		public boolean containsRecId(String recId) {
			if (recId == null) {
				return false;
			}
			// The string is parsed as a double and truncated, so "12", "12.0" and "12.7" all look
			// up 12; a non-numeric string throws NumberFormatException.
			final long recIdValue = (long) Double.parseDouble(recId);
			return containsRecId(Long.valueOf(recIdValue));
		}

		public RecLabel getByRecId(final long recId) {
			for (int i = 0; i < this.size(); i++) {
				final RecLabel item = this.get(i);
				// Compares primitive values; the first matching item is returned, or null if none
				// matches.
				if (item.recId == recId) {
					return item;
				}
			}
			return null;
		}

		public RecLabel getByRecId(final String recId) {
			// Uses the same truncation as containsRecId(String); a null string makes parseDouble
			// throw.
			final long recIdValue = (long) Double.parseDouble(recId);
			return getByRecId(recIdValue);
		}
	}

	/* *** getters and setters *** */

	public static int getLimitOf(final PayHistoryResultFragment thiz) {
		// Read by the scroll listener's paging check.
		return thiz.limit;
	}

	public static SimpleCursorAdapter getAdapterOf(final PayHistoryResultFragment thiz) {
		// The scroll listener and the item click handler both read the current cursor through this
		// adapter.
		return thiz.adapter;
	}

	public static boolean isLoading(final PayHistoryResultFragment thiz) {
		// Mirrors the loading flag that blocks paging.
		return thiz.loading;
	}

	public static Gson getGsonOf(final PayHistoryResultFragment thiz) {
		return thiz.gson;
	}

	public static void loadHistoryFrom(final PayHistoryResultFragment thiz, final Long docId) {
		// Paging entry used by the scroll listener with the last row's docId.
		thiz.loadHistory(docId);
	}

	public static String setRefreshStatusOf(final PayHistoryResultFragment thiz, final String status) {
		// Returns the value it assigns; the animation listener calls it before invalidating the
		// menu.
		return thiz.refreshStatus = status;
	}

	public static String[] getDocTypeNamesOf(final PayHistoryResultFragment thiz) {
		// Same null-or-lowercase result as getDocTypeNames.
		return thiz.getDocTypeNames();
	}

	public static IbPayReceiver getPayReceiverOf(final PayHistoryResultFragment thiz) {
		// Null when no receiver argument was given.
		return thiz.payReceiver;
	}

	public static Long getCatIdOf(final PayHistoryResultFragment thiz) {
		// Null when no category was given or it was -1.
		return thiz.catId;
	}

	public static String getDateFromOf(final PayHistoryResultFragment thiz) {
		// Null when not given. When both dates are set, onViewCreated attaches no scroll listener,
		// so there is no paging.
		return thiz.dateFrom;
	}

	public static String getDateToOf(final PayHistoryResultFragment thiz) {
		// Null when not given; used with dateFrom for the scroll-to-top and paging decisions.
		return thiz.dateTo;
	}
}

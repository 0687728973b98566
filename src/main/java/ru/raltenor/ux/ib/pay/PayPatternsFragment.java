/*
 * Shows the user's saved payment patterns in a list, filtered by document type and by the
 * receivers of a registry or category, and passes a tapped pattern to a delegate. Data comes from
 * four cursor loaders chained through loadData: receiver labels first, then payment properties,
 * then the pattern table. The pattern loaders therefore start only after recLabels and payProps
 * are set. When the stored patterns are empty or all local, a server request is started, and when
 * it finishes the pattern table is reloaded. FilteredCursor hides rows that fail the filters,
 * PatternAdapter renders each row, and the default PayPatternsBehavior opens a screen chosen by
 * the row's document type.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.RecLabel;
import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.pay.doc.pattern.IbPayPatternsBaseFieldsDoc;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PrefsMain;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.history.PayHistoryResultFragment;

/**
 * Serves as the loader callback for all four loader ids and as the target of the pattern request
 * tagged TAG_SHABLONS, whose running, finished and error callbacks arrive in the onRemote methods;
 * any other loader id or tag throws UnsupportedOperationException.
 */
public class PayPatternsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = PayPatternsFragment.class.getSimpleName();
  /**
   * Tag handed to RemoteRequest.startGetPatterns and matched in onRemoteRunning, onRemoteFinished
   * and onRemoteError.
   */
  public static final int TAG_SHABLONS = 17;
  public static final int LOADER_REC = 1;
  /**
   * Both pattern ids build the same query; FIRST also decides whether a server request is needed,
   * while SECOND, used after a request finishes, only displays rows.
   */
  public static final int LOADER_PATTERN_FIRST = 2;
  public static final int LOADER_PATTERN_SECOND = 3;
  public static final int LOADER_PROPS = 4;
  public static final String EXTRA_REG_ID = "extra_reg_id";
  public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
  public static final String EXTRA_CAT_ID = "extra_cat_id";
  public static final String EXTRA_DOC_TYPES = "extra_doc_types";
  /**
   * Not used for filtering here; it is passed unchanged to delegate.onSelectItem.
   */
  public Long regId;
  /**
   * Null means no category; onCreate turns a stored -1 into null. A non-null catId or receiver
   * switches on the receiver filter in FilteredCursor.
   */
  public Long catId;
  /**
   * Null or empty lets every document type through FilteredCursor.
   */
  public DocType[] docTypes;

  public ListView patternList;

  public PatternAdapter patternAdapter;
  public IbPayReceiver receiver;
  public List<IbPayProp> payProps;
  public AQuery query;
  /**
   * Title shown on the update menu item, set by the refresh-state listener and kept across
   * recreation through the saved instance state.
   */
  public String refreshStatus;
  public static final String EXTRA_REFRESH_STATUS = "extra_refresh_status";
  public PayPatternsDelegate delegate = new PayPatternsBehavior(this);


  /**
   * Puts only non-null values into the Bundle so that onCreate can detect them with containsKey;
   * the receiver travels as Gson JSON and the types by enum name, e.g. IB_PAY_RUB, IB_CARD2CARD
   * becomes the array ["IB_PAY_RUB", "IB_CARD2CARD"].
   */
  public final static PayPatternsFragment newInstance(Long regId, IbPayReceiver receiver, Long catId, DocType... types) {
    PayPatternsFragment mInstance = new PayPatternsFragment();
    Bundle b = new Bundle();
    if (receiver != null) {
      b.putString(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(receiver));
    }
    if (regId != null) {
      b.putLong(EXTRA_REG_ID, regId);
    }
    if (catId != null) {
      b.putLong(EXTRA_CAT_ID, catId);
    }

    if (types != null && types.length > 0) {
      String[] arg = new String[types.length];
      for (int i = 0; i < types.length; i++) {
        arg[i] = types[i].name();
      }
      b.putStringArray(EXTRA_DOC_TYPES, arg);
    }
    mInstance.setArguments(b);
    return mInstance;
  }

  /**
   * The loaderId argument takes effect only once both lookups have loaded; until then the call is
   * redirected, and the finish handlers of LOADER_REC and LOADER_PROPS call loadData again to
   * continue the chain.
   */
  public final void loadData(int loaderId) {
    // recLabels stays null until the receiver query has finished once, so that case starts
    // LOADER_REC first.
    if (recLabels == null) {
      getLoaderManager().restartLoader(LOADER_REC, Bundle.EMPTY, this);
    } else if (payProps == null) {
      getLoaderManager().restartLoader(LOADER_PROPS, Bundle.EMPTY, this);
    } else {
      getLoaderManager().restartLoader(loaderId, Bundle.EMPTY, this);
    }
  }

  /**
   * Linear scan that returns the label of the first property whose id equals the given id; it
   * returns null when the list has not loaded yet, the id is null or nothing matches.
   */
  public final String getLabelFromPayProps(Long id) {
    if (payProps != null && id != null) {
      for (int i = 0; i < payProps.size(); i++) {
        IbPayProp p = payProps.get(i);
        if (id.equals(p.id)) {
          return p.label;
        }
      }
    }
    return null;
  }

  /**
   * Passing null restores the default behaviour bound to this fragment, so delegate never becomes
   * null through this method.
   */
  public void setDelegate(PayPatternsDelegate delegate) {
    if (delegate != null) {
      this.delegate = delegate;
    } else {
      this.delegate = new PayPatternsBehavior(this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments().containsKey(EXTRA_REG_ID)) {
      regId = getArguments().getLong(EXTRA_REG_ID);
    }
    if (getArguments().containsKey(EXTRA_IB_PAY_RECEIVER)) {
      receiver = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class);
    }
    if (getArguments().containsKey(EXTRA_CAT_ID)) {
      catId = getArguments().getLong(EXTRA_CAT_ID);
      // A caller may pass -1 for "no category"; after this step the value is null and the
      // category-based filtering is off.
      if (-1 == catId) {
        catId = null;
      }
    }


    if (getArguments().containsKey(EXTRA_DOC_TYPES)) {
      String[] arg = getArguments().getStringArray(EXTRA_DOC_TYPES);
      docTypes = new DocType[arg.length];
      for (int i = 0; i < arg.length; i++) {
        // valueOf throws IllegalArgumentException for a name outside DocType; names written by
        // newInstance come from name(), so they convert back.
        docTypes[i] = DocType.valueOf(arg[i]);
      }
    }

    if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_REFRESH_STATUS)) {
      refreshStatus = savedInstanceState.getString(EXTRA_REFRESH_STATUS);
    }
    // Needed so the menu_update item from onCreateActionBarOptionsMenu is shown.
    setHasOptionsMenu(true);
  }


  /**
   * Called through patternList.post from onLoadFinished, so it runs after the list has taken the
   * new cursor.
   */
  public void setSelectedItem(int position) {
    this.selectedPosition = position;
    patternList.smoothScrollToPosition(selectedPosition);
    patternList.setItemChecked(selectedPosition, true);
  }

  /**
   * Set on each tap and re-applied after a reload only when greater than 0.
   */
  public int selectedPosition;

  @Override
  public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateActionBarOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_update, menu);
  }


  /**
   * Gives RemoteRequest.stopWithCallback a cancel message box whose onCancel starts the progress
   * bar and a new pattern request tagged TAG_SHABLONS. The menu item and pull-to-refresh both call
   * this method.
   */
  public void update() {
    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
      @Override
      public void onCancel() {
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        RemoteRequest.startGetPatterns(PayPatternsFragment.this, TAG_SHABLONS);
      }
    }));
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Each loader start hides the "no patterns" label and starts the custom-view animation; the
    // pattern branches of onLoadFinished stop that animation again.
    query.id(R.id.textView_netShablonov).gone();
    startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
    switch (id) {
      case LOADER_REC:

        // Receivers are filtered by the given receiver id and category id, both as strings; the
        // other filters stay null.
        String idFrom = null != receiver ? receiver.id.toString() : null;
        String[] local = null;
        String payType = null;
        String sort = null;
        String selection = null;
        String catIdStr = catId != null ? catId.toString() : null;
        return RecProvider.RecCat.buildRecCatLoaderFilterRegCat(getActivity(), idFrom, catIdStr, local, payType, null, sort, this);

      // No break, so FIRST and SECOND build the same loader.
      case LOADER_PATTERN_FIRST:

      case LOADER_PATTERN_SECOND:

        // Most used patterns come first; ties are ordered by higher patternId.
        sort = "usages DESC, patternId DESC";
        // Loads the whole pattern table with no selection; type and receiver filtering happens
        // later in FilteredCursor.
        return new CursorLoader(getActivity(), RaltenorContract.PayPattern.URI_CONTENT, null, null, null, sort);

      case LOADER_PROPS:
        String[] projection = null;
        selection = null;
        String[] selectionArgs = null;
        sort = null;

        return RecProvider.Prop.buildPropLoader(getActivity(), projection, selection, selectionArgs, sort, this);
      default:
        break;
    }
    throw new UnsupportedOperationException("no such loader with id=" + id);
  }

  public PayHistoryResultFragment.RecLabelList recLabels;

  /**
   * Each branch either moves the chain on through loadData (receivers, properties) or shows the
   * patterns; the pattern branches depend on recLabels already being set.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
      case LOADER_REC:
        // recLabels is assigned on every load; with an empty result it stays an empty list.
        recLabels = new PayHistoryResultFragment.RecLabelList();
        if (cursor.moveToFirst()) {
          cursor.moveToFirst();
          List<ParserUtils.FieldsFromClass> fields = ParserUtils.getFieldsFromClass(cursor, RecLabel.class);
          do {
            RecLabel recLabel = ParserUtils.mapCursorByFieldsList(cursor, RecLabel.class, fields);
            recLabels.add(recLabel);
          } while (cursor.moveToNext());

        }

        // On the first pass payProps is still null, so this call starts LOADER_PROPS rather than
        // the pattern loader.
        loadData(LOADER_PATTERN_FIRST);


        break;
      case LOADER_PATTERN_FIRST:

        // FIRST stops its animation on entry; SECOND stops it further down.
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        if (cursor.moveToFirst()) {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndex("local");
          // request patterns from the server when every stored pattern is local
          boolean foundNonLocal = true;
          // Stops on the first row whose local value equals FALSE_VALUE; if every row differs,
          // moveToNext fails at the end and foundNonLocal becomes false. Example: values [other,
          // FALSE] stop on the second row and no request starts.
          while (!RaltenorContract.BaseEntity.FALSE_VALUE.equals(cursor.getString(columnIndex))) {
            if (!cursor.moveToNext()) {
              foundNonLocal = false;
              break;
            }
          }
          if (!foundNonLocal) {
            RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
              @Override
              public void onCancel() {
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                RemoteRequest.startGetPatterns(PayPatternsFragment.this, TAG_SHABLONS);
              }
            }));
          }
        } else {

          // An empty pattern table also triggers a server request.
          RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
            @Override
            public void onCancel() {
              startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
              RemoteRequest.startGetPatterns(PayPatternsFragment.this, TAG_SHABLONS);
            }
          }));
        }

      // FIRST has no break, so after the request decision it continues here and shows the rows in
      // the same way as SECOND.
      case LOADER_PATTERN_SECOND:

        if (cursor.moveToFirst()) {
          // The wrapper can report zero rows even when the table has rows, which the check below
          // turns into the "no patterns" label.
          FilteredCursor cur = new FilteredCursor(cursor);
          patternList.setVisibility(View.VISIBLE);

          patternAdapter.swapCursor(cur);

          // The delegate gets the same cursor as the adapter.
          delegate.onSwapCursor(cur);

          stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

          if (0 == cur.getCount()) {
            query.id(R.id.textView_netShablonov).visible();
          } else if (selectedPosition > 0) {
            patternList.post(new Runnable() {

              @Override
              public void run() {
                setSelectedItem(selectedPosition);

              }
            });

          }
        } else if (LOADER_PATTERN_SECOND == loader.getId()) {
          // Only SECOND shows the label and swaps in the empty cursor. For an empty FIRST the
          // request started above reloads through SECOND later, so the label stays hidden for now.
          query.id(R.id.textView_netShablonov).visible();
          patternAdapter.swapCursor(cursor);
          delegate.onSwapCursor(cursor);
        }

        // Covers the empty case of SECOND, where the branch above does not stop the animation.
        if (LOADER_PATTERN_SECOND == loader.getId()) {
          stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        }

        break;
      case LOADER_PROPS:


        // Replaced on each load, so an empty query leaves an empty list rather than null, which
        // lets loadData move past LOADER_PROPS.
        payProps = new ArrayList<IbPayProp>();
        if (cursor.moveToFirst()) {

          List<ParserUtils.FieldsFromClass> fields = ParserUtils.getFieldsFromClass(cursor, IbPayProp.class);
          do {
            IbPayProp prop = ParserUtils.mapCursorByFieldsList(cursor, IbPayProp.class, fields);
            payProps.add(prop);
          } while (cursor.moveToNext());

        }

        // Also goes back through loadData; payProps is set even when the query was empty, so
        // the pattern loader starts next.
        loadData(LOADER_PATTERN_FIRST);


        break;
      default:
        // Unknown loader ids throw UnsupportedOperationException.
        throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    }

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Nothing is released per loader here; the adapter's cursor is cleared in onDestroyView.
    switch (loader.getId()) {
      case LOADER_REC:
        break;
      case LOADER_PROPS:
        break;
      case LOADER_PATTERN_FIRST:
        break;
      case LOADER_PATTERN_SECOND:
        break;
      default:
        throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The refresh menu item runs the same path as pull-to-refresh.
      case R.id.menu_update:
        update();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Once a status exists, it replaces the update item's title, for example the time of the last
   * update or an error message.
   */
  @Override
  public void onPostPrepareOptionsMenu(Menu menu) {
    super.onPostPrepareOptionsMenu(menu);
    if (refreshStatus != null) {
      MenuItem item = menu.findItem(R.id.menu_update);
      if (item != null) {
        item.setTitle(refreshStatus);
      }
    }
  }

  @Override
  public void onRefreshStarted() {
    super.onRefreshStarted();
    update();
  }

  /**
   * The error text under Intent.EXTRA_TEXT goes to the animation, whose listener turns it into
   * refreshStatus; the "no patterns" label is then shown.
   */
  @Override
  public void onRemoteError(int tag, Bundle errorData) {
    stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, errorData.get(Intent.EXTRA_TEXT));
    switch (tag) {
      case TAG_SHABLONS:
        query.id(R.id.textView_netShablonov).visible();
        break;
      default:
        throw new UnsupportedOperationException("no such tag with id=" + tag);
    }

  }

  /**
   * Reloads through SECOND rather than FIRST, so a finished request does not run the all-local
   * check again and start another request.
   */
  @Override
  public void onRemoteFinished(int tag, Bundle bundle) {
    switch (tag) {
      case TAG_SHABLONS:
        // Уберем анимацию
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        // запишем время последней загрузки
        PrefsMain.getExchanger().writeLongAsync(getActivity(),
            "last_load_prefs_time",
            System.currentTimeMillis());
        // загрузим шаблоны
        loadData(LOADER_PATTERN_SECOND);

        break;
      default:
        throw new UnsupportedOperationException("no such tag with id=" + tag);
    }

  }

  /**
   * The progress bar starts before the tag check, so an unknown tag still starts it and then
   * throws.
   */
  @Override
  public void onRemoteRunning(int tag, Bundle bundle) {
    startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    switch (tag) {
      case TAG_SHABLONS:
        query.id(R.id.textView_netShablonov).gone();
        break;
      default:
        throw new UnsupportedOperationException("no such tag with id=" + tag);
    }
  }

  /**
   * Each resume restarts the chain; after the first time both lookups are kept, so it goes
   * straight to FIRST, which may start a server request again if all patterns are local.
   */
  @Override
  public void onResume() {
    super.onResume();
    loadData(LOADER_PATTERN_FIRST);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (refreshStatus != null) {
      outState.putString(EXTRA_REFRESH_STATUS, refreshStatus);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_paypatterns, container, false);
    // query and patternList must be set before onCreateLoader and onLoadFinished use them.
    query = BaseFragmentUtils.aq(v);
    patternList = query.id(R.id.listView_patterns).getListView();
    setRefreshTarget(patternList);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    query = BaseFragmentUtils.aq(view);

    // Each callback turns an animation state into refreshStatus and invalidates the menu so
    // onPostPrepareOptionsMenu applies the new title; the isAdded checks keep getString and
    // getActivity from running on a detached fragment.
    setOnRefreshStateChangeListener(new ru.raltenor.discounts.ux.base.RefreshAnimation.OnRefreshStateChangeListener() {

      @Override
      public void animationStopped(ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType) {
        if (isAdded()) {
          refreshStatus = getString(R.string.obnovleno_x, DateUtils.getNow(DateUtils.HHMMSS_FORMAT));
          getActivity().supportInvalidateOptionsMenu();
        }
      }

      @Override
      public void animationStoppedWithError(ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType,
          Object error) {
        if (isAdded()) {
          // An Integer is read as a string resource id, any other object through toString, and
          // null falls back to the plain "updated at" text.
          if (error instanceof Integer) {
            refreshStatus = getString((Integer) error);
          } else if (error != null) {
            refreshStatus = error.toString();
          } else {
            animationStopped(animationType);
          }
          getActivity().supportInvalidateOptionsMenu();
        }
      }

      @Override
      public void animationStarted(ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType animationType) {
        if (isAdded()) {
          refreshStatus = getString(R.string.poluchenie_shablonov);
          getActivity().supportInvalidateOptionsMenu();
        }
      }

    });

    // Stays hidden until a pattern cursor with rows arrives in onLoadFinished.
    patternList.setVisibility(View.GONE);
    // Starts without a cursor and maps the usages and label columns to the two row text views; the
    // other row views are filled in bindView.
    patternAdapter = new PatternAdapter(getActivity(), R.layout.list_pattern_row, null, new String[] { "usages",
            "label" }, new int[] {
            R.id.textView_count_use, R.id.textView_patternName }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

    patternList.setAdapter(patternAdapter);

    patternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;

        Cursor cursor = null;
        // When the list has headers or footers its adapter is a HeaderViewListAdapter, so the
        // PatternAdapter and its cursor are read from the wrapped adapter.
        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
          cursor = ((PatternAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).getCursor();
        } else {
          cursor = ((PatternAdapter) parent.getAdapter()).getCursor();

        }
        // On a FilteredCursor the position is mapped to the matching row of the table, so the
        // delegate reads the tapped pattern.
        cursor.moveToPosition(position);
        delegate.onSelectItem(cursor, position, receiver, regId);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the cursor from both the adapter and the delegate once the views are gone.
    patternAdapter.swapCursor(null);
    delegate.onSwapCursor(null);
  }

  // Exposes only the pattern rows that pass the doc type and receiver/category filters
  public class FilteredCursor extends CursorWrapper {

    /**
     * Table row indexes of the rows that pass, in table order; filtered position k maps to
     * positions.get(k). Example: rows 0 to 4 with rows 1 and 3 passing give [1, 3], so getCount is
     * 2 and moveToPosition(1) moves to table row 3.
     */
    public List<Integer> positions;
    /**
     * -1 before the first row and positions.size() after the last, matching the usual Cursor
     * convention.
     */
    public int index = -1;

    /**
     * positions is built only here, so the filtered view does not change after construction even
     * if the table cursor changes.
     */
    public FilteredCursor(Cursor cursor) {
      super(cursor);

      // collect rows that match the filter
      positions = new ArrayList<Integer>();
      // A null, closed or empty cursor leaves positions empty.
      if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
        List<ParserUtils.FieldsFromClass> fields = ParserUtils.getFieldsFromClass(cursor, IbDocPattern.class);
        int colIdx = cursor.getColumnIndex("type");
        do {
          boolean contains = false;
          // Types are compared with the enum names case-insensitively; no type filter lets every
          // row through.
          if (docTypes != null && docTypes.length > 0) {
            contains = false;
            String docTypeStr = cursor.getString(colIdx);
            for (int i = 0; i < docTypes.length; i++) {
              if (docTypes[i].name().equalsIgnoreCase(docTypeStr)) {
                contains = true;
                break;
              }
            }

          } else {
            contains = true;
          }
          if (!contains) {
            // In a do-while, continue jumps to the loop condition, so moveToNext still advances
            // past the skipped row.
            continue;
          }
          IbDocPattern pattern = ParserUtils.mapCursorByFieldsList(cursor, IbDocPattern.class, fields);
          // Rows that do not map or have no doc JSON are dropped.
          if (pattern == null || pattern.doc == null) {
            continue;
          }

          // The receiver check runs only with a category or receiver set, and then recLabels holds
          // just the receivers LOADER_REC found for them; documents without a recId still pass.
          if (catId != null || receiver != null) {

            IbPayPatternsBaseFieldsDoc doc = pattern.getDocument();
            if (doc != null && doc.recId != null) {
              if (!recLabels.containsRecId(doc.recId)) {
                continue;
              }
            }
          }

          // Reads the position of the table cursor passed in, not of this wrapper.
          positions.add(cursor.getPosition());

        } while (cursor.moveToNext());
      }
    }

    @Override
    public int getCount() {
      return positions.size();
    }

    @Override
    public int getPosition() {
      return index;
    }

    @Override
    public final boolean move(int delta) {
      return moveToPosition(index + delta);
    }

    /**
     * All moves go through here. Out-of-range targets set index to -1 or size and return false
     * without moving the table cursor; with two rows, moveToPosition(5) sets index 2 and returns
     * false.
     */
    @Override
    public boolean moveToPosition(int position) {
      if (isClosed()) {
        return false;
      }
      if (position < 0 || position >= positions.size()) {
        index = position < 0 ? -1 : positions.size();
        return false;
      }
      // index changes only if the table cursor actually moved.
      boolean rez = super.moveToPosition(positions.get(position));
      if (rez) {
        index = position;
      }
      return rez;
    }

    @Override
    public final boolean moveToFirst() {
      return moveToPosition(0);
    }

    @Override
    public final boolean moveToLast() {
      return moveToPosition(getCount() - 1);
    }

    @Override
    public final boolean moveToNext() {
      return moveToPosition(index + 1);
    }

    @Override
    public final boolean moveToPrevious() {
      return moveToPosition(index - 1);
    }

    @Override
    public final boolean isFirst() {
      return index == 0 && getCount() != 0;
    }

    @Override
    public final boolean isLast() {
      int cnt = getCount();
      return index == (cnt - 1) && cnt != 0;
    }

    @Override
    public final boolean isBeforeFirst() {
      // An empty cursor counts as both before the first and after the last row.
      if (getCount() == 0) {
        return true;
      }
      return index == -1;
    }

    @Override
    public final boolean isAfterLast() {
      if (getCount() == 0) {
        return true;
      }
      return index == getCount();
    }

  }

  /**
   * Relies on recLabels being loaded, which holds because the pattern loaders start only after
   * LOADER_REC has finished.
   */
  public class PatternAdapter extends SimpleCursorAdapter {
    /**
     * Ten info rows at most; each bind fills them from index 0 and hides the rest, so payment
     * properties beyond the free rows are not shown.
     */
    public int[] infoViewIds = new int[] {
        R.id.textView_info1,
        R.id.textView_info2,
        R.id.textView_info3,
        R.id.textView_info4,
        R.id.textView_info5,
        R.id.textView_info6,
        R.id.textView_info7,
        R.id.textView_info8,
        R.id.textView_info9,
        R.id.textView_info10,
    };

    public PatternAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);
    }

    /**
     * Always fills four consecutive info rows starting at i (debit account, sender phone,
     * receiver, amount) and returns the next free index, so i = 0 returns 4. Missing values show
     * the "not chosen" text.
     */
    public final int bindWesternUnionInfo(WesternUnionDoc doc, int i, AQuery innerQ) {
      //Счет списания
      if (doc.phAccountCode != null) {
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.schet_spisaniya_x,
            doc.phAccountCode)));
      } else {
        String westernUnionNotChosen = getString(R.string.western_union_not_chosen);
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.schet_spisaniya_x,
            westernUnionNotChosen)));
      }

      //Телефон отправителя
      if (doc.senderPhone != null) {
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.western_phone, doc.senderPhone)));
      } else {
        String westernUnionNotChosen = getString(R.string.western_union_not_chosen);
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.western_phone, westernUnionNotChosen)));
      }

      // Получатель
      StringBuilder receiverBuilder = new StringBuilder();
      // The name is built as first name, then maternal name or else middle name, then last name;
      // only when both first and last are null is the "not chosen" text used.
      if (doc.receiverFirstName == null && doc.receiverLastName == null) {
        receiverBuilder.append(getString(R.string.western_union_not_chosen));
      } else {
        receiverBuilder.append(doc.receiverFirstName).append(" ");
        if (doc.receiverMathernalname != null) {
          receiverBuilder.append(doc.receiverMathernalname).append(" ");
        } else {
          if (doc.receiverMiddleName != null) {
            receiverBuilder.append(doc.receiverMiddleName).append(" ");
          }
        }
        receiverBuilder.append(doc.receiverLastName);
      }
      innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.poluchatel) + " "
          + getString(R.string.b_x_b, receiverBuilder.toString())));

      // Сумма получения
      StringBuilder sumBuilder = new StringBuilder();
      // Transfer type "WMF" shows the expected payout in the destination currency under the
      // receive label; other types show the principal in the originating currency under the send
      // label. An amount of 0 shows as "not chosen".
      if (doc.moneyTransferType.equals("WMF")) {
        if (doc.expectedActualPayout != 0) {
          sumBuilder.append(doc.expectedActualPayout).append(" ");
          if (doc.destinationCurrencyCode != null) {
            sumBuilder.append(doc.destinationCurrencyCode);
          } else {
            sumBuilder.append(getString(R.string.western_union_currency_not_chosen));
          }
        } else {
          sumBuilder.append(getString(R.string.western_union_not_chosen));
        }
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.receive_sum) + " "
            + getString(R.string.b_x_b, sumBuilder.toString())));
      } else {
        if (doc.principal != 0) {
          sumBuilder.append(doc.principal).append(" ");
          if (doc.originatingCurrencyCode != null) {
            sumBuilder.append(doc.originatingCurrencyCode);
          } else {
            sumBuilder.append(getString(R.string.western_union_currency_not_chosen));
          }
        } else {
          sumBuilder.append(getString(R.string.western_union_not_chosen));
        }
        innerQ.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.send_sum) + " "
            + getString(R.string.b_x_b, sumBuilder.toString())));
      }
      return i;
    }

    /**
     * Fills the status, logo, header and info rows from the pattern's document; info rows are
     * filled from slot 0 upward and unused slots are hidden.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      super.bindView(view, context, cursor);
      AQuery q = BaseFragmentUtils.aq(view);
      IbDocPattern p = ParserUtils.mapCursor(cursor,
          IbDocPattern.class);

      // Uppercasing with Locale.ROOT keeps the match with enum names independent of the device
      // locale; an unknown type throws IllegalArgumentException.
      DocType type = DocType.valueOf(ParserUtils.getColumnStr(cursor, "type").toUpperCase(Locale.ROOT));
      IbPayPatternsBaseFieldsDoc doc = p.getDocument();

      if ("signed_pattern".equals(p.patternStatus)) {
        q.id(R.id.textView_status).text(R.string.podpisan);
      } else {
        q.id(R.id.textView_status).text(R.string.ne_podpisan);

      }

      // IB_PAY_RUB and IB_CARD_PAY patterns with a recId get a receiver image named by the recId;
      // other rows get an image named by the lowercased type.
      String URL_LOGO = (DocType.IB_PAY_RUB == type || DocType.IB_CARD_PAY == type) && doc.recId != null ? "https://www.bank.example/ibMobile/images/pays/receivers/"
          + doc.recId + getString(R.string.dot_png) : "https://www.bank.example/ibMobile/images/docs/types/"
          + type.name().toLowerCase(Locale.ROOT)
          + getString(R.string.dot_png);
      q.id(R.id.image_rec).image(URL_LOGO);
      RecLabel recLabel = null;
      boolean foundCategory = false;
      // The header comes from the receiver's category label when the receiver is in recLabels; two
      // telecom category labels are swapped for other string resources, and the first letter is
      // uppercased.
      if (doc.recId != null) {
        recLabel = recLabels.getByRecId(doc.recId.longValue());
        if (recLabel != null) {
          foundCategory = true;

          String catLabel = recLabel.catLabel;
          if (catLabel.equalsIgnoreCase(context.getString(R.string.uslugi_mobilnoy_svyazi))) {
            catLabel = context.getString(R.string.mobilnaya_svyaz);
          } else if (catLabel.equalsIgnoreCase(context.getString(R.string.uslugi_stacionarnoy_svyazi))) {
            catLabel = context.getString(R.string.stacionarnaya_svyaz);
          }

          q.id(R.id.textView_header).text(AmountUtils.firstLetterUpperCase(catLabel));
        }
      }
      if (!foundCategory) {
        // Used when the receiver is missing or unknown; IB_PAY_RUB with an unknown recId shows the
        // row's label column.
        switch (type) {
          case IB_INSIDE_PAY_RUB:
            q.id(R.id.textView_header).text(R.string.vnutrenniy_rubleviy_platej);
            break;
          case IB_PAY_RUB:
            if (doc.recId != null) {
              q.id(R.id.textView_header).text(ParserUtils.getColumnStr(cursor, "label"));
            } else {
              q.id(R.id.textView_header).text(R.string.vneshniy_rubleviy_platej);
            }
            break;
          case IB_CARD2CARD:
            q.id(R.id.textView_header).text(R.string.perevod_s_karti_na_kartu);
            break;
          case IB_CONV_FIX_RATE:
            q.id(R.id.textView_header).text(R.string.konvertaciya_multi_vkaldov);
            break;
          case IB_OUR_ACC_TRANSFER:
            q.id(R.id.textView_header).text(R.string.perevod_na_svoi_scheta);
            break;
          case IB_WESTERN_UNION:
            q.id(R.id.textView_header).text(R.string.perevod_western_union);
            break;
          default:
            q.id(R.id.textView_header).text(ParserUtils.getColumnStr(cursor, "label"));
            break;
        }
      }

      // Counts the filled info rows and is the next free slot.
      int i = 0;
      if (type == DocType.IB_WESTERN_UNION) {
        WesternUnionDoc westernUnionDoc = p.getWesternUnionDoc();

        i = bindWesternUnionInfo(westernUnionDoc, i, q);
      } else {
        //Счет списания
        if (doc.accDeb != null) {
          q.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.schet_spisaniya_x, doc.accDeb)));
        }

        // Получатель
        if (recLabel != null) {
          // With both a known receiver and RCliName, two receiver rows are shown.
          q.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.poluchatel) + " "
              + getString(R.string.b_x_b, recLabel.label)));
        }
        if (doc.RCliName != null) {
          q.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.poluchatel) + " "
              + getString(R.string.b_x_b, doc.RCliName)));
        }
        //Счет получателя
        if (doc.accCred != null) {
          q.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.schet_zachisleniya_x, doc.accCred)));
        }
        // Свойства платежа МОГУТ ОТСУТСТВОВАТЬ
        if (doc.payProps != null) {
          // Stops one slot short of the end, keeping the last row for the amount. Example: four
          // rows already used means properties fill slots 4 to 8, five at most, and slot 9 takes
          // the amount.
          for (int y = 0; y < doc.payProps.length && i < infoViewIds.length - 1; y++) {
            IbPayProp prop = doc.payProps[y];
            if (prop.label != null) {
              q.id(infoViewIds[i++]).visible().text(Html.fromHtml(prop.label + " "
                  + getString(R.string.b_x_b, prop.value)));
            } else {
              // A property without its own label takes it from payProps by id; an unknown id
              // leaves only the bold value.
              String labelFromProps = getLabelFromPayProps(doc.payProps[y].id);
              if (labelFromProps == null) {
                labelFromProps = "";
              }
              labelFromProps += " " + getString(R.string.b_x_b, prop.value);
              q.id(infoViewIds[i++]).visible().text(Html.fromHtml(labelFromProps));

            }
          }
        }
        //Сумма платежа
        Double amount = null;
        // amount is preferred over amountDeb; the currency name is always taken for "RUR",
        // whatever the document.
        if (doc.amount != null) {
          amount = doc.amount;
        } else if (doc.amountDeb != null) {
          amount = doc.amountDeb;
        }
        if (amount != null) {
          q.id(infoViewIds[i++]).visible().text(Html.fromHtml(getString(R.string.summa_plateja) + " "
              + getString(R.string.b_x_b, cleanNumberDouble(amount) + " " + getCurrName("RUR"))));
        }
      }// Ненужные скрываем
      // Views are recycled, so rows filled by an earlier binding would otherwise stay visible.
      for (int j = i; j < infoViewIds.length; j++) {
        q.id(infoViewIds[j]).gone();
      }
    }
  }

  /**
   * onSwapCursor gets each cursor the adapter receives, including null when the view is destroyed;
   * onSelectItem gets the cursor already moved to the tapped row.
   */
  public interface PayPatternsDelegate {
    void onSwapCursor(Cursor cursor);
    void onSelectItem(Cursor cursor, int position, IbPayReceiver receiver, Long regId);
  }

  /**
   * Default delegate: ignores cursor swaps and opens the tapped pattern through PayRouter.
   */
  public static class PayPatternsBehavior implements PayPatternsDelegate {

    public BaseFragment fragment;

    public PayPatternsBehavior(BaseFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onSwapCursor(Cursor cursor) {

    }

    /**
     * Reads the type, doc JSON and label columns, parses the JSON into the class for that type and
     * calls the matching PayRouter method; Western Union gets only the mapped pattern, and
     * IB_CARD_PAY also gets the receiver and regId.
     */
    @Override
    public void onSelectItem(Cursor cursor, int position, IbPayReceiver receiver, Long regId) {
      final String docType = ParserUtils.getColumnStr(cursor, "type");
      String json = ParserUtils.getColumnStr(cursor, "doc");
      String label = ParserUtils.getColumnStr(cursor, "label");
      IbDocPattern p = ParserUtils.mapCursor(cursor, IbDocPattern.class);
      Gson gson = ParserUtils.newGson();
      IbPayRub ibPayRub = null;
      // valueOf throws IllegalArgumentException for an unknown type string; types without a case
      // show the not-implemented dialog.
      switch (DocType.valueOf(docType.toUpperCase(Locale.ROOT))) {

        case IB_PAY_RUB:
          ibPayRub = gson.fromJson(json, IbPayRub.class);
          Logger.e(TAG, "ibPayRub="+json);
          PayRouter.showOutsidePayRub(fragment, label, ibPayRub, p);

          break;
        case IB_INSIDE_PAY_RUB:
          IbInsidePayRub ibInsidePayRub;
          ibInsidePayRub = gson.fromJson(json, IbInsidePayRub.class);
          Logger.e(TAG, "ibInsidePayRub="+json);
          PayRouter.showInsidePayRub(fragment, label, ibInsidePayRub, p);
          break;
        case IB_CARD_PAY:

          IbTypePay ibTypePay = gson.fromJson(json, IbTypePay.class);
          PayRouter.showTypePay(fragment, label, receiver, label, ibTypePay, p, regId);

          break;
        case IB_CARD2CARD:

          IbCard2Card ibCard2Card = gson.fromJson(json, IbCard2Card.class);
          Logger.e(TAG, "IB_CARD2CARD="+json);
          PayRouter.showCard2Card(fragment, label, ibCard2Card, p);

          break;
        case IB_WESTERN_UNION:
          PayRouter.showWesternUnionTemplate(fragment, label, p);
          break;
        default:
          AlertDialogUtils.notImplemented(fragment.getActivity());
          break;

      }
    }
  }
}

/*
 * Shows a paged list of news rows from a cursor supplied by a NewsController, picking a public or
 * private controller and a matching column set from the fragment arguments. The controller reports
 * progress through listener callbacks (start, finish, error, invalidate), which swap the adapter
 * cursor and switch between the list, an empty message and an error view. User gestures such as
 * item click, long click, icon click and the filter spinner go through a ModeSwitchingDelegate,
 * which forwards each one to a standard or an action delegate. Scrolling near the end asks the
 * controller for the next page. Marking rows as read ends in controller.markNewsAsRead through
 * updateSelectedRows. onCreate must run before onViewCreated, because that method relies on the
 * params, the controller and the column mapping that onCreate builds.
 */
package ru.raltenor.ux.ib.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.utils.project.ConnectionHelper;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;

public class NewsListFragment extends BaseFragment
    implements NewsController.NewsControllerListener {

  /**
   * Bundle key for the params written in onSaveInstanceState and read back in onCreate in place of
   * the arguments.
   */
  public static final String EXTRA_SAVED_PARAMS = "NewsListFragment.extra_saved_params";

  /**
   * Request code for NewsSelectDateActivity; onActivityResult matches it to apply the picked date
   * range.
   */
  public static final int REQUEST_SELECT_DATE = 4096;

  /**
   * Rows left before the end at which the scroll listener asks for the next page; with 20 rows,
   * first visible 10 and 7 visible, 20 <= 10 + 7 + 3 holds and a load starts.
   */
  public static final int PRELOAD_ITEM_OFFSET = 3;

  /**
   * Spinner entry pairing a news filter with its label resource; it is an inner class because
   * toString needs the fragment's getString.
   */
  public class NewsAdditionalInfo {

    private NewsType type;

    private int labelResId;

    public NewsAdditionalInfo(NewsType type, int labelResId) {

      super();

      this.type = type;

      this.labelResId = labelResId;
    }

    @Override
    public String toString() {
      // ArrayAdapter shows each item's toString, so the label is resolved through the fragment's
      // resources and needs the fragment attached.
      return getString(labelResId);
    }
  }

  /**
   * Events the fragment raises for the list; ModeSwitchingDelegate implements it to route each
   * event to one of two implementations.
   */
  public interface Delegate {

    public void onCreated();

    public void onStartActionMode();

    public void onChangeNewsType(NewsType newsType);

    public void onItemClick(int position, Cursor cursor);

    public void onItemLongClick(int position, Cursor cursor);

    public void onFinishActionMode();

    public void onItemIconClick(int position);

    public void onSwapCursor(Cursor cursor);
  }

  /**
   * Starts in MODE_STANDART; item, icon, type, creation and cursor events go to actionDelegate in
   * MODE_ACTION and to standartDelegate otherwise, while start and finish of action mode go to
   * standartDelegate in both modes. An action delegate has to be set before activateActionMode,
   * since forwarded calls dereference it directly.
   */
  public static class ModeSwitchingDelegate implements Delegate {

    public static final int MODE_STANDART = 0;

    public static final int MODE_ACTION = 1;

    private int mode = MODE_STANDART;

    private Delegate standartDelegate;

    private Delegate actionDelegate;

    /**
     * Static accessor that onCreate uses to check whether a standard delegate was already
     * installed.
     */
    public static Delegate getStandartDelegate(ModeSwitchingDelegate object) {
      return object.standartDelegate;
    }

    public void setStandartDelegate(Delegate standartDelegate2) {
      this.standartDelegate = standartDelegate2;
    }

    public void setActionDelegate(Delegate actionDelegate2) {
      this.actionDelegate = actionDelegate2;
    }

    public ModeSwitchingDelegate() {
      super();
    }

    public void activateActionMode() {
      switchMode(MODE_ACTION);
    }

    public void activateStandartMode() {
      switchMode(MODE_STANDART);
    }

    private void switchMode(int mode) {
      this.mode = mode;
    }

    public int getMode() {
      return mode;
    }

    /**
     * Goes to the standard delegate whatever the current mode is.
     */
    @Override
    public void onStartActionMode() {
      standartDelegate.onStartActionMode();
    }

    @Override
    public void onFinishActionMode() {
      standartDelegate.onFinishActionMode();
    }

    @Override
    public void onCreated() {
      if (mode == MODE_STANDART) {
        standartDelegate.onCreated();
      } else {

        actionDelegate.onCreated();
      }
    }

    @Override
    public void onChangeNewsType(NewsType newsType) {
      if (mode == MODE_STANDART) {
        standartDelegate.onChangeNewsType(newsType);
      } else {
        actionDelegate.onChangeNewsType(newsType);
      }
    }

    @Override
    public void onItemClick(int position, Cursor cursor) {
      if (mode == MODE_STANDART) {
        standartDelegate.onItemClick(position, cursor);
      } else {
        actionDelegate.onItemClick(position, cursor);
      }
    }

    @Override
    public void onItemIconClick(int position) {
      if (mode == MODE_STANDART) {
        standartDelegate.onItemIconClick(position);
      } else {
        actionDelegate.onItemIconClick(position);
      }
    }

    @Override
    public void onItemLongClick(int position, Cursor cursor) {
      if (mode == MODE_STANDART) {
        standartDelegate.onItemLongClick(position, cursor);
      } else {
        actionDelegate.onItemLongClick(position, cursor);
      }
    }

    @Override
    public void onSwapCursor(Cursor cursor) {
      if (mode == MODE_STANDART) {
        standartDelegate.onSwapCursor(cursor);
      } else {
        actionDelegate.onSwapCursor(cursor);
      }
    }
  }

  /**
   * Standard delegate installed in onCreate when none was set: long click runs startActionMode,
   * choosing DATE opens the date picker, other filters reload the controller, and a click marks
   * the row read and opens the details screen.
   */
  public static class DefaultBehavior implements Delegate {

    private NewsListFragment fragment;

    public DefaultBehavior(NewsListFragment fragment) {

      super();

      this.fragment = fragment;
    }

    @Override
    public void onStartActionMode() {

    }

    @Override
    public void onFinishActionMode() {

    }

    @Override
    public void onItemLongClick(int position, Cursor cursor) {
      fragment.startActionMode();
    }

    @Override
    public void onItemIconClick(int position) {

    }

    @Override
    public void onCreated() {

    }

    @Override
    public void onSwapCursor(Cursor cursor) {

    }

    @Override
    public void onChangeNewsType(NewsType newsType) {
      // DATE needs a range, so the controller changes only after the picker returns in
      // onActivityResult; other types apply and reload at once.
      if (NewsType.DATE.equals(newsType)) {

        fragment.startActivityForResult(
            new Intent(fragment.getActivity(), NewsSelectDateActivity.class),
            REQUEST_SELECT_DATE);
      } else {

        NewsListFragment.getController(fragment).setNewsType(newsType);
        getController(fragment).reload();
      }
    }

    @Override
    public void onItemClick(int position, Cursor cursor) {
      // The clicked row is marked read before navigation, so the list shows it as read on return.
      fragment.setReadedMessages(position);

      NewsDetailsActivity.Params params = new NewsDetailsActivity.Params();

      params.type = NewsListFragment.getParams(fragment).type;
      params.newsType = NewsListFragment.getController(fragment).getNewsType();
      params.dateFrom = NewsListFragment.getParams(fragment).dateFrom;
      params.dateTo = NewsListFragment.getParams(fragment).dateTo;
      // The fragment arguments may hold an old range; in DATE mode the controller's current range
      // replaces it, and only when exactly two dates come back.
      if (NewsType.DATE.equals(params.newsType)) {
        String[] dates = NewsListFragment.getController(fragment).getNewsDates();
        if (dates != null && dates.length == 2) {
          params.dateFrom = dates[0];
          params.dateTo = dates[1];
        }
      }
      params.position = position;

      NewsDetailsActivity.start(fragment.getActivity(), params);
    }
  }

  /**
   * Arguments serialized through BaseParams. type selects the public or private controller;
   * newsType is required, and for DATE both dateFrom and dateTo must be non-empty, or onCreate
   * throws.
   */
  public static class Params extends BaseParams {

    public static final int TYPE_PUBLIC = 1;

    public static final int TYPE_PRIVATE = 2;

    public int type = TYPE_PUBLIC;

    public NewsType newsType;

    public String dateFrom;

    public String dateTo;
  }

  /**
   * The arguments bundle is read in onCreate only when there is no saved state.
   */
  public static NewsListFragment newInstance(Params params) {

    NewsListFragment result = new NewsListFragment();
    result.setArguments(params.toBundle());

    return result;
  }

  /**
   * SimpleCursorAdapter pairs fromColumns[i] with toViewIds[i], so layoutItem gets the id column,
   * tv_date publishTime, iv_icon readTime and tv_head head. Returning true marks a view as
   * handled; false lets the adapter bind it the default way.
   */
  public class ItemViewBinder implements SimpleCursorAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

      switch (view.getId()) {
        // publishTime is converted by DateUtils to its DDMMYYYY format.
        case R.id.tv_date:
          ((TextView) view).setText(DateUtils.convert(cursor.getString(columnIndex),
              DateUtils.DDMMYYYY_FORMAT));

          return true;
        // head holds HTML markup, rendered as styled text.
        case R.id.tv_head:
          ((TextView) view).setText(Html.fromHtml(cursor.getString(columnIndex)));

          return true;
        case R.id.iv_icon:
          // The column here is readTime. The new-article icon needs it to be empty and also not
          // null (isReaded false), so only a null readTime shows it; an empty string gets the read
          // icon.
          if (TextUtils.isEmpty(cursor.getString(columnIndex)) && !isReaded(cursor)) {
            ((ImageView) view).setImageResource(R.drawable.icon_new_articles);
          } else {
            ((ImageView) view).setImageResource(R.drawable.icon_readed_articles);
          }

          // The cursor position is kept as the tag so itemIconClickListener can find the row; the
          // listener is set on each bind because row views are reused.
          view.setTag(cursor.getPosition());
          view.setOnClickListener(getIconClickListener(NewsListFragment.this));

          return true;

        // The id column is mapped to the row layout only so its background can follow the mode;
        // the id value itself is never shown.
        case R.id.layoutItem:
          if (getModeDelegate(NewsListFragment.this).getMode() == ModeSwitchingDelegate.MODE_ACTION) {

            // Below API 11 the checked state is shown by swapping the background by hand; from API
            // 11 on every row in action mode gets the same action background.
            if (android.os.Build.VERSION.SDK_INT < 11) {
              if (getListView(NewsListFragment.this).isItemChecked(cursor.getPosition())) {
                view.setBackgroundResource(R.drawable.bg_news_item_selected);
              } else {
                view.setBackgroundResource(R.drawable.bg_news_item_action);
              }
            } else {
              view.setBackgroundResource(R.drawable.bg_news_item_action);
            }
          } else {
            view.setBackgroundResource(R.drawable.bg_news_item);
          }

          return true;
      }

      return false;
    }
  }

  /**
   * This and the other static accessors below let nested and anonymous classes reach private
   * fields and methods.
   */
  private static ModeSwitchingDelegate getModeDelegate(NewsListFragment object) {
    return object.modeDelegate;
  }

  private NewsController controller;

  private static NewsController getController(NewsListFragment object) {
    return object.controller;
  }

  private static boolean hasConnectionError(NewsListFragment object) {
    return object.connectionError;
  }

  private static ConnectionHelper getConnectionHelper(NewsListFragment object) {
    return object.connectionHelper;
  }

  private static boolean setConnectionErrorFlag(NewsListFragment object, boolean flag) {
    object.connectionError = flag;
    return flag;
  }

  /**
   * Set after a failed load and cleared by onStartLoading; while it is true the scroll listener
   * asks for no further pages, and cancelProgress keeps the activity open.
   */
  private boolean connectionError = false;

  /**
   * Last position clicked in standard mode or set through setSelectedItem; setSelectedItem treats
   * -1 as no selection.
   */
  private int selectedPosition;

  private static int setSelectedPosition(NewsListFragment object, int keyAt) {
    object.selectedPosition = keyAt;
    return keyAt;
  }

  private Params params;

  private static Params getParams(NewsListFragment object) {
    return object.params;
  }

  /**
   * Cursor column names chosen in onCreate by news type, paired by index with toViewIds.
   */
  private String[] fromColumns;

  private int[] toViewIds;

  private ConnectionHelper connectionHelper;

  private ListView listView;

  private static ListView getListView(NewsListFragment object) {
    return object.listView;
  }

  private TextView errorView;

  private TextView emptyMessageView;

  /**
   * Progress row appended to the list while a next page loads; inflated in onViewCreated.
   */
  private View progressFooter;

  private View newsContainerView;

  /**
   * Filters offered by the spinner for private news; the array index equals the spinner position.
   */
  public final NewsAdditionalInfo[] NEWS_TYPES = new NewsAdditionalInfo[] {
      new NewsAdditionalInfo(
          NewsType.ALL,
          R.string.vse),
      new NewsAdditionalInfo(NewsType.NOT_READ,
          R.string.neprochitannie),
      new NewsAdditionalInfo(NewsType.ACTUAL,
          R.string.actualnie),
      new NewsAdditionalInfo(NewsType.DATE,
          R.string.za_period) };

  /**
   * Created in the constructor so setDelegate works before onCreate.
   */
  private ModeSwitchingDelegate modeDelegate;

  private SimpleCursorAdapter adapter;

  public NewsListFragment() {

    super();

    modeDelegate = new ModeSwitchingDelegate();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // Saved state wins over arguments, so a filter or range chosen at runtime survives recreation.
    if (savedInstanceState == null) {
      params = Params.fromBundle(getArguments(), Params.class);
    } else {
      params =
          Params.fromBundle(savedInstanceState.getBundle(EXTRA_SAVED_PARAMS), Params.class);
    }

    if (params.newsType == null) {
      throw new IllegalArgumentException(
          "Arguments nNewsType can't be null");
    }

    if (NewsType.DATE.equals(params.newsType)) {
      if (TextUtils.isEmpty(params.dateFrom) || TextUtils.isEmpty(params.dateTo)) {
        throw new IllegalArgumentException(
            "Arguments dateFrom or dateTo can't be null");
      }
    }

    switch (params.type) {
      case Params.TYPE_PRIVATE:

        // The controller may already have been given through setController and is created only if
        // missing; registering makes this fragment receive its loading callbacks.
        if (controller == null) {
          controller = new PrivateNewsController(NewsListFragment.this);
          controller.registerListener(NewsListFragment.this);
        }

        // Only the private controller receives the filter from params here; for public news
        // newsType and dates are not passed to the controller.
        if (NewsType.DATE.equals(params.newsType)) {
          controller.setNewsTypeDate(params.dateFrom, params.dateTo);
        } else {
          controller.setNewsType(params.newsType);
        }

        // Column order must match toViewIds: id, publishTime, readTime, head.
        fromColumns = new String[] {
            "private_news_id", "publishTime",
            "readTime",
            "head" };

        break;
      case Params.TYPE_PUBLIC:

        if (controller == null) {
          controller = new PublicNewsController(NewsListFragment.this);
          controller.registerListener(NewsListFragment.this);
        }

        fromColumns = new String[] {
            "public_news_id", "publishTime",
            "readTime",
            "head" };

        break;

      default:
        throw new IllegalArgumentException("Params.type contain unknown type: "
            + params.type);
    }

    toViewIds = new int[] {
        R.id.layoutItem, R.id.tv_date, R.id.iv_icon,
        R.id.tv_head };

    // A delegate given through setDelegate before onCreate is kept; DefaultBehavior only fills the
    // gap.
    if (ModeSwitchingDelegate.getStandartDelegate(modeDelegate) == null) {
      modeDelegate.setStandartDelegate(new DefaultBehavior(this));
    }

    modeDelegate.onCreated();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case REQUEST_SELECT_DATE:
        // The picker returns its range under "extra_date", parsed as NewsActivity.Params; a
        // cancelled result leaves the filter unchanged.
        if (resultCode == Activity.RESULT_OK) {
          NewsActivity.Params params = BaseParams.fromBundle(data.getBundleExtra("extra_date"),
              NewsActivity.Params.class);

          controller.setNewsTypeDate(params.dateFrom, params.dateTo);
          controller.reload();
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_newslist, container, false);

    listView = (ListView) view.findViewById(R.id.vl_news);
    errorView = (TextView) view.findViewById(R.id.tv_error);
    emptyMessageView = (TextView) view.findViewById(R.id.tv_netNovostey);
    newsContainerView = view.findViewById(R.id.ll_newsContainerEx);

    // The full-screen progress starts at once; hideLoadingFooter, onInvalidateCursor or onStop
    // stop it.
    startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

    setRefreshTarget(listView);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // View-bound references are dropped with the view; callbacks that may come later check
    // connectionHelper, adapter or listView for null first.
    connectionHelper = null;
    listView = null;
    errorView = null;
    emptyMessageView = null;
    adapter = null;
  }

  private static SimpleCursorAdapter getAdapter(NewsListFragment object) {
    return object.adapter;
  }

  private static View.OnClickListener getIconClickListener(NewsListFragment object) {
    return object.itemIconClickListener;
  }

  /**
   * Reads the position tag set by ItemViewBinder and forwards it to the mode delegate.
   */
  private View.OnClickListener itemIconClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      Integer position = (Integer) view.getTag();

      getModeDelegate(NewsListFragment.this).onItemIconClick(position);
    }
  };

  @Override
  public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_list_news, menu);
    super.onCreateActionBarOptionsMenu(menu, menuInflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.menu_news_selected_mode) {
      return super.onOptionsItemSelected(item);
    }

    // The selection item runs startActionMode, which marks every unread row as read.
    startActionMode();

    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Connectivity is watched only while resumed, paired with unwatch in onPause; the list reloads
    // on each resume.
    connectionHelper.watch(getActivity());

    controller.reload(true);
  }

  @Override
  public void onStop() {
    super.onStop();

    stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
  }

  @Override
  public void onPause() {
    super.onPause();

    connectionHelper.unwatch(getActivity());
  }

  private void showEmptyMessage() {
    errorView.setVisibility(View.GONE);
    listView.setVisibility(View.GONE);
    emptyMessageView.setVisibility(View.VISIBLE);

    // In DATE mode the message includes the range, so getNewsDates must return at least two
    // entries here.
    if (NewsType.DATE.equals(controller.getNewsType())) {
      String[] newsDates = controller.getNewsDates();

      emptyMessageView.setText(getString(R.string.net_novostey_za_period_s_x_po_x,
          newsDates[0], newsDates[1]));
    } else {

      emptyMessageView.setText(R.string.net_novostey);
    }

    if (newsContainerView != null) {
      newsContainerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * List, empty message and error view are shown one at a time; the outer container is made
   * visible in each case.
   */
  private void showErrorView() {
    errorView.setVisibility(View.VISIBLE);
    emptyMessageView.setVisibility(View.GONE);
    listView.setVisibility(View.GONE);

    if (newsContainerView != null) {
      newsContainerView.setVisibility(View.VISIBLE);
    }
  }

  private void showListView() {
    errorView.setVisibility(View.GONE);
    emptyMessageView.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);

    if (newsContainerView != null) {
      newsContainerView.setVisibility(View.VISIBLE);
    }
  }

  private void removeFooterView() {
    listView.removeFooterView(progressFooter);
  }

  private void addFooterView() {
    if (progressFooter != null && listView != null) {
      listView.addFooterView(progressFooter);
    }
  }

  /**
   * Hides the selection item while there are no rows; onFinishLoading invalidates the options menu
   * after each cursor swap, so this runs again.
   */
  @Override
  public void onPostPrepareOptionsMenu(Menu menu) {
    super.onPostPrepareOptionsMenu(menu);

    BaseAdapter a = adapter;

    if (a == null || a.isEmpty()) {

      MenuItem item = menu.findItem(R.id.menu_news_selected_mode);
      if (item != null) {

        item.setVisible(false);
      }
    }
  }

  private static void showEmptyMessageFor(NewsListFragment object) {
    object.showEmptyMessage();
  }

  private static void showListViewFor(NewsListFragment object) {
    object.showListView();
  }

  @Override
  public void onErrorLoading(Bundle bundle) {
    // connectionError first becomes true only if the device is offline, but the last line then
    // sets it true in every case, so after any error paging stops until onStartLoading clears it.
    // The error view replaces the list only when no rows are loaded, so rows already shown stay
    // visible.
    if (connectionHelper != null) {
      hideLoadingFooter();

      connectionError = !connectionHelper.isConnected();

      if (adapter != null && adapter.getCount() == 0) {
        showErrorView();
      }
    }

    setConnectionError(true);
  }

  @Override
  public void onStartLoading(boolean isPreload) {

    // A new load clears the error, so the scroll listener may page again.
    setConnectionError(false);

    updateListVisibility();

    // isPreload marks a next-page load, shown by the footer row; any other load shows the
    // full-screen progress.
    if (isPreload) {

      addFooterView();
    } else {
      startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }
  }

  @Override
  public void onFinishLoading(Cursor cursor) {
    // Nothing happens if the same cursor is delivered again. The delegate sees the new cursor
    // before swapCursor notifies the observer, which then picks the list or empty view.
    if (adapter != null && cursor != adapter.getCursor()) {
      hideLoadingFooter();

      modeDelegate.onSwapCursor(cursor);
      adapter.swapCursor(cursor);

      getActivity().supportInvalidateOptionsMenu();
    }
  }

  /**
   * Скрываем progressFooter
   */
  private void hideLoadingFooter() {
    // A footer means a page load was running and only the footer is removed; otherwise the
    // full-screen progress is stopped.
    if (listView != null && listView.getFooterViewsCount() > 0) {

      removeFooterView();
    } else {
      stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }
  }

  @Override
  public void onInvalidateCursor() {

    // Stops the progress and detaches the cursor so rows are no longer bound from it.
    stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The spinner or date picker may have changed the controller's filter, so it is copied back
    // into params for onCreate to restore.
    params.newsType = controller.getNewsType();

    if (NewsType.DATE.equals(params.newsType)) {

      String[] dates = controller.getNewsDates();

      if (dates != null && dates.length == 2) {

        params.dateFrom = dates[0];
        params.dateTo = dates[1];
      }
    }

    outState.putBundle(EXTRA_SAVED_PARAMS, params.toBundle());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    connectionHelper = new ConnectionHelper(getActivity());

    // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER; the cursor starts null and arrives
    // through onFinishLoading.
    adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_news,
        null, fromColumns,
        toViewIds, 2);

    adapter.setViewBinder(new ItemViewBinder());

    // After each data change an empty adapter shows the empty message, otherwise the list.
    adapter.registerDataSetObserver(new DataSetObserver() {

      @Override
      public void onChanged() {
        super.onChanged();

        if (getAdapter(NewsListFragment.this).isEmpty()) {
          showEmptyMessageFor(NewsListFragment.this);
        } else {
          showListViewFor(NewsListFragment.this);
        }
      }
    });

    progressFooter = View.inflate(getActivity(), R.layout.layout_progress,
        null);

    // Older platform versions wrap the adapter for footers only if a footer exists when setAdapter
    // is called, so adding and removing one here lets addFooterView work later while paging.
    addFooterView();
    listView.setAdapter(adapter);
    removeFooterView();

    // The list stays hidden until the first data change or load start shows it.
    listView.setVisibility(View.GONE);

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {

        // Asks for the next page when the last visible row is within PRELOAD_ITEM_OFFSET of the
        // end, no error is recorded and the device is connected; the footer row counts in
        // totalItemCount. The flag passed to next is false here, since the condition requires it.
        if (totalItemCount <= firstVisibleItem + visibleItemCount
            + PRELOAD_ITEM_OFFSET && !hasConnectionError(NewsListFragment.this)
            && (getConnectionHelper(NewsListFragment.this).isConnected())) {

          getController(NewsListFragment.this).next(hasConnectionError(NewsListFragment.this));
          setConnectionErrorFlag(NewsListFragment.this, false);
        }
      }

    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position,
          long id) {

        // The selected position is recorded only in standard mode; the click is forwarded in both
        // modes.
        if (getModeDelegate(NewsListFragment.this).getMode() == ModeSwitchingDelegate.MODE_STANDART) {

          setSelectedPosition(NewsListFragment.this, position);
        }

        getModeDelegate(NewsListFragment.this).onItemClick(position,
            getAdapter(NewsListFragment.this).getCursor());
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position,
          long id) {

        // The adapter's current cursor is passed so the delegate can read the pressed row.
        getModeDelegate(NewsListFragment.this).onItemLongClick(position,
            getAdapter(NewsListFragment.this).getCursor());

        // Returning true marks the press as handled by the delegate.
        return true;
      }
    });

    Spinner spinner = (Spinner) view.findViewById(R.id.sp_newsType);

    // The filter spinner exists only for private news; public news hides it.
    if (params.type == Params.TYPE_PUBLIC) {
      spinner.setVisibility(View.GONE);
    } else {
      ArrayAdapter<NewsAdditionalInfo> spinnerAdapter = new ArrayAdapter<NewsAdditionalInfo>(
          getActivity(), android.R.layout.simple_spinner_item,
          android.R.id.text1, NEWS_TYPES);

      spinnerAdapter
          .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(spinnerAdapter);
      // Preselects the controller's current type. A selection event from this setup is ignored by
      // the check in onItemSelected, because the type is unchanged.
      for (int i = 0; i < NEWS_TYPES.length; i++) {
        if (NEWS_TYPES[i].type.equals(controller.getNewsType())) {
          spinner.setSelection(i);
        }
      }

      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {

          NewsAdditionalInfo currentInfo = (NewsAdditionalInfo) parent.getItemAtPosition(position);

          // Only a real change of type reaches the delegate, which may reload or open the date
          // picker.
          if (!getController(NewsListFragment.this).getNewsType().equals(currentInfo.type)) {
            getModeDelegate(NewsListFragment.this).onChangeNewsType(currentInfo.type);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });
    }

    // The first load is skipped when BaseFragment's isUserRecreateHint is true; onResume still
    // reloads.
    if (!isUserRecreateHint()) {

      controller.load();
    }
  }

  /**
   * A null readTime means unread; the cursor must contain the readTime column.
   */
  public boolean isReaded(Cursor cursor) {
    return cursor.getString(cursor.getColumnIndex("readTime")) != null;
  }

  /**
   * -1 clears the selection. Any other position is marked read, and the list scrolls to it unless
   * it is already the checked item.
   */
  public void setSelectedItem(int keyAt) {

    selectedPosition = keyAt;

    if (keyAt != -1) {
      setReadedMessages(keyAt);
    }

    if (listView != null && selectedPosition != -1
        && selectedPosition != listView.getCheckedItemPosition()) {

      listView.smoothScrollToPosition(selectedPosition);
    }
  }

  /**
   * Builds a checked set of every cursor row and hands it to updateSelectedRows, which marks all
   * unread rows as read; the delegate mode is not switched here. A cursor must already be loaded.
   */
  public void startActionMode() {

    SparseBooleanArray checked = new SparseBooleanArray();

    Cursor c = adapter.getCursor();

    for (int i = 0; i < c.getCount(); i++) {

      checked.append(i, true);
    }

    updateSelectedRows(checked);
  }

  /**
   * Runs only while attached with views present. It shows the list and hides the outer container
   * while the adapter holds no rows.
   */
  private void updateListVisibility() {

    if (isAdded() && errorView != null && emptyMessageView != null
        && listView != null) {
      errorView.setVisibility(View.GONE);
      emptyMessageView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);

      if (newsContainerView != null
          && (adapter == null || adapter.getCount() == 0)) {
        newsContainerView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Replaces the standard delegate; called before onCreate, it prevents DefaultBehavior from being
   * installed.
   */
  public void setDelegate(Delegate delegate) {
    modeDelegate.setStandartDelegate(delegate);
  }

  @Override
  public void onRemoteRunning(int requestId, Bundle data) {

    // Remote request events are passed to the controller unchanged.
    controller.onRemoteRunning(requestId, data);
  }

  @Override
  public void onRemoteError(int requestId, Bundle data) {

    controller.onRemoteError(requestId, data);
  }

  @Override
  public void onRemoteFinished(int requestId, Bundle data) {

    controller.onRemoteFinished(requestId, data);
  }

  @Override
  public void onRefreshStarted() {
    super.onRefreshStarted();

    // A user refresh reloads through the controller.
    controller.reload();
  }

  @Override
  public void cancelProgress() {

    // Closes the host activity when progress is cancelled, unless the last load ended in an error.
    if (!isConnectionError()) {
      getActivity().finish();
    }
  }

  /**
   * Moves listener registration from the old controller to the new one; set before onCreate, it
   * replaces the controller that onCreate would build.
   */
  public void setController(NewsController controller) {

    if (this.controller != null) {

      this.controller.unregisterListener(this);
    }

    this.controller = controller;
    this.controller.registerListener(this);
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  /**
   * Moves the adapter cursor to the position and, if the row is unread, sends a one-entry set to
   * updateSelectedRows; it needs a loaded cursor.
   */
  public void setReadedMessages(int position) {
    SparseBooleanArray checked = new SparseBooleanArray();

    Cursor c = adapter.getCursor();

    c.moveToPosition(position);

    if (!isReaded(c)) {

      checked.put(position, true);

      updateSelectedRows(checked);
    }
  }

  /**
   * Collects the ids of checked rows whose readTime is empty and sends them in one markNewsAsRead
   * call; an empty set or no qualifying row sends nothing. For keys {0:true, 1:true, 2:false} with
   * row 1 already read, only row 0's id is sent.
   */
  public void updateSelectedRows(SparseBooleanArray checkedItems) {
    if (checkedItems.size() > 0) {
      Cursor c = adapter.getCursor();

      int keyIndex = 0;

      // The id column follows the news type, matching the column names chosen in onCreate.
      switch (params.type) {
        case Params.TYPE_PRIVATE:

          keyIndex = c.getColumnIndex("private_news_id");
          break;
        case Params.TYPE_PUBLIC:

          keyIndex = c.getColumnIndex("public_news_id");
          break;
      }

      final List<Long> values = new ArrayList<Long>();

      int readIndex = c.getColumnIndex("readTime");

      for (int i = 0; i < checkedItems.size(); i++) {

        // Keys outside the cursor fail moveToPosition and are skipped, as are keys whose value is
        // false.
        if (c.moveToPosition(checkedItems.keyAt(i))) {

          if (checkedItems.valueAt(i)) {

            // Here an empty readTime counts as unread, while isReaded counts only null as unread.
            if (TextUtils.isEmpty(c.getString(readIndex))) {
              values.add(c.getLong(keyIndex));
            }

          }
        }
      }

      int size = values.size();

      if (size != 0) {

        controller.markNewsAsRead(values.toArray(new Long[size]));
      }
    }
  }

  /**
   * Written by the loading callbacks and read by the scroll listener and cancelProgress.
   */
  public void setConnectionError(boolean errorStatus) {
    connectionError = errorStatus;
  }

  public boolean isConnectionError() {
    return connectionError;
  }
}

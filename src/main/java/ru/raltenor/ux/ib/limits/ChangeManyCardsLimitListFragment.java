/*
 * Shows one swipeable page per distinct card-limit id for either "mir" cards or all other cards.
 * On activity creation it loads stored card limits from the content provider. If there are none,
 * it queries active, non-expired cards of the chosen kind, sends a remote request for their
 * limits, and once that finishes reloads the limits with a second loader and builds the pager.
 * Selecting a page updates selectedLimitId and notifies the delegate. While a page is scrolling,
 * the BarrierHandler looked up under ChangeManyCardsLimitFragment.HANDLER_NAME is frozen, and it
 * is unfrozen once the page settles.
 */
package ru.raltenor.ux.ib.limits;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.BarrierHandler;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class ChangeManyCardsLimitListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag of the remote card-limits request; the onRemote* callbacks accept only this tag and
     * throw for any other.
     */
    public static final int TAG_GET_LIMITS = 14;

    /**
     * Both limit loaders query the same URI. FIRST runs at startup and falls back to the cards
     * query when empty. SECOND runs after the remote request and has no fallback, so an empty
     * server result does not start another request.
     */
    public static final int LOADER_CARD_LIMITS_FIRST = 10;
    public static final int LOADER_CARD_LIMITS_SECOND = 11;
    public static final int LOADER_CARDS = 12;

    public static final String EXTRA_LIMIT_ID = "extra_limit_id";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";

    /**
     * Requested indicator visibility, kept until populatePager creates the indicator and applies
     * it.
     */
    public boolean showPageIndicator = true;
    public ChangeManyCardsLimitDelegate delegate = new ChangeManyCardsLimitBehavior();
    /**
     * Limit id of the page to show; read from arguments or saved state, then replaced on every
     * page selection.
     */
    public Long selectedLimitId;
    /**
     * True keeps cards whose lower-cased card_type starts with "mir", false keeps all others; it
     * is also passed to every page fragment.
     */
    public boolean cardType;
    /**
     * Stays null until populatePager runs, and setSelectedLimitId uses that to choose between
     * storing the id and scrolling to it.
     */
    public List<Long> limitIds;
    public LinePageIndicator pageIndicator;
    public BarrierHandler barrierHandler = BarrierHandler.getHandler(ChangeManyCardsLimitFragment.HANDLER_NAME);

    public ChangeManyCardsLimitListFragment() {
    }

    /**
     * The same two keys are written by onSaveInstanceState, so onCreate can read either bundle the
     * same way.
     */
    public static Bundle buildArgs(long limitId, boolean cardType) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIMIT_ID, limitId);
        args.putBoolean(EXTRA_CARD_TYPE, cardType);
        return args;
    }

    public static ChangeManyCardsLimitListFragment newInstance(long limitId, boolean cardType) {
        ChangeManyCardsLimitListFragment f = new ChangeManyCardsLimitListFragment();
        f.setArguments(buildArgs(limitId, cardType));
        return f;
    }

    /**
     * Uses getView(), so it may run only after the view exists; it is called from onLoadFinished.
     */
    public final void populatePager(final List<Long> limitIds) {
        this.limitIds = limitIds;
        LimitsPagerAdapter adapter = new LimitsPagerAdapter(getChildFragmentManager(), limitIds, cardType);
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);

        pager.setAdapter(adapter);
        // ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        pager.setOffscreenPageLimit(0);
        pageIndicator = (LinePageIndicator) getView().findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(pager);
        setShowPageIndicator(showPageIndicator);

        // The contains check keeps an id absent from the list from being looked up; otherwise the
        // indicator is moved to its index.
        if (limitIds.contains(selectedLimitId)) {
            setSelectedLimitId(selectedLimitId);
        }
        // The indicator registers itself as the pager's listener in setViewPager, so the listener
        // goes on the indicator, which passes events on.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The position is an index into limitIds, e.g. with [5, 9] position 1 selects
                // limit 9.
                selectedLimitId = limitIds.get(position);
                delegate.onLimitChange(selectedLimitId);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // An offset of 0 means the page has come to rest; any other value means it is
                // between pages, so the barrier stays frozen.
                if (arg1 == 0f) {
                    barrierHandler.unfreeze();
                } else {
                    barrierHandler.freeze();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The caller must already have moved the cursor to its first row: the do-while reads the
     * current row before advancing. First-seen order is kept and repeats are dropped, e.g. rows 5,
     * 9, 5 give [5, 9].
     */
    public final List<Long> extractLimitIds(Cursor c) {
        List<Long> limitIds = new ArrayList<Long>();

        int columnLimitId = c.getColumnIndex("limitId");
        do {
            Long limitId = c.getLong(columnLimitId);
            if (!limitIds.contains(limitId)) {
                limitIds.add(limitId);
            }
        } while (c.moveToNext());

        return limitIds;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader rather than initLoader discards any earlier result, so the limits are
        // queried again each time the activity is created.
        getLoaderManager().restartLoader(LOADER_CARD_LIMITS_FIRST, Bundle.EMPTY, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments after recreation.
        Bundle in = savedInstanceState == null ? getArguments() : savedInstanceState;
        selectedLimitId = in.getLong(EXTRA_LIMIT_ID);
        cardType = in.getBoolean(EXTRA_CARD_TYPE);

    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CARD_LIMITS_FIRST:
            case LOADER_CARD_LIMITS_SECOND:
                // Each loader starts the custom-view animation here, and onLoadFinished or
                // onLoaderReset stops it.
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                return new CursorLoader(getActivity(), RaltenorContract.CardLimits.URI_CONTENT, null, null, null, null);

            case LOADER_CARDS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                String where;
                // Cards are split by case-insensitive card_type prefix "mir" according to
                // cardType.
                if (cardType) {
                    where = "is_active = ? AND is_expired = ? AND LOWER(card_type) LIKE 'mir%' ";
                } else {
                    where = "is_active = ? AND is_expired = ? AND LOWER(card_type) NOT LIKE 'mir%' ";
                }
                // Bound in order to the is_active and is_expired placeholders, so only active,
                // non-expired cards match.
                String[] whereArgs = new String[]{RaltenorContract.BaseEntity.TRUE_VALUE,
                        RaltenorContract.BaseEntity.FALSE_VALUE};
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, where, whereArgs, null);

            default:
                throw new UnsupportedOperationException("not found handler by tag " + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_changemanycardslimitlist, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Only the animation needs undoing: no cursor is kept after onLoadFinished, because the
        // ids are copied into lists.
        switch (arg0.getId()) {
            case LOADER_CARD_LIMITS_FIRST:
            case LOADER_CARD_LIMITS_SECOND:
            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;

            default:
                throw new UnsupportedOperationException("not found handler by tag " + arg0.getId());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case LOADER_CARD_LIMITS_FIRST:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // moveToFirst both tests for rows and positions the cursor, which extractLimitIds
                // requires.
                if (data.moveToFirst()) {
                    populatePager(extractLimitIds(data));
                } else {
                    // No stored limits, so the card list is loaded to request them from the
                    // server.
                    getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
                }
                break;

            case LOADER_CARD_LIMITS_SECOND:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                if (data.moveToFirst()) {
                    populatePager(extractLimitIds(data));
                }
                break;

            case LOADER_CARDS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                if (data.moveToFirst()) {
                    // Collects each row's card_id in cursor order; if no card matches, no request
                    // is sent and the pager stays empty.
                    int columnCardId = data.getColumnIndex("card_id");
                    List<Long> cardIds = new ArrayList<>();
                    do {
                        cardIds.add(data.getLong(columnCardId));
                    } while (data.moveToNext());
                    // TAG_GET_LIMITS routes the request's progress, error and finish events back
                    // to the onRemote* methods below.
                    RemoteRequest.startGetCardLimits(getActivity(), getMessageBox(), TAG_GET_LIMITS,
                            cardIds.toArray(new Long[cardIds.size()]));
                }
                break;

            default:
                throw new UnsupportedOperationException("not found handler by tag " + loader.getId());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
    }

    @Override
    public void onRemoteError(int tag, Bundle arg1) {
        switch (tag) {
            case TAG_GET_LIMITS:
                // On error the progress bar is stopped and the limits are not reloaded.
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                throw new UnsupportedOperationException("not such remote handler by tag=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle arg1) {
        switch (tag) {
            case TAG_GET_LIMITS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // After the server returns, the limits are reloaded through SECOND, which builds
                // the pager without falling back again.
                getLoaderManager().restartLoader(LOADER_CARD_LIMITS_SECOND, Bundle.EMPTY, this);
                break;

            default:
                throw new UnsupportedOperationException("not such remote handler by tag=" + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle arg1) {
        switch (tag) {
            case TAG_GET_LIMITS:
                // The remote request uses the progress-bar animation, separate from the
                // custom-view one used by the loaders.
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                throw new UnsupportedOperationException("not such remote handler by tag=" + tag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_LIMIT_ID, selectedLimitId);
        outState.putBoolean(EXTRA_CARD_TYPE, cardType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A null argument installs the no-op behavior, so onPageSelected always has a delegate to
     * call.
     */
    public void setDelegate(ChangeManyCardsLimitDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new ChangeManyCardsLimitBehavior();
        }
    }

    /**
     * Before the pager exists the id is only stored, and populatePager selects it later;
     * afterwards the indicator is moved to the id's index in limitIds.
     */
    public void setSelectedLimitId(long selectedLimitId) {
        if (limitIds == null) {
            this.selectedLimitId = selectedLimitId;
        } else {
            pageIndicator.setCurrentItem(limitIds.indexOf(selectedLimitId));
        }
    }

    /**
     * After the indicator exists its visibility is set directly and showPageIndicator is left
     * unchanged.
     */
    public void setShowPageIndicator(boolean show) {

        if (pageIndicator != null) {
            if (show) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {

                pageIndicator.setVisibility(View.GONE);
            }

        } else {
            showPageIndicator = show;
        }
    }

    /**
     * Receives the limit id each time the user selects a different page.
     */
    public interface ChangeManyCardsLimitDelegate {

        void onLimitChange(Long limitId);
    }

    /**
     * Builds one ChangeManyCardsLimitFragment per limit id, with pages managed by the child
     * fragment manager.
     */
    public class LimitsPagerAdapter extends FragmentPagerAdapter {

        public List<Long> limitIds;
        public boolean cardType;

        public LimitsPagerAdapter(FragmentManager fm, List<Long> limitIds, boolean cardType) {
            super(fm);
            this.limitIds = limitIds;
            this.cardType = cardType;
        }

        @Override
        public int getCount() {
            // One page per distinct limit id, in the order extractLimitIds produced.
            return limitIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // existing fragments are reattached instead.
            return ChangeManyCardsLimitFragment.newInstance(limitIds.get(position), cardType);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

    /**
     * Default delegate that ignores limit changes.
     */
    public static class ChangeManyCardsLimitBehavior implements ChangeManyCardsLimitDelegate {

        @Override
        public void onLimitChange(Long limitId) {
        }
    }
}

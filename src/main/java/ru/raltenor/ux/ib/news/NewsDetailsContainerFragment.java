/*
 * Shows news items in a swipeable ViewPager, one page per row of a cursor that a NewsController
 * loads. onCreate restores Params from the arguments or from saved state, and builds a private or
 * a public controller. onViewCreated creates the adapter and pager and then starts the load; each
 * finished load swaps its cursor into the adapter, which rebuilds every page and jumps back to the
 * remembered position. Settling on a page stores that position, asks the controller for more rows
 * near the end, and reports the page to an optional Listener. The adapter and pager exist only
 * between onViewCreated and onDestroyView.
 */
package ru.raltenor.ux.ib.news;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.io.resp.PrivateNewsRow;
import ru.raltenor.io.resp.PublicNewsRow;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;

public class NewsDetailsContainerFragment extends BaseFragment implements NewsController.NewsControllerListener {
    public static final String EXTRA_SAVED_PARAMS = "NewsDetailsContainerFragment.extra_saved_params";
    /**
     * Distance from the last row at which setPosition asks the controller for more rows; with 10
     * rows, landing on position 8 calls next().
     */
    public static final int PRELOAD_ITEM_OFFSET = 2;

    public NewsDetailsAdapter adapter;
    public Params params;
    public ViewPager pager;
    /**
     * Current page index. showDetailsItem can set it before the pager exists, and swapCursor
     * scrolls back to it after every reload.
     */
    public int position;
    public PageChangeListener pageListener;

    public Listener listener;
    public NewsController controller;

    public static NewsDetailsContainerFragment newInstance(Params params) {
        NewsDetailsContainerFragment fragment = new NewsDetailsContainerFragment();
        fragment.setArguments(params.toBundle());

        return fragment;
    }

    public final void scrollToItem(int position) {
        // Resetting the listener to idle makes onPageScrolled ignore the frames this programmatic
        // jump produces, so setPosition runs exactly once, below, for the target page.
        pageListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

        pager.setCurrentItem(position, false);
        setPosition(position);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are used on first creation and the saved bundle on recreation; the saved
        // copy carries the last selected page written by onPageSelected.
        if (savedInstanceState == null) {
            params = Params.fromBundle(getArguments(), Params.class);
        } else {
            params = Params.fromBundle(savedInstanceState.getBundle(EXTRA_SAVED_PARAMS), Params.class);
        }

        position = params.position;

        switch (params.type) {
            case Params.TYPE_PRIVATE: {
                // A controller already supplied through setController is kept as is and is not
                // configured here.
                if (controller == null) {
                    controller = new PrivateNewsController(this);
                    controller.registerListener(this);

                    // A DATE news type needs the stored range; any other type is passed on
                    // directly.
                    if (NewsType.DATE.equals(params.newsType)) {
                        controller.setNewsTypeDate(params.dateFrom, params.dateTo);
                    } else {
                        controller.setNewsType(params.newsType);
                    }
                }

                break;
            }
            case Params.TYPE_PUBLIC: {
                if (controller == null) {
                    controller = new PublicNewsController(this);
                    controller.registerListener(this);
                }

                break;
            }
            default: {
                // Any other type value fails at once, because the adapter reads rows according to
                // this type.
                throw new IllegalArgumentException("Params.type contain unknown type: " + params.type);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_details_container, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, controller callbacks that arrive later find a null adapter and skip the
        // swap.
        adapter = null;
        pager = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBundle(EXTRA_SAVED_PARAMS, params.toBundle());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NewsDetailsAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        pageListener = new PageChangeListener();
        pager.setOnPageChangeListener(pageListener);

        // The load starts only after the adapter exists, so onFinishLoading has a place to put the
        // cursor.
        controller.load(true);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        public int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int p, float offset, int offsetPixels) {
            // Only scrolls that are not idle count, and only a frame settled exactly on a page
            // (offset 0) that differs from the stored position moves it, so intermediate frames
            // never trigger setPosition.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                return;
            }

            if (offset == 0 && p != position) {
                setPosition(p);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored in params so that it survives onSaveInstanceState; the position field itself
            // is changed by onPageScrolled and scrollToItem.
            params.position = position;
        }
    }

    @Override
    public void onStartLoading(boolean fromServer) {

    }

    @Override
    public void onFinishLoading(Cursor cursor) {
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onInvalidateCursor() {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onErrorLoading(Bundle data) {

    }

    @Override
    public void onRemoteRunning(int operationId, Bundle data) {

    }

    @Override
    public void onRemoteFinished(int operationId, Bundle data) {

    }

    @Override
    public void onRemoteError(int operationId, Bundle data) {

    }


    public class NewsDetailsAdapter extends FragmentStatePagerAdapter {
        public Cursor cursor;

        public NewsDetailsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page from the new cursor,
            // instead of keeping fragments built from the old rows.
            return POSITION_NONE;
        }

        public final void bindPrivateRow(NewsDetailsFragment.Params data, PrivateNewsRow row) {
            data.type = NewsDetailsFragment.Params.TYPE_PRIVATE;

            data.id = row.id;
            data.title = row.title;
            data.head = row.head;
            data.body = row.body;
            data.publishTime = row.publishTime;
            data.readTime = row.readTime;

        }

        public final void bindPublicRow(NewsDetailsFragment.Params data, PublicNewsRow row) {
            data.type = NewsDetailsFragment.Params.TYPE_PUBLIC;

            data.id = row.id;
            data.title = row.title;
            data.head = row.head;
            data.body = row.body;
            data.publishTime = row.publishTime;
            data.readTime = row.readTime;
        }

        @Override
        public int getCount() {
            if (cursor == null) {
                return 0;
            }

            return cursor.getCount();
        }

        public Cursor getCursor() {
            return cursor;
        }

        @Override
        public final Fragment getItem(int position) {
            // The cursor is non-null here because getCount returns 0 while it is null, so the
            // pager asks for no items.
            cursor.moveToPosition(position);
            NewsDetailsFragment.Params params = new NewsDetailsFragment.Params();
            params.position = position;
            // For a type that is neither, the page Params carry only the position.
            if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PRIVATE) {
                bindPrivateRow(params, ParserUtils.mapCursor(cursor, PrivateNewsRow.class));
            } else if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PUBLIC) {
                bindPublicRow(params, ParserUtils.mapCursor(cursor, PublicNewsRow.class));
            }

            return NewsDetailsFragment.newInstance(params);
        }

        public long getItemId(int position) {
            cursor.moveToPosition(position);

            if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PRIVATE) {
                // Private rows are identified by the private_news_id column and public rows by
                // _id; any other type falls back to the index.
                return ParserUtils.getColumnLong(cursor, "private_news_id");
            } else if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PUBLIC) {
                return ParserUtils.getColumnLong(cursor, "_id");
            }
            return position;
        }

        @Override
        public final String getPageTitle(int position) {
            // Without a cursor every title is an empty string.
            if (cursor != null) {
                cursor.moveToPosition(position);

                if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PRIVATE) {
                    return ParserUtils.getColumnStr(cursor, "head");
                } else if (NewsDetailsContainerFragment.this.params.type == Params.TYPE_PUBLIC) {
                    return ParserUtils.getColumnStr(cursor, "head");
                }
            }

            return "";
        }

        public void swapCursor(Cursor cursor) {
            // Passing the same cursor again does nothing, so repeated callbacks do not rebuild the
            // pages. Passing null empties the pager.
            if (this.cursor != cursor) {
                this.cursor = cursor;
                notifyDataSetChanged();
                // Restores the remembered page once the pages are rebuilt; through setPosition
                // this can also call controller.next() when that page is near the end.
                scrollToItem(position);
            }
        }
    }


    public void setController(NewsController controller) {
        // Detaches from the previous controller so that it no longer calls this fragment.
        if (this.controller != null) {
            this.controller.unregisterListener(this);
        }
        this.controller = controller;
        this.controller.registerListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPosition(final int position) {
        this.position = position;
        // Posted to the pager's queue, so the count is read after the current pass; pager must be
        // non-null, which holds while the view exists.
        pager.post(new Runnable() {
            @Override
            public void run() {
                // The test is equality, not a range, so next() fires only when landing exactly two
                // rows before the end, e.g. position 8 of 10; adapter is null once the view is
                // gone.
                if (adapter != null && adapter.getCount() - PRELOAD_ITEM_OFFSET == position) {
                    controller.next();
                }

                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
    }

    public void showDetailsItem(int position) {
        // Without a view only the index is kept; swapCursor scrolls to it after the first load.
        if (pager != null) {
            scrollToItem(position);
        } else {
            this.position = position;
        }
    }


    public interface Listener {
        public void onPageSelected(int position);
    }


    public static class Params extends BaseParams {
        public static final int TYPE_PUBLIC = 1;
        public static final int TYPE_PRIVATE = 2;

        public int type = TYPE_PUBLIC;
        public int position;

        /**
         * newsType and the date range are read only for TYPE_PRIVATE, and the dates only when
         * newsType is DATE.
         */
        public NewsType newsType;
        public String dateFrom;
        public String dateTo;
    }
}

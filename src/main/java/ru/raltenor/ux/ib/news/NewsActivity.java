/*
 * Single-pane news list screen. It reads Params from the launch intent and checks them. On first
 * creation it puts a NewsListFragment with the same type, news type and date range into
 * fragment_Content. On recreation the fragment manager restores that list, so no second one is
 * added.
 */
package ru.raltenor.ux.ib.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class NewsActivity extends SessionBaseFragmentActivity {
    public static final String TAG = "PrivateNewsActivity";

    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DATE = "extra_date";

    public static void start(Context context, Params params) {
        Intent intent = new Intent(context, NewsActivity.class);
        // Params travel as a Bundle under EXTRA_PARAMS and are read back with
        // BaseParams.fromBundle in onCreate.
        intent.putExtra(EXTRA_PARAMS, params.toBundle());
        context.startActivity(intent);
    }

    public static void startPublicNews(Context context) {
        Intent intent = new Intent(context, NewsActivity.class);
        // Default Params mean public news of type ALL with no dates.
        intent.putExtra(EXTRA_PARAMS, new Params().toBundle());
        context.startActivity(intent);
    }

    public Params params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privatenews);


        Bundle args = getIntent().getBundleExtra(EXTRA_PARAMS);
        // The base class decides whether missing arguments end the activity; if it returns true,
        // nothing more is set up.
        if(finishIfEmpty(args)){
            return;
        }
        params = BaseParams.fromBundle(args, Params.class);

        NewsType newsType;
        // Only types 1 and 2 pass; both need no further work here, and any other value throws.
        switch (params.type) {
            case Params.TYPE_PUBLIC:
            case Params.TYPE_PRIVATE:
                break;
            default:
                throw new IllegalArgumentException("Params.type contain unknown type: " + params.type);
        }

        newsType = params.newsType;
        // A null news type throws. A DATE filter needs both bounds, and TextUtils.isEmpty treats
        // null and "" alike, so a missing or a blank bound throws.
        if (newsType == null) {
            throw new IllegalArgumentException("Arguments nNewsType can't be null");
        } else if (NewsType.DATE.equals(newsType) && (TextUtils.isEmpty(params.dateFrom) || TextUtils.isEmpty(params.dateTo))) {
            throw new IllegalArgumentException("Arguments dateFrom or dateTo can't be null");
        }

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            NewsListFragment.Params newsListParams = new NewsListFragment.Params();
            newsListParams.type = params.type;
            newsListParams.newsType = params.newsType;
            newsListParams.dateFrom = params.dateFrom;
            newsListParams.dateTo = params.dateTo;
            NewsListFragment listFragment = NewsListFragment.newInstance(newsListParams);
            transaction.replace(R.id.fragment_Content, listFragment);
            transaction.commit();
        }
    }

    public static class Params extends BaseParams {
        public static final int TYPE_PUBLIC = 1;
        public static final int TYPE_PRIVATE = 2;

        public int type = TYPE_PUBLIC;
        public NewsType newsType = NewsType.ALL;
        public String dateTo;
        public String dateFrom;
    }
}

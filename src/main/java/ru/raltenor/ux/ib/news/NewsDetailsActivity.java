/*
 * Details screen started with Params in the intent. It checks that the extra exists. On first
 * creation it builds a NewsDetailsContainerFragment with the same type, news type, date range and
 * start position. Unlike the list screen, it extends the plain fragment activity base and does not
 * check the values itself.
 */
package ru.raltenor.ux.ib.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseParams;

public class NewsDetailsActivity extends BaseFragmentActivity {

    public static final String TAG = NewsDetailsActivity.class.getSimpleName();

    public static final String EXTRA_PARAMS = "extra_params";

    public static void start(Context context, Params params) {
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        intent.putExtra(EXTRA_PARAMS, params.toBundle());
        context.startActivity(intent);
    }

    public Params params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        // Without the extra, it hands off to finishWithMessage and stops here.
        if (!getIntent().hasExtra(EXTRA_PARAMS)) {
            finishWithMessage("Params is empty");
            return;
        }

        Bundle args = getIntent().getBundleExtra(EXTRA_PARAMS);
        params = BaseParams.fromBundle(args, Params.class);

        // After recreation the fragment manager restores the container, so it is not built twice.
        if (savedInstanceState == null) {
            NewsDetailsContainerFragment.Params detailsParams = new NewsDetailsContainerFragment.Params();
            detailsParams.type = params.type;
            detailsParams.newsType = params.newsType;
            detailsParams.dateFrom = params.dateFrom;
            detailsParams.dateTo = params.dateTo;
            detailsParams.position = params.position;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            NewsDetailsContainerFragment fragment = NewsDetailsContainerFragment.newInstance(detailsParams);
            transaction.replace(R.id.fragment_Content, fragment);
            transaction.commit();
        }

    }

    public static class Params extends BaseParams {
        public static final int TYPE_PUBLIC = 1;
        public static final int TYPE_PRIVATE = 2;

        public int type = TYPE_PUBLIC;
        /**
         * There is no default here, so newsType stays null unless the caller sets it.
         */
        public NewsType newsType;
        public int position;

        public String dateTo;
        public String dateFrom;
    }

}

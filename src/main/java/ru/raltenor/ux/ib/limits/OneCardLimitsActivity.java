package ru.raltenor.ux.ib.limits;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * The limits of one card, opened from the card's actions. A limit opens its editor unless the card
 * belongs to an accountable (company) account, whose limits the client only sees. Limits not yet
 * stored are requested first.
 */
public class OneCardLimitsActivity extends SessionBaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = OneCardLimitsActivity.class.getSimpleName();

    public static final String EXTRA_CARD_ITEM = "extra_card_item";
    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
    public static final String EXTRA_IS_ACC_ACCOUNTABLE = "extra_is_acc_accountable";

    public static final int LOADER_LIMITS = 1;
    public static final int TAG_GET_LIMITS = 2;

    public AccsCardItem cardItem;
    public int accountType;
    public boolean isAccAccountable;
    public boolean limitsRequested = false;

    public ListView listView;
    public TextView emptyView;
    public final List<CardLimit> limits = new ArrayList<CardLimit>();
    public ArrayAdapter<CardLimit> adapter;

    public final MessageBox messageBox = new MessageBox(new Handler()) {
        @Override
        public void onReceiveMessage(int tag, int status, Bundle data) {
            onLimitsMessage(tag, status);
        }
    };

    public static void start(Activity activity, AccsCardItem cardItem, int accountType, boolean isAccAccountable) {
        Intent intent = new Intent(activity, OneCardLimitsActivity.class);
        intent.putExtra(EXTRA_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        intent.putExtra(EXTRA_IS_ACC_ACCOUNTABLE, isAccAccountable);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manycardslimits);
        cardItem = (AccsCardItem) getIntent().getSerializableExtra(EXTRA_CARD_ITEM);
        if (finishIfEmpty(cardItem, "CardItem is empty")) {
            return;
        }
        accountType = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, 0);
        isAccAccountable = getIntent().getBooleanExtra(EXTRA_IS_ACC_ACCOUNTABLE, false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.limity_po_karte) + " " + cardItem.number);
        }

        listView = (ListView) findViewById(R.id.lv_cardsLimits);
        emptyView = (TextView) findViewById(R.id.tv_cardsLimitsEmpty);
        emptyView.setVisibility(View.GONE);
        adapter = new ArrayAdapter<CardLimit>(this, R.layout.list_cardslimit, R.id.tv_limitTitle, limits) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CardLimit limit = getItem(position);
                ((TextView) row.findViewById(R.id.tv_limitTitle)).setText(limit.limitTitle);
                ((TextView) row.findViewById(R.id.tv_limitCycle)).setText(
                        limit.getCycleType(getContext()) + " " + limit.getLimit(getContext()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAccAccountable) return;
                ChangeOneCardLimitActivity.start(OneCardLimitsActivity.this, cardItem, new long[] {cardItem.id},
                        limits.get(position), accountType, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cardItem != null) {
            // limits may have been changed by the editor, which empties the cache: fetch them again
            limitsRequested = false;
            getSupportLoaderManager().restartLoader(LOADER_LIMITS, Bundle.EMPTY, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        return new CursorLoader(this, RaltenorContract.CardLimits.URI_CONTENT, null,
                RaltenorContract.CardLimitsColumns.CARD_ID + " = ?", new String[] {String.valueOf(cardItem.id)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        limits.clear();
        if (data != null && data.moveToFirst()) {
            do {
                limits.add(ParserUtils.mapCursor(data, CardLimit.class));
            } while (data.moveToNext());
        } else if (!limitsRequested) {
            limitsRequested = true;
            RemoteRequest.startGetCardLimits(this, messageBox, TAG_GET_LIMITS, cardItem.id);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(limits.isEmpty() && limitsRequested ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
    }

    public final void onLimitsMessage(int tag, int status) {
        if (tag != TAG_GET_LIMITS) return;
        if (status == MessageBox.STATUS_RUNNING) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        } else {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            if (!isFinishing()) {
                getSupportLoaderManager().restartLoader(LOADER_LIMITS, Bundle.EMPTY, this);
            }
        }
    }
}

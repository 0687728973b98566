package ru.raltenor.ux.ib.limits;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * The limits of all active cards of one kind (Mir cards or the others), one row per limit. A
 * chosen limit is handed to the delegate: the tablet container shows its editor beside the list,
 * on phones the editor opens as an activity. Limits not yet stored are requested for those cards.
 */
public class ManyCardsLimitsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = ManyCardsLimitsFragment.class.getSimpleName();

    public static final String EXTRA_CARD_TYPE = "extra_card_type";

    public static final int LOADER_CARDS = 1;
    public static final int LOADER_LIMITS = 2;
    public static final int TAG_GET_LIMITS = 3;

    public interface CardsLimitsDelegate {
        void onCardLimitSelected(CardLimit cardLimit, boolean cardType);
    }

    /**
     * Without a container the limit's editor opens as an activity.
     */
    public class CardsLimitsBehavior implements CardsLimitsDelegate {
        @Override
        public void onCardLimitSelected(CardLimit cardLimit, boolean cardType) {
            ChangeManyCardsLimitActivity.start(getActivity(), cardLimit.limitId, cardType);
        }
    }

    public boolean cardType;
    public CardsLimitsDelegate delegate = new CardsLimitsBehavior();
    public Long selectedLimitId;
    public Long[] cardIds;
    public boolean limitsRequested = false;

    public ListView listView;
    public TextView emptyView;
    public final List<CardLimit> limits = new ArrayList<CardLimit>();
    public ArrayAdapter<CardLimit> adapter;

    public static ManyCardsLimitsFragment newInstance(boolean cardType) {
        ManyCardsLimitsFragment fragment = new ManyCardsLimitsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CARD_TYPE, cardType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDelegate(CardsLimitsDelegate delegate) {
        this.delegate = delegate != null ? delegate : new CardsLimitsBehavior();
    }

    public void setSelectedLimitId(Long limitId) {
        selectedLimitId = limitId;
        updateSelection();
    }

    public final void updateSelection() {
        if (listView == null) return;
        for (int i = 0; i < limits.size(); i++) {
            if (selectedLimitId != null && selectedLimitId.equals(limits.get(i).limitId)) {
                listView.setItemChecked(i, true);
                return;
            }
        }
        listView.clearChoices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardType = getArguments().getBoolean(EXTRA_CARD_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manycardslimits, container, false);
        listView = (ListView) view.findViewById(R.id.lv_cardsLimits);
        emptyView = (TextView) view.findViewById(R.id.tv_cardsLimitsEmpty);
        emptyView.setVisibility(View.GONE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<CardLimit>(getActivity(), R.layout.list_cardslimit, R.id.tv_limitTitle, limits) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CardLimit limit = getItem(position);
                ((TextView) row.findViewById(R.id.tv_limitTitle)).setText(limit.limitTitle);
                ((TextView) row.findViewById(R.id.tv_limitCycle)).setText(limit.getCycleType(getContext()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CardLimit limit = limits.get(position);
                selectedLimitId = limit.limitId;
                delegate.onCardLimitSelected(limit, cardType);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (id) {
            case LOADER_CARDS: {
                String where = cardType
                        ? "is_active = ? AND is_expired = ? AND LOWER(card_type) LIKE 'mir%' "
                        : "is_active = ? AND is_expired = ? AND LOWER(card_type) NOT LIKE 'mir%' ";
                String[] whereArgs = new String[] {RaltenorContract.BaseEntity.TRUE_VALUE,
                        RaltenorContract.BaseEntity.FALSE_VALUE};
                return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT, null, where, whereArgs, null);
            }
            case LOADER_LIMITS: {
                StringBuilder where = new StringBuilder(RaltenorContract.CardLimitsColumns.CARD_ID + " IN (");
                String[] whereArgs = new String[cardIds.length];
                for (int i = 0; i < cardIds.length; i++) {
                    where.append(i == 0 ? "?" : ",?");
                    whereArgs[i] = String.valueOf(cardIds[i]);
                }
                where.append(")");
                return new CursorLoader(getActivity(), RaltenorContract.CardLimits.URI_CONTENT, null, where.toString(),
                        whereArgs, null);
            }
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADER_CARDS:
                if (data != null && data.moveToFirst()) {
                    int column = data.getColumnIndex("card_id");
                    List<Long> ids = new ArrayList<Long>();
                    do {
                        ids.add(data.getLong(column));
                    } while (data.moveToNext());
                    cardIds = ids.toArray(new Long[ids.size()]);
                    getLoaderManager().restartLoader(LOADER_LIMITS, Bundle.EMPTY, this);
                } else {
                    showLimits(new ArrayList<CardLimit>());
                }
                break;
            case LOADER_LIMITS:
                if (data != null && data.moveToFirst()) {
                    // one row per limit, in the order the first card lists them
                    Map<Long, CardLimit> byId = new LinkedHashMap<Long, CardLimit>();
                    do {
                        CardLimit limit = ParserUtils.mapCursor(data, CardLimit.class);
                        if (limit.limitId != null && !byId.containsKey(limit.limitId)) {
                            byId.put(limit.limitId, limit);
                        }
                    } while (data.moveToNext());
                    showLimits(new ArrayList<CardLimit>(byId.values()));
                } else if (!limitsRequested) {
                    limitsRequested = true;
                    RemoteRequest.startGetCardLimits(getActivity(), getMessageBox(), TAG_GET_LIMITS, cardIds);
                } else {
                    showLimits(new ArrayList<CardLimit>());
                }
                break;
            default:
                break;
        }
    }

    public final void showLimits(List<CardLimit> list) {
        limits.clear();
        limits.addAll(list);
        if (adapter != null) adapter.notifyDataSetChanged();
        if (emptyView != null) emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        updateSelection();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        if (tag == TAG_GET_LIMITS) startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        if (tag == TAG_GET_LIMITS) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            getLoaderManager().restartLoader(LOADER_LIMITS, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        if (tag == TAG_GET_LIMITS) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            showLimits(new ArrayList<CardLimit>());
        }
    }
}

/*
 * Shows every card type from the content provider as a checklist, with a "select all" checkbox
 * above it, and keeps the checked ids both in memory and in preferences. onCreateView first reads
 * the saved ids asynchronously and only then starts the cursor loader, so the first binding
 * already sees the saved selection. onLoadFinished hands the cursor to the adapter, works out
 * whether every row is selected and installs the select-all listener. getView binds each row's
 * checkbox from selectedIds, and CardCheckListener updates the ids and preferences, then re-syncs
 * the select-all box without firing it.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsOptions;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.RefreshAnimation;

public class DiscountsSelectCardFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Id of the only loader; onCreateLoader, onLoadFinished and onLoaderReset throw for any other
     * id.
     */
    public static final int LOADER_CARDS = 1;

    /**
     * Checked card-type ids. They are filled from preferences before the loader starts and matched
     * by Long equality through contains.
     */
    public ArrayList<Long> selectedIds = new ArrayList<Long>();
    public ListView cardsList;
    public SimpleCursorAdapter cardsAdapter;
    public CheckBox selectAllCheckBox;
    /**
     * Kept in a field so that CardCheckListener can detach it and attach it again while it sets
     * the box's state.
     */
    public CompoundButton.OnCheckedChangeListener selectAllListener;

    public static DiscountsSelectCardFragment newInstance() {
        DiscountsSelectCardFragment fragment = new DiscountsSelectCardFragment();
        Bundle bundle = new Bundle();
        
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discounts_select_card, container, false);

        cardsList = (ListView) view.findViewById(R.id.lv_cardTypes);
        // The empty from/to arrays mean the base class maps no columns, so all row content is set
        // in getView. The cursor is null until onLoadFinished swaps one in.
        cardsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_discounts_select_card, null, new String[] {}, new int[] {},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    // Only a new row is inflated here; a recycled convertView is reused and
                    // rebound below.
                    view = super.getView(position, convertView, parent); 
                }
                // The cursor row is the list position less the list's header view count.
                int realPos = position - cardsList.getHeaderViewsCount();
                // Moves the adapter's shared cursor. mapCursor reads the current row, so this must
                // come first.
                cardsAdapter.getCursor().moveToPosition(realPos);

                final CardTypeItem cardTypeItem = ParserUtils.mapCursor(cardsAdapter.getCursor(), CardTypeItem.class);

                CheckBox checkbox = (CheckBox) view.findViewById(R.id.check);
                checkbox.setText(cardTypeItem.name);
                // The listener is cleared before setChecked so that restoring state on a recycled
                // row does not fire the previous row's listener and write to preferences.
                checkbox.setOnCheckedChangeListener(null);
                if (selectedIds.contains(cardTypeItem.id)) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                // Each bind attaches a fresh listener tied to this row's card item.
                checkbox.setOnCheckedChangeListener(new CardCheckListener(cardTypeItem));
                return view;
            }

        };

        cardsList.setAdapter(cardsAdapter);
        // Selecting a row flips its checkbox, which then runs that row's CardCheckListener.
        cardsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.check);
                checkbox.setChecked(!checkbox.isChecked());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        View headerView = view.findViewById(R.id.ll_selectAll);
        headerView.setVisibility(View.VISIBLE);
        selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.check);
        
        // The loader is restarted only after the saved ids arrive, so the select-all computation
        // in onLoadFinished already includes them.
        PrefsOptions.readSelectedCardsIdsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<Long[]>() {
            
            @Override
            public void backgroundResult(Long[] result) {
                // The callback is ignored if the fragment is no longer added. The loader restart
                // is posted to the UI thread.
                if (isAdded()) {
                    if (result != null) {
                        for (Long id : result) {
                            selectedIds.add(id);
                        }
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                getLoaderManager().restartLoader(LOADER_CARDS, Bundle.EMPTY, DiscountsSelectCardFragment.this);
                            }
                        });
                    }
                }
            }
            
        });
        return view;
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        switch (id) {
            case LOADER_CARDS:
                // Started here; onLoadFinished and onLoaderReset stop it.
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                uri = DiscountsProvider.CardType.URI_CONTENT;
                projection = null;
                // Highest order number first.
                sortOrder = "ct_order_number DESC ";
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        final int cardIdIndex;
        switch (cursorLoader.getId()) {
            case LOADER_CARDS:
                // With an empty cursor nothing is swapped in and the select-all listener is not
                // set up, so the adapter keeps its previous cursor.
                if (cursor.moveToFirst()) {
                    cardIdIndex = cursor.getColumnIndex("ct_card_type_id");
                    boolean all = true;
                    // all stays true only if selectedIds is non-empty and contains every row's id.
                    // For example, rows 5 and 7 with selection [5, 7, 9] give true, and selection
                    // [5] gives false. The scan stops at the first missing id, and getView
                    // repositions the cursor later.
                    if (selectedIds.size() > 0) {
                        do {
                            Long id = cursor.getLong(cardIdIndex);
                            if (!selectedIds.contains(id)) {
                                all = false;
                                break;
                            }
                        } while (cursor.moveToNext());
                    } else {
                        all = false;
                    }
                    // swapCursor returns the old cursor without closing it; the loader owns the
                    // cursors it delivers.
                    cardsAdapter.swapCursor(cursor);
                    selectAllCheckBox.setText(getString(R.string.vybrat_vse));
                    selectAllCheckBox.setChecked(all);
                    // Checking walks the whole cursor, adds any missing ids and writes every
                    // id/name pair in a single preferences call. Unchecking clears the ids and the
                    // saved selection. Both branches then redraw the rows so they rebind from
                    // selectedIds. cardIdIndex is the column index captured from this load.
                    selectAllListener = new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                cardsAdapter.getCursor().moveToFirst();
                                int pos = cardsAdapter.getCursor().getColumnIndex("ct_name");
                                HashMap<Long, String> selectedCards = new HashMap<Long, String>();
                                do {
                                    Long id = cardsAdapter.getCursor().getLong(cardIdIndex);
                                    String name = cardsAdapter.getCursor().getString(pos);
                                    selectedCards.put(id, name);
                                    if (!selectedIds.contains(id)) {
                                        selectedIds.add(id);
                                    }
                                } while (cardsAdapter.getCursor().moveToNext());
                                // The map holds all cards, including those that were already
                                // selected.
                                PrefsOptions.addSelectedCardAsync(getActivity(), selectedCards);
                            } else {
                                selectedIds.clear();
                                PrefsOptions.clearSelectedCardsAsync(getActivity());
                            }
                            // Rebinding does not write to preferences again, because getView
                            // clears each row listener before it calls setChecked.
                            cardsAdapter.notifyDataSetChanged();
                            cardsList.invalidateViews();
                        }

                    };
                    selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
                }
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (cursorLoader.getId()) {
            case LOADER_CARDS:
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    /**
     * Inner, non-static class so that it can reach selectedIds, the adapter and the select-all
     * box.
     */
    public class CardCheckListener implements CompoundButton.OnCheckedChangeListener {

        public CardTypeItem cardItem;

        public CardCheckListener(CardTypeItem cardTypeItem) {
            cardItem = cardTypeItem;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The guard prevents duplicate ids and repeated preference writes when an already
                // selected card reports checked.
                if (!selectedIds.contains(cardItem.id)) {
                    selectedIds.add(cardItem.id);
                    PrefsOptions.addSelectedCardAsync(getActivity(), cardItem.id, cardItem.name);
                }
            } else {
                // Removes by value rather than by index.
                selectedIds.remove(cardItem.id);
                PrefsOptions.removeSelectedCard(getActivity(), cardItem.id);
            }
            // Detached so that syncing the box below does not run the select-all or clear-all
            // branch.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            // The box is checked when the number of selected ids equals the row count. For
            // example, 4 rows with 4 ids checks it, and 3 ids unchecks it.
            if (cardsAdapter.getCursor().getCount() == selectedIds.size()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
            selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
        }
    }
}

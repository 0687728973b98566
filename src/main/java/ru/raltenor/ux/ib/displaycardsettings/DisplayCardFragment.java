/*
 * Shows the user's cards as a grouped, refreshable list. onStart and a swipe both call loadCards,
 * which starts a remote request tagged TAG_GET_DC_INFO; the onRemote callbacks for that tag toggle
 * the refresh spinner and, on success, rebuild the list from the card content URI inside
 * TaskExecutor before handing it to the adapter on the UI thread. Cards whose codeGenStatus is not
 * 1 come first under one header, or an empty-state row stands in when there are none, and the
 * remaining cards follow under a second header. Tapping a card opens its details.
 */
package ru.raltenor.ux.ib.displaycardsettings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.CardInfoActivity;
import ru.raltenor.ux.ib.CardInfoFragment;
import ru.raltenor.ux.ib.CardInfoParams;
import ru.raltenor.ux.ib.displaycardsettings.adapter.DisplayCardAdapter;
import ru.raltenor.ux.ib.displaycardsettings.adapter.data.AdapterData;
import ru.raltenor.ux.ib.displaycardsettings.adapter.decorator.CardItemDecorator;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.HeaderViewType;

public class DisplayCardFragment extends BaseFragment {

    /**
     * Request tag shared by loadCards and the three onRemote callbacks; their switches ignore any
     * other tag.
     */
    public final static int                             TAG_GET_DC_INFO = 101;

    public RecyclerView                                 recyclerView;
    public DisplayCardAdapter                           adapter;
    public SwipeRefreshLayout                           refreshLayout;

    public DisplayCardFragment() {

    }

    public static DisplayCardFragment newInstance() {
        DisplayCardFragment fragment = new DisplayCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Usable only after onCreateView, where refreshLayout is assigned.
     */
    public final void showRefreshing(final boolean showRefreshIndicator) {
        refreshLayout.setRefreshing(showRefreshIndicator);
    }

    /**
     * The params are marked as opened from settings. On tablets this fragment is replaced in place
     * by CardInfoFragment, titled with the card number; otherwise CardInfoActivity is started with
     * the same params.
     */
    public final void openCardInfo(AccsCardItem item) {
        CardInfoParams params = new CardInfoParams();
        params.accsCardItem = item;
        params.isFromSettings = true;
        if (isTablet()) {
            replaceHimself(CardInfoFragment.newInstance(params),
                    getString(R.string.display_card_settings_info_title,
                            params.accsCardItem.number)
            );
        } else {
            CardInfoActivity.start(this, params);
        }
    }

    /**
     * Only starts the request; onRemoteRunning turns the spinner on and onRemoteFinished rebuilds
     * the list.
     */
    public final void loadCards(){
        RemoteRequest.startGetAccount(this, TAG_GET_DC_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_block_card, container, false);

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DisplayCardAdapter();
        recyclerView.setAdapter(adapter);
        CardItemDecorator decorator = new CardItemDecorator(
                ContextCompat.getColor(requireContext(), R.color.block_card_divider)
        );
        recyclerView.addItemDecoration(decorator);
        // The adapter reports taps on card rows only, passing the tapped card's item.
        adapter.setListener(this::openCardInfo);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this::loadCards);

        return rootView;
    }

    @Override
    public void onRemoteError(int tag, Bundle resultBundle){
        // A failed load only stops the spinner, so the previous list stays on screen.
        switch (tag){
            case TAG_GET_DC_INFO:
                showRefreshing(false);
                break;
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultBundle) {
        switch (tag) {
            case TAG_GET_DC_INFO:
                // The fragment may be detached by the time this task runs; a null context means
                // nothing is built or shown.
                TaskExecutor.execute(unused -> {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
    
                    AdapterData dataList = new AdapterData();
                    // live counts cards whose codeGenStatus is not 1 and doubles as their
                    // insertion index, keeping them in cursor order ahead of the other cards,
                    // which are appended at the end.
                    int live = 0;
    
                    AccsCardItem item;
                    // A failure while querying or mapping is only logged; any cards collected
                    // before it are still shown.
                    try (Cursor c = context.getContentResolver().query(RaltenorContract.Card.URI_CONTENT, null, "is_display_card", null, null)) {
                        while (c.moveToNext()) {
                            item = ParserUtils.mapCursor(c, AccsCardItem.class);
                            if (item.codeGenStatus != 1) {
                                CardViewType cardViewType = new CardViewType(item);
                                dataList.add(live, cardViewType);
                                live++;
                            } else {
                                CardViewType cardViewType = new CardViewType(item);
                                dataList.add(cardViewType);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("cursor exception", e.getLocalizedMessage());
                    }
    
                    // Exactly one row, header or empty state, is put at index 0, so the first
                    // group now spans positions 1 to live and the second group starts at live + 1.
                    if (live > 0) {
                        HeaderViewType headerViewType = new HeaderViewType(context.getString(R.string.display_card_actual));
                        dataList.add(0, headerViewType);
                    } else {
                        EmptyViewType emptyViewType = new EmptyViewType(
                                context.getString(R.string.display_card_empty_title),
                                context.getString(R.string.display_card_empty)
                        );  //empty Data
                        dataList.add(0, emptyViewType);
                    }
    
                    // Example: two first-group cards and one other give [H, A, B, C]; size 4
                    // differs from live + 1 = 3, so a second header goes in at 3, giving [H, A, B,
                    // H2, C]. With no other cards the size equals live + 1 and no second header is
                    // added.
                    if (live + 1 != dataList.size()) {
                        HeaderViewType headerViewType = new HeaderViewType(context.getString(R.string.display_card_blocked_generator));
                        dataList.add(live + 1, headerViewType);
                    }
                    // After detaching, getActivity is null and the built list is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            showRefreshing(false);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setData(dataList);
                        });
                    }
                });
                break;
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultBundle){
        switch (tag){
            case TAG_GET_DC_INFO:
                showRefreshing(true);
                break;
        }
    }

    @Override
    public void onStart() {
        // Loading on every start refreshes the list whenever the screen becomes visible again, for
        // example after returning from card details.
        super.onStart();
        loadCards();
    }
}

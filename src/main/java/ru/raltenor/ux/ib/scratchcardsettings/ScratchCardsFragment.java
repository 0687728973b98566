/*
 * Lists the user's scratch cards, with active cards grouped first under a header and the rest
 * under an archive header, and opens a card's details when it is tapped. Cards are fetched by a
 * remote request started on every onStart and on pull-to-refresh. The onRemote callbacks toggle
 * the swipe spinner and rebuild the adapter data from the response.
 */
package ru.raltenor.ux.ib.scratchcardsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.raltenor.R;
import ru.raltenor.io.resp.ScratchCardInfo;
import ru.raltenor.io.resp.ScratchCardsResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.ScratchAdapter;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.data.AdapterData;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.decorator.CardItemDecorator;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.HeaderViewType;

public class ScratchCardsFragment extends BaseFragment {

    /**
     * onRemoteRunning and onRemoteFinished act only on this request code. onRemoteError stops the
     * spinner for any code.
     */
    public static final int TAG_GET_SCRATCH_INFO = 101;

    public ScratchAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public static ScratchCardsFragment newInstance() {
        ScratchCardsFragment fragment = new ScratchCardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_block_card, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ScratchAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CardItemDecorator(ContextCompat.getColor(requireContext(), R.color.block_card_divider)));
        // A tap on a card calls openCardInfo with that card's info.
        adapter.setListener(this::openCardInfo);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this::loadCards);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetching on every start also updates the list after returning from the details screen,
        // where a card or code may have been blocked.
        loadCards();
    }

    @Override
    public void onRemoteRunning(int RequestCode, Bundle Data) {
        if (RequestCode == TAG_GET_SCRATCH_INFO) {
            showRefreshing(true);
        }
    }

    @Override
    public void onRemoteFinished(int RequestCode, Bundle Data) {
        switch (RequestCode) {
            case TAG_GET_SCRATCH_INFO:
                // A null response or a null card list leaves the previous adapter data in place,
                // though the spinner still stops.
                ScratchCardsResponse scratchCardsResponse = (ScratchCardsResponse) Data.getSerializable("extra_results");
                showRefreshing(false);
                if (scratchCardsResponse != null && scratchCardsResponse.cards != null) {
                    AdapterData data = new AdapterData();
                    int activeCount = 0;
                    // Активные карты идут первыми, остальные в архив
                    for (ScratchCardInfo info : scratchCardsResponse.cards) {
                        if (info.stateId == 1) {
                            // Active cards are inserted at activeCount, so they keep their
                            // response order ahead of all inactive cards, which are appended.
                            // Example: A active, B inactive, C active gives A, then A B, then A C
                            // B.
                            data.add(activeCount, new CardViewType(info));
                            activeCount++;
                        } else {
                            data.add(new CardViewType(info));
                        }
                    }

                    // Index 0 gets either the active header or, when no card is active, an
                    // empty-state item, so exactly one item comes before the active cards.
                    if (activeCount > 0) {
                        data.add(0, new HeaderViewType(getString(R.string.blocking_card_active)));
                    } else {
                        String title = getString(R.string.scratch_card_empty_title);
                        String description = getString(R.string.scratch_card_empty);
                        data.add(0, new EmptyViewType(title, description));
                    }
                    // activeCount + 1 is the position of the first inactive card. If it equals the
                    // size, there are no inactive cards and no archive header is added. Example:
                    // header A C B has index 3 and size 4, so the list becomes header, A, C,
                    // archive header, B.
                    int index = activeCount + 1;
                    if (index != data.size()) {
                        data.add(index, new HeaderViewType(getString(R.string.blocking_card_archive)));
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setData(data);
                }
                break;
        }
    }

    @Override
    public void onRemoteError(int RequestCode, Bundle Data) {
        showRefreshing(false);
    }

    public final void showRefreshing(final boolean show) {
        refreshLayout.setRefreshing(show);
    }

    public final void openCardInfo(final ScratchCardInfo info) {
        // With back stack entries, this fragment is replaced in place by the details fragment,
        // whose title formats the card number into a string resource. Otherwise the details open
        // in ScratchCardInfoActivity.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            replaceHimself(ScratchCardInfoFragment.newInstance(info),
                    getString(R.string.scratch_card_info_scratch_card_title, info.card),
                    true);
        } else {
            ScratchCardInfoActivity.start(requireContext(), info);
        }
    }

    public final void loadCards() {
        // Progress and the result come back to onRemoteRunning and onRemoteFinished under
        // TAG_GET_SCRATCH_INFO.
        RemoteRequest.startGetScratchCardsInfo(getContext(), getMessageBox(), TAG_GET_SCRATCH_INFO);
    }


}

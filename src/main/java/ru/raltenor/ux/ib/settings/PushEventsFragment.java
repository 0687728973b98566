/*
 * Lists the push events of one packet in a vertical RecyclerView, with a header row that holds
 * either the response's title and description or an empty-state text. The arguments pick the
 * source: a serialized response is shown directly, otherwise the packet id is sent through
 * RemoteRequest. The running, finished and error callbacks then drive the refresh animation and
 * hand the result to updateEvents. updateEvents creates the EventsAdapter on first use and
 * afterwards swaps its response. The adapter shifts event positions by one whenever
 * shouldShowHeader holds.
 */
package ru.raltenor.ux.ib.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.R;
import ru.raltenor.io.resp.PushEvent;
import ru.raltenor.io.resp.PushEventsResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Shows the push events of one packet, loaded by packet id or given as a response in the
 * arguments, with an optional header row above them.
 */
public class PushEventsFragment extends BaseFragment {
	public static final int TAG_EVENTS = 0;
	/**
	 * Argument keys: a fragment carries either a serialized response under EXTRA_RESPONSE or a
	 * packet id under EXTRA_PACK_ID, depending on which newInstance built it.
	 */
	public static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";
	public static final String EXTRA_PACK_ID = "EXTRA_PACK_ID";

	/**
	 * Set in onViewCreated and read by updateEvents, so events can only be shown once the view
	 * exists.
	 */
	public RecyclerView recyclerView;

	// adds bottom padding after the last item
	public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
		// Cached pixel offset; 0 means the dimension has not been read yet, so getPadding reads
		// the resource on first use, when the fragment is attached.
		public int padding = 0;

		public int getPadding() {
			if (padding==0) padding = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
			return padding;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Compares the adapter position with the last index, e.g. with 4 items only position 3
			// gets the bottom padding; other items get the default offsets.
			boolean isLast = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
			if(isLast){
				outRect.set(0, 0, 0, getPadding());
			} else {
				super.getItemOffsets(outRect, view, parent, state);
			}
		}
	};

	/**
	 * Builds a fragment that requests the events for packetId when its view is created.
	 */
	public static PushEventsFragment newInstance(int packetId) {
		PushEventsFragment fragment = new PushEventsFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_PACK_ID, packetId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a fragment that shows the given response without a network request.
	 */
	public static PushEventsFragment newInstance(PushEventsResponse response) {
		PushEventsFragment fragment = new PushEventsFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_RESPONSE, response);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEnabledRefresh(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_push_events, container, false);
	}

	@Override
	public void onRefreshStarted() {
		// A fragment created from a response shows that response instead of requesting by packet id.
		PushEventsResponse response = (PushEventsResponse) getArguments().getSerializable(EXTRA_RESPONSE);
		if (response != null) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
			updateEvents(response);
			return;
		}
		// The result arrives later through onRemoteRunning, onRemoteFinished or onRemoteError
		// under TAG_EVENTS.
		RemoteRequest.startGetPushEvents(this, TAG_EVENTS, getArguments().getInt(EXTRA_PACK_ID));
	}

	@Override
	public void onRemoteError(int tag, Bundle args) {
		switch (tag) {
			case TAG_EVENTS:
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				// On error the adapter gets a null response, which leaves only the header row
				// showing the empty-state text.
				updateEvents(null);
				break;
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle args) {
		switch (tag) {
			case TAG_EVENTS:
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				// The result is read under the key extra_results; a null result also ends in the
				// empty state.
				PushEventsResponse response = (PushEventsResponse) args.getSerializable("extra_results");
				updateEvents(response);
				// A response with a failure code is still passed to the adapter, and the error is
				// then reported on top of it.
				if (response != null && !response.isResponseCodeSuccess()) {
					response.showError(this, null, null, null);
				}
				break;
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle args) {
		switch (tag) {
			case TAG_EVENTS:
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(itemDecoration);
		setRefreshTarget(recyclerView);

		// Loads at once when the list exists, because updateEvents needs recyclerView to be set.
		onRefreshStarted();
	}

	/**
	 * Later loads reuse the existing adapter, so the list refreshes through notifyDataSetChanged
	 * instead of being rebuilt; a null response gives the header-only empty state.
	 */
	public final void updateEvents(PushEventsResponse response) {
		if (recyclerView.getAdapter() != null) {
			((EventsAdapter) recyclerView.getAdapter()).setResponse(response);
		} else {
			EventsAdapter adapter = new EventsAdapter(response);
			recyclerView.setAdapter(adapter);
		}
	}

	public static class EventsAdapter extends RecyclerView.Adapter {
		/**
		 * May be null; the item count, the header check and the header binding treat null as no
		 * events.
		 */
		public PushEventsResponse response;

		public EventsAdapter(PushEventsResponse response) {
			this.response = response;
		}

		public void setResponse(PushEventsResponse response) {
			this.response = response;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// Example: 3 events and a title give 4 items; 0 events and no header info give 1 item,
			// the empty-state header.
			int count = response == null ? 0 : response.eventResponses.size();
			return shouldShowHeader() ? count + 1 : count;
		}

		// header is shown when there are no events (empty text) or when there is header info
		public final boolean shouldShowHeader() {
			boolean hasEvents = response != null && response.eventResponses.size() > 0;
			boolean hasInfo = response != null && response.header != null &&
					(!TextUtils.isEmpty(response.header.title) || !TextUtils.isEmpty(response.header.description));
			// The header row is kept whenever there are no events, so the empty text can appear
			// even for a null response.
			return !hasEvents || hasInfo;
		}

		@Override
		public int getItemViewType(int position) {
			if (shouldShowHeader() && position == 0) {
				// Layout ids double as view types, so onCreateViewHolder can switch on them
				// directly.
				return R.layout.list_push_events_header;
			} else {
				return R.layout.list_push_event;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Turns adapter positions into event indexes when row 0 is the header, e.g. position 2
			// binds event 1; for the header itself the shifted value goes unused.
			if (shouldShowHeader()) position--;
			if (holder instanceof EventViewHolder) {
				EventViewHolder viewHolder = (EventViewHolder) holder;
				viewHolder.bind(response.eventResponses.get(position));
			} else if (holder instanceof HeaderViewHolder) {
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				headerViewHolder.bind(response);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case R.layout.list_push_events_header:
					return HeaderViewHolder.create(parent);
				case R.layout.list_push_event:
					return EventViewHolder.create(parent);
				default:
					throw new IllegalStateException();
			}
		}
	}

	public static class EventViewHolder extends RecyclerView.ViewHolder {
		public final TextView nameView, engView, rusView, categoryView;

		public EventViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tvName);
			engView = (TextView) itemView.findViewById(R.id.tvEng);
			rusView = (TextView) itemView.findViewById(R.id.tvRus);
			categoryView = (TextView) itemView.findViewById(R.id.tvCategory);
		}

		public static EventViewHolder create(ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_push_event, parent, false);
			return new EventViewHolder(itemView);
		}

		public void bind(PushEvent event) {
			nameView.setText(event.name);
			engView.setText(event.engText);
			rusView.setText(event.rusText);
			categoryView.setText(event.category);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public final TextView titleView, descriptionView, emptyView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
			emptyView = (TextView) itemView.findViewById(R.id.textView_empty);
		}

		public static HeaderViewHolder create(ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_push_events_header, parent, false);
			return new HeaderViewHolder(itemView);
		}

		public void bind(PushEventsResponse response) {
			// All three views start hidden because holders are recycled, and visibility left from
			// an earlier bind would otherwise carry over.
			emptyView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
			if (response != null && response.header != null && (!TextUtils.isEmpty(response.header.title) || !TextUtils.isEmpty(response.header.description))) {
				if (!TextUtils.isEmpty(response.header.title)) {
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(response.header.title);
				}
				if (!TextUtils.isEmpty(response.header.description)) {
					descriptionView.setVisibility(View.VISIBLE);
					descriptionView.setText(response.header.description);
				}
			}
			// The empty text appears only when there are no events and neither the title nor the
			// description became visible, so header info takes the place of the empty message.
			if ((response==null || response.eventResponses.size() == 0) && titleView.getVisibility() != View.VISIBLE && descriptionView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}

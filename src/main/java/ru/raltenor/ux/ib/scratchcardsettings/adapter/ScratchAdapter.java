/*
 * Shows a RecyclerView list that mixes scratch-card rows with header rows and empty-state rows,
 * all held in one AdapterData list. For each position, getItemViewType picks a type code from the
 * item's class. onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder to that kind and fills it. setData swaps in a new list, with a full refresh the first
 * time and a DiffUtil diff after that. Card rows pass clicks to an ItemClickListener with the
 * tapped card's info, read from the current list at click time.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.R;
import ru.raltenor.io.resp.ScratchCardInfo;
import ru.raltenor.ui.recycler.UnsupportedViewTypeException;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.data.AdapterData;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype.HeaderViewType;

public class ScratchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * CardItemDecorator also compares against HEADER_VIEW_TYPE, and -1 stands for a position that
     * matches none of them.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int CARD_INFO_VIEW_TYPE = 1;
    public static final int EMPTY_VIEW_TYPE = 2;

    public AdapterData data;

    public ItemClickListener listener;

    @Override
    public int getItemCount() {
        // No list yet counts as zero rows, so the RecyclerView can be attached before setData is
        // called.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position, such as NO_POSITION asked for by the decorator, maps to -1 here,
        // because AdapterData only guards the upper bound.
        if (position < 0) {
            return -1;
        }
        if (data.isHeader(position)) {
            return HEADER_VIEW_TYPE;
        }
        if (data.isCardInfo(position)) {
            return CARD_INFO_VIEW_TYPE;
        }
        if (data.isEmptyType(position)) {
            return EMPTY_VIEW_TYPE;
        }

        // Unknown item classes, and positions past the end, also give -1; onCreateViewHolder
        // rejects that code by throwing UnsupportedViewTypeException.
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on onCreateViewHolder having built the holder for the same item kind;
        // the checks cannot overlap because each item has a single class.
        if (data.isHeader(position)) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(data.getHeader(position));
        }
        if (data.isCardInfo(position)) {
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;
            cardViewHolder.bind(data.getCardViewType(position));
        }
        if (data.isEmptyType(position)) {
            final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.bind(data.getEmptyViewType(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case HEADER_VIEW_TYPE:
                final View headerView = layoutInflater.inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(headerView);

            case CARD_INFO_VIEW_TYPE:
                final View cardView = layoutInflater.inflate(R.layout.item_blocking_card, parent, false);
                return new CardViewHolder(cardView);

            case EMPTY_VIEW_TYPE:
                final View emptyView = layoutInflater.inflate(R.layout.item_empty, parent, false);
                return new EmptyViewHolder(emptyView);

            default:
                throw new UnsupportedViewTypeException();
        }
    }

    public void setData(AdapterData newData) {
        // The first list has nothing to diff against, so everything is refreshed.
        if (data == null) {
            data = newData;
            notifyDataSetChanged();
        } else {
            // The diff is computed while data still holds the old list; passing the instance
            // already held compares the list with itself and dispatches no changes.
            ScratchCardDiffUtilCallback diffUtilCallback = new ScratchCardDiffUtilCallback(
                    data, newData);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffUtilCallback);
            // Assigned before dispatching so that getItemCount and binding already see the new
            // list when the change notifications arrive.
            data = newData;
            result.dispatchUpdatesTo(this);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item_header layout's root view must be a TextView for this cast to hold.
         */
        public void bind(final HeaderViewType header) {
            ((TextView) itemView).setText(header.getHeader());
        }
    }

    /**
     * Non-static so the click handler reads the adapter's current listener and data, and a
     * listener set after the holders exist still receives clicks.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView statusView;
        public TextView numberView;
        public TextView dateView;
        public TextView nameView;

        public CardViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.tv_card_status);
            numberView = itemView.findViewById(R.id.tv_card_num);
            dateView = itemView.findViewById(R.id.tv_card_date);
            nameView = itemView.findViewById(R.id.tv_card_name);
            itemView.setOnClickListener(v -> {
                final int position = getAdapterPosition();
                // While the row is being removed or a layout is pending, the position is
                // NO_POSITION, and the click is ignored.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    ScratchCardInfo cardInfo = data.getCardViewType(position).getCardInfo();
                    listener.onItemClicked(cardInfo);
                }
            });
        }

        public void bind(final CardViewType cardViewType) {
            final ScratchCardInfo cardInfo = cardViewType.getCardInfo();

            BaseFragmentActivity.aq(itemView)
                    .id(R.id.iv_card)
                    .image(cardViewType.getCardInfo().getPhotoUri(),
                           false,
                           true,
                            0,
                            R.drawable.card,
                            null,
                            -2
                           );

            // hasClbId chooses the corporate label over the personal one.
            if (cardViewType.getCardInfo().hasClbId) {
                nameView.setText(R.string.scratch_card_info_corporate);
            } else {
                nameView.setText(R.string.scratch_card_info_personal);
            }
            if (statusView != null) {
                // Only the first letter stays upper case, so "ACTIVE" shows as "Active"; a null
                // label or one of at most one character is shown unchanged.
                if (cardInfo.stateLabel != null && cardInfo.stateLabel.length() > 1)
                    statusView.setText(cardInfo.stateLabel.substring(0, 1).toUpperCase() + cardInfo.stateLabel.substring(1).toLowerCase());
                else
                    statusView.setText(cardInfo.stateLabel);
                statusView.setTextColor(itemView.getContext().getResources().getColor(R.color.green));
            }
            numberView.setText(cardInfo.card);
            // givenDate is shown in day.month.year form through DateUtils.convert.
            dateView.setText(DateUtils.convert(cardInfo.givenDate, "dd.MM.yyyy"));

        }
    }

    public static class EmptyViewHolder extends  RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            descriptionView = itemView.findViewById(R.id.item_description);
        }

        public void bind(final EmptyViewType emptyViewType) {
            titleView.setText(emptyViewType.title);
            descriptionView.setText(emptyViewType.description);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(ScratchCardInfo item);
    }
}

/*
 * Renders the flat AdapterData list as three row kinds: section headers, card rows and an
 * empty-state row. getItemViewType asks AdapterData which kind sits at a position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back to
 * that kind, so the three must agree. setData replaces the list, and after the first load it
 * animates the change using DisplayCardDiffUtilCallback. Taps on card rows are reported through
 * ItemClickListener with that row's card item.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ui.recycler.UnsupportedViewTypeException;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.displaycardsettings.adapter.data.AdapterData;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.CardViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.EmptyViewType;
import ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype.HeaderViewType;

public class DisplayCardAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the values
     * must stay distinct.
     */
    public static final int                         HEADER_VIEW_TYPE = 0;
    public static final int                         CARD_INFO_VIEW_TYPE = 1;
    public static final int                         EMPTY_VIEW_TYPE = 2;

    /**
     * Null until the first setData, so getItemCount reports 0 until then.
     */
    public AdapterData                              data;

    public ItemClickListener                        listener;

    @Override
    public int getItemCount() {
        if (data == null)
            return 0;
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0)
            return -1;

        if (data.isHeader(position))
            return HEADER_VIEW_TYPE;
        if (data.isCardInfo(position))
            return CARD_INFO_VIEW_TYPE;
        if (data.isEmptyType(position))
            return EMPTY_VIEW_TYPE;

        // A position of no known kind maps to -1, which onCreateViewHolder rejects by throwing
        // UnsupportedViewTypeException.
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Each kind is tested on its own; every cast relies on the holder having been created for
        // the same position's view type.
        if (data.isHeader(position)) {
            ((HeaderViewHolder)holder).bindHolder(data.getHeader(position));
        }
        if (data.isCardInfo(position)) {
            ((CardViewHolder)holder).bindHolder(data.getCardViewType(position));
        }
        if (data.isEmptyType(position)) {
            ((EmptyViewHolder)holder).bindHolder(data.getEmptyViewType(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(view);
            case CARD_INFO_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_blocking_card, parent, false);
                return new CardViewHolder(view);
            case EMPTY_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_empty, parent, false);
                return new EmptyViewHolder(view);
            default:
                throw new UnsupportedViewTypeException();
        }
    }

    /**
     * The first call just installs the list and redraws everything. Later calls diff the old list
     * against the new one on the calling thread, then swap data before dispatching, so rows
     * rebound during dispatch read the new list.
     */
    public void setData(AdapterData newData) {
        if (data == null) {
            data = newData;
            notifyDataSetChanged();
        } else {
            DisplayCardDiffUtilCallback diffUtilCallback = new DisplayCardDiffUtilCallback(data, newData);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);
            data = newData;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClicked(AccsCardItem item);
    }

    /**
     * The header layout's root must itself be a TextView, because bindHolder casts itemView
     * directly.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindHolder(HeaderViewType headerViewType) {
            ((TextView)itemView).setText(headerViewType.getHeader());
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView                             statusView;
        public TextView                             numberView;
        public TextView                             dateView;
        public TextView                             nameView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.tv_card_status);
            numberView = itemView.findViewById(R.id.tv_card_num);
            dateView = itemView.findViewById(R.id.tv_card_date);
            nameView = itemView.findViewById(R.id.tv_card_name);

            // The listener is attached once per holder, not on each bind, and ignores taps when no
            // listener is set or the row has no adapter position.
            itemView.setOnClickListener(v -> {
                final int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // Reads the position at click time instead of capturing it at bind, since
                    // items move after diff updates.
                    AccsCardItem item = data.getCardViewType(position).getCardInfo();
                    listener.onItemClicked(item);
                }
            });
        }

        public void bindHolder(CardViewType cardViewType) {
            // Every field is set on each bind because holders are reused across different cards.
            AQuery aq = BaseFragmentActivity.aq(itemView);

            aq.id(R.id.iv_card).image(cardViewType.getCardInfo().getPhotoUrl(), false, true, 0, R.drawable.card, null, -2);
            numberView.setText(CardUtils.maskedFormatNumberOfCard(cardViewType.getCardInfo().number));
            nameView.setText(cardViewType.getCardInfo().embossedName);
            dateView.setText(cardViewType.getCardInfo().dateOfExpire);

            // The text colour is looked up from the card status's color resource, so it changes
            // with the status on each rebind.
            int color = itemView.getContext().getResources().getColor(cardViewType.getCardInfo().getCardStatus().getStatusColor());
            statusView.setText(cardViewType.getCardInfo().statusDesc);
            statusView.setTextColor(color);
        }
    }

    /**
     * Holds the title and description views, looked up once, for the single empty-state row.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView                             titleView;
        public TextView                             descriptionView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_title);
            descriptionView = itemView.findViewById(R.id.item_description);
        }

        public void bindHolder(EmptyViewType emptyViewType) {
            titleView.setText(emptyViewType.title);
            descriptionView.setText(emptyViewType.description);
        }
    }

}

/*
 * Base RecyclerView adapter that keeps its rows in a public list and binds each row through a
 * ViewHolder subclass that receives the row's model. setData replaces the list. Without a DiffUtil
 * callback from a subclass it refreshes everything; with one it computes the diff first, swaps the
 * contents, then dispatches the fine-grained updates.
 */
package ru.raltenor.ui.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<M, VH extends BaseRecyclerViewAdapter.ViewHolder<M>> extends RecyclerView.Adapter<VH> {

    public ArrayList<M> items = new ArrayList<>();

    public void clearData() {
        // Size is read before clearing because after clear() it is zero and the removal
        // notification would cover no rows.
        int notifyRange = items.size();

        items.clear();

        notifyItemRangeRemoved(0, notifyRange);
    }

    public DiffUtil.Callback getDiffUtilCallback() {
        return null;
    }

    public ArrayList<M> getData() {
        return items;
    }

    public M getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(ArrayList<M> items) {
        final DiffUtil.Callback diffUtilCallback = getDiffUtilCallback();
        if (diffUtilCallback == null) {
            setNewData(items);

            notifyDataSetChanged();
        } else {
            // The diff is computed before setNewData swaps the list, so a callback reading the
            // current items still sees the old contents; dispatching afterwards makes the
            // notifications describe the new list.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);

            setNewData(items);

            diffResult.dispatchUpdatesTo(this);
        }
    }

    public void setNewData(ArrayList<M> items) {
        // Copies the input first so passing getData() itself works; otherwise clearing this.items
        // would empty the source before addAll.
        final ArrayList<M> newItems = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        holder.bindHolder(getItem(position), payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bindHolder(getItem(position));
    }

    public static abstract class ViewHolder<M> extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

        public abstract void bindHolder(M item);

        /**
         * Payload-aware binding by default ignores the payloads and does a full bind.
         */
        public void bindHolder(M item, List<Object> payload) {
            bindHolder(item);
        }
    }
}

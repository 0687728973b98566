package ru.raltenor.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

/**
 * DiffUtil callback over two lists of items; subclasses compare single items.
 */
public abstract class BaseDiffUtilCallback<T> extends DiffUtil.Callback {

    public final ArrayList<T> oldItems;
    public final ArrayList<T> newItems;

    public BaseDiffUtilCallback(ArrayList<T> oldItems, ArrayList<T> newItems) {
        this.oldItems = oldItems != null ? oldItems : new ArrayList<T>();
        this.newItems = newItems != null ? newItems : new ArrayList<T>();
    }

    public abstract boolean areItemsTheSame(T oldItem, T newItem);

    public abstract boolean areContentsTheSame(T oldItem, T newItem);

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }
}

/*
 * Wraps the index list; contains, get and the removal in replace all go through IndexObj.equals.
 * items is null until setArray is called, so add throws before then.
 */
package ru.raltenor.base.services.handlers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndexObjArray {

    // serialized name keeps the format of existing index files
    @SerializedName("a")
    public List<IndexObj> items;

    public void add(IndexObj item) { items.add(item); }
    public boolean contains(IndexObj item) { return items.contains(item); }

    /**
     * Returns the stored element rather than the argument, so the recorded file name is used.
     */
    public IndexObj get(IndexObj item) {
        int index = items.indexOf(item);
        if (index >= 0) return items.get(index);
        return null;
    }

    public List<IndexObj> getArray() { return items; }
    public void replace(IndexObj item) {
        items.remove(item);
        add(item);
    }
    public void setArray(List<IndexObj> items) { this.items = items; }

}

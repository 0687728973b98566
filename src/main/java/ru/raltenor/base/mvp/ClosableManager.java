/*
 * Tracks Closables and closes them one at a time or all together.
 */
package ru.raltenor.base.mvp;

import java.util.LinkedList;
import java.util.List;

public class ClosableManager {

    public List<Closable> closables = new LinkedList<Closable>();

    public ClosableManager() {

    }


    public void register(Closable closable) {
        closables.add(closable);
    }

    /**
     * Only objects still registered may be released; any other throws before close is called.
     */
    public void release(Closable closable) {
        boolean removed = closables.remove(closable);
        if (!removed) {
            throw new RuntimeException("Object " + closable + " not tracking");
        }
        closable.close();
    }

    /**
     * Closes in registration order, then empties the list.
     */
    public void releaseAll() {
        for (Closable closable : closables) {
            closable.close();
        }
        closables.clear();
    }
}

/*
 * Empty-state row holding the title and description texts shown by the adapter's empty holder.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype;

public class EmptyViewType implements ViewType {

    public final String title;
    public final String description;

    public EmptyViewType(final String title, final String description) {
        this.title = title;
        this.description = description;
    }

}

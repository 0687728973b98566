/*
 * Header row holding a section title; two header rows match in the diff when their texts are
 * equal.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype;

public class HeaderViewType implements ViewType{
    public final String header;

    public HeaderViewType(String headerString) {
        this.header = headerString;
    }

    public String getHeader() {
        return header;
    }
}

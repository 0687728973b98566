/*
 * A list row holding a single header string, set once at construction.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype;

public class HeaderViewType implements ViewType {
  public final String header;

  public HeaderViewType(String header) {
    this.header = header;
  }

  public String getHeader() {
    return header;
  }
}

/*
 * A list row holding a title and a description string, both set once at construction.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype;

public class EmptyViewType implements ViewType {
  public final String title;
  public final String description;

  public EmptyViewType(String title, String description) {
    this.title = title;
    this.description = description;
  }
}

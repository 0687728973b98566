/*
 * Common marker type for every row kind stored in AdapterData.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.viewtype;

public interface ViewType { }

/*
 * Filter kinds for the news lists; DATE goes with a separate from/to range.
 */
package ru.raltenor.ux.ib.news;

public enum NewsType {
	ALL, NOT_READ, ACTUAL, DATE
}

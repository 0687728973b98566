package ru.raltenor.ux.ib.pay.opers.card2card;

public class SelectCardParams {

	public static final String EXTRA_CARDS = "EXTRA_CARDS";

	public boolean filterAccountable = false;

	public boolean canSelectAllCards = false;

	public int widgetId;

	public String targetActivityName;

	/**
	 * Negative by default; any real request code has to be set explicitly.
	 */
	public int targetActivityRequestCode = -1234;

	public boolean filterPushCards = false;
	/**
	 * Флаг определяющий необходимость включения заблокированных от дебета карт в список вариантов.
	 */
	public boolean includeDenyDebit = false;

	/**
	 * Passed with selectionArgs as a query filter; the two are expected to match in count.
	 */
	public String selection;

	public String[] selectionArgs;

}

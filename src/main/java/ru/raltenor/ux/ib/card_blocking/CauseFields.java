package ru.raltenor.ux.ib.card_blocking;

/**
 * Подписи полей виджета причины и заголовок, показываемый при пустых значениях
 */
public class CauseFields {
	/**
	 * Values are filled from the widget's styled attributes and passed as JSON to the edit
	 * screens.
	 */
	public String textCountry;

	public String textDate;

	public String textComment;

	public String textHeader;
}

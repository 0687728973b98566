/*
 * Serializable tax status entry with code and description from same-named cursor columns, without
 * the data checks of the other tax items.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class TaxStatusItem implements Serializable {

	public static final long serialVersionUID                       = 1L;

	@ParserUtils.CursorField(fieldName = "code")
	public String code;

	@ParserUtils.CursorField(fieldName = "description")
	public String description;

}

/*
 * Row linking an office id to a service id, both read through ParserUtils column annotations; the
 * deleted flag has none.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Таблица ServiceLink.
 */
public class ServiceLinkItem implements Serializable {

	public static final long serialVersionUID = 1L;

	/**id отделения*/
	@ParserUtils.CursorField(fieldName = "office_id")
	public Long officeId;

	/**id услуги*/
	@ParserUtils.CursorField(fieldName = "service_id")
	public Long serviceId;

	public Boolean deleted;

}

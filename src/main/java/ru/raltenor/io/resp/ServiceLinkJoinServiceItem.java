/*
 * One row of the service-to-office join, mapped by ParserUtils; under a left outer join, officeId
 * is null for a service with no link.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Таблица Service соединенная LEFT OUTER JOIN с ServiceLink.
 */
public class ServiceLinkJoinServiceItem implements Serializable {

	public static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "office_id")
	public Long officeId;

	@ParserUtils.CursorField(fieldName = "name")
	public String name;

	@ParserUtils.CursorField(fieldName = "service_id")
	public Long serviceId;
}

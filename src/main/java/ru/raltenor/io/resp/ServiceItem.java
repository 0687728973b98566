/*
 * Service row filled by ParserUtils from the service_id and name columns; the deleted flag has no
 * CursorField annotation.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Таблица Service.
 */
public class ServiceItem implements Serializable {

	public static final long serialVersionUID = 1L;

	/**Идентификатор услуги*/
	@ParserUtils.CursorField(fieldName = "service_id")
	public Long id;

	/**Название услуги*/
	@ParserUtils.CursorField(fieldName = "name")
	public String name;

	/**Признак удаления*/
	public Boolean deleted;

}

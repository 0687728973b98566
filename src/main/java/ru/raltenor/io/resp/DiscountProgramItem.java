/*
 * A discount program's name, id and deleted flag, all nullable.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class DiscountProgramItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;

	public Long id;

	public Boolean deleted;
}

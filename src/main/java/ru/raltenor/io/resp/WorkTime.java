package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * Office work schedule entry; serialVersionUID is fixed so serialized instances stay compatible.
 */
public class WorkTime implements Serializable {
	public static final long serialVersionUID = 1L;

	/** Id интервала */
	public Long id;

	/** Рабочие дни, на которых действует этот интервал */
	public Long day;

	/** Интервалы, когда работает офис */
	public String workTime;

	/** Интервал времени обеда */
	public String lunchTime;
}

/*
 * Chooser arguments: the widget id that stores the result, a receiver and a request code.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.ResultReceiver;

import ru.raltenor.ux.base.BaseParams;

public class PeriodChooseParams extends BaseParams {
	public int widgetId;
	public ResultReceiver resultReceiver;
	public int resultReceiverId;
}

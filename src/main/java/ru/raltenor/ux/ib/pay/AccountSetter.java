/*
 * Callback through which a chosen account item is handed to its receiver.
 */
package ru.raltenor.ux.ib.pay;

import ru.raltenor.io.resp.AccsAccItem;

public interface AccountSetter
{
	void setAccount(AccsAccItem accsAccItem);
}

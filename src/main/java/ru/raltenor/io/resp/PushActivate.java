/*
 * Holds a device's push token, ids, phone name and an action string; the two constants give its
 * subscribe and unsubscribe values.
 */
package ru.raltenor.io.resp;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

public class PushActivate extends IbDocStatusHolder {

	public static final String ACTION_ACTIVATE = "SUBSCRIBE";
    public static final String ACTION_DEACTIVATE = "UNSUBSCRIBE";

	public String token;
	public String duid;
	/**
	 * Defaults to "Android" unless the caller overwrites it.
	 */
	public String deviceType = "Android";
	public String phoneName;
	public String action;


}

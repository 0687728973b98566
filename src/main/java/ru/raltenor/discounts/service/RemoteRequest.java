/*
 * Static entry points that start discount requests on RemoteService. Each builds an Intent
 * addressed to the service, lets the executor class for that request add its own extras, and
 * passes it through startRequest to RemoteService.startPrepaired together with the request method,
 * the MessageBox that receives status messages and the loader tag.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.content.Intent;

import ru.raltenor.discounts.service.executors.CheckDiscountsUpdateExecutor;
import ru.raltenor.discounts.service.executors.DiscountsExecutor;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.service.MessageBox;

public class RemoteRequest {
	/**
	 * These keys hold the same strings as RemoteService's constants of the same names.
	 */
	public static final String EXTRA_SRC_TYPE			 	 = "src_type";

	public final static String EXTRA_RESULTS 		 		 = "extra_results";

	public static final String EXTRA_SESSION_EXPIRED = "extra_session_expired";

	public final static int MAX_ITEM_COUNT	= 127;

	public final static int DEFAULT_SHOW_LAST = 10;

	/** Начать загрузку списка скидок */
	public static void startGetDiscounts(Context context, MessageBox messageBox, int loaderTag, String srcType) {
		// No null check on context here; new Intent needs a non-null context.
		Intent intent = new Intent(context, RemoteService.class);
		DiscountsExecutor.bindExtra(intent, srcType);
		startRequest(RemoteService.RequestMethod.GET_DISCOUNTS, context, intent, messageBox, loaderTag);
	}

	/** Проверка обновления информации (дат) списка скидок */
	public static void startGetCheckDiscountsUpdate(Context context, MessageBox messageBox, int loaderTag, String srcType) {
		// A null context makes this a no-op, and no status message is sent to messageBox.
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, RemoteService.class);
		CheckDiscountsUpdateExecutor.bindExtra(intent, srcType);
		startRequest(RemoteService.RequestMethod.CHECK_DISCOUNTS_UPDATE, context, intent, messageBox, loaderTag);
	}

	/**
	 * Both start methods go through here, so a change here affects every request type.
	 */
	public static void startRequest(RemoteService.RequestMethod method, Context context, Intent intent, MessageBox messageBox, int loaderTag) {
		RemoteService.startPrepaired(method, context, intent, messageBox, loaderTag);
	}

	public static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox messageBox) {
		// The service is asked to stop with its clear-queue flag set to true, carrying the
		// callback in the stop intent.
		RemoteService.stopWithCallback(context, messageBox);
	}
}

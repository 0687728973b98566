/*
 * Turns an incoming Firebase data message into a user notification and a delivery confirmation.
 * onMessageReceived parses the JSON in the response field into PushConfirmResponse and attaches
 * the appLink field. It then calls showNotification and starts PushSynchronizerService in the
 * foreground with the push_id, ib_push_id and token fields. Tapping the notification sends a
 * broadcast to MessagingReceiver carrying the title, message and app link. If the response field
 * is empty or missing, or its JSON fails to parse, the message is only logged as a PushException,
 * with no notification and no confirmation.
 */
package ru.raltenor.service.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;

import ru.raltenor.R;
import ru.raltenor.io.resp.PushConfirmResponse;
import ru.raltenor.service.Notifications;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class IBMessagingService extends FirebaseMessagingService
{
	public static final String ACTION_NEW_PUSH = "action_new_push";

	/**
	 * Keys read from RemoteMessage.getData(); they have to match the field names the sending
	 * server puts into the data payload.
	 */
	public static final String EXTRA_FIELD_TITLE = "title";
	public static final String EXTRA_FIELD_BODY = "body";
	public static final String PARAM_RESPONSE = "response";
	public static final String PARAM_APP_LINK = "appLink";
	public static final String PARAM_PUSH_ID = "push_id";
	public static final String PARAM_IB_PUSH_ID = "ib_push_id";
	public static final String PARAM_TMP_TOKEN = "token";

	/**
	 * Extra keys shared with MessagingReceiver, which reads them back from the tap intent and also
	 * reuses the title and message keys as storage keys.
	 */
	public static final String EXTRA_NOTIFICATION_MESSAGE = "IBMessagingService_extra_notification_message";
	public static final String EXTRA_NOTIFICATION_TITLE = "IBMessagingService_extra_notification_title";
	public static final String EXTRA_NOTIFICATION_APP_LINK = "IBMessagingService_extra_app_link";


	/**
	 * On API 26 and later this uses startForegroundService, which obliges PushSynchronizerService
	 * to call startForeground promptly; it does so in both onCreate and onStartCommand.
	 */
	public final void startPushSynchronizer(String push_id, String ib_push_id, String tmp_token)
	{
		ContextCompat.startForegroundService(this, PushSynchronizerService.getIntent(this, push_id, ib_push_id, tmp_token));
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		//разбирает пуш, показывает уведомление и запускает подтверждение получения

		String encText = remoteMessage.getData().get(PARAM_RESPONSE);
		String appLink = remoteMessage.getData().get(PARAM_APP_LINK);

		if (!TextUtils.isEmpty(encText))
		{
			try
			{
				PushConfirmResponse pushConfirmResponse = ParserUtils.newGson().fromJson(encText, PushConfirmResponse.class);
				pushConfirmResponse.appLink = appLink;

				showNotification(pushConfirmResponse);

				startPushSynchronizer(
						remoteMessage.getData().get(PARAM_PUSH_ID),
						remoteMessage.getData().get(PARAM_IB_PUSH_ID),
						remoteMessage.getData().get(PARAM_TMP_TOKEN)
				);
			}
			catch (JsonSyntaxException e)
			{
				Logger.e(new PushException(e));
			}
		}
		else
		{
			Logger.e(new PushException(new NullPointerException("Параметр response в пуше = null.")));
		}
	}

	public final void showNotification(@Nullable PushConfirmResponse pushConfirmResponse)
	{
		//делаем уведомление, нажатие на которое обрабатывает MessagingReceiver
		final int notificationId = (int) System.currentTimeMillis(); 
		if (pushConfirmResponse != null && (pushConfirmResponse.message != null || pushConfirmResponse.title != null))
		{
			Intent deepLinkIntent = new Intent(getApplicationContext(), MessagingReceiver.class);
			deepLinkIntent.putExtra(EXTRA_NOTIFICATION_MESSAGE, pushConfirmResponse.message);
			deepLinkIntent.putExtra(EXTRA_NOTIFICATION_TITLE, pushConfirmResponse.title);
			deepLinkIntent.putExtra(EXTRA_NOTIFICATION_APP_LINK, pushConfirmResponse.appLink);

			final PendingIntent deepLinkPendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(),
					notificationId,
					deepLinkIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			Notifications.makeNotification(getApplicationContext(),
					notificationId,
					deepLinkPendingIntent,
					R.drawable.ic_launcher,
					pushConfirmResponse.title,
					pushConfirmResponse.message);
		}
	}
}

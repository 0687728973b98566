/*
 * Announces each new Firebase push token inside the app: after the base handling it sends a local
 * ACTION_TOKEN_REFRESH broadcast with no extras, so listeners must get the token by other means.
 */
package ru.raltenor.service.push;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class IBFirebaseIdService extends FirebaseMessagingService
{
	public static final String ACTION_TOKEN_REFRESH = "ACTION_TOKEN_REFRESH";

	@Override
	public void onNewToken(@NonNull String firebaseToken)
	{
		super.onNewToken(firebaseToken);

		//сообщаем клиенту об обновлении токена пуша
		Intent intent = new Intent(ACTION_TOKEN_REFRESH);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

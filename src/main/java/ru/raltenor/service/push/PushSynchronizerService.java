/*
 * Foreground service that reports a received push back to the server. It is started with an intent
 * from getIntent holding the push id, IB push id and temporary token. onStartCommand reads these
 * back, and sendPushConfirm sends the RequestHelper.newPushConfirm request with the device UUID
 * added. The request goes on a new thread through the OkHttpClient from CustomIntentService. The
 * service stops itself whether the call succeeded or threw, and START_NOT_STICKY keeps the system
 * from restarting it after it is killed.
 */
package ru.raltenor.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import okhttp3.OkHttpClient;

import ru.raltenor.R;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.IdUtils;

public class PushSynchronizerService extends Service
{
	public static final int NOTIFICATION_ID = 101;
	public static final String PUSH_ID = "";
	public static final String IB_PUSH_ID = "IB_PUSH_ID";
	public static final String TOKEN = "TOKEN";

	public static final String CHANNEL_ID = "PUSH_SYNCHRONIZER_CHANNEL";

	public static Intent getIntent(Context context, String push_id, String ib_push_id, String token)
	{
		Intent intent = new Intent(context, PushSynchronizerService.class);
		intent.putExtra(PUSH_ID, push_id);
		intent.putExtra(IB_PUSH_ID, ib_push_id);
		intent.putExtra(TOKEN, token);

		return intent;
	}

	/**
	 * On API 26 and later a notification needs a channel, so the channel is created first;
	 * creating it again with the same id does not add a second one. startForeground must follow
	 * startForegroundService within the system time limit. Using the same NOTIFICATION_ID makes
	 * repeat calls update a single notification.
	 */
	public final void startForegroundNotification()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_synchronizer_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT);

			NotificationManager manager = getSystemService(NotificationManager.class);
			manager.createNotificationChannel(serviceChannel);
		}

		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.push_synchronizer_title))
				.setContentText(getString(R.string.push_synchrinizer_message))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setSmallIcon(R.drawable.ic_bank_notification).build();

		startForeground(NOTIFICATION_ID, notification);
	}

	public final void sendPushConfirm(String pushId, String ibPushId, String token)
	{
		OkHttpClient client = CustomIntentService.createHttpClient(this);

		String uuid = IdUtils.getDeviceUUID(this);

							new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					//отправка confirm
					RequestBuilder confirmNotificationBuilder = RequestHelper.newPushConfirm(pushId, ibPushId, token);
					// execute() blocks until the server answers, which is why the call runs on its
					// own thread rather than the main thread that calls onStartCommand.
					client.newCall(confirmNotificationBuilder.addUuid(uuid).build()).execute();

					stopSelf();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					stopSelf();
				}
			}
		}

		).start();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		startForegroundNotification();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForegroundNotification();

		String push_id = intent.getStringExtra(PUSH_ID);
		String ib_push_id = intent.getStringExtra(IB_PUSH_ID);
		String token = intent.getStringExtra(TOKEN);
		sendPushConfirm(push_id, ib_push_id, token);

		return START_NOT_STICKY;
	}
}

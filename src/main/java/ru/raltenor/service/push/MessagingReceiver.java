/*
 * Handles taps on notifications built by IBMessagingService. Without an app link it stores the
 * title and message, broadcasts ACTION_NEW_PUSH locally, and brings the app's task forward or else
 * starts LoadingActivity. With a link it opens DeepLinkActivity on that URI. Storage runs inside
 * the TaskExecutor task, and the broadcast and activity work is posted afterwards to the main
 * looper. The stored values are therefore written before any ACTION_NEW_PUSH listener is notified.
 */
package ru.raltenor.service.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.LoadingActivity;
import ru.raltenor.ux.ib.me2me.DeepLinkActivity;

public class MessagingReceiver extends BroadcastReceiver
{
	/**
	 * Starts the app the way the launcher would. FLAG_ACTIVITY_NEW_TASK is required because the
	 * application context is not an activity. FLAG_ACTIVITY_CLEAR_TOP removes any activities above
	 * an existing LoadingActivity in its task.
	 */
	public final void launchLoadingActivity(Context context)
	{
		Intent loadingIntent = new Intent(context.getApplicationContext(), LoadingActivity.class);
		loadingIntent.setAction(Intent.ACTION_MAIN);
		loadingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.getApplicationContext().startActivity(loadingIntent);
	}

	/**
	 * Returns false below API 21, where getAppTasks does not exist, which makes onReceive fall
	 * back to launchLoadingActivity.
	 */
	public final boolean tryBringAppToFront(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return moveTaskToFront(context);
		else
			return false;
	}

	/**
	 * Moves the first of this app's tasks to the front; returns false when the activity manager is
	 * missing or the app has no task.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final boolean moveTaskToFront(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();

			if (appTasks != null && appTasks.size() > 0) {
				ActivityManager.AppTask appTask = appTasks.get(0);
				appTask.moveToFront();

				return true;
			}
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		TaskExecutor.execute((unused) ->
		{
			String appLink = intent.getStringExtra(IBMessagingService.EXTRA_NOTIFICATION_APP_LINK);

			if (appLink == null || appLink.isEmpty())
			{
				//сохраняем заголовок и текст сообщения в AdditionData
				String title = intent.getStringExtra(IBMessagingService.EXTRA_NOTIFICATION_TITLE);
				String message = intent.getStringExtra(IBMessagingService.EXTRA_NOTIFICATION_MESSAGE);
				RaltenorContract.AdditionData.putString(context, IBMessagingService.EXTRA_NOTIFICATION_TITLE, title);
				RaltenorContract.AdditionData.putString(context, IBMessagingService.EXTRA_NOTIFICATION_MESSAGE, message);
			}

			new Handler(Looper.getMainLooper()).post(() ->
			{
				if (context != null && context.getApplicationContext() != null)
				{
					if (appLink == null || appLink.isEmpty())
					{
						//обновляем сообщения
						Intent refreshListedIntent = new Intent(IBMessagingService.ACTION_NEW_PUSH);
						LocalBroadcastManager.getInstance(context).sendBroadcast(refreshListedIntent);

						// если задача приложения есть, выводим её на передний план, иначе запускаем приложение
						if (!tryBringAppToFront(context))
						{
							launchLoadingActivity(context);
						}
					}
					else
					{
						//открываем аппу на нужном экране
						Intent loadingIntent = new Intent(context.getApplicationContext(), DeepLinkActivity.class);
						loadingIntent.setAction(Intent.ACTION_VIEW);
						loadingIntent.setData(Uri.parse(appLink));
						loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.getApplicationContext().startActivity(loadingIntent);
					}
				}
			});

		});
	}

}

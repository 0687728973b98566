/*
 * Marks one private news item as read from outside any controller. markAsRead writes the current
 * time as readTime with synced false, then hands that batch to TaskExecutor as a
 * PrivateMarkReadTask, with the context as its argument. The task applies the batch and then
 * reports the read to the server.
 */
package ru.raltenor.ux.ib.news;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.sql.Timestamp;
import java.util.ArrayList;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.PrivateNewsProvider;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.TaskExecutor;

public class PrivateNewsHelper {
	public static class PrivateMarkReadTask implements TaskExecutor.TaskRunnable {
		public final String authority;
		public final ArrayList<ContentProviderOperation> operations;
		public long newsId;

		public PrivateMarkReadTask(
			String authority,
			ArrayList<ContentProviderOperation> operations, long newsId) {
			this.authority = authority;
			this.operations = operations;
			this.newsId = newsId;
		}

		@Override
		public void run(Object... objects) {
			// The context must be the first argument, which is how markAsRead passes it.
			Context context = (Context) objects[0];
			try {
				context.getContentResolver().applyBatch(authority, operations);
				// This call sits after applyBatch inside the try, so the server is told only when
				// the local update succeeded. No message box is given, so no progress comes back.
				RemoteRequest.startPostPrivateNewsRead(context, null, PrivateNewsController.TAG_LOAD_NEWS, newsId);
			} catch (RemoteException e) {
				Logger.e(e);
			} catch (OperationApplicationException e) {
				Logger.e(e);
			}
		}
	}

	public static void markAsRead(Context context, Long newsId) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder;
		String readTime = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.FORMAT);

		builder = ContentProviderOperation.newUpdate(PrivateNewsProvider.PrivateNews.URI_CONTENT);
		builder.withValue("readTime", readTime);
		builder.withValue("synced", RaltenorContract.BaseEntity.FALSE_VALUE);
		builder.withSelection("private_news_id =? ", new String[]{newsId.toString()});

		operations.add(builder.build());

		TaskExecutor.execute(new PrivateMarkReadTask("ru.raltenor.private_news",
			operations, newsId), context);
	}
}

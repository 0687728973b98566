/*
 * Marks public news as read in the local provider. markAsRead stamps every non-null id with one
 * shared readTime and collects the updates into a batch. It hands that batch to TaskExecutor as a
 * PublicMarkReadTask, passing the context and an optional completion callback as the task's
 * arguments. The task applies the batch and then calls the callback.
 */
package ru.raltenor.ux.ib.news;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.sql.Timestamp;
import java.util.ArrayList;

import ru.raltenor.provider.PublicNewsProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

public class PublicNewsHelper {
	public static class PublicMarkReadTask implements TaskExecutor.TaskRunnable {
		public final String authority;
		public final ArrayList<ContentProviderOperation> operations;

		public PublicMarkReadTask(String authority, ArrayList<ContentProviderOperation> operations) {
			Logger.e("PublicNewsHelper.constructor", authority
				+ ParserUtils.newGson().toJson(operations));
			this.authority = authority;
			this.operations = operations;
		}

		@Override
		public void run(Object... objects) {
			Context context = (Context) objects[0];
			Logger.e("PublicNewsHelper.run",
				authority + ParserUtils.newGson().toJson(operations));
			Runnable onComplete = null;
			// objects[1] is read only when a context was given; the two-argument markAsRead passes
			// null for it.
			if (objects[0] != null) {
				onComplete = (Runnable) objects[1];
			}
			try {
				context.getContentResolver().applyBatch(authority, operations);
			} catch (RemoteException e) {
				Logger.e(e);
			} catch (OperationApplicationException e) {
				Logger.e(e);
			}
			// Runs after the batch whether the batch succeeded or failed, so callers reload in
			// both cases.
			if (onComplete != null)
				onComplete.run();
		}
	}


	public static String currentTimestamp() {
		return DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.FORMAT);
	}

	public static ContentProviderOperation buildReadOperation(String readTime, Long id) {
		ContentProviderOperation.Builder builder;
		builder = ContentProviderOperation.newUpdate(PublicNewsProvider.PublicNews.URI_CONTENT);
		builder.withValue("readTime", readTime);
		// Only readTime is set; unlike the private news updates, no synced flag is written.
		builder.withSelection("public_news_id =? ", new String[]{id.toString()});
		return builder.build();
	}

	public static void markAsRead(Context context, Long... ids) {
		markAsRead(context, null, ids);
	}

	public static void markAsRead(Context context, final Runnable onComplete, Long... ids) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String readTime = currentTimestamp();
		// An array holding only nulls still runs the task with an empty batch, and onComplete is
		// still called.
		for (Long id : ids) {
			if (id != null)
				operations.add(buildReadOperation(readTime, id));
		}

		TaskExecutor.execute(new PublicMarkReadTask("ru.raltenor.public_news",
			operations), context, onComplete);
	}


}

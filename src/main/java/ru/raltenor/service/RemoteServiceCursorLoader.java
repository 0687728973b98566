/*
 * Lets a cursor loader run a remote request through RemoteService and block its loading thread
 * until the result arrives. loadRemoteData(boolean) creates a one-count latch, enqueues a stop
 * intent whose cancel callback starts the subclass's request with a fresh RemoteLoaderMessageBox,
 * then waits. That box's finished or error message records the outcome and releases the latch, and
 * the method returns true only when the finished status arrived.
 */
package ru.raltenor.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.CancelMessageBoxesController;

public abstract class RemoteServiceCursorLoader extends RemoteCursorLoader {
	public static final String TAG = RemoteCursorLoader.class.getSimpleName();

	/**
	 * Written on the handler thread and read by the waiting thread; finishLoad sets it before
	 * counting down, so the waiter sees the final value.
	 */
	public volatile boolean loadFailed = false;
	/**
	 * Replaced on each load; finishLoad must not run before loadRemoteData has created it.
	 */
	public CountDownLatch latch;

	public RemoteServiceCursorLoader(final Context appContext) {
		super(appContext);
	}

	public RemoteServiceCursorLoader(final Context appContext,
			final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder,
			final RemoteLoaderListener remoteLoaderListener,
			final Bundle remoteLoaderParams) {
		super(appContext, uri, projection, selection, selectionArgs, sortOrder,
				remoteLoaderListener, remoteLoaderParams);
	}

	public RemoteServiceCursorLoader(final Context appContext,
			final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder,
			final Bundle remoteLoaderParams) {
		super(appContext, uri, projection, selection, selectionArgs, sortOrder,
				remoteLoaderParams);
	}

	/**
	 * Subclasses start their request here, passing messageBox so status messages come back to this
	 * loader.
	 */
	public abstract void loadRemoteData(MessageBox messageBox, boolean forceReload);

	public static class RemoteLoaderMessageBox extends MessageBox {

		public RemoteServiceCursorLoader loader;

		public RemoteLoaderMessageBox(final Handler h, final RemoteServiceCursorLoader loader) {
			super(h);
			this.loader = loader;
		}

		// message codes: 1 - running, 2 - finished, 3 - error
		@Override
		public void onReceiveMessage(int tagId, int msgId, Bundle extras) {
			// Listeners are notified before the latch is released, so their work on the handler
			// thread finishes before the loading thread continues. A running message only notifies
			// and leaves the latch alone.
			switch (msgId) {
			case STATUS_FINISHED:
				loader.notifyOnRemoteLoaderFinished(tagId, extras);
				loader.resume();
				return;
			case STATUS_ERROR:
				loader.notifyOnRemoteLoaderError(tagId, extras);
				loader.resumeWithError();
				return;
			case STATUS_RUNNING:
				loader.notifyOnRemoteLoaderRunning(tagId, extras);
				break;
			}
		}

	}

	public final void finishLoad(final boolean fail) {
		loadFailed = fail;
		latch.countDown();
	}

	public void resume() {
		finishLoad(false);
	}

	public void resumeWithError() {
		finishLoad(true);
	}

	public MessageBox getMessageBox() {
		return new RemoteLoaderMessageBox(getMainHandler(), this);
	}

	@Override
	public final boolean loadRemoteData(final boolean forceReload) throws InterruptedException {
		Logger.d(TAG, toString() + " Start remote loading...");

		Logger.d(TAG, toString() + " Lock thread");
		// Created before the stop intent is enqueued, so even a fast callback finds a latch to
		// count down.
		latch = new CountDownLatch(1);

		RemoteService.stopWithCallback(getContext(),
				new CancelMessageBoxesController.CancelMessageBox(getMainHandler(), new CancelMessageBoxesController.CancelCallback() {
					@Override
					public void onCancel() {
						loadRemoteData(getMessageBox(), forceReload);
					}

				}));

		// Has no timeout: the thread stays blocked until finishLoad runs, and an interrupt throws
		// InterruptedException out of this method.
		latch.await();

		Logger.d(TAG, toString() + " Unlock thread");

		return !loadFailed;
	}
}

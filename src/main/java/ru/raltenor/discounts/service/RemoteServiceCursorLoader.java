/*
 * Supplies the remote step of RemoteCursorLoader by delegating to RemoteService and blocking the
 * loader thread on a CountDownLatch until a status message comes back. loadRemoteData creates the
 * latch, then sends a stop command that clears the service queue; its cancel callback starts the
 * subclass's request with a new RemoteLoaderMessageBox. That box forwards codes 1, 2 and 3 to the
 * notify methods, and on 2 or 3 calls complete, which records failure and releases the latch so
 * loadInBackground can continue.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

import ru.raltenor.utils.Logger;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.service.MessageBox;

public abstract class RemoteServiceCursorLoader extends RemoteCursorLoader {

	public static final String TAG = RemoteCursorLoader.class.getSimpleName();
	/**
	 * Replaced on each loadRemoteData call; complete counts down whichever latch is current, and
	 * it throws if no latch has been created yet.
	 */
	public CountDownLatch latch;
	/**
	 * Written by complete before countDown, so the thread returning from await sees the value for
	 * this load.
	 */
	public volatile boolean failed = false;

	public RemoteServiceCursorLoader(Context context) {
		super(context);
	}

	public RemoteServiceCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, RemoteLoaderListener listener, Bundle inputExtra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder,
				listener, inputExtra);
	}

	public RemoteServiceCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, Bundle inputExtra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder, inputExtra);
	}

	public static class RemoteLoaderMessageBox extends MessageBox {

		public RemoteServiceCursorLoader loader;

		public RemoteLoaderMessageBox(Handler handler, RemoteServiceCursorLoader loader) {
			super(handler);
			this.loader = loader;
		}

		@Override
		public void onReceiveMessage(int tagId, int resultCode,
								   Bundle bundle) {
			// 1 - running, 2 - finished, 3 - error
			switch (resultCode) {
				case 1:
					// Any result code other than 1, 2 or 3 is ignored.
					loader.notifyOnRemoteLoaderRunning(tagId, bundle);
					break;
				case 2:
					// The listener hears of the finish before the waiting thread is released to
					// query the provider again.
					loader.notifyOnRemoteLoaderFinished(tagId, bundle);
					loader.resume();
					break;
				case 3:
					loader.notifyOnRemoteLoaderError(tagId, bundle);
					loader.resumeWithError();
					break;
			}
		}
	}

	public MessageBox getMessageBox() {
		// A new box for each request, built on the shared main handler.
		return new RemoteLoaderMessageBox(getMainHandler(), this);
	}

	@Override
	public final boolean loadRemoteData() throws InterruptedException {
		Logger.d(TAG, this.toString() + " Start remote loading...");
		Logger.d(TAG, this.toString() + " Lock thread");
		// Created before the stop command is sent so that any callback from it has a latch to
		// count down.
		latch = new CountDownLatch(1);

		// The real request starts only inside onCancel, after the stop command has been handled.
		RemoteService.stopWithCallback(getContext(), new CancelMessageBoxesController.CancelMessageBox(getMainHandler(),
				new CancelMessageBoxesController.CancelCallback() {
					@Override
					public void onCancel() {
						loadRemoteData(getMessageBox());
					}
				}));
		// Released only through complete, so this returns after a code 2 or 3 message; an
		// interrupt instead throws to loadInBackground.
		latch.await();
		Logger.d(TAG, this.toString() + " Unlock thread");
		return !failed;
	}

	public void resume() {
		complete(false);
	}

	public void resumeWithError() {
		complete(true);
	}

	/**
	 * A subclass must start a request that reports to the given box, for example through
	 * RemoteRequest.startGetDiscounts with this box.
	 */
	public abstract void loadRemoteData(MessageBox messageBox);

	public final void complete(boolean value) {
		failed = value;
		latch.countDown();
	}

}

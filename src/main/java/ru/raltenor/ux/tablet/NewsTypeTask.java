/*
 * Carries a callback and its Boolean value to the UI thread, where run passes them to
 * NewsTypeCallback.deliverResult.
 */
package ru.raltenor.ux.tablet;

public class NewsTypeTask implements Runnable {
	
	public final NewsTypeCallback callback;
	public final Boolean value;
	
	public NewsTypeTask(NewsTypeCallback callback, Boolean value) {
		this.callback = callback;
		this.value = value;
	}
	
	@Override
	public void run() {
		NewsTypeCallback.deliverResult(callback, value);
	}

}

/*
 * Debounces text edits into a local broadcast. Each change cancels the pending Timer and schedules
 * a FilterTask 500 ms later, which sends ACTION_UPDATE_FILTER with the text under EXTRA_FILTER. Of
 * a burst of edits less than 500 ms apart, only the last reaches receivers, and the broadcast is
 * sent from the timer's own thread.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastTextWatcher implements TextWatcher {
	
	public static final String ACTION_UPDATE_FILTER = "action_update_filter";
	public static final String EXTRA_FILTER = "extra_filter";
	
	public Timer timer = new Timer();
	public final Context context;
	
	public BroadcastTextWatcher(Context context){
		this.context = context;
	}
	
	@Override
	public void afterTextChanged(Editable text) {
		// The Editable is turned into a String now, because it keeps changing before the task
		// runs.
		restartTimer().schedule(new FilterTask(text.toString()), 500);
	}
	
	/**
	 * A cancelled Timer rejects new tasks, so a fresh one is created each time; cancel also drops
	 * the task that has not run yet.
	 */
	public final Timer restartTimer(){
		if (timer != null){timer.cancel();}
		timer = new Timer();
		return timer;
	}
	
	public final void broadcastFilter(String filter){
		Intent intent = new Intent(ACTION_UPDATE_FILTER);
		intent.putExtra(EXTRA_FILTER, filter);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	public class FilterTask extends TimerTask{
		
		public final String text;
		
		public FilterTask(String text){
			this.text = text;
		}

		@Override
		public void run() {
			broadcastFilter(text);
		}
		
	}

}

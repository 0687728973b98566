/*
 * Debounces text input into a filter broadcast. Each edit cancels the pending timer and schedules
 * the current text to go out 500 ms later as a local ACTION_UPDATE_FILTER broadcast carrying
 * EXTRA_FILTER. Typing "a" and then "ab" within 500 ms sends only "ab", and the send happens on
 * the Timer thread.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastTextWatcher implements TextWatcher
{
	public static final String ACTION_UPDATE_FILTER = "action_update_filter";
	public static final String EXTRA_FILTER = "extra_filter";

	public Timer timer = new Timer();
	public final Context context;

	public BroadcastTextWatcher(Context context)
	{
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s)
	{
		resetTimer().schedule(new FilterTask(s.toString()), 500);
	}

	/**
	 * Cancelling a Timer drops its scheduled task and ends its thread, and a cancelled Timer
	 * accepts no new tasks, so a fresh one is created each time.
	 */
	public final Timer resetTimer()
	{
		if (timer != null)
			timer.cancel();

		return timer = new Timer();
	}

	public final void sendFilter(String filter)
	{
		Intent filterUpdateIntent = new Intent(ACTION_UPDATE_FILTER);
		filterUpdateIntent.putExtra(EXTRA_FILTER, filter);

		LocalBroadcastManager.getInstance(context).sendBroadcast(filterUpdateIntent);
	}

	public class FilterTask extends TimerTask
	{
		public final String filterText;

		public FilterTask(String filterText)
		{
			this.filterText = filterText;
		}

		@Override
		public void run()
		{
			sendFilter(filterText);
		}
	}
}

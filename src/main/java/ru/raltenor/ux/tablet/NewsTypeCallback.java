/*
 * Receives a Boolean from a background ticket callback and opens the matching news list.
 * callbackInBackground hands the value to the UI thread wrapped in a NewsTypeTask. That task's run
 * calls deliverResult and then showNews, which builds a ContainerNewsFragment and opens it at the
 * stored menu position through a FragmentSwitchListener.
 */
package ru.raltenor.ux.tablet;

import android.content.Context;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ux.ib.news.ContainerNewsFragment;

public class NewsTypeCallback implements RaltenorContract.Ticket.Callback<Boolean> {
	
	public final TabletMenuFragment.MenuItemClickListener menuListener;
	public final int position;
	
	public NewsTypeCallback(TabletMenuFragment.MenuItemClickListener menuListener, int position) {
		this.menuListener = menuListener;
		this.position = position;
	}
	
	public final int toNewsType(Boolean arg){
		int type = 1;
		// Only Boolean.TRUE gives type 1; false and null both give type 2.
		if(!Boolean.TRUE.equals(arg)) type = 2;
		return type;
	}
	
	public final void showNews(Boolean arg){
		final ContainerNewsFragment.Params params = new ContainerNewsFragment.Params();
		params.type = toNewsType(arg);
		final ContainerNewsFragment f = ContainerNewsFragment.newInstance(params);
		final TabletMenuFragment.FragmentSwitchListener switchListener = menuListener.fragment.new FragmentSwitchListener(f, position);
		TabletMenuFragment.accessOpenMenuState(menuListener.fragment, position, switchListener);
	}
	
	@Override
	public void callbackInBackground(final Context context, final Boolean arg) {
		TabletMenuFragment.accessRunOnUiThread(menuListener.fragment, new NewsTypeTask(this, arg));
	}
	
	public static void deliverResult(NewsTypeCallback callback, Boolean arg){
		callback.showNews(arg);
	}

}

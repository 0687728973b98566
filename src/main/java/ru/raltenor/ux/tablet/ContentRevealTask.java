/*
 * Runs when the tablet menu content should be revealed. If the fragment is still added, it presses
 * the checked menu row, refreshes the menu width, updates the action bar and shows the content.
 */
package ru.raltenor.ux.tablet;

import android.view.View;

public class ContentRevealTask implements Runnable {
	
	public final TabletMenuFragment fragment;
	
	public ContentRevealTask(TabletMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	public static void pressChildView(ContentRevealTask task, View v){
		task.setViewPressed(v);
	}
	
	public final void pressItemAt(int index){
		// A negative index or a missing child ends the call. The press itself is posted, and the
		// child is looked up again when that posted task runs.
		if(index < 0) return ;
		final View v = TabletMenuFragment.accessMenuList(fragment).getChildAt(index);
		if(v == null) return ;
		v.post(new PressChildTask(this, index));
	}
	
	public final void setViewPressed(View v){
		if(v == null) return ;
		v.setPressed(true);
	}
	
	@Override
	public void run() {
		if(!fragment.isAdded()) return ;
		pressItemAt(TabletMenuFragment.accessMenuList(fragment).getCheckedItemPosition());
		TabletMenuFragment.accessRefreshMenuWidth(fragment);
		TabletMenuFragment.accessUpdateActionBar(fragment);
		TabletMenuFragment.accessFindActionsView(fragment).showContent();
	}

}

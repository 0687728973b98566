/*
 * Posted by ContentRevealTask.pressItemAt; when run, fetches the menu child at index again and
 * marks it pressed, doing nothing if that child is gone.
 */
package ru.raltenor.ux.tablet;

public class PressChildTask implements Runnable {
	
	public final ContentRevealTask revealTask;
	public final int index;
	
	public PressChildTask(ContentRevealTask revealTask, int index) {
		this.revealTask = revealTask;
		this.index = index;
	}
	
	@Override
	public void run() {
		ContentRevealTask.pressChildView(revealTask, TabletMenuFragment.accessMenuList(revealTask.fragment).getChildAt(index));
	}

}
